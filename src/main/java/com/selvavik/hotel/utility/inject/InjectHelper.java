/*
 * Binds views to fields by reflection. A field is bound when it carries ViewInject and is still
 * null. inject walks the fields declared directly on the target object's class, reads each
 * annotation's id and inject type, and looks the view up through findView. findView searches an
 * Activity, Fragment, View or Dialog. Only fields whose inject type matches the requested pass are
 * filled. So a screen can bind AUTO fields at once and bind MANUAL fields in a later call,
 * possibly against a different view parent.
 */
package com.selvavik.hotel.utility.inject;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;

public final class InjectHelper {
    /**
     * Returns null for any parent type not listed, which inject then reports as a failed binding.
     */
    private static View findView(Object parent, int id) {
        View view = null;
        if(parent instanceof Activity) {
            view = ((Activity)parent).findViewById(id);
        } else if(parent instanceof Fragment) {
            view = ((Fragment)parent).getView().findViewById(id);
        } else if(parent instanceof View) {
            view = ((View)parent).findViewById(id);
        } else if(parent instanceof Dialog) {
            view = ((Dialog)parent).findViewById(id);
        }
        
        return view;
    }
    
    public static void inject(Object parent) {
        inject(parent, parent, ViewInject.AUTO);
    }
    /**
     * Fields are read from filedParent but views are looked up in viewParent, so a holder object
     * can be filled from another view tree.
     */
    public static void inject(Object filedParent, Object viewParent, int injectType) {
        Class<? extends Object> clazz = filedParent.getClass();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Fields that already hold a value are left alone, so calling inject twice does
                // not rebind them.
                if(field.get(filedParent) != null) {
                    continue;
                }
                
                final ViewInject annotation = field.getAnnotation(ViewInject.class);
                if (annotation == null) {
                    continue;
                }
                
                final int id = annotation.id();
                final int type = annotation.injectType();
                if(type != injectType) {
                    continue;
                }

                View view = findView(viewParent, id);
                // A missing view fails loudly rather than leaving a null field; the message joins
                // the field name with the id in hex.
                if (view == null) {
                    throw new InjectException("field ':" + field.getName() + Integer.toHexString(id) + "' not injected! Check your settings or layout xml id value!");
                }
                field.set(filedParent, view);
            } catch (IllegalAccessException e) {
                throw new InjectException(e);
            }
        }
    }
}
