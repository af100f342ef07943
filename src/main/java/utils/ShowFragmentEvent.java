/*
 * Carries a fragment to show, whether to add it or replace with it, and a transition value that is
 * -1 when the caller gives none. The one-argument constructor defaults to Add.
 */
package utils;

import android.support.v4.app.Fragment;

public class ShowFragmentEvent {

    public final Type type;
    public final int transition;
    /**
     * Unlike the other fields, this one is not final, so the fragment can be swapped after the
     * event is created.
     */
    public Fragment fragment;

    public ShowFragmentEvent(Fragment fragment) {
        this(fragment, Type.Add, -1);
    }

    public ShowFragmentEvent(Fragment fragment, Type type) {
        this(fragment, type, -1);
    }

    public ShowFragmentEvent(Fragment fragment, Type type, int transition) {
        this.fragment = fragment;
        this.type = type;
        this.transition = transition;
    }

    public enum Type {
        Replace,
        Add
    }

}
