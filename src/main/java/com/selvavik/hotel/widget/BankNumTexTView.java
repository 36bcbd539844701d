/*
 * Display-only text view that regroups whatever text it is given into blocks of four non-space
 * characters separated by single spaces, such as "6222021234567890" shown as "6222 0212 3456
 * 7890". It uses the same pattern and rebuild as BankNumEditText, but measures the edit end as
 * start + lengthAfter - lengthBefore and moves no cursor.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selvavik.hotel.webhacker.Utils;

public class BankNumTexTView extends TextView {

	public BankNumTexTView(Context context) {
		super(context);
	}

	public BankNumTexTView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BankNumTexTView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		if (text != null && getText().length() > 4) {

			String reg = "^([^\\s]{4}\\s)+[^\\s]{1,4}$";

			if (TextUtils.isEmpty(Utils.findMatch(text.toString(), reg))) {
				StringBuilder builder = new StringBuilder();

				// 前面的字母数
				int count = 0;

				// 调整因素
				int offset = 0;

				// Spaces already present are dropped and a space goes after every fourth kept
				// character, so "12 345678" becomes "1234 5678".
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					if (c == ' ') {
						// 如果是空格
						if (i < (start + lengthAfter - lengthBefore)) {
							// 如果空格的位置小于正在操作的位置,则修正一个光标的位置
							offset--;
						}
					} else {
						builder.append(c);
						count++;

						if (count % 4 == 0) {
							builder.append(" ");
							if ((i < (start + lengthAfter - lengthBefore))) {
								offset++;
							}
						}
					}
				}

				if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
					if (builder.length() < (start + lengthAfter - lengthBefore)) {
						offset--;
					}
					builder.deleteCharAt(builder.length() - 1);
				}

				// Calls onTextChanged again; the rebuilt text matches the pattern, so it is not
				// rebuilt a second time.
				setText(builder);
			}

		}

	}

}
