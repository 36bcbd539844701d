/*
 * Lets an EditText pass a pasted image path to a listener instead of inserting it. When a listener
 * is set and paste is chosen, the clipboard text counts as an image if a file exists at that path,
 * or if its extension is PNG, JPG or JPEG in any case. In that case the listener gets the string
 * and the paste is consumed; otherwise normal handling runs.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.File;

public class ImgPasteableEditText extends EditText {
    private OnImagePasteLinstener mOnImagePasteLinstener ;
    
    public ImgPasteableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ImgPasteableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImgPasteableEditText(Context context) {
        super(context);
    }
    
    @Override
    public boolean onTextContextMenuItem(int id) {
        
        if(mOnImagePasteLinstener != null){
            ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if(id ==  android.R.id.paste){
                CharSequence clipText = clip.getText();
                String pasteStr = clipText == null ? null : clipText.toString();
                
                if(!TextUtils.isEmpty(pasteStr)){
                    boolean isImgFile = false;
                    
                    // Any existing path counts, whatever its extension.
                    if(new File(pasteStr).exists()){
                        isImgFile = true;
                    }
                    
                    // With no dot, lastIndexOf gives -1 and the whole string is the extension, so
                    // the bare text "png" also matches; "a/b.Jpeg" yields "Jpeg", which matches.
                    String ext = pasteStr.substring(pasteStr.lastIndexOf(".") + 1);
                    
                    for (String s : SUFFIXS) {
                        if(ext.equalsIgnoreCase(s)){
                            isImgFile = true;
                        }
                    }
                    if(isImgFile){
                        mOnImagePasteLinstener.imagePasted(pasteStr);
                        return true;
                    }
                }
            }
        }
        
        return super.onTextContextMenuItem(id);
    }
    
    public void setOnImagePasteLinstener(OnImagePasteLinstener onImagePasteLinstener) {
        mOnImagePasteLinstener = onImagePasteLinstener;
    }

    private static final String[] SUFFIXS = {"PNG","JPG","JPEG"};
    
    public interface OnImagePasteLinstener{
        public void imagePasted(String pasteImgPath);
    }
}
