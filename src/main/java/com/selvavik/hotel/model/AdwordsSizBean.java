/*
 * Data holder for one result object with two lists. Bizs entries carry name, location, total,
 * flag, imagess and mpd strings, and Hizs entries carry name, score, imagess, hid, lat and lnt
 * strings.
 */
package com.selvavik.hotel.model;

import java.io.Serializable;
import java.util.List;

public class AdwordsSizBean extends BaseModel {
    public Results result;

    public static class Results implements Serializable {
        public static class Hizs implements Serializable {
            public String name;
            public String score;
            public String imagess;
            public String hid;
            /**
             * Coordinates are stored as strings, so callers must parse them before any numeric
             * use.
             */
            public String lat;
            public String lnt;
        }

        public static class Bizs implements Serializable {
            public String name;
            public String location;
            public String total;
            public String flag;
            public String imagess;
            public String mpd;
        }

        public List<Bizs> results;
        public List<Hizs> hotels;
    }
}
