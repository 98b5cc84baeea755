/*
 * Sets the typeface from an asset font while the view is built. The first entry of the fonts
 * styleable is read as a style number and mapped to a font file name in Constants: light or bold
 * where it matches, regular otherwise.
 */
package com.zenlenor.radiomars.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenlenor.radiomars.R;
import com.zenlenor.radiomars.utils.Constants;

/**
 * TextView whose typeface comes from an asset font picked by the first fonts attribute, which
 * defaults to the regular style.
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		this(context, null);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyTextView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.fonts);
		// Index 0 is the first attribute of R.styleable.fonts, and a layout that omits it gets the
		// regular style.
		int textStyle = a.getInteger(0, Constants.FONT_STYLE_REGULAR);
		// The TypedArray has to be recycled once its value has been read.
		a.recycle();

		// The layout preview skips loading asset fonts and keeps the default typeface.
		if (!isInEditMode()) {
			String fontName = Constants.FONT_NAME_REGULAR;
			if (textStyle == Constants.FONT_STYLE_LIGHT) {
				fontName = Constants.FONT_NAME_LIGHT;
			} else if (textStyle == Constants.FONT_STYLE_BOLD) {
				fontName = Constants.FONT_NAME_BOLD;
			}
			setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
		}
	}
}
