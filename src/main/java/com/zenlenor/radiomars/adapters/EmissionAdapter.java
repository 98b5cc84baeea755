package com.zenlenor.radiomars.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zenlenor.radiomars.R;
import com.zenlenor.radiomars.beans.Emission;
import com.zenlenor.radiomars.utils.Utilities;
import com.zenlenor.radiomars.views.MyTextView;

import java.util.ArrayList;

/**
 * List adapter for emissions, using the same row recycling as the article list.
 */
public class EmissionAdapter extends ArrayAdapter<Emission> {
  private LayoutInflater mInflater;
  private ArrayList<Emission> mArticles;

  public EmissionAdapter(Context context, int layoutResourceId, ArrayList<Emission> articles) {
    super(context, layoutResourceId, articles);
    mArticles = articles;
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    // A null list shows as empty instead of being sized.
    return mArticles == null ? 0 : super.getCount();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Emission mArticleObject = getItem(position);
    View rowView = convertView;
    // Inflate and cache child views only for new rows; recycled rows reuse the cached holder.
    if (rowView == null) {
      rowView = mInflater.inflate(R.layout.adapter_emission, parent, false);
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.mArticleTitle = (MyTextView) rowView.findViewById(R.id.txt_title);
      viewHolder.mArticleDescription = (MyTextView) rowView.findViewById(R.id.txt_description);
      viewHolder.mArticleImageView = (ImageView) rowView.findViewById(R.id.img_article);
      rowView.setTag(viewHolder);
    }
    ViewHolder viewHolder = (ViewHolder) rowView.getTag();
    viewHolder.mArticleTitle.setText(mArticleObject.getTitle());
    viewHolder.mArticleDescription.setText(mArticleObject.getDescription());

    // Without a usable image the default drawable is set, so a recycled row never keeps the
    // previous emission's picture.
    if (mArticleObject.getImage() != null && !mArticleObject.getImage().equals("http://content.example/uploads/")) {
      Utilities.displayRegularImage(getContext(), mArticleObject.getImage(),
          viewHolder.mArticleImageView);
    } else {
      viewHolder.mArticleImageView.setImageResource(R.drawable.default_first);
    }
    return rowView;
  }


  static class ViewHolder {
    public MyTextView mArticleTitle;
    public ImageView mArticleImageView;
    public MyTextView mArticleDescription;
  }
}
