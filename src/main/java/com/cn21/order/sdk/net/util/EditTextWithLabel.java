/*
 * A phone-number field with a fixed label in front, built in code; the two-argument constructor
 * lets a layout file declare it. Text and watchers go straight to the inner edit text.
 */
package com.cn21.order.sdk.net.util;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EditTextWithLabel extends LinearLayout {
	private EditText mEditText;

	public EditTextWithLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TextView label = new TextView(context);
		label.setText("手机号码：");
		addView(label);
		mEditText = new EditText(context);
		mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		// Width 0 with weight 1 lets the edit text take all the width the label leaves.
		addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setText(String text) {
		mEditText.setText(text);
	}

	public String getText() {
		return mEditText.getText().toString();
	}

	public void addTextChangedListener(TextWatcher watcher) {
		mEditText.addTextChangedListener(watcher);
	}
}
