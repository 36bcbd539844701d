/*
 * Edit text that regroups its content into blocks of four non-space characters separated by single
 * spaces while the user types, and strips the spaces again in getString. Text of four characters
 * or fewer, or text already grouped, is left alone. Otherwise the text is rebuilt and the cursor
 * moved back after the edited characters.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.selvavik.hotel.webhacker.Utils;

public class BankNumEditText extends InnEditText {

	public BankNumEditText(Context context) {
		super(context);
	}

	public BankNumEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BankNumEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		if (text != null && getText().length() > 4) {

			// One or more groups of four non-spaces plus a space, then one to four non-spaces:
			// "1234 5678 9" matches, "12345" does not and becomes "1234 5".
			String reg = "^([^\\s]{4}\\s)+[^\\s]{1,4}$";

			if (TextUtils.isEmpty(Utils.findMatch(text.toString(), reg))) {
				StringBuilder builder = new StringBuilder();

				// 前面的字母数
				int count = 0;

				// 调整因素
				int offset = 0;

				// offset counts the spaces removed or added before the end of the edit. Typing 9
				// at the end of "1234 5678" gives "1234 56789" with edit end 10: the old space
				// gives -1, spaces after 1234 and 5678 give +2, so the cursor goes to 11, after
				// "9".
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					if (c == ' ') {
						// 如果是空格
						if (i < (start + lengthAfter)) {
							// 如果空格的位置小于正在操作的位置,则修正一个光标的位置
							offset--;
						}
					} else {
						builder.append(c);
						count++;

						if (count % 4 == 0) {
							builder.append(" ");
							if ((i < (start + lengthAfter))) {
								offset++;
							}
						}
					}
				}

				// A trailing space appears only when the count is a multiple of four, as in
				// "12345678", and is removed.
				if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ' ') {
					if (builder.length() < (start + lengthAfter)) {
						offset--;
					}
					builder.deleteCharAt(builder.length() - 1);
				}

				// setText fires this method again. The rebuilt text then matches the pattern, so
				// it is not rebuilt a second time. The cursor goes back after the edited characters.
				setText(builder);
				setSelection(Math.min(start + lengthAfter + offset, builder.length()));
			}

		}

	}

	@Override
	public String getString() {
		String value = super.getString();
		if (!TextUtils.isEmpty(value)) {
			value = value.replace(" ", "");
		}
		return value;
	}
}
