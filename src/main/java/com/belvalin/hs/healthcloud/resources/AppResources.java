/*
 * Copies resource ids from the patient app's generated R class into nested holder classes, one per
 * resource kind: R.anim, R.drawable, R.id, R.color, R.layout and R.string. Each field is assigned
 * from R when its holder class is initialised, so it carries the same int as the app's R. Renaming
 * or removing a resource there breaks compilation here.
 */
package com.belvalin.hs.healthcloud.resources;

import com.belvalin.hs.healthcloudcp.patient.R;

/**
 * Resource ids read from the app's R, for the pull-to-refresh view and the tutorial screens.
 */
public final class AppResources {

    /**
     * Private, so the class cannot be instantiated from outside; it only groups the static
     * holders.
     */
    private AppResources() {
    }

    /**
     * Animation ids from R.anim.
     */
    public static final class AnimRes {
        public static final int abc_fade_in = R.anim.abc_fade_in;
        public static final int abc_fade_out = R.anim.abc_fade_out;
    }

    /**
     * Drawable ids from R.drawable, referenced by name exactly as the app declares them.
     */
    public static final class DrawableRes {
        public static final int ic_swipe_indicator_select = R.drawable.ic_swipe_indicator_select;
        public static final int ic_swipe_indicator_unselect = R.drawable.ic_swipe_indicator_unselect;
        public static final int ic_swipe_indicator_white_18dp = R.drawable.ic_swipe_indicator_white_18dp;
    }

    /**
     * An id from R.id only finds a view in a hierarchy whose layout declares that id.
     */
    public static final class IdRes {
        public static final int bottom_container = R.id.bottom_container;
        public static final int bottom_stub = R.id.bottom_stub;
        public static final int circles = R.id.circles;
        public static final int done = R.id.done;
        public static final int heading = R.id.heading;
        public static final int next = R.id.next;
        public static final int pager = R.id.pager;
        public static final int skip = R.id.skip;
        public static final int tutorial_container = R.id.tutorial_container;
        public static final int tv_content = R.id.tv_content;
        public static final int welcome_img = R.id.welcome_img;
        public static final int pull_to_load_image = R.id.pull_to_load_image;
        public static final int pull_to_load_progress = R.id.pull_to_load_progress;
        public static final int pull_to_load_text = R.id.pull_to_load_text;
        public static final int pull_to_refresh_image = R.id.pull_to_refresh_image;
        public static final int pull_to_refresh_text = R.id.pull_to_refresh_text;
        public static final int pull_to_refresh_updated_at = R.id.pull_to_refresh_updated_at;
    }

    /** Colour resource ids. */
    public static final class IntegerRes {
        public static final int tc3 = R.color.tc3;
        public static final int tutorial_indicator_selected = R.color.tutorial_indicator_selected;
    }

    /**
     * Layout ids from R.layout, suitable for inflation.
     */
    public static final class LayoutIds {
        public static final int activity_tutorial = R.layout.activity_tutorial;
        public static final int tutorial_bottom_1 = R.layout.tutorial_bottom_1;
        public static final int tutorial_bottom_2 = R.layout.tutorial_bottom_2;
        public static final int tutorial_bottom_3 = R.layout.tutorial_bottom_3;
        public static final int refresh_footer = R.layout.refresh_footer;
        public static final int refresh_header = R.layout.refresh_header;
    }

    /**
     * String ids from R.string; the text is resolved through Resources at run time, so it follows
     * the device locale.
     */
    public static final class StringIds {
        public static final int pull_to_refresh_footer_pull_label = R.string.pull_to_refresh_footer_pull_label;
        public static final int pull_to_refresh_footer_refreshing_label = R.string.pull_to_refresh_footer_refreshing_label;
        public static final int pull_to_refresh_footer_release_label = R.string.pull_to_refresh_footer_release_label;
        public static final int pull_to_refresh_pull_label = R.string.pull_to_refresh_pull_label;
        public static final int pull_to_refresh_refreshing_label = R.string.pull_to_refresh_refreshing_label;
        public static final int pull_to_refresh_release_label = R.string.pull_to_refresh_release_label;
    }
}
