/*
 * Header bar with a left and a right image button that forwards taps to one OnBarClickListener.
 * Each button can be hidden or given an icon through a resource id, where -1 means hidden. onClick
 * tells the two buttons apart by view id.
 */
package com.zenlenor.radiomars.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlenor.radiomars.R;

public class ActionBarView extends LinearLayout implements View.OnClickListener{
	private View mView;

	private ImageView mBackButton;
	private ImageView mRightButton;

	private Context mContext;

	private OnBarClickListener mListenerClick;

	public ActionBarView(Context context) {
		super(context);
		init(context);
	}

	public ActionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mView = LayoutInflater.from(mContext).inflate(R.layout.view_header, this);
		mBackButton = (ImageView) mView.findViewById(R.id.btn_back);
		mRightButton = (ImageView) mView.findViewById(R.id.btn_right);
		// Click handling is wired only outside the layout editor, and this view is the listener
		// for both buttons.
		if (!isInEditMode()) {
			mBackButton.setOnClickListener(this);
			mRightButton.setOnClickListener(this);
		}
	}

	public void setOnBarClickListener(OnBarClickListener listener) {
		mListenerClick = listener;
	}

	public void setLeftButton(int resId) {
		// The sentinel -1 means no icon. INVISIBLE keeps the button's space in the layout, so the
		// other button does not shift.
		if(resId == -1){
			mBackButton.setVisibility(View.INVISIBLE);
		}else {
			mBackButton.setVisibility(View.VISIBLE);
			mBackButton.setImageResource(resId);
		}
	}
	
	public void setRightButton(int resId){
		if(resId == -1){
			mRightButton.setVisibility(View.INVISIBLE);
		}else{
			mRightButton.setVisibility(View.VISIBLE);
			mRightButton.setImageResource(resId);
		}
	}

	@Override
	public void onClick(View view) {
		// The buttons are matched by id. If both had the same id, every tap would go to the left
		// callback.
		if (view.getId() == mBackButton.getId()) {
			// If no listener has been registered, taps are silently ignored.
			if (mListenerClick != null) {
				mListenerClick.onLeftButtonClicked(view);
			}
		}else if(view.getId() == mRightButton.getId()) {
			if (mListenerClick != null) {
				mListenerClick.onRightButtonClicked(view);
			}
		}
	}

	public interface OnBarClickListener {
		void onLeftButtonClicked(View view);
		void onRightButtonClicked(View view);
	}
}
