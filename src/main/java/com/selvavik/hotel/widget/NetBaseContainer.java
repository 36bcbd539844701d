/*
 * Places a full-size status view beneath this container's other children to show loading, an error
 * with an optional retry action, or nothing. The status view is inflated once in init and starts
 * visible. startLoading shows only the progress indicator. showErrorMsg replaces the progress
 * indicator with a message, an image and, when given a listener, a retry button. dismissErrorView
 * hides the status view, optionally with a fade. A retry press switches back to the progress state
 * before forwarding to the caller's listener.
 */
package com.selvavik.hotel.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvavik.hotel.view.InnmallApp;
import com.selvavik.hotel.view.R;

public class NetBaseContainer extends FrameLayout {
    public NetBaseContainer(Context context) {
        super(context);
        init();
    }

    public NetBaseContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NetBaseContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    ViewGroup netbaseErrorView;
    TextView errorMsgTv;
    RemoteImageView nonetwork_img;
    View reTryTv;
    View wait_progress;

    private void init() {
        // Inflated against this view for layout parameters but not attached; the params are then
        // replaced so it fills the container.
        netbaseErrorView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
                R.layout.netbase_error_msg, this, false);
        netbaseErrorView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        errorMsgTv = (TextView) netbaseErrorView.findViewById(R.id.errorMsgTv);
        nonetwork_img = (RemoteImageView) netbaseErrorView.findViewById(R.id.nonetwork_img);
        reTryTv = netbaseErrorView.findViewById(R.id.reTryTv);
        wait_progress = netbaseErrorView.findViewById(R.id.wait_progress);
        // Index 0 puts it first in drawing order, so children added later, such as those inflated
        // from XML after the constructor, draw on top of it.
        addView(netbaseErrorView, 0);
        netbaseErrorView.setVisibility(View.VISIBLE);
    }
    
    public void showErrorMsg(String errorMsg, OnClickListener reTryClick){
    	wait_progress.setVisibility(View.GONE);
    	// A null or empty message is replaced by a generic string resource.
    	if(TextUtils.isEmpty(errorMsg)){
    		errorMsg = InnmallApp.getInstance().getString(R.string.unknow_exception);
    	}
        if(!TextUtils.isEmpty(errorMsg)) {
            netbaseErrorView.setVisibility(VISIBLE);
            errorMsgTv.setVisibility(VISIBLE);
            nonetwork_img.setVisibility(VISIBLE);
            errorMsgTv.setText(errorMsg);
            // With a listener, the retry button is shown and given a wrapping listener; without
            // one, the image is hidden and the retry button keeps whatever visibility it already
            // had.
            if(reTryClick != null) {
                reTryTv.setVisibility(VISIBLE);
                reTryTv.setOnClickListener(new BaseRetryClick(reTryClick));
            } else {
                nonetwork_img.setVisibility(GONE);
            }
        }
    }

    public void dismissErrorView() {
        dismissErrorView(false);
    }

    public void dismissErrorView(boolean isAnim) {
        // The fade is started only when asked for and when the view is currently visible; the
        // visibility change below happens either way.
        if (isAnim && netbaseErrorView.getVisibility() == View.VISIBLE) {
            Animation anim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.alpha_dismiss);
            netbaseErrorView.startAnimation(anim);
        }
        netbaseErrorView.setVisibility(View.GONE);
    }

    /**
     * Resets the status view to show only progress, with message, image and retry hidden.
     */
    public void startLoading() {
        netbaseErrorView.setVisibility(View.VISIBLE);
        wait_progress.setVisibility(View.VISIBLE);
        errorMsgTv.setVisibility(View.GONE);
        nonetwork_img.setVisibility(View.GONE);
        reTryTv.setVisibility(View.GONE);
    }

    /**
     * Wraps the caller's retry listener so the status view switches to loading before the caller's
     * listener runs.
     */
    class BaseRetryClick implements OnClickListener {

        OnClickListener internalClick;

        public BaseRetryClick(OnClickListener click) {
            internalClick = click;
        }

        @Override
        public void onClick(View v) {
            if(internalClick != null) {
                // The retry button itself is left visible here; only the message and image give
                // way to the progress indicator.
                wait_progress.setVisibility(View.VISIBLE);
                errorMsgTv.setVisibility(View.GONE);
                nonetwork_img.setVisibility(View.GONE);

                internalClick.onClick(v);
            }
        }

    }
}
