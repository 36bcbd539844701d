/*
 * Holds a result with status, count, message and a list of Data entries, each with a title, a
 * category and a Location whose lat and lng are strings.
 */
package com.selvavik.hotel.model;

import java.util.List;

public class MapAdWord extends BaseModel {

    public int status;
    public int count;
    public String message;

    public List<Data> data;

    public static class Data implements InnModel {
        /** 关键词 */
        public String title;

        /** 描述类型 */
        public String category;
        public Location location;

        public static class Location implements InnModel {
            public String lat;
            public String lng;

        }
    }
}
