/*
 * Pages a banner of images. When setHpPics gets a non-empty list, each page shows one HpPic loaded
 * from its picUrl over a placeholder; otherwise there is a single placeholder page. Each page is a
 * new view added in instantiateItem and removed in destroyItem, and that view is itself the page
 * key checked in isViewFromObject. A tap opens the picture's url in WebViewActivity when its
 * action is 2, or in placeholder mode posts a PromotionGetClick on the default EventBus.
 */
package com.selvavik.hotel.view.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.model.MainNotice;
import com.selvavik.hotel.utility.Util;
import com.selvavik.hotel.view.PromotionDialog;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.WebViewActivity;
import com.selvavik.hotel.widget.RemoteImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SlogonAdapter extends PagerAdapter implements View.OnClickListener {

    /**
     * Placeholder images, picked by position modulo their count.
     */
    static final int[] defaultRes = {
            R.drawable.scene_bg,
            R.drawable.scene_bg,
            R.drawable.scene_bg,
    };

    Context context;
    public ArrayList<MainNotice.HpPic> hpPics;
    boolean showHpPic;


    public SlogonAdapter(Context context) {
        this.context = context;
        Class<Hack> c = Hack.class;
    }


    /**
     * showHpPic is recomputed with each new list so that getCount, instantiateItem and onClick
     * agree on which mode is shown.
     */
    public void setHpPics(ArrayList<MainNotice.HpPic> hpPics) {
        this.hpPics = hpPics;
        if (Util.getListSize(hpPics) > 0) {
            showHpPic = true;
        } else {
            showHpPic = false;
        }
        this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // In placeholder mode there is exactly one page.
        return showHpPic ? Util.getListSize(hpPics) : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        RemoteImageView imgview = new RemoteImageView(context);
        imgview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgview.setOnClickListener(this);
        if (showHpPic) {
            if (hpPics != null && position >= 0 && position < hpPics.size()) {

                // Both branches give the modulo index; with three entries, page 4 uses index 1.
                imgview.setImageResource(position < defaultRes.length ? defaultRes[position] : defaultRes[position % defaultRes.length]);
                imgview.setImageUrl(hpPics.get(position).picUrl);
                // The tag lets onClick find the picture behind a tapped page.
                imgview.setTag(hpPics.get(position));

            }
        } else {
            // Reached only for position 0, because the count is 1 in this mode.
            imgview.setImageResource(defaultRes[position]);
        }
        container.addView(imgview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imgview;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    @Override
    public void onClick(View v) {
        if (showHpPic) {
            MainNotice.HpPic pic = (MainNotice.HpPic) v.getTag();
            // Only pictures whose action is 2 and that have a non-empty url open a page; any other
            // tap is ignored.
            if (pic != null && pic.action == 2 && !TextUtils.isEmpty(pic.url)) {
                WebViewActivity.launch(context, pic.url);
            }
        } else {
            EventBus.getDefault().post(new PromotionDialog.PromotionGetClick());
        }
    }
}
