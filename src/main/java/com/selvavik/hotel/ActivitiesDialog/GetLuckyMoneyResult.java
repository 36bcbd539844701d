/*
 * Empty class with no fields or methods.
 */
package com.selvavik.hotel.ActivitiesDialog;

public class GetLuckyMoneyResult {
}
