/*
 * Plain field holder with keyword, city and entry strings, plus a keyword list and a
 * string-to-string result map.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;
import java.util.HashMap;

public class AdwordsFeedBack implements InnModel {
    public String uuid;
    public String entry;
    public String source;
    public String keyword;
    public String city;
    public String curcity;
    public ArrayList<String> keywordlist;
    public String index;
    public HashMap<String, String> result;
}
