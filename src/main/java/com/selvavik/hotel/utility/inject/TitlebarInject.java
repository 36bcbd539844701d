/*
 * Runtime field marker carrying a view id, a return-button flag that defaults to true, and a title
 * integer with a fixed default.
 */
package com.selvavik.hotel.utility.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface TitlebarInject {
    int id();
    boolean titlebar_returnbtn() default true;
    int titlebar_title() default 2131099669;
}
