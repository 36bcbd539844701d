/*
 * Loads and updates the linked hotel list for a brand type and broadcasts each list on the default
 * EventBus as a CropListEvent. CropLitTask first posts the locally stored list, then fetches from
 * the server. On stat 1 it stores the bound and bindable entries and posts again.
 * CropLitUpdateTask sends the edited binding array, and on stat 1 it posts the server's answer and
 * stores the lists it submitted. Both tasks return the server response, which may be null.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.selvavik.hotel.data.StarHotelDBUtils;
import com.selvavik.hotel.event.CropListEvent;
import com.selvavik.hotel.model.StarHotelCropList;
import com.selvavik.hotel.protocol.InmallProtocol;

import de.greenrobot.event.EventBus;

public class StarHotel {

    /**
     * 更新链接中的酒店信息
     */
    public static class CropLitUpdateTask extends InnmallTask<StarHotelCropList> {
        String brandType;

        StarHotelCropList croplist;

        public CropLitUpdateTask(Context context, String brandType, StarHotelCropList croplist) {
            super(context);
            this.brandType = brandType;
            this.croplist = croplist;
        }

        @Override
        protected StarHotelCropList onTaskLoading() throws Exception {
            // The request body comes from croplist.createBindJarray.
            StarHotelCropList mStarHotelCropList = InmallProtocol.starHotelCropUpdate(brandType,
                    croplist.createBindJarray());
            if (mStarHotelCropList != null && mStarHotelCropList.getStat() == 1) {
                postCropList(mStarHotelCropList);
                // The database is written from the submitted croplist and its brand_type, not from
                // the server response.
                StarHotelDBUtils.insrtBind(croplist.brand_type, croplist.binding);
                StarHotelDBUtils.insrtUnBind(croplist.brand_type, croplist.canbinding);
            }
            return mStarHotelCropList;
        }
    }

    /**
     * 获取链接中的酒店信息
     */
    public static class CropLitTask extends InnmallTask<StarHotelCropList> {

        String brandType;

        public CropLitTask(Context context, String brandType) {
            super(context, false);
            this.brandType = brandType;
        }

        @Override
        protected StarHotelCropList onTaskLoading() throws Exception {

            // Posting the cached list first lets subscribers show stored data before the network
            // reply arrives, so one run can deliver two events.
            StarHotelCropList sl = StarHotelDBUtils.getCropList(brandType);
            postCropList(sl);

            sl = InmallProtocol.starHotelCropList(brandType);
            if (sl != null && sl.getStat() == 1) {
                StarHotelDBUtils.insrtBind(brandType, sl.binding);
                StarHotelDBUtils.insrtUnBind(brandType, sl.canbinding);
                postCropList(sl);
            }
            return sl;
        }

    }

    /**
     * A null list posts no event.
     */
    private static void postCropList(StarHotelCropList cpl) {
        if (cpl != null) {
            CropListEvent event = new CropListEvent();
            event.croplist = cpl;
            EventBus.getDefault().post(event);
        }
    }

}
