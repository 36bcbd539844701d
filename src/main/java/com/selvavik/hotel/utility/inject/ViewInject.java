/*
 * Runtime field marker naming the view id to bind and whether InjectHelper binds it in the AUTO or
 * MANUAL pass.
 */
package com.selvavik.hotel.utility.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ViewInject {
    static final int MANUAL = 1;
    static final int AUTO = 0;
    
    int id();
    int injectType() default AUTO;
}
