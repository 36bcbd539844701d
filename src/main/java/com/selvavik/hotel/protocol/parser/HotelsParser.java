/*
 * Reads a hotel search result into Hotels. It takes the map-level values mr, lat, lnt, in, out and
 * sh first. Each object in the "hls" array then becomes a Hotel, with its short keys mapped to
 * setters and two tag lists built the same way from "tags" and "tagsRight". Every string goes
 * through getStrInJobj, so a literal null value arrives as "". Null entries in hls or in a tag
 * array are skipped.
 */
package com.selvavik.hotel.protocol.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.Hotel;
import com.selvavik.hotel.model.Hotels;

import java.util.ArrayList;

public class HotelsParser  extends AbstractJsonParser {
    @Override
    protected BaseModel parseInner(JSONObject resultJson) throws Exception {
        Hotels hotels = new Hotels();
        if (resultJson != null) {
            // mr, lat and lnt must be numeric strings: Double.valueOf throws NumberFormatException
            // on "" and NullPointerException on a missing key, which fails the whole parse.
            hotels.setMr(Double.valueOf(getStrInJobj(resultJson, "mr")));
            hotels.setLat(Double.valueOf(getStrInJobj(resultJson, "lat")));
            hotels.setLnt(Double.valueOf(getStrInJobj(resultJson, "lnt")));
            hotels.setIn(getStrInJobj(resultJson, "in"));
            hotels.setOut(getStrInJobj(resultJson, "out"));
            hotels.setSh(getStrInJobj(resultJson, "sh"));
            JSONArray hotelsArray = getJarrInJobj(resultJson, "hls");
            // Without a non-empty hls array, the hotel list stays unset instead of being set to an
            // empty list.
            if (hotelsArray != null && hotelsArray.size() > 0) {
                int length = hotelsArray.size();
                // Capacity matches the array size, but skipped null entries can make the final
                // list shorter.
                ArrayList<Hotel> hs = new ArrayList<Hotel>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject hotelJson = getJobjInJarr(hotelsArray, i);
                    if (hotelJson != null) {
                        Hotel h = new Hotel();
                        h.setHid(getStrInJobj(hotelJson, "hid"));
                        // Short keys map to readable setters: na is the name, la and ln the
                        // coordinates, mp and mpd the minimum price and its description, lg the
                        // logo, hp the brand and sc the score.
                        h.setName(getStrInJobj(hotelJson, "na"));
                        // la and ln are required for each hotel; one missing or non-numeric
                        // coordinate throws and aborts the whole list.
                        h.setLat(Double.parseDouble(getStrInJobj(hotelJson, "la")));
                        h.setLnt(Double.parseDouble(getStrInJobj(hotelJson, "ln")));
                        h.setMinPriceDesc(getStrInJobj(hotelJson, "mpd"));
                        h.setMinPrice(getStrInJobj(hotelJson, "mp"));
                        h.setLogo(getStrInJobj(hotelJson, "lg"));
                        h.setSv(getStrInJobj(hotelJson, "sv"));
                        h.setBrand(getStrInJobj(hotelJson, "hp"));
                        h.setPt(getStrInJobj(hotelJson, "pt"));
                        h.setScore(getStrInJobj(hotelJson, "sc"));
                        String status = getStrInJobj(hotelJson,"st");
                        // st is optional: an empty or missing value leaves the Hotel's default
                        // status; otherwise it must parse as an int, so "1" gives 1.
                        if (!TextUtils.isEmpty(status)) {
                            h.setStatus(Integer.valueOf(status));
                        }

                        h.setRt(getStrInJobj(hotelJson, "rt"));
                        h.setAct(getStrInJobj(hotelJson, "act"));
                        h.setPc(getStrInJobj(hotelJson, "pc"));

                        h.setHotelTypeName(getStrInJobj(hotelJson,"hotelTypeName"));
                        h.setMiniLogoUrl(getStrInJobj(hotelJson,"miniLogoUrl"));
                        // The JSON key "rack" fills the rack price.
                        h.setRackPrice(getStrInJobj(hotelJson, "rack"));

                        h.setTejiaimg_list(getStrInJobj(hotelJson,"tejiaimg_list"));
                        h.setTejiaimg_map(getStrInJobj(hotelJson,"tejiaimg_map"));

                        JSONArray tagArray = getJarrInJobj(hotelJson, "tags");
                        // tags and tagsRight share the same shape, objects with colour and
                        // content, and each list is set only when its array is non-empty.
                        if (tagArray != null && tagArray.size() > 0) {
                            int tagSize = tagArray.size();
                            ArrayList<Hotel.HotelTag> tags = new ArrayList<Hotel.HotelTag>(tagSize);
                            for (int ti = 0; ti < tagSize; ti++) {
                                JSONObject tagJson = getJobjInJarr(tagArray, ti);
                                if (tagJson != null) {
                                    Hotel.HotelTag tag = new Hotel.HotelTag();
                                    tag.setColour(getStrInJobj(tagJson, "colour"));
                                    tag.setContent(getStrInJobj(tagJson, "content"));
                                    tags.add(tag);
                                }
                            }
                            h.setTags(tags);
                        }
                        JSONArray tagArray2 = getJarrInJobj(hotelJson, "tagsRight");
                        if (tagArray2 != null && tagArray2.size() > 0) {
                            int tagSize = tagArray2.size();
                            ArrayList<Hotel.HotelTag> tags = new ArrayList<Hotel.HotelTag>(tagSize);
                            for (int ti = 0; ti < tagSize; ti++) {
                                JSONObject tagJson = getJobjInJarr(tagArray2, ti);
                                if (tagJson != null) {
                                    Hotel.HotelTag tag = new Hotel.HotelTag();
                                    tag.setColour(getStrInJobj(tagJson, "colour"));
                                    tag.setContent(getStrInJobj(tagJson, "content"));
                                    tags.add(tag);
                                }
                            }
                            h.setTagsRight(tags);
                        }
                        hs.add(h);
                    }
                }
                hotels.setHotels(hs);
            }
        }
        return hotels;
    }
}
