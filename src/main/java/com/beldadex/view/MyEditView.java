/*
 * EditText that can show text followed by an inline bitmap.
 */
package com.beldadex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditView extends EditText {

	public static final String IMAGE = "IMAGE";

	public MyEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 在编辑框中显示文本，并在文本末尾显示图片 */
	public void setText(CharSequence text, Bitmap bitmap) {
		// The IMAGE placeholder is appended and covered by the span, so for "abc" the span runs
		// from 3 to 8, end exclusive; getText still returns the placeholder letters.
		SpannableString ss = new SpannableString(text + IMAGE);
		ImageSpan imageSpan = new ImageSpan(bitmap, ImageSpan.ALIGN_BASELINE);

		ss.setSpan(imageSpan, text.length(), text.length() + IMAGE.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		setText(ss);
	}

}
