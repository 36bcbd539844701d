/*
 * Puts hotel, current-location and destination markers on a map view, and routes marker clicks and
 * info-window requests through one listener object. Hotel markers hold their Hotel as the marker
 * object, while location and destination markers hold a one-entry HashMap whose key, "Location" or
 * "Destination", tells the handlers which kind they are. On a hotel click, onMarkerClick compares
 * screen distances to the other hotel markers and records nearby hotels in clusterHotels and
 * showCluster. getInfoWindow then reads that shared state to build a list window. The constructor
 * registers itself on the map, so callbacks start once it exists.
 */
package com.selvavik.hotel.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.selvavik.hotel.location.InnLocation;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.utility.ViewUtility;
import com.selvavik.hotel.view.R;
import com.selvavik.hotel.widget.FixHeightListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener, info-window adapter and info-window click listener for a single map,
 * keeping references to the markers it has added.
 */
public class MarkerManager implements AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {
    
    HuoliMapView mapview;
    Context mContext;
    
    /**
     * The hotel marker currently drawn with the selected icon, or null; cleared whenever the hotel
     * markers are rebuilt.
     */
    private Marker selMarker;
    private Marker locMarker;
    private Marker desMarker;
    /**
     * Both collections are filled together in addHotelMarker and emptied together in
     * clearHotelMarker. The list drives iteration, and the map lets setSelHotel find a marker from
     * its Hotel.
     */
    private ArrayList<Marker> hotelMarkers = new ArrayList<Marker>(10); 
    private HashMap<Hotel, Marker> hotelMarkerMap = new HashMap<Hotel, Marker>(10);
    private OnHotelMarkerClick mOnHotelMarkerClick;
    /**
     * Refilled on each hotel marker click with every hotel drawn within cluster distance of the
     * clicked one, the clicked hotel included.
     */
    private ArrayList<Hotel> clusterHotels = null;//同屏范围酒店marker聚合  
    /**
     * Set true by onMarkerClick only when a cluster of two or more is found, and read by
     * getInfoWindow to choose the list window.
     */
    private boolean showCluster = false;;
    /**
     * Thresholds in dp, converted through dp2px at check time. The transverse value applies to
     * mostly horizontal offsets and the longitudinal value to mostly vertical ones.
     */
    private final int CLUSTER_DISTANCE_TRANSVERSE = 44;
    private final int CLUSTER_DISTANCE_LONGITUDINAL = 40;
    
    public ArrayList<Marker> getHotelMarkers() {
        return hotelMarkers;
    }

    public MarkerManager(HuoliMapView mapview, Context mContext) {
        super();
        this.mapview = mapview;
        this.mContext = mContext;
        // Registering all three callbacks here means any marker on this map, including ones added
        // elsewhere, is routed through the handlers below.
        this.mapview.getMap().setOnMarkerClickListener(this);
        this.mapview.getMap().setInfoWindowAdapter(this);
        this.mapview.getMap().setOnInfoWindowClickListener(this);
    }

    public void setOnHotelMarkerClick(OnHotelMarkerClick mOnHotelMarkerClick) {
        this.mOnHotelMarkerClick = mOnHotelMarkerClick;
    }
    
    /**
     * Rebuilds all hotel markers from the list. When zoomToSpan is true the camera fits them, mode
     * 0 also places the current-location marker, and any other mode raises an existing destination
     * marker above the hotels. A null or empty list leaves the map with no hotel markers, and any
     * exception is logged rather than thrown.
     */
    public void setHotelMarkers(List<Hotel> hotels, boolean zoomToSpan, InnLocation currLoc, int mode){
        try {
            // Clearing first also drops selMarker, so a previous selection never points at a
            // destroyed marker.
            clearHotelMarker();
            
            if(hotels!=null && hotels.size()>0) {
                AMap amap = mapview.getMap();
                if(amap!=null) {
                    for(Hotel hotel : hotels){
                        addHotelMarker(hotel);
                    }
                    
                    if(zoomToSpan) {
                        zoomToSpan(hotels);
                    }
                    
                    switch (mode) {
                    case 0:
                        if(currLoc!=null) setLocationMarker(currLoc);
                        break;

                    default:
                        if(desMarker!=null) desMarker.setToTop();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Hotel Marker ", e.toString());
        }
    }
    
    /**
     * A null hotel only reverts the selected marker to its normal icon. Otherwise the old
     * selection is reverted first, then the new hotel's marker gets the selected icon. If the
     * hotel has no marker in hotelMarkerMap, selMarker ends up null and nothing is highlighted.
     */
    public void setSelHotel(Hotel h){
        if(h == null){
            if(selMarker!=null){
                Hotel lh = (Hotel)selMarker.getObject();
                selMarker.setIcon(
                    BitmapDescriptorFactory.fromBitmap(
                            MarkerCreater.createHotelMarker(mapview.getContext(), lh, false)));
            }
            selMarker = null;
        }else{
            if(selMarker!=null){
                Hotel lh = (Hotel)selMarker.getObject();
                selMarker.setIcon(
                    BitmapDescriptorFactory.fromBitmap(
                        MarkerCreater.createHotelMarker(mapview.getContext(), lh, false)));
                
                selMarker = null;
            }
                
            // The lookup is by the Hotel key as stored in addHotelMarker, so it relies on Hotel's
            // equality with the instance passed to setHotelMarkers.
            selMarker = hotelMarkerMap.get(h);
            if(selMarker!=null){
                selMarker.setIcon(
                    BitmapDescriptorFactory.fromBitmap(
                        MarkerCreater.createHotelMarker(mapview.getContext(), h, true)));
            }
            
            // Asks the map view to redraw from any thread after the icons change.
            mapview.postInvalidate();
            
        }
    }
    
    /**
     * Replaces the single current-location marker. Locations with a latitude or longitude at or
     * below zero yield no options and no marker, but the previous marker is still destroyed in
     * that case.
     */
    public void setLocationMarker(InnLocation loc) {
        
        if(loc!=null) {
            try {
                if(locMarker!=null) locMarker.destroy();
                
                Marker marker = addMarker(makeHotelMarkerOption(loc));
                if(marker!=null){
                    locMarker = marker;
                    //标识为当前位置
                    HashMap<String, InnLocation> locMap = new HashMap<String, InnLocation>();
                    // The "Location" key is what onMarkerClick and getInfoWindow test to recognise
                    // this marker.
                    locMap.put("Location", loc);
                    marker.setObject(locMap);
                    marker.setToTop();
                    marker.showInfoWindow();
                    // The info window shown just above is hidden again after 3.5 seconds if still
                    // open.
                    markerPointClear(locMarker, 3500);
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Same replace-and-tag flow as setLocationMarker, but with the destination icon and the
     * "Destination" key, and without raising the marker to the top.
     */
    public void setDestinationMarker(InnLocation loc) {
        
        if(loc!=null) {
            
            try {
                if(desMarker!=null) desMarker.destroy();
                
                Marker marker = addMarker(makeDestinationMarkerOption(loc));
                if(marker!=null){
                    desMarker = marker;
                    //标识为目的地
                    HashMap<String, InnLocation> locMap = new HashMap<String, InnLocation>();
                    locMap.put("Destination", loc);
                    marker.setObject(locMap);
                    marker.showInfoWindow();
                    markerPointClear(desMarker, 3500);
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Hotels whose options come back null, because of a missing or non-positive coordinate, are
     * skipped and never enter either collection.
     */
    private void addHotelMarker(Hotel hotel){
        if(hotel!=null){
            Marker marker = addMarker(makeHotelMarkerOption(hotel));
            if(marker!=null) {
                marker.setObject(hotel);
                hotelMarkers.add(marker);
                hotelMarkerMap.put(hotel, marker);
            }
        }
    }
    
    /**
     * Null options pass through as a null marker, which lets callers chain the option builders
     * without their own checks.
     */
    private Marker addMarker(MarkerOptions option){
        if(option==null) return null;
        return mapview.getMap().addMarker(option);
    }
    
    private Circle addCircle(CircleOptions option){
        if(option==null) return null;
        return mapview.getMap().addCircle(option);
    }
    
    
    /**
     * Returns null for a null hotel or when either coordinate is zero or negative. The unselected
     * hotel icon is used, and setSelHotel swaps icons later. The empty title keeps hotel markers
     * free of a title.
     */
    private MarkerOptions makeHotelMarkerOption(Hotel hotel){
        MarkerOptions markerOptions = null;
        if(hotel==null || hotel.getLat() <= 0.0 || hotel.getLnt() <= 0.0 ) return markerOptions;
        
        LatLng pos = new LatLng(hotel.getLat(), hotel.getLnt());
        markerOptions = new MarkerOptions();
        markerOptions.position(pos);
        markerOptions.title("");
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MarkerCreater.createHotelMarker(mapview.getContext(),hotel, false)));
        return markerOptions;
    }
    
    /**
     * Builds a 1000 m circle around the location, with a translucent blue fill and a slightly
     * stronger stroke, under the same positive-coordinate rule.
     */
    private CircleOptions makeHotelCircleOptions(InnLocation loc){
        CircleOptions circleOptions = null;
        if(loc==null || loc.getLatitude() <= 0.0 || loc.getLongitude() <= 0.0 ) return circleOptions;
        
        LatLng pos = new LatLng(loc.getLatitude(), loc.getLongitude());
        circleOptions = new CircleOptions();
        circleOptions.center(pos)
        .radius(1000)
        .strokeColor(Color.argb(100, 0, 128, 246))
        .fillColor(Color.argb(20, 0, 128, 246))
        .strokeWidth(4);
        return circleOptions;
    }
    
    /**
     * Overload for InnLocation that builds the current-location marker, with the short address as
     * title and the location icon.
     */
    private MarkerOptions makeHotelMarkerOption(InnLocation loc){
        MarkerOptions markerOptions = null;
        if(loc==null || loc.getLatitude() <= 0.0 || loc.getLongitude() <= 0.0 ) return markerOptions;
        
        LatLng pos = new LatLng(loc.getLatitude(), loc.getLongitude());
        markerOptions = new MarkerOptions();
        markerOptions.position(pos);
        markerOptions.title(loc.getShortAddress());
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MarkerCreater.createLocationMarker(mapview.getContext(),loc)));
        return markerOptions;
    }
    
    private MarkerOptions makeDestinationMarkerOption(InnLocation loc){
        MarkerOptions markerOptions = null;
        if(loc==null || loc.getLatitude() <= 0.0 || loc.getLongitude() <= 0.0 ) return markerOptions;
        
        LatLng pos = new LatLng(loc.getLatitude(), loc.getLongitude());
        markerOptions = new MarkerOptions();
        markerOptions.position(pos);
        // The title is shown by the destination info window, so the full address stands in when
        // the short one is empty.
        if(!TextUtils.isEmpty(loc.getShortAddress())){
        	markerOptions.title(loc.getShortAddress());
        }else{
        	markerOptions.title(loc.getAddress());
        }
        
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MarkerCreater.createDestinationMarker(mapview.getContext(),loc)));
        return markerOptions;
    }
    
    /**
     * Same positive-coordinate rule, with the full address as title and the keyword icon.
     */
    private MarkerOptions makeKeywordMarkerOption(InnLocation loc){
        MarkerOptions markerOptions = null;
        if(loc==null || loc.getLatitude() <= 0.0 || loc.getLongitude() <= 0.0 ) return markerOptions;
        
        LatLng pos = new LatLng(loc.getLatitude(), loc.getLongitude());
        markerOptions = new MarkerOptions();
        markerOptions.position(pos);
        markerOptions.title(loc.getAddress());
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MarkerCreater.createKeywordMarker(mapview.getContext(),loc)));
        return markerOptions;
    }
    
    /**
     * Destroys every hotel marker and resets the lookup map and selection. The location and
     * destination markers are left in place.
     */
    public void clearHotelMarker(){
        try {
            if(hotelMarkers!=null && hotelMarkers.size()>0){
                for(Marker marker : hotelMarkers){
                    marker.destroy();
                }                
                hotelMarkers.clear();
            }
            
            hotelMarkerMap.clear();
            selMarker = null;
        } catch (Exception e) {
        }
    }
    
    public void clearDestinationMarker(){
        if(desMarker!=null){
            desMarker.destroy();
            desMarker = null;
        }
    }
    
    public boolean isDestination(){
        // True only while a destination marker exists and reports a position.
        return desMarker!=null && desMarker.getPosition()!=null;
    }
    
    /**
     * Hotels with a null or non-positive coordinate are ignored. One remaining point centres on it
     * at zoom level 13, while two or more fit their bounding box with 10 dp of padding. No valid
     * points leaves the camera unchanged.
     */
    public void zoomToSpan(List<Hotel> shows) {
        if (shows != null) {
            List<LatLng> points = new ArrayList<LatLng>();
            for (Hotel hotel : shows) {
                if (hotel != null && hotel.getLat() > 0.0 && hotel.getLnt() > 0.0) {
                    points.add(new LatLng(hotel.getLat(), hotel.getLnt()));
                }
            }
            if (points.size() == 1) {
                MapController.animateCamera(mapview, CameraUpdateFactory
                        .newLatLngZoom(points.get(0), 13));
            } else if (points.size() > 1) {
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (LatLng point : points) {
                    builder.include(point);
                }
                MapController.animateCamera(mapview, CameraUpdateFactory
                        .newLatLngBounds(builder.build(), ViewUtility.dip2pixel(mapview.getContext(), 10)));
            }

        }
    }
    
    public interface OnHotelMarkerClick {
        void onClick(Hotel hotel);
    }

    /**
     * Hides the info window on every hotel marker; location and destination markers are untouched.
     */
    public void hideHotelMarkerWindow() {

        if (hotelMarkers != null && hotelMarkers.size() > 0) {
            for (Marker marker : hotelMarkers) {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
            }
        }
    }

    /**
     * Returns true in every branch, so the click is always reported as handled here.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        Object obj = marker.getObject();

        if (obj instanceof Hotel) {
            
            Hotel hotel = (Hotel) marker.getObject();

            // Any open window is hidden first, so the showInfoWindow call below rebuilds it from
            // the fresh cluster state.
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
            
            if(hotelMarkers !=null){
                
                if(clusterHotels==null){
                    clusterHotels = new ArrayList<Hotel>();
                }
                
                // Reused across clicks. getInfoWindow and the list adapter read this same list, so
                // it must be filled before showInfoWindow is called.
                clusterHotels.clear();

                for (Marker hotelmark : hotelMarkers) {                    
                    Object objMark = hotelmark.getObject();                    
                    if(objMark!=null){
                        Hotel hotelT = (Hotel) objMark;
                        Projection proj = mapview.getMap().getProjection();
                        // Both hotels are projected to screen pixels at the current zoom, so
                        // clustering changes as the user zooms. The clicked hotel is compared with
                        // itself at distance 0 and always joins its own cluster.
                        Point sPoint = proj.toScreenLocation(new LatLng(hotel.getLat(), hotel.getLnt()));  
                        Point tPoint = proj.toScreenLocation(new LatLng(hotelT.getLat(), hotelT.getLnt())); 
                        if(isMarkerCluster(sPoint, tPoint)){
                            clusterHotels.add(hotelT);
                        }
                    }
                }
                
                // A size above 1 means at least one other hotel overlaps on screen. The click then
                // opens the list window instead of reporting a single hotel.
                if(clusterHotels.size()>1){
                    showCluster = true;
                    if (!marker.isInfoWindowShown()) {
                        marker.showInfoWindow();
                    }
                    return true;
                }
            }
            
            // No overlap found, so the window code must not show a cluster list for this marker.
            showCluster = false;

            if (mOnHotelMarkerClick != null) {
                mOnHotelMarkerClick.onClick(hotel);
                hideHotelMarkerWindow();
            }
            
        } else if (obj instanceof HashMap) {

            HashMap<String, InnLocation> locMap = (HashMap<String, InnLocation>) marker.getObject();

            // A destination tag toggles the destination window. A location tag first raises the
            // location marker above others, then toggles its window.
            if (locMap.get("Destination") != null
                     && desMarker != null) {

                if (desMarker.isInfoWindowShown()) {
                    desMarker.hideInfoWindow();
                } else {
                    desMarker.showInfoWindow();
                }

            } else if (locMap.get("Location") != null
                    && locMarker != null) {
                
                locMarker.setToTop();
                if (locMarker.isInfoWindowShown()) {
                    locMarker.hideInfoWindow();
                } else {
                    locMarker.showInfoWindow();
                }

            }
        }

        return true;

    }

    /**
     * Builds the custom window for each marker kind. The fallback is an invisible GONE view, so
     * markers without a matching case show nothing visible.
     */
    @Override
    public View getInfoWindow(Marker marker) {
		View view;

        Object obj = marker.getObject();
        // showCluster must be true, which is set only by the latest hotel click that found
        // overlap.
        if (obj instanceof Hotel && clusterHotels!=null && showCluster) {

            Hotel hotel = (Hotel) marker.getObject();
            
            // A hotel outside the current cluster turns showCluster off, so later windows fall
            // through to the invisible view.
            if(clusterHotels.contains(hotel)){
                ClusterItemAdapter adapter = new ClusterItemAdapter(mContext, clusterHotels );
                view = View.inflate(mContext, R.layout.layout_infowindow_clusteroverlay, null);
                FixHeightListView listView = (FixHeightListView)view.findViewById(R.id.cluster_listview);
                listView.setAdapter(adapter);
                
                // Picking a row reports that hotel through the same callback as a direct marker
                // click, then closes the list window. Any exception from the row click is
                // swallowed.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                       try{
                           Object clusterObj = adapter.getItem(position);
                           if(mOnHotelMarkerClick!=null && clusterObj!=null){
                               mOnHotelMarkerClick.onClick((Hotel)clusterObj);
                               if(marker!=null && marker.isInfoWindowShown()) marker.hideInfoWindow();
                           }
                        } catch (Exception e){
                           
                        }
                    }
                });
                
                return view;
            }else{
                showCluster = false;
            }
        }
        else if (obj instanceof HashMap) {

            HashMap<String, InnLocation> locMap = (HashMap<String, InnLocation>) marker.getObject();

            if (locMap.get("Destination") != null
                     && desMarker != null) {
                view = View.inflate(mContext, R.layout.layout_infowindow_destination, null);
                TextView desText = (TextView) view.findViewById(R.id.des_name);
                if (!TextUtils.isEmpty(marker.getTitle())) {
                    desText.setText(marker.getTitle());
                }
                return view;

            } else if (locMap.get("Location") != null
                    && locMarker != null) {
                view = View.inflate(mContext, R.layout.layout_infowindow_location, null);
                TextView desText = (TextView) view.findViewById(R.id.loc_address);
                if (!TextUtils.isEmpty(marker.getTitle())) {
                    desText.setText(marker.getTitle());
                }
                // Each time the location window is built, another timed hide is scheduled, here
                // after 3 seconds.
                markerPointClear(marker, 3000);
                return view;
            }
        }

        view = new View(mContext);
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * Returning null leaves content rendering to the map, which has no effect here because
     * getInfoWindow never returns null.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Clicking an open window closes it. For hotels this happens only once clusterHotels has been
     * created by an earlier hotel click.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

        Object obj = marker.getObject();
        if (obj instanceof Hotel) {
            
            if(clusterHotels!=null){
                if(marker!=null && marker.isInfoWindowShown()){
                    marker.hideInfoWindow();
                }
            }
            
        } else if (obj instanceof HashMap) {

            HashMap<String, InnLocation> locMap = (HashMap<String, InnLocation>) marker.getObject();

            if (locMap.get("Destination") != null
                     && desMarker != null) {
                
                if (desMarker.isInfoWindowShown()) {
                    desMarker.hideInfoWindow();
                } 

            } else if (locMap.get("Location") != null
                    && locMarker != null) {
                if (locMarker.isInfoWindowShown()) {
                    locMarker.hideInfoWindow();
                }

            }
        }

    }

    /**
     * Backs the cluster list with the shared clusterHotels list it is given, so the rows reflect
     * the latest click.
     */
    class ClusterItemAdapter extends BaseAdapter {
        Context mContext;
        ArrayList<Hotel> items;

        ClusterItemAdapter(Context mContext, ArrayList<Hotel> items) {
            this.mContext = mContext;
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list shows no rows. getItem assumes a non-null list with the position in
            // range.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. Callers use position together with getItem instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup vg ;

            // Reuses the recycled row when the list supplies one, and inflates a new row only when
            // convertView is null.
            if (convertView == null) {
                vg = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.hotel_cluster_list_item, 
                        null);
                convertView = vg;
            } else {
                vg = (ViewGroup) convertView;
            }

            Hotel hotel = (Hotel) getItem(position);

            if (hotel != null) {
                TextView name_tv = (TextView) vg.findViewById(R.id.name_tv);                
                TextView price_tv = (TextView) vg.findViewById(R.id.price_tv);
                name_tv.setText( getPopupShowName(hotel));
                price_tv.setText(getPopupPrice(hotel));
            }

            return convertView;
        }

        /**
         * Falls back to a single space when the brand is empty. Brands longer than five characters
         * are cut, so "ABCDEFG" becomes "ABCDE..".
         */
        private String getPopupShowName(Hotel hotel) {

            String name = " ";

            if (hotel != null && (!TextUtils.isEmpty(hotel.getBrand()))) {

                name = hotel.getBrand();
                if (name != null && name.length() > 5) {
                    name = name.substring(0, 5) + "..";
                }
            }
            
            return name;
        }

        /**
         * An empty price shows a fixed placeholder. Otherwise the text is wrapped in a span string
         * so its first and last characters can be styled separately.
         */
        private CharSequence getPopupPrice(Hotel hotel) {

            String price = hotel.getMinPriceDesc();

            if (TextUtils.isEmpty(price)) {
                price = "未知";
            } else {

                SpannableString priceSS = new SpannableString(price);

                // A leading '￥' gets its own text appearance over the range 0 to 1.
                if (price.charAt(0) == '￥') {
                    priceSS.setSpan(new TextAppearanceSpan(mContext, R.style.mapoverlay_rmb_text),
                            0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // A trailing '起' is styled over its last index. For a four-character string that
                // is range 3 to 4, and the two spans can both apply.
                if (price.charAt(price.length() - 1) == '起') {
                    priceSS.setSpan(new TextAppearanceSpan(mContext, R.style.mapoverlay_qi_text),
                            price.length() - 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                return priceSS;
            }

            return price;
        }
    }
    
    
    
    /**
     * Decides overlap with a threshold that depends on direction. With density 2, points (100,100)
     * and (130,110) give k = 10/30 and an angle of about 0.32 rad, below PI/4. That uses 44 dp =
     * 88 px, and a distance of about 31.6 px counts as a cluster.
     */
    private boolean isMarkerCluster(Point point,Point poi){

        double distance = getDistanceBetweenTwoPoints(point.x,point.y,
                poi.x,poi.y);
        //计算两点式
        float point_dis = (float) point.x - ((float) poi.x);
        // A zero horizontal difference would divide by zero in the slope, so a purely vertical
        // offset goes straight to the longitudinal threshold.
        if (point_dis==0){
            if (distance<dp2px(mContext,CLUSTER_DISTANCE_LONGITUDINAL)){
               return true;
            }
        }else {
            //计算斜率
        float k = Math.abs(
                 (((float) point.y -
                                ((float) poi.y)) / point_dis));
                //倾斜角
                double angle = Math.atan(k);

            // Angles of 45 degrees or steeper count as vertical offsets and use the shorter 40 dp
            // limit.
            if (angle>=(Math.PI/4)){
                if (distance<dp2px(mContext,CLUSTER_DISTANCE_LONGITUDINAL)){
                    return true;
                }
            }else {
                if (distance<dp2px(mContext,CLUSTER_DISTANCE_TRANSVERSE)){
                    return true;
                }
            }
        }
        return false;

    }

    public int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest. For example 40 dp at density 2.75 gives
        // 110.5, which becomes 110.
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * 获取两个点之间的距离
     */
    private double getDistanceBetweenTwoPoints(double x1, double y1, double x2, double y2) {
        double distance = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
        return distance;
    }


    /**
     * 地图上点击显示InfoWindow后按照规定时间后将InfoWindow点消除
     */
    public void markerPointClear(final Marker m, long time) {
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one, such as the main thread. Hiding a marker that is gone or already hidden is
        // silently ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != m && m.isInfoWindowShown()) {
                        m.hideInfoWindow();
                    }
                } catch (Exception e) {

                }
            }
        }, time);
    }

    /**
     * Animates the marker dropping onto latLng from a point 100 screen pixels above it, over 1500
     * ms with a bounce curve.
     */
    public void markerPointJump(final Marker marker, LatLng latLng) {
        final LatLng makeLatLng = latLng;
        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        Projection proj = mapview.getMap().getProjection();
        Point startPoint = proj.toScreenLocation(makeLatLng);
        // Negative y moves up on screen, so the start point sits directly above the target at the
        // current zoom.
        startPoint.offset(0, -100);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 1500;

        final Interpolator interpolator = new BounceInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // Elapsed time is mapped through the bounce curve. At 750 ms the input is 0.5, and
                // later frames approach and settle at 1.
                float t = interpolator.getInterpolation((float) elapsed
                        / duration);
                // Linear blend between the start and the target, where t = 0 is the raised point
                // and t = 1 is the target.
                double lng = t * makeLatLng.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * makeLatLng.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // Schedules the next frame 25 ms later, about 40 per second, until the curve
                // reaches 1.
                if (t < 1.0) {
                    handler.postDelayed(this, 25);
                }
            }
        });
    }
}
