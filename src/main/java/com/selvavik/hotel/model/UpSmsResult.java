package com.selvavik.hotel.model;

/**
 * Answer of /assist/sm/upsmsto; only stat and msg are read.
 */
public class UpSmsResult extends BaseModel {
}
