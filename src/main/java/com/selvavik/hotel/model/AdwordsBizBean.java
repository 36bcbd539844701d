/*
 * Data holder for one result object that groups three lists: Bizs entries with name and location,
 * Hizs entries with name and hid, and plain image strings.
 */
package com.selvavik.hotel.model;

import java.io.Serializable;
import java.util.List;

public class AdwordsBizBean extends BaseModel {
    public Results result;

    public static class Results implements Serializable {
        public static class Hizs implements Serializable {
            public String name;
            public String hid;
        }

        public static class Bizs implements Serializable {
            public String name;
            public String location;
        }

        public List<Bizs> results;
        public List<Hizs> hotels;
        public List<String> images;
    }
}
