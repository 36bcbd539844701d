/*
 * Holds search ad entries, each a serializable record of title, tag, source, site name and
 * location.
 */
package com.selvavik.hotel.model;

import java.io.Serializable;
import java.util.List;

public class SearchAdBean extends BaseModel {
    public List<Items> result;
    public static class Items implements  Serializable{
        public String title;
        public String tag;
        public String source;
        public String sitename;
        public String location;
    }

}
