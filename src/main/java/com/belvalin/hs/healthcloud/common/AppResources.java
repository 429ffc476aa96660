/*
 * Gathers the common library's resource ids into nested constant holders, one per resource kind,
 * so other code reaches them through this class rather than through R directly. Each constant
 * takes the value of its matching R field. A few names differ from the resource they point to, so
 * check the right-hand side rather than trusting the constant's name. The styleable group pairs
 * each attribute array with its index constants, and the two are used together with
 * obtainStyledAttributes when a view reads its XML attributes.
 */
package com.belvalin.hs.healthcloud.common;

/**
 * Resource ids of the common library, read from its R. Layouts, attrs and this class must agree.
 */
public final class AppResources {

    /**
     * A private constructor stops instantiation; the class only holds constants.
     */
    private AppResources() {
    }

    /**
     * Despite the group's name, all three entries here are drawable ids.
     */
    public static final class Anim {
        /** An animation-list; ViewUtils casts it to AnimationDrawable. */
        public static final int ic_page_load_anim = R.drawable.ic_page_load_anim;
        /**
         * Both indicator shapes are plain drawables, kept beside the animation-list in this group.
         */
        public static final int shape_indictor = R.drawable.shape_indictor;
        public static final int shape_indictor_select = R.drawable.shape_indictor_select;
    }

    /**
     * A single color id; the name carries a suffix, as Drawable2 does.
     */
    public static final class Color2 {
        public static final int tc3 = R.color.tc3;
    }

    /**
     * Mixes drawable and mipmap ids, so the resource folder differs between entries.
     */
    public static final class Drawable2 {
        /** The network-failure image, the same one ViewCallback shows. */
        public static final int ic_network_failed = R.drawable.ic_no_network;
        /**
         * Points into mipmap, not drawable. Moving the image to another folder means changing this
         * line as well.
         */
        public static final int ic_no_data = R.mipmap.ic_no_data;
        public static final int ic_search_cancel = R.drawable.ic_search_cancel;
        public static final int ic_default_large_dark = R.drawable.ic_default_large_dark;
    }

    /**
     * View ids. Each one must exist in the layout that is inflated, or a lookup by it finds no
     * view.
     */
    public static final class Id {
        public static final int btn_confirm_left = R.id.btn_confirm_left;
        public static final int btn_confirm_right = R.id.btn_confirm_right;
        public static final int di_confirm_line = R.id.di_confirm_line;
        public static final int img_notice = R.id.img_notice;
        public static final int text_notice_tip = R.id.text_notice_tip;
        public static final int tv_confirm_msg = R.id.tv_confirm_msg;
        public static final int tv_confirm_title = R.id.tv_confirm_title;
        public static final int txtv_loading_text = R.id.txtv_loading_text;
        public static final int photoview = R.id.photoview;
        public static final int cb_photo_lpsi = R.id.cb_photo_lpsi;
        public static final int iv_cover = R.id.iv_cover;
        public static final int iv_photo_lpsi = R.id.iv_photo_lpsi;
        public static final int tv_camera_vc = R.id.tv_camera_vc;
        public static final int iv_album_la = R.id.iv_album_la;
        public static final int iv_index_la = R.id.iv_index_la;
        public static final int tv_count_la = R.id.tv_count_la;
        public static final int tv_name_la = R.id.tv_name_la;
    }

    /**
     * Layout ids for the dialogs, notices and photo-picker items.
     */
    public static final class Layout {
        public static final int dialog_loading = R.layout.dialog_loading;
        public static final int layout_confirm = R.layout.layout_confirm;
        public static final int layout_notice = R.layout.layout_notice;
        public static final int item_photo_view = R.layout.item_photo_view;
        public static final int layout_photoitem = R.layout.layout_photoitem;
        public static final int view_camera = R.layout.view_camera;
        public static final int item_album = R.layout.item_album;
    }

    /**
     * String ids, including the loading, empty and error notice texts.
     */
    public static final class Strings {
        public static final int cancel = R.string.cancel;
        public static final int dialog_loading = R.string.dialog_loading;
        public static final int loading = R.string.loading;
        public static final int notice = R.string.notice;
        public static final int notice_load_error = R.string.notice_load_error;
        public static final int notice_no_data = R.string.notice_no_data;
        public static final int ok = R.string.ok;
    }

    /**
     * Dialog theme ids.
     */
    public static final class Style {
        public static final int FullScreenDialog = R.style.FullScreenDialog;
        public static final int menuDialog = R.style.menuDialog;
    }

    /**
     * Each int[] is the attribute set passed to obtainStyledAttributes. The int constants that
     * follow it are indexes into the returned TypedArray, not attr ids.
     */
    public static final class StyleableIds {
        public static final int[] BaseRecyclerView = R.styleable.BaseRecyclerView;
        public static final int BaseRecyclerView_android_listSelector = R.styleable.BaseRecyclerView_android_listSelector;
        public static final int BaseRecyclerView_android_divider = R.styleable.BaseRecyclerView_android_divider;
        public static final int BaseRecyclerView_android_dividerHeight = R.styleable.BaseRecyclerView_android_dividerHeight;
        public static final int BaseRecyclerView_recyclerStyle = R.styleable.BaseRecyclerView_recyclerStyle;
        public static final int BaseRecyclerView_android_numColumns = R.styleable.BaseRecyclerView_android_numColumns;
        public static final int BaseRecyclerView_android_orientation = R.styleable.BaseRecyclerView_android_orientation;
        public static final int BaseRecyclerView_android_verticalSpacing = R.styleable.BaseRecyclerView_android_verticalSpacing;
        public static final int BaseRecyclerView_android_horizontalSpacing = R.styleable.BaseRecyclerView_android_horizontalSpacing;
        public static final int BaseRecyclerView_android_headerDividersEnabled = R.styleable.BaseRecyclerView_android_headerDividersEnabled;
        public static final int BaseRecyclerView_android_footerDividersEnabled = R.styleable.BaseRecyclerView_android_footerDividersEnabled;

        /**
         * A single-attribute set; RatioImageView_ratio is index 0 into it.
         */
        public static final int[] RatioImageView = R.styleable.RatioImageView;
        public static final int RatioImageView_ratio = R.styleable.RatioImageView_ratio;

        /**
         * The six CustomIndicator indexes below belong to this array only; they must not be used
         * with another styleable's TypedArray.
         */
        public static final int[] CustomIndicator = R.styleable.CustomIndicator;
        public static final int CustomIndicator_count = R.styleable.CustomIndicator_count;
        public static final int CustomIndicator_height1 = R.styleable.CustomIndicator_height1;
        public static final int CustomIndicator_margin = R.styleable.CustomIndicator_margin;
        public static final int CustomIndicator_normal_icon = R.styleable.CustomIndicator_normal_icon;
        public static final int CustomIndicator_selected_icon = R.styleable.CustomIndicator_selected_icon;
        public static final int CustomIndicator_width = R.styleable.CustomIndicator_width;
    }

    public static final class Dimen {
        /** Gap between the cells of the photo grid. */
        public static final int S = R.dimen.S;
    }
}
