/*
 * Abstract show and finish transition hooks for an activity; Serializable, so an instance can be
 * stored in a Bundle.
 */
package com.selvavik.hotel.utility;

import android.app.Activity;

import java.io.Serializable;

public abstract class AnimateCommand implements Serializable {

    public abstract void show(Activity activty);

    public abstract void finish(Activity activty);
}
