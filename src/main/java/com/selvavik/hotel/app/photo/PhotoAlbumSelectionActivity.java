/*
 * Screen that lets the user pick photos from a shared PhotoUploadController and returns their file
 * paths to the caller. Selection changes arrive as EventBus events and update the confirm button's
 * count. In single-pick mode the screen closes as soon as one photo is chosen. Confirm returns the
 * paths only when the count is between 1 and the limit, while cancel and onDestroy clear the
 * controller's selection. A broadcast receiver is registered only between onResume and onPause,
 * and it shows a toast for each album event it receives.
 */
package com.selvavik.hotel.app.photo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import cn.jiajixin.nuwa.Hack;

import com.selvavik.hotel.app.photo.events.PhotoSelectionAddedEvent;
import com.selvavik.hotel.app.photo.events.PhotoSelectionRemovedEvent;
import com.selvavik.hotel.app.photo.fragment.UserPhotosFragment;
import com.selvavik.hotel.app.photo.model.PhotoUpload;
import com.selvavik.hotel.view.InnBaseActivity;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.view.consumerservice.ConsumerServiceActivity;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

public class PhotoAlbumSelectionActivity extends InnBaseActivity {
    protected PhotoUploadController mPhotoController;
    public static final int TAB_PHOTOS = 0;
    public static final int TAB_SELECTED = 1;
    private Button bt_album_confirm;
    /**
     * Pick limit. It defaults to 3 and onCreate replaces it with the caller's SELECTED_MAX extra.
     */
    public int SELECTED_MAX = 3;
    private int album_counts;
    PhotoAlbumSelectedReceiver photoAlbumSelectedReceiver = new PhotoAlbumSelectedReceiver();

    public PhotoAlbumSelectionActivity() {
        Class<Hack> c = Hack.class;
    }

    @Override
    protected String getPageName() {
        return "PhotoAlbumSelection";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SELECTED_MAX = getIntent().getIntExtra("SELECTED_MAX", 3);

        mPhotoController = PhotoUploadController.getFromContext(this);

        // The registration must happen before any selection changes so the count refreshes.
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);

        InitUI();
    }

    private void InitUI() {
        setContentView(R.layout.photoalbum_activity);
        setTitle("相机胶卷");
        setLeftClick(null);
        // Cancel clears the shared selection before closing, so no paths are returned.
        setRightBtn("取消", new DeselectClick());

        bt_album_confirm = (Button) findViewById(R.id.bt_album_confirm);
        bt_album_confirm.setOnClickListener(new View.OnClickListener() {
            {
                Class<Hack> c = Hack.class;
            }

            @Override
            public void onClick(View v) {

                album_counts = mPhotoController.getSelectedCount();
                // When the count is over the limit, the click does nothing and the screen stays
                // open.
                if (album_counts > SELECTED_MAX) {

                } else {
                    // With nothing selected the screen closes without setting a result.
                    if (album_counts > 0 && album_counts <= SELECTED_MAX) {


                        setPicResult();
                    }
                    finish();
                }
            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Passing 1 picks TAB_SELECTED, which creates UserPhotosFragment. Any other value would
        // leave the fragment null.
        replacePrimaryFragment(1, ft);
        ft.commit();

    }

    /**
     * 设置photo选择的结果
     */

    private void setPicResult() {

        // The cast requires getSelected to return an ArrayList. Any other List type throws
        // ClassCastException.
        ArrayList<PhotoUpload> albumsList = (ArrayList<PhotoUpload>) mPhotoController.getSelected();
        ArrayList<String> pathList = new ArrayList<String>(album_counts);
        for (Iterator<PhotoUpload> iterator = albumsList.iterator(); iterator.hasNext(); ) {
            PhotoUpload photoUpload = iterator.next();
            // Invalid uploads are skipped, so the returned list can hold fewer than album_counts
            // paths. The count only sizes the list at the start.
            if (photoUpload.isValid(this)) {
                // Get photo
                String path = photoUpload.getOriginalPhotoPath(this);
                pathList.add(path);
            }
        }

        // The paths travel under the "albums" extra and reach the caller's onActivityResult with
        // RESULT_OK.
        setResult(RESULT_OK, new Intent(this, ConsumerServiceActivity.class).putExtra("albums", pathList));

    }

    class DeselectClick implements View.OnClickListener {
        DeselectClick() {
            Class<Hack> c = Hack.class;
        }

        @Override
        public void onClick(View v) {
            mPhotoController.clearSelected();
            finish();
        }
    }

    ;

    private void replacePrimaryFragment(int fragmentType, FragmentTransaction ft) {
        Fragment newFragment = null;
        switch (fragmentType) {
            case TAB_SELECTED:
                newFragment = new UserPhotosFragment();
                break;
        }

        ft.replace(R.id.frag_primary, newFragment);
    }

    // Updates the confirm button with the selected count
    private void refreshText() {
        album_counts = mPhotoController.getSelectedCount();
        // Single-pick mode: with a limit of 1, the first pick returns its path and closes the
        // screen at once.
        if (SELECTED_MAX == 1 && album_counts == 1) {
            setPicResult();
            mFinish();
        } else if (album_counts > 0) {
            // Shows the live count, for example "确定 (2)" after two picks.
            bt_album_confirm.setText("确定" + " (" + album_counts + ")");
        } else {
            bt_album_confirm.setText(getResources().getString(R.string.album_confirm));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered here and unregistered in onPause, so broadcasts arrive only
        // while the screen is in the foreground.
        IntentFilter intentFilter = new IntentFilter("com.innmall.hotel.view.action.AlbumEvent");
        registerReceiver(photoAlbumSelectedReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(photoAlbumSelectedReceiver);
    }

    public void onEventMainThread(PhotoSelectionAddedEvent ev) {
        refreshText();
    }

    public void onEventMainThread(PhotoSelectionRemovedEvent ev) {
        refreshText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is shared, so clearing here keeps old picks from appearing the next time
        // the screen opens.
        mPhotoController.clearSelected();
        EventBus.getDefault().unregister(this);
    }


    public class PhotoAlbumSelectedReceiver extends BroadcastReceiver {
        public PhotoAlbumSelectedReceiver() {
            Class<Hack> c = Hack.class;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the toast for each broadcast received and ignores the intent's contents.
            MyToast.makeText(PhotoAlbumSelectionActivity.this, "每次选取请不要超过3张", MyToast.LENGTH_SHORT).show();
        }
    }

}
