// Stand-in for the SlidingMenu library (com.slidingmenu.lib.app.SlidingFragmentActivity),
// written for this project from its callers.
package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

/**
 * A FragmentActivity whose window content is a SlidingMenu. The SlidingMenu is installed in
 * onCreate, so the menus and the content set afterwards are in the window at once and
 * findViewById reaches all of them (fragment transactions can target containers inside them).
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
        super.setContentView(slidingMenu, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(int layoutResId) {
        // Inflated against the SlidingMenu, so the layout's own root parameters are kept.
        slidingMenu.setContent(getLayoutInflater().inflate(layoutResId, slidingMenu, false));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        slidingMenu.setContent(view);
    }

    /** Sets the left menu from a layout resource. */
    public void setBehindContentView(int layoutResId) {
        slidingMenu.setMenu(getLayoutInflater().inflate(layoutResId, slidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }
}
