// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the method annotation
// that ViewUtils.inject binds as the click listener of the named views.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The method (taking the clicked View) handles clicks on each view in value. The view value[i]
 * is looked up inside the view parentId[i] when that entry is given and not 0.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnClick {
    int[] value();

    int[] parentId() default {};
}
