/*
 * A single menu row with an icon and a label that reports taps to an OnItemClickListener and
 * changes its look when selected. setItemInfo fills in the label and icon and stores a numeric tag
 * that callers read back through getItemTag. setSelected loads icons from the MenuItem set through
 * setMenuItemObject, so that object must be set before selection changes or the call throws a
 * NullPointerException.
 */
package com.zenlenor.radiomars.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlenor.radiomars.R;
import com.zenlenor.radiomars.beans.MenuItem;
import com.zenlenor.radiomars.utils.Utilities;

public class MenuItemView extends LinearLayout implements View.OnClickListener{
	
	private View mView;
	
	private MyTextView mLabel;
	private ImageView mIcon;

	private Context mContext;
	private long mItemTag;
	private OnItemClickListener mListenerClick;

	private MenuItem mMenuItemObject;
	
	public MenuItemView(Context context) {
		super(context);
		init(context);
	}

	public MenuItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.view_menu_item, this);
		
		mIcon = (ImageView) mView.findViewById(R.id.img_icon);
		mLabel = (MyTextView) mView.findViewById(R.id.txt_label);
		if (!isInEditMode()) {
			// Inflating with this as the root returns the root itself, so mView is this row and
			// the whole row is the click target.
			mView.setOnClickListener(this);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListenerClick = listener;
	}

	public void setItemInfo(long tag, String label, String iconUrl) {
		mItemTag = tag;
		mLabel.setText(label);
		Utilities.displayRegularImage(mContext, iconUrl, mIcon);
	}
	
	public long getItemTag() {
		return mItemTag;
	}

	@Override
	public void setSelected(boolean selected) {
		// The superclass is called first so the row's selected state, and any state-based
		// drawables, update before the label colour and icon are changed.
		super.setSelected(selected);
		if(selected){
			mLabel.setTextColor(Color.parseColor("#9e5000"));
			// The selected icon URL comes from mMenuItemObject and replaces any icon set earlier
			// through setItemInfo.
			Utilities.displayRegularImage(mContext, mMenuItemObject.getSelectedIcone(), mIcon);

		}else{
			mLabel.setTextColor(Color.parseColor("#19212E"));
			Utilities.displayRegularImage(mContext, mMenuItemObject.getIcone(), mIcon);
		}
	}
	
	@Override
	public void onClick(View view) {
		if (mListenerClick != null) {
			// The view passed is this row, so the listener can cast it and call getItemTag to find
			// out which item was tapped.
			mListenerClick.onMenuItemClicked(view);
		}
	}

	public void setMenuItemObject(MenuItem item){
		mMenuItemObject = item;
	}

	public interface OnItemClickListener {
		void onMenuItemClicked(View menuItem);
	}
}
