// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: view injection by
// reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Fills the @ViewInject fields and binds the @OnClick methods of an object (its class and
 * superclasses, private members included) from a view tree. A field whose view is not in the tree
 * keeps its value, and an @OnClick id that is not there is skipped, so an object can be injected
 * once from its page and again from a popup layout.
 */
public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View view) {
        for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View found = view.findViewById(inject.value());
                if (found != null) {
                    try {
                        field.setAccessible(true);
                        field.set(handler, found);
                    } catch (IllegalAccessException | IllegalArgumentException e) {
                        throw new IllegalStateException("cannot inject " + c.getName() + "." + field.getName(), e);
                    }
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    bindClicks(handler, method, onClick, view);
                }
            }
        }
    }

    private static void bindClicks(final Object handler, final Method method, OnClick onClick, View root) {
        method.setAccessible(true);
        int[] ids = onClick.value();
        int[] parents = onClick.parentId();
        for (int i = 0; i < ids.length; i++) {
            View parent = i < parents.length && parents[i] != 0 ? root.findViewById(parents[i]) : root;
            View target = parent == null ? null : parent.findViewById(ids[i]);
            if (target == null) {
                continue;
            }
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        method.invoke(handler, v);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new RuntimeException(cause);
                    }
                }
            });
        }
    }
}
