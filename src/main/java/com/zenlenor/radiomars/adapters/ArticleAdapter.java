/*
 * Binds a list of Article objects to list rows built from the adapter_content_item layout, showing
 * a title, an optional publication date, an optional article image and an optional source icon.
 * The constructor keeps the list and a layout inflater. getView inflates a row only when no
 * recycled view is passed in, caches the row's child views in a ViewHolder stored as its tag, and
 * then refills every field from the article at that position. Date text comes from Utilities
 * together with the isArab flag, and images are loaded through Utilities.displayRegularImage.
 */
package com.zenlenor.radiomars.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.zenlenor.radiomars.R;
import com.zenlenor.radiomars.beans.Article;
import com.zenlenor.radiomars.utils.Utilities;
import com.zenlenor.radiomars.views.MyTextView;

import java.util.ArrayList;

public class ArticleAdapter extends ArrayAdapter<Article> {
  private Context context;
  private LayoutInflater mInflater;
  private ArrayList<Article> mArticles;
  private boolean isArab;

  public ArticleAdapter(Context context, int layoutResourceId, ArrayList<Article> articles,
                        boolean isArab) {
    super(context, layoutResourceId, articles);
    this.context = context;
    mArticles = articles;
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.isArab = isArab;
  }

  @Override
  public int getCount() {
    // Reports zero rows when the adapter was built with a null list, instead of delegating to
    // ArrayAdapter.
    return mArticles == null ? 0 : super.getCount();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Article mArticleObject = getItem(position);
    View rowView = convertView;
    if (rowView == null) {
      rowView = mInflater.inflate(R.layout.adapter_content_item, parent, false);
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.mArticleTitle = (MyTextView) rowView.findViewById(R.id.txt_title);
      viewHolder.mArticleDate = (MyTextView) rowView.findViewById(R.id.txt_date);
      viewHolder.mArticleImageView = (ImageView) rowView.findViewById(R.id.img_article);
      viewHolder.mArticleSourceImageView =
          (ImageView) rowView.findViewById(R.id.img_article_source);
      rowView.setTag(viewHolder);
    }
    // This works for both fresh and recycled rows, because the holder is always read back from the
    // tag set at inflation.
    ViewHolder viewHolder = (ViewHolder) rowView.getTag();
    viewHolder.mArticleTitle.setText(mArticleObject.getTitle());
    String articleDate = Utilities.getArticlePublicationDate(context, mArticleObject, isArab);
    // An empty date string hides the date view. Both branches set visibility because a recycled
    // row may still hold the state left by a previous article.
    if (!articleDate.equals("")) {
      viewHolder.mArticleDate.setVisibility(View.VISIBLE);
      viewHolder.mArticleDate.setText(articleDate);
    } else {
      viewHolder.mArticleDate.setVisibility(View.GONE);
    }
    // A null image, or one equal to the literal base URL, counts as no image, so the view is
    // hidden rather than loading that URL.
    if (mArticleObject.getImage() != null && !mArticleObject.getImage().equals("http://content.example/uploads/")) {
      viewHolder.mArticleImageView.setVisibility(View.VISIBLE);
      Utilities.displayRegularImage(getContext(), mArticleObject.getImage(),
          viewHolder.mArticleImageView);
    } else {
      viewHolder.mArticleImageView.setVisibility(View.GONE);
    }
    if (mArticleObject.getIcone() != null &&
        !mArticleObject.getIcone().equals("http://content.example/uploads/")) {
      viewHolder.mArticleSourceImageView.setVisibility(View.VISIBLE);
      Utilities.displayRegularImage(getContext(), mArticleObject.getIcone(),
          viewHolder.mArticleSourceImageView);
    } else {
      viewHolder.mArticleSourceImageView.setVisibility(View.GONE);
    }
    return rowView;
  }


  /**
   * Holds the child views of one inflated row, so getView skips repeated findViewById lookups on
   * recycled rows.
   */
  static class ViewHolder {
    public MyTextView mArticleTitle;
    public MyTextView mArticleDate;
    public ImageView mArticleImageView;
    public ImageView mArticleSourceImageView;
  }
}
