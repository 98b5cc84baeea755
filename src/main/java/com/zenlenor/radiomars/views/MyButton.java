/*
 * The constructors chain from one to two to three arguments. Each one reads the first fonts
 * attribute and calls init, so building a button from code runs init up to three times. The
 * typeface is held in a static field that every instance overwrites and then applies to itself.
 * Every branch in init loads the same asset file, so the chosen style value does not change the
 * result.
 */
package com.zenlenor.radiomars.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.zenlenor.radiomars.R;
import com.zenlenor.radiomars.utils.Constants;

/**
 * Button whose typeface comes from an asset font picked by the first fonts attribute, which
 * defaults to the regular style.
 */
public class MyButton extends Button {
	private int mTextStyle;
	/**
	 * This field is static, so it is shared by all MyButton instances and holds whichever font the
	 * most recent init loaded.
	 */
	private static Typeface mTypeface;

	public MyButton(Context context) {
		// This runs the two-argument constructor, and through it the three-argument one, before
		// init is called again here.
		this(context, null);

		init(context);
	}

	public MyButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

		// This reads the same attribute a second time, after the three-argument constructor
		// already read it, so mTextStyle ends up with the same value.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fonts);

		mTextStyle = a.getInteger(0, Constants.FONT_STYLE_REGULAR);

		init(context);

		// Recycle is called only after the attribute has been read, because a TypedArray must not
		// be used once it has been returned.
		a.recycle();
	}

	public MyButton(Context cxt, AttributeSet attrs, int defaultStyle) {
		super(cxt, attrs, defaultStyle);

		TypedArray a = cxt.obtainStyledAttributes(attrs, R.styleable.fonts);

		mTextStyle = a.getInteger(0, Constants.FONT_STYLE_REGULAR);

		init(cxt);

		a.recycle();
	}

	private void init(Context context) {
		// Loading asset fonts is skipped in the layout editor, so the preview keeps the default
		// typeface.
		if (!isInEditMode()) {

			if (mTextStyle == Constants.FONT_STYLE_LIGHT) {
				mTypeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/Roboto-Regular.ttf");
			} else if (mTextStyle == Constants.FONT_STYLE_BOLD) {
				mTypeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/Roboto-Regular.ttf");
			} else if (mTextStyle == 4) {
				mTypeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/Roboto-Regular.ttf");
			} else {
				mTypeface = Typeface.createFromAsset(context.getAssets(),
						"fonts/Roboto-Regular.ttf");
			}

			setTypeface(mTypeface);
		}
	}
}
