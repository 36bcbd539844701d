/*
 * Shows hotel search results as markers on an AMap map view and turns the locate button, long
 * presses, finished pans and zooms into new location searches for the hosting search activity.
 * Each user action writes a mode and location into the shared mMapSearchOption. Long presses and
 * the favorite start-up path first start an async reverse geocode, whose callback labels the
 * destination marker. searchHotel then hands the option to fragmentActionListener, and results
 * come back through setHotels, which redraws markers and fits the camera unless haveZoomed records
 * a manual pan or zoom. The map view's lifecycle calls are forwarded from the fragment's own.
 */
package com.selvavik.hotel.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.selvavik.hotel.data.InnmallDB;
import com.selvavik.hotel.event.UpdateDateEvent;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.location.LocationProviderProxy;
import com.selvavik.hotel.log.MA;
import com.selvavik.hotel.map.HuoliMapView;
import com.selvavik.hotel.map.MapController;
import com.selvavik.hotel.map.MarkerManager;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.utility.HotelUtil;
import com.selvavik.hotel.utility.TimeUtil;
import com.selvavik.hotel.utility.inject.ViewInject;
import com.selvavik.hotel.view.HotelSearchActivity.SearchOption;
import com.selvavik.hotel.widget.CustomProgressDialog;
import com.selvavik.hotel.widget.MyToast;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as map-load, gesture, marker-click, view-click, location, geocode and camera-animation
 * listener at once, so every callback below works on the same fields.
 */
public class HotelMapFragment extends InnFragment implements AMap.OnMapLoadedListener, HuoliMapView.OnMapActionListener,
        MarkerManager.OnHotelMarkerClick, View.OnClickListener, LocationProviderProxy.OnLocationFindListener,
        GeocodeSearch.OnGeocodeSearchListener, AMap.CancelableCallback {

    @ViewInject(id = R.id.mapview)
    HuoliMapView mapview;

    @ViewInject(id = R.id.location_tv)
    ImageView location_tv;

    /**
     * Location of the most recent search handed to setHotels; its city is compared with the next
     * one and copied onto long-press and pan locations.
     */
    InnLocation location;

    MarkerManager mMarkerManager;

    Animation recviewDisAnimate;
    Animation recviewShowAnimate;

    /**
     * Value put in Message.what by showDateView.
     */
    public final int INENT_ACTION_MAP_MSG = 19;

    /**
     * Marker mode passed to setHotelMarkers; setLoadMarkerTop sets it to 1 or 0 just before each
     * call.
     */
    public int INENT_ACTION_MAP_MARKER = 0;
    
    
    /**
     * Hotel currently selected on the map; updateHotel only changes it when the incoming hotel has
     * the same hid.
     */
    Hotel hotel;

    /**
     * True once the user has panned or zoomed, which stops setHotels and the delayed post-load fit
     * from moving the camera; onLocationFind and onLongPress clear it so the next results are
     * fitted again.
     */
    boolean haveZoomed = false;

    /**
     * Gates setDateView; it becomes true in onMapLoaded, so date refreshes before the map has
     * loaded are dropped.
     */
    boolean isShowRec = false;

    /**
     * True only while the locate dialog is up; the dialog's dismiss listener clears it, and
     * onLocationFind ignores fixes when it is false.
     */
    boolean locatingRun = false;
    /**
     * Set by locate and cleared by onMoveDone or by the next result whose location has type 3;
     * while true, setLoadMarkerTop chooses marker mode 0.
     */
    boolean locatingMarker = false;

    CustomProgressDialog dialog;
    
    /**
     * Mode and location of the latest map-driven search. One instance is kept and changed in
     * place, so the geocode callback and searchHotel see what the last gesture wrote.
     */
    public static class MapSearchOption {
        public static final int MODE_MOVE = 1;
        public static final int MODE_LONGPRESS = 2;
        public static final int MODE_LOCATE = 3;
        public int mode;
        public InnLocation loc;
    }
    MapSearchOption mMapSearchOption;
    
    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mapview.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.mapview.onPause();
        MyToast.cancelCurToast();
    }

    /**
     * Hides any open hotel info window so it is not still showing when the fragment returns.
     */
    @Override
    public void onStop() {
        super.onStop();
        mMarkerManager.hideHotelMarkerWindow();
    }

    /**
     * Removes the location listener that findLocation registers, so the shared provider stops
     * calling back into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        InnmallApp.getInstance().locationProvider.removeLocationFindListener(this);
        this.mapview.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapSearchOption = new MapSearchOption();
        setContentView(R.layout.hotel_search_map_fragment);
        // The saved state goes to the map view before getMap is called below.
        mapview.onCreate(savedInstanceState);
        MapController.setMapUI(mapview);
        mMarkerManager = new MarkerManager(mapview, getActivity());
        mMarkerManager.setOnHotelMarkerClick(this);
        AMap amap = mapview.getMap();
        amap.setOnMapLoadedListener(this);
        amap.setOnMapTouchListener(mapview);
        mapview.setmOnMapActionListener(this);
        
        location_tv.setOnClickListener(this);
        
        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);

        // When the activity's search option shows favorites and carries a location, that location
        // is reused: the old destination marker is cleared and a reverse geocode starts, whose
        // callback sets the new marker and runs the search.
        if (fragmentActionListener != null) {
            SearchOption searchOption = ((HotelSearchActivity) fragmentActionListener).getmSearchOption();
            if (searchOption != null && searchOption.loc != null && searchOption.showFavorite) {
                mMapSearchOption.loc = searchOption.loc;
                mMarkerManager.clearDestinationMarker();
                regeocodeQueryMarker(mMapSearchOption.loc.getLatitude(), mMapSearchOption.loc.getLongitude());
            }
        }
        
        EventBus.getDefault().register(this);
    }

    /**
     * Centers the map without animation on the given location or, when it is null, on the
     * provider's last fix. It does nothing if both are null, and it also stores the chosen
     * location as the next search location.
     */
    protected void initMapViewCenter(InnLocation loc) {
        if (mMapSearchOption != null) {
            if (loc != null) {
                mMapSearchOption.loc = loc;
            } else {
                mMapSearchOption.loc = InnmallApp.getInstance().locationProvider.getLocation();
            }
            
            if (mMapSearchOption.loc != null) {
                mapview.setCenterLocation(mMapSearchOption.loc, false);
            }
        }
    }

    ArrayList<Hotel> hotellist;

    /**
     * needZoomMap is read first, so a user pan or zoom before this call keeps the camera where it
     * is. isSameCity compares the new city with the previous search location's city, then with the
     * current fix's city. TextUtils.equals treats two null cities as equal. Example: previous city
     * null, new city null gives isSameCity true.
     */
    public void setHotels(ArrayList<Hotel> mapHotels, SearchOption searchOption) {
        boolean needZoomMap = !haveZoomed;

        boolean isSameCity = false;
        
        InnLocation currLoc = InnmallApp.getInstance().locationProvider.getLocation();
        
        InnLocation location = searchOption.loc;
        if (location != null) {
            //如果新地址跟当前地址的城市相同，就当作同一个地址，在移动地图的时候
            if (this.location != null && TextUtils.equals(this.location.getCity(), location.getCity())) {
                isSameCity = true;
            } else if (currLoc != null && TextUtils.equals(currLoc.getCity(), location.getCity())) {
                isSameCity = true;
            }
        }
        // Overwritten only after the city comparison, which needs the previous value.
        this.location = location;
        if (mapHotels == null || mapHotels.size() == 0) {
            if (mMarkerManager != null) {
                mMarkerManager.clearHotelMarker();
            }
            // With no hotels, the map only zooms to level 14 on the search location, and only when
            // both of its coordinates are positive and the user has not zoomed.
            if (this.location != null && this.location.getLatitude() > 0 && this.location.getLongitude() > 0
                    && needZoomMap) {
                MapController.moveMapZoom(this.mapview, this.location, 14, false);
            }
        } else {
            hotellist = mapHotels;

            if (mMarkerManager != null) {
                // A location of type 3 gets a destination marker, and its arrival also clears
                // locatingMarker.
                if (this.location != null && this.location.getType() == 3) {
                    mMarkerManager.setDestinationMarker(location);
                    if (locatingMarker) {
                        locatingMarker = false;
                    }
                    
                }
                // Must run before setHotelMarkers because it sets the marker mode passed there.
                setLoadMarkerTop();
                mMarkerManager.setHotelMarkers(mapHotels, needZoomMap, currLoc, INENT_ACTION_MAP_MARKER);
                
                // Three camera fits are possible. In the same city with a type 3 location, the
                // bounds include the location, and MapCallback then recenters via moveMapNeedZoom.
                // In the same city otherwise, the bounds include the location and this fragment's
                // empty onFinish is the callback. In a different city, the bounds cover the hotels
                // only.
                if (needZoomMap && isSameCity) {
                    if (this.location != null && this.location.getType() == 3) {
                        LatLngBounds bounds = HotelUtil.getHotelsLatLngBounds(hotellist, location, mapview.getMap().getProjection());
                        if (bounds != null) {
                            MapController.moveMapLatLngBounds(mapview, bounds, new MapCallback(mapview.getMap(), location, hotellist));
                        }
                    } else {
                        LatLngBounds bounds = HotelUtil.getHotelsLatLngBounds(hotellist, location, mapview.getMap().getProjection());
                        if (bounds != null) {
                            MapController.moveMapLatLngBounds(mapview, bounds, this);
                        }
                    }
                } else if (needZoomMap){
                    LatLngBounds bounds = HotelUtil.getHotelsLatLngBounds(hotellist, mapview.getMap().getProjection());
                    if (bounds != null) {
                        MapController.moveMapLatLngBounds(mapview, bounds, this);
                    }
                }

                // Clears the selected hotel, since the marker set was just replaced.
                setRecHotel(null);
            }
        }
    }

    /**
     * Applies a detail result to the selected hotel only when the hids match and the detail has a
     * room group. If the status differs, detail fields are copied into the list hotel, the status
     * is stored in the database and the marker is reselected. An unchanged status returns without
     * refreshing the date view.
     */
    public void updateHotel(Hotel dstHotel) {
        if (dstHotel == null || hotel == null || !TextUtils.equals(hotel.getHid(), dstHotel.getHid())) {
            return;
        }

        HotelDetailResult.RoomGroup roomGroup = dstHotel.getRoomGroup();
        if (roomGroup == null) {
            return;
        }

        Hotel src = hotel;
        if (src.getStatus() != roomGroup.getStatus()) {
            HotelUtil.hoteldetailFillHotelList(src, dstHotel);
            InnmallDB.getInstance(InnmallApp.getInstance()).updateHotelStatus(src);
            mMarkerManager.setSelHotel(src);
        } else {
            return;
        }
        setDateView();
        hotel = src;
    }

    public boolean isShowRec() {
        return isShowRec;
    }

    public void setShowRec(boolean isShowRec) {
        this.isShowRec = isShowRec;
    }
    
    public void setHaveZoomed(boolean haveZoomed) {
        this.haveZoomed = haveZoomed;
    }

    
    /**
     * Does nothing without a listener. The map center is used only when no gesture or fix has set
     * a location; otherwise the stored mode and location are sent as they are.
     */
    private void searchHotel() {
        if (fragmentActionListener != null) {
            if (mMapSearchOption.loc == null) {
                mMapSearchOption.loc = mapview.getCenterLocation();
            }      
            fragmentActionListener.actionLocSearchHotels(mMapSearchOption);
        }
    }
    

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    /**
     * Runs once the map is ready. It enables the date view, places the own-location marker from
     * the provider's last fix, centers on the search location or that fix, and then schedules the
     * delayed fit.
     */
    @Override
    public void onMapLoaded() {
        setShowRec(true);
        setDateView();
        InnLocation loc = InnmallApp.getInstance().locationProvider.getLocation();
        if (loc != null && mMarkerManager != null) {
            mMarkerManager.setLocationMarker(loc);
        }
        initMapViewCenter(location);
        onPostLoactionFind();
    }
    
    /**
     * After 100 ms, fits the camera to hotels that arrived before the map loaded, unless the user
     * has zoomed. It uses the same three branches as setHotels but without the same-city test. The
     * long-press hint toast is shown on every run.
     */
    private void onPostLoactionFind() {
        InnmallApp.getInstance().postDelay(new Runnable() {

            @Override
            public void run() {
                if (hotellist != null && !haveZoomed) {
                    
                    if(location != null){
                        if(location.getType() == 3){
                            LatLngBounds bounds = HotelUtil.getHotelsLatLngBounds(hotellist, location, mapview.getMap().getProjection());
                            if(bounds != null){
                                MapController.moveMapLatLngBounds(mapview, bounds, new MapCallback(mapview.getMap(), location, hotellist));
                            }
                        }else{
                            LatLngBounds bounds = HotelUtil.getHotelsLatLngBounds(hotellist, location, mapview.getMap().getProjection());
                            if(bounds != null){
                                MapController.moveMapLatLngBounds(mapview, bounds, HotelMapFragment.this);
                            }
                        }
                    }else{
                        LatLngBounds bounds = HotelUtil.getHotelsLatLngBounds(hotellist, mapview.getMap().getProjection());
                        if(bounds != null){
                            MapController.moveMapLatLngBounds(mapview, bounds, HotelMapFragment.this);
                        }
                    }
                }
                
                MyToast.makeText(getActivity(), "长按可选择目的地", 1000).show();
            }
        }, 100);
    }

    /**
     * The listener is added before the task starts so the first fix reaches onLocationFind.
     */
    private void findLocation() {
        InnmallApp.getInstance().locationProvider.addOnLocationFindListener(this);
        InnmallApp.getInstance().locationProvider.startLocationTask();
    }

    /**
     * Called when a bounds animation finishes. It recenters on the location, keeping zoom, tilt
     * and bearing, and zooms out when the last hotel in the list is more than 4500 m away.
     * Example: at zoom 15 with that hotel 5000 m away, the zoom becomes 14.5 if it is on screen
     * and 13.5 if not. The list must be non-empty.
     */
    public void moveMapNeedZoom(ArrayList<Hotel> hotels, InnLocation location, AMap map) {
        Projection proj = map.getProjection();

        CameraPosition cameraPosition = map.getCameraPosition();
        if (cameraPosition != null && proj != null && location != null) {
            LatLng innLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            VisibleRegion visibleRegion = proj.getVisibleRegion();
            LatLngBounds latLngBounds = visibleRegion.latLngBounds;
            // The last element is taken as the farthest hotel, so the caller's ordering decides
            // which hotel is measured.
            Hotel farHotel = hotels.get(hotels.size() - 1);
            LatLng farLatLng = new LatLng(farHotel.getLat(), farHotel.getLnt());
            float distance = AMapUtils.calculateLineDistance(farLatLng, innLatLng);
            float zoom = cameraPosition.zoom;
            if (latLngBounds.contains(farLatLng)) {
                if (distance > 4500) {
                    // 如果离得远，则适当缩小级别
                    MapController.moveMapPositionZoom(mapview, new CameraPosition(innLatLng, zoom - .5f, cameraPosition.tilt, cameraPosition.bearing), false);
                } else {
                    MapController.moveMapPositionZoom(mapview, new CameraPosition(innLatLng, zoom, cameraPosition.tilt, cameraPosition.bearing), false);
                }
            } else {
                if (distance > 4500) {
                    // 如果离得远，则适当缩小级别
                    MapController.moveMapPositionZoom(mapview, new CameraPosition(innLatLng, zoom - (1.5f), cameraPosition.tilt, cameraPosition.bearing), false);
                } else {
                    MapController.moveMapPositionZoom(mapview, new CameraPosition(innLatLng, zoom, cameraPosition.tilt, cameraPosition.bearing), false);
                }
            }
        }
    }

    /**
     * Stores the selected hotel, or null to clear it, and refreshes the date view.
     */
    private void setRecHotel(Hotel h) {
        hotel = h;
        setDateView();
    }

    public void setDateView() {
        if (isShowRec) {
            showDateView();
        }
    }
    
    /**
     * Sends the activity's current SearchOption to the handler as a message with what set to
     * INENT_ACTION_MAP_MSG.
     */
    public void showDateView() {
        if (fragmentActionListener != null) {
            SearchOption searchOption = ((HotelSearchActivity) fragmentActionListener).getmSearchOption();

            Message msg = Message.obtain();
            msg.what = INENT_ACTION_MAP_MSG;
            msg.obj = searchOption;
            handler.sendMessage(msg);
        }
    }

    /**
     * Receives the messages posted by showDateView on the thread that created the fragment.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }

    };

    /**
     * Marker click opens the hotel's detail page and cancels the map view's countdown.
     */
    @Override
    public void onClick(Hotel h) {
        if (fragmentActionListener != null) {
            ((HotelSearchActivity) fragmentActionListener).goHotelDetail(h);
        }
        mapview.cancleCountDown();
    }

    
    /**
     * Any earlier dialog is dismissed first, and its listener clears locatingRun. The flags are
     * then set before show and findLocation, so a fix arriving right away is still accepted.
     */
    public void locate() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new CustomProgressDialog(getActivity(), "正在定位", null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                locatingRun = false;
            }
        });
        locatingRun = true;
        locatingMarker = true;
        dialog.show();
        findLocation();

    }

    /**
     * Recenters on a location, with or without animation; it is ignored before the map view is
     * injected.
     */
    public void moveNewLoaction(InnLocation innLocation, boolean animate) {
        if (mapview != null) {
            mapview.setCenterLocation(innLocation, animate);
        }
    }

    /**
     * Returns true when the straight-line distance between hotel and location exceeds 2000 m, e.g.
     * 2500 m gives true and 1500 m gives false. If any coordinate is zero or negative, the result
     * is false with no distance computed.
     */
    public boolean isHotelsNeedZoom(Hotel h, InnLocation innLocation) {

        if (h.getLat() <= 0 || h.getLnt() <= 0 || innLocation.getLatitude() <= 0
                || innLocation.getLongitude() <= 0) {
            return false;
        }

        LatLng hLatLng = new LatLng(h.getLat(), h.getLnt());
        LatLng innLatLng = new LatLng(innLocation.getLatitude(), innLocation.getLongitude());

        float distance = AMapUtils.calculateLineDistance(hLatLng, innLatLng);
        if (distance > 2000) {
            return true;
        }
        return false;
    }
    
    /**
     * Mode 1 applies only when a destination marker exists and it did not come from a locate
     * request; otherwise mode 0 applies.
     */
    public void setLoadMarkerTop() {
        if (mMarkerManager.isDestination() && !locatingMarker) {
            INENT_ACTION_MAP_MARKER = 1;
        } else {
            INENT_ACTION_MAP_MARKER = 0;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.location_tv:
            locate();
            break;
        default:
            break;
        }
        
    }

    /**
     * Fixes count only while locatingRun is set. Dismissing the dialog also clears locatingRun
     * through its listener, so later fixes from the same task are ignored. A null fix just closes
     * the dialog; a real one starts a MODE_LOCATE search with refitting enabled.
     */
    @Override
    public void onLocationFind(InnLocation loc) {
        if (locatingRun) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (loc != null) {
                mMapSearchOption.loc = loc;
                mMapSearchOption.mode = MapSearchOption.MODE_LOCATE;
                
                haveZoomed = false;
                searchHotel();
            }
        }
    }
    
    /**
     * Created in onCreate with this fragment as the result listener.
     */
    private GeocodeSearch geocoderSearch;

    /**
     * 地址转经纬度回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {}

    /**
     * Code 0 means a result arrived. The formatted address is then cut to begin at the first of
     * township, district, city or province that it contains, in that order. Example: "P-province
     * C-city D-district R-road" with no township becomes "D-district R-road". A toast appears for
     * an empty result or code 27; other codes are silent. searchHotel runs after every callback.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                RegeocodeAddress reg = result.getRegeocodeAddress();
                String shortAddress = reg.getFormatAddress();

                if (!TextUtils.isEmpty(reg.getTownship()) && shortAddress.contains(reg.getTownship())) {
                    shortAddress = shortAddress.substring(shortAddress.indexOf(reg.getTownship()));
                } else if (!TextUtils.isEmpty(reg.getDistrict()) && shortAddress.contains(reg.getDistrict())) {
                    shortAddress = shortAddress.substring(shortAddress.indexOf(reg.getDistrict()));
                } else if (!TextUtils.isEmpty(reg.getCity()) && shortAddress.contains(reg.getCity())) {
                    shortAddress = shortAddress.substring(shortAddress.indexOf(reg.getCity()));
                } else if (!TextUtils.isEmpty(reg.getProvince()) && shortAddress.contains(reg.getProvince())) {
                    shortAddress = shortAddress.substring(shortAddress.indexOf(reg.getProvince()));
                }
                // The short address and destination marker are set only when the search location
                // has positive coordinates.
                if (mMapSearchOption.loc != null && mMapSearchOption.loc.getLatitude() > 0
                        && mMapSearchOption.loc.getLongitude() > 0 && mMarkerManager != null) {
                    
                    mMapSearchOption.loc.setShortAddress(shortAddress);
                    
                    mMarkerManager.setDestinationMarker(mMapSearchOption.loc);
                }
            } else {
                MyToast.makeText(getActivity(), "亲，没找到目的地~，再试试...", 600).show();
            }
        } else if (rCode == 27) {
            MyToast.makeText(getActivity(), "亲，没找到目的地~，再试试...", 600).show();
        }
        searchHotel();
    }
    
    /**
     * Starts an async reverse geocode with radius 200 around a point whose coordinates are both
     * positive; other points are ignored. The answer arrives in onRegeocodeSearched.
     */
    public void regeocodeQueryMarker(double lat, double lnt) {
        if (lat > 0 && lnt > 0) {
            LatLonPoint latLonPoint = new LatLonPoint(lat, lnt);

            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
            geocoderSearch.getFromLocationAsyn(query);// 异步逆地理编码请求
        }
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onCancel() {
    }

    /**
     * Converts the touch point to a map location and gives it the last search location's city, or
     * null. It clears the old destination marker and starts a reverse geocode. searchHotel runs
     * here at once, and again from onRegeocodeSearched with the short address set.
     */
    @Override
    public void onLongPress(MotionEvent ev) {
        if (ev != null) {
            haveZoomed = false;
            mMapSearchOption.mode = MapSearchOption.MODE_LONGPRESS;
            mMapSearchOption.loc  = MapController.screenPoi2Loc(mapview, (int)ev.getX(), (int)ev.getY());
            if(mMapSearchOption.loc != null){
                if(location != null && !TextUtils.isEmpty(location.getCity())){
                    mMapSearchOption.loc.setCity(location.getCity());
                }else{
                    mMapSearchOption.loc.setCity(null);
                }
     
                mMarkerManager.clearDestinationMarker();
                regeocodeQueryMarker(mMapSearchOption.loc.getLatitude(), mMapSearchOption.loc.getLongitude());
            }
            
            searchHotel();
        }
        
    }

    @Override
    public void onTap() {
    }

    @Override
    public void onMutiPointDown() {
    }

    @Override
    public void onActionUp() {
    }

    @Override
    public void onMove() {
    }

 

    /**
     * A finished pan searches around the new map center with the last search city. haveZoomed is
     * set so the results do not move the camera the user just placed.
     */
    @Override
    public void onMoveDone() {
        haveZoomed = true;
        locatingMarker = false;
        mMapSearchOption.mode = MapSearchOption.MODE_MOVE;
        mMapSearchOption.loc = mapview.getCenterLocation();
        if (location != null && !TextUtils.isEmpty(location.getCity())) {
            mMapSearchOption.loc.setCity(location.getCity());
        } else {
            mMapSearchOption.loc.setCity(null);
        }

        searchHotel();
    }

    /**
     * Marks the camera as user-set, hides the info window and logs the zoom level when it is
     * positive.
     */
    @Override
    public void onZoom() {
        haveZoomed = true;
        mMarkerManager.hideHotelMarkerWindow();
        CameraPosition cameraPosition = mapview.getMap().getCameraPosition();
        if (cameraPosition != null && cameraPosition.zoom > 0) {
            MA.onEvent("mapaction", MA.createMap("mapscale", "地图比例:" + cameraPosition.zoom));
        }
    }

    @Override
    public void onDefault() {
    }

    /**
     * Holds the map, location and hotel list from when the bounds animation started, so onFinish
     * recenters on that location even if the fragment's fields have changed since.
     */
    class MapCallback implements AMap.CancelableCallback{
        AMap mapview;
        InnLocation location;
        ArrayList<Hotel> hotellist;
        
        MapCallback(AMap mapview, InnLocation location, ArrayList<Hotel> hotellist){
            this.mapview = mapview;
            this.location = location;
            this.hotellist = hotellist;
        }
        
        @Override
        public void onFinish() {
            moveMapNeedZoom(hotellist, location, mapview);
        }

        @Override
        public void onCancel() {}
        
    }
    
    /**
     * EventBus calls this on the main thread. Events with an empty date or with isMapFragment set
     * are ignored. Otherwise the dates are written into the activity's shared SearchOption, so
     * other views reading it see them too.
     */
    public void onEventMainThread(UpdateDateEvent event) {
        if (event != null && !TextUtils.isEmpty(event.beginDate) && !TextUtils.isEmpty(event.endDate) && !event.isMapFragment) {
            SearchOption searchOption = ((HotelSearchActivity) fragmentActionListener).getmSearchOption();
            searchOption.in = event.beginDate;
            searchOption.out = event.endDate;
            setDateView();
        }
    }

    /**
     * flag 0 shortens the stay by moving check-out back a day. A one-night stay moves check-in
     * back too, so day N to N+1 becomes N-1 to N. Any other flag moves check-out forward a day.
     * Both refresh the date view and search again, and nothing happens when a date fails to parse.
     */
    private class UpdateDaysClick implements View.OnClickListener{
        int flag = 0;
        
        public UpdateDaysClick(int i) {
            flag = i;
        }

        @Override
        public void onClick(View v) {
            SearchOption searchOption = ((HotelSearchActivity) fragmentActionListener).getmSearchOption();
            if (flag == 0) {
                Date inDate = TimeUtil.parseString2Date(searchOption.in, "yyyy-MM-dd");
                Date outDate = TimeUtil.parseString2Date(searchOption.out, "yyyy-MM-dd");
                if(inDate != null && outDate != null){
                    if(TimeUtil.daysBetween(inDate, outDate) == 1){
                        inDate.setTime(inDate.getTime() - TimeUtil.DAY_MILLS);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        searchOption.in = sdf.format(inDate);
                    }
                    
                    outDate.setTime(outDate.getTime() - TimeUtil.DAY_MILLS);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    searchOption.out = sdf.format(outDate);
                    setDateView();
                    searchHotel();
                }
            } else {
                Date outDate = TimeUtil.parseString2Date(searchOption.out, "yyyy-MM-dd");
                if(outDate != null){
                    outDate.setTime(outDate.getTime() + TimeUtil.DAY_MILLS);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    searchOption.out = sdf.format(outDate);
                    setDateView();
                    searchHotel();
                }
            }
        }
    }
}
