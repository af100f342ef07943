// Stand-in for daimajia's SwipeLayout library (com.daimajia.swipe), which no registry serves:
// the listener SwipeLayout.addSwipeListener takes.
package com.daimajia.swipe;

public class SimpleSwipeListener {

    /** The surface has slid fully aside and the bottom view shows. */
    public void onOpen(SwipeLayout layout) {
    }
}
