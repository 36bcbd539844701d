/*
 * Builds one form row from huoli_input_item: a label, either an editable InnEditText or a
 * read-only InnTextView, a clear button, right-side text, an arrow icon and a divider. init
 * inflates the row, fills the @ViewInject fields and applies styled attributes read by index.
 * setInputAble then points reallyTextView at whichever text view is shown, and the text, hint,
 * enable, focus, input-type and IME setters all act on that reference. An inner watcher relays
 * edits to one caller-supplied TextWatcher and shows the clear button only while there is text.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvavik.hotel.utility.FocusChangedUtils;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.utility.inject.InjectHelper;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.R;

public class HuoliInputItem extends FrameLayout {

    /**
     * Values for setPosition and the XML position attribute; only POSITION_LAST changes anything,
     * by hiding the divider and making Enter close the keyboard.
     */
    public static final int POSITION_FIRST = 0;
    public static final int POSITION_LAST = 1;
    public static final int POSITION_NORMAL = 2;
    private int position;

    @ViewInject(id = R.id.mEditText)
    InnEditText mEditText;
    @ViewInject(id = R.id.mTextView)
    InnTextView mTextView;
    @ViewInject(id = R.id.rightArrow)
    ImageView rightArrow;
    @ViewInject(id = R.id.edit_delete)
    View edit_delete;
    @ViewInject(id = R.id.line)
    View line;
    @ViewInject(id = R.id.righttext)
    TextView righttext;
    @ViewInject(id = R.id.label_tv)
    TextView label_tv;

    /**
     * Either mEditText or mTextView, chosen by setInputAble; it is null until that runs, so every
     * setter that uses it depends on init having called setInputAble.
     */
    TextView reallyTextView;
    /**
     * Stays false when no attributes are given, so a row built in code is read-only; from XML it
     * defaults to true.
     */
    boolean inputAble;
    boolean input_delshow;

    OnFocusChangeListener mOnFocusChangeListener = null;
    TextWatcher mTextWatcher = null;
    /**
     * One instance for the object's whole life, so setInputAble can remove it and re-add the same
     * watcher.
     */
    final MTextWatcher mInnerTextWatcher = new MTextWatcher();

    public HuoliInputItem(Context context) {
        super(context);
        init(context, null);
    }

    public HuoliInputItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        LayoutInflater medthodinflater = LayoutInflater.from(context);
        // Inflated with no parent, so the root element's layout_ attributes are not applied and
        // the row gets default FrameLayout parameters.
        ViewGroup mView = (ViewGroup) medthodinflater.inflate(R.layout.huoli_input_item, null);
        this.addView(mView);
        // The annotated fields are assigned nowhere else in this class, so this must run before
        // the clear button listener and the attribute handling below use them.
        InjectHelper.inject(this, mView, 0);
        edit_delete.setOnClickListener(new edit_delete_click());

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.huoliInputItemStyle, 0, 0);

            // Attributes are read by index into huoliInputItemStyle. Any other string or a missing
            // value gives POSITION_NORMAL, and the result is only stored; hiding the divider from
            // XML comes from index 2.
            String positionStr = a.getString(7);
            if (TextUtils.equals("first", positionStr)) {
                position = POSITION_FIRST;
            } else if (TextUtils.equals("last", positionStr)) {
                position = POSITION_LAST;
            } else {
                position = POSITION_NORMAL;
            }

            String hint = (String) a.getText(0);
            String input_label = (String) a.getText(8);

            boolean islastLine = a.getBoolean(2, false);
            inputAble = a.getBoolean(3, true);
            input_delshow = a.getBoolean(11, true);
            String inputtype = (String) a.getText(6);
            String clickTipStr = (String) a.getText(4);
            int input_righttext_color = a.getColor(5, 0xFFABABAB);
            boolean rightArrowShow = a.getBoolean(10, true);

            // Must come before the hint, input type and last-line handling below, which all act on
            // reallyTextView.
            setInputAble(inputAble);
            Drawable rightImg = a.getDrawable(9);
            if (!TextUtils.isEmpty(input_label)) {
                label_tv.setText(input_label);
            }

            reallyTextView.setHint(hint);
            // Falls back to arrow_lightblack when no right image is given.
            if (rightImg == null) {
                rightImg = getResources().getDrawable(R.drawable.arrow_lightblack);
            }
            rightArrow.setImageDrawable(rightImg);
            setRightArrowShow(rightArrowShow);
            righttext.setTextColor(input_righttext_color);
            // The right text becomes visible only when a non-empty tip is given, though its color
            // is applied either way.
            if (!TextUtils.isEmpty(clickTipStr)) {
                righttext.setText(clickTipStr);
                righttext.setVisibility(View.VISIBLE);
            }

            setInputType(inputtype);

            if (islastLine) {
                setLastLineType();
            }
            a.recycle();
        } else {
            setInputAble(inputAble);
        }
    }

    public void setEnableShowDel(boolean b) {
        if (mEditText != null) {
            mEditText.setEnableShowDel(b);
        }
    }

    public void setRightImg(int res) {
        rightArrow.setVisibility(View.VISIBLE);
        rightArrow.setImageResource(res);
    }

    private void setRightArrowShow(boolean rightArrowShow) {
        if (rightArrowShow) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.GONE);
        }
    }

    public void setInputAble(boolean inputAble) {

        this.inputAble = inputAble;
        if (inputAble) {
            reallyTextView = mEditText;

            mEditText.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);
            FocusChangedUtils.expandTouchArea(edit_delete);
            // Focus forwarding is attached only in this branch, so mTextView never reports focus
            // to mOnFocusChangeListener.
            reallyTextView.setOnFocusChangeListener(new FocusChange());
            // Removing first keeps repeated calls from registering the watcher twice, which would
            // relay every edit twice.
            reallyTextView.removeTextChangedListener(mInnerTextWatcher);
            reallyTextView.addTextChangedListener(mInnerTextWatcher);

        } else {
            reallyTextView = mTextView;

            mEditText.setVisibility(View.GONE);
            mTextView.setVisibility(View.VISIBLE);
            reallyTextView.setEnabled(false);
            reallyTextView.setFocusable(false);
            reallyTextView.setFocusableInTouchMode(false);
        }
    }

    private void setLastLineType() {
        line.setVisibility(View.GONE);
        reallyTextView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        reallyTextView.setImeActionLabel("完成", EditorInfo.IME_ACTION_DONE);
        // onKey fires on both key down and key up. Every Enter event hides the keyboard and is
        // consumed, so the text view never handles Enter itself.
        reallyTextView.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    ViewUtility.hideIMEFrame(getContext(), reallyTextView);
                    return true;
                }
                return false;
            }

        });
    }

    private void setInputType(String inputtype) {
        // Only "num" changes the input type; any other value, including null, keeps the layout's
        // type.
        if (TextUtils.equals("num", inputtype)) {
            reallyTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    public void showIMEFrame() {
        reallyTextView.requestFocus();
        ViewUtility.showIMEFrame(getContext(), reallyTextView);
    }

    class FocusChange implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (mOnFocusChangeListener != null) {
                mOnFocusChangeListener.onFocusChange(v, hasFocus);
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    /**
     * 设置组件所在位置，最后一行时隐藏分隔线
     * 
     * @param position
     *            {@linkplain HuoliInputItem#POSITION_FIRST}
     *            {@linkplain HuoliInputItem#POSITION_LAST}
     *            {@linkplain HuoliInputItem#POSITION_NORMAL}
     */
    public void setPosition(int position) {
        this.position = position;
        // Other positions show the divider again but leave any Done IME settings from an earlier
        // last-line call in place.
        if (position == POSITION_LAST) {
            setLastLineType();
        } else {
            line.setVisibility(View.VISIBLE);
        }
    }

    public TextView getRightTextView() {
        return reallyTextView;
    }

    class edit_delete_click implements OnClickListener {

        @Override
        public void onClick(View v) {
            // Clearing the text fires afterTextChanged, which hides the clear button again when
            // this row allows it.
            setText("");
        }

    }

    class MTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            if (mTextWatcher != null) {
                mTextWatcher.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

            if (mTextWatcher != null) {
                mTextWatcher.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (mTextWatcher != null) {
                mTextWatcher.afterTextChanged(s);
            }
            // Runs after the caller's watcher; e.g. typing one character shows the clear button
            // and deleting it hides it, unless input_delshow was set false in XML.
            if (inputAble && input_delshow) {
                if (s.length() > 0) {
                    edit_delete.setVisibility(View.VISIBLE);
                } else {
                    edit_delete.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Does not call super. The listener is only kept for FocusChange on the inner edit text,
        // so focus changes of this container itself are not reported.
        mOnFocusChangeListener = l;
    }

    public void addTextChangedListener(TextWatcher watcher) {
        // Replaces any earlier watcher rather than adding one; passing null stops the relaying.
        this.mTextWatcher = watcher;
    }

    public String getText() {
        return reallyTextView.getText().toString();
    }

    public void setText(String text) {
        reallyTextView.setText(text);
    }

    public void setLabelText(String string) {
        label_tv.setText(string);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        reallyTextView.setEnabled(enabled);

        // Re-enabling does not show the clear button again; it reappears on the next text change.
        if (!enabled) {
            edit_delete.setVisibility(View.GONE);
        }
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        reallyTextView.setFocusable(focusable);
    }

    public void setHint(CharSequence text) {
        if (reallyTextView != null) {
            reallyTextView.setHint(text);
        }
    }

    public void setRightTextColor(int color) {
        // Zero is ignored, so this cannot set a fully transparent color.
        if (color != 0) {
            righttext.setTextColor(color);
        }
    }
    
    public void setRightTextVisibile(int visibile) {
        if (righttext != null) {
            righttext.setVisibility(visibile);
        }
    }

    public void setRightText(CharSequence text) {
        if (righttext != null) {
            righttext.setText(text);
        }
    }

    public void setPasswordType() {
        reallyTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        setRightArrowShow(true);
    }

    @Override
    public void setFocusableInTouchMode(boolean focusableInTouchMode) {
        super.setFocusableInTouchMode(focusableInTouchMode);
        reallyTextView.setFocusableInTouchMode(focusableInTouchMode);
    }

}
