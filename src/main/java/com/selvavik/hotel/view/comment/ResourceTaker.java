/*
 * Shared string constants: a SharedPreferences file name and three key names, each key spelled the
 * same as its constant's name.
 */
package com.selvavik.hotel.view.comment;

public class ResourceTaker {
	public static final String SHARED_PREFERENCES_NAME = "tag_view" ;

	public static final String SHARED_PREFERENCES_NEW_TAG_TUTORIAL = "SHARED_PREFERENCES_NEW_TAG_TUTORIAL" ;

	public static final String SHARED_PREFERENCES_EDIT_TAG_TUTORIAL = "SHARED_PREFERENCES_EDIT_TAG_TUTORIAL" ;

	public static final String SHARED_PREFERENCES_CUSTOM_TAG_TUTORIAL = "SHARED_PREFERENCES_CUSTOM_TAG_TUTORIAL" ;
}
