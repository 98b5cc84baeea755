/*
 * Binds a list of Emission objects to rows from the adapter_emission layout, showing a title, a
 * description and an image. A row is inflated only when no recycled view is passed in. Its child
 * views are cached in a ViewHolder kept as the row's tag and are rebound on every call.
 */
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

public class EmissionAdapter extends ArrayAdapter<Emission> {
  private LayoutInflater mInflater;
  private ArrayList<Emission> mEmissions;

  public EmissionAdapter(Context context, int layoutResourceId, ArrayList<Emission> emissions) {
    super(context, layoutResourceId, emissions);
    mEmissions = emissions;
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    // Yields zero rows for a null list rather than delegating to ArrayAdapter.
    return mEmissions == null ? 0 : super.getCount();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Emission mEmission = getItem(position);
    View rowView = convertView;
    if (rowView == null) {
      rowView = mInflater.inflate(R.layout.adapter_emission, parent, false);
      ViewHolder viewHolder = new ViewHolder();
      viewHolder.mEmissionTitle = (MyTextView) rowView.findViewById(R.id.txt_title);
      viewHolder.mEmissionDescription = (MyTextView) rowView.findViewById(R.id.txt_description);
      viewHolder.mEmissionImageView = (ImageView) rowView.findViewById(R.id.img_article);
      rowView.setTag(viewHolder);
    }
    ViewHolder viewHolder = (ViewHolder) rowView.getTag();
    viewHolder.mEmissionTitle.setText(mEmission.getTitle());
    viewHolder.mEmissionDescription.setText(mEmission.getDescription());

    // Unlike in the article list, a missing image or one equal to the literal base URL does not
    // hide the view. The default_first drawable is set instead, which also replaces any image left
    // on a recycled row.
    if (mEmission.getImage() != null && !mEmission.getImage().equals("http://content.example/uploads/")) {
      Utilities.displayRegularImage(getContext(), mEmission.getImage(),
          viewHolder.mEmissionImageView);
    } else {
      viewHolder.mEmissionImageView.setImageResource(R.drawable.default_first);
    }
    return rowView;
  }


  /**
   * Caches the three child views of an inflated emission row.
   */
  static class ViewHolder {
    public MyTextView mEmissionTitle;
    public ImageView mEmissionImageView;
    public MyTextView mEmissionDescription;
  }
}
