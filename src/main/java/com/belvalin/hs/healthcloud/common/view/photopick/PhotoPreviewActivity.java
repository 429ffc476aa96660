/*
 * A full-screen pager over image paths from EXTRA_PATHS. It opens at EXTRA_INDEX, and a TextView
 * shows a 1-based "position/total" counter that is updated on each page change. When no paths are
 * given, the screen closes at once.
 */
package com.belvalin.hs.healthcloud.common.view.photopick;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.belvalin.hs.healthcloud.common.R;
import com.belvalin.hs.healthcloud.common.view.photopick.adapter.PhotoPagerAdapter;

import java.util.ArrayList;

/**
 * 全屏预览照片，左右滑动翻页，可缩放；点一下照片关闭（PhotoPagerAdapter 负责）
 */
public class PhotoPreviewActivity extends BaseActivity {

    public static final String EXTRA_PATHS = "paths";
    public static final String EXTRA_INDEX = "index";

    private ViewPager viewPager;
    private TextView indexText;

    @Override
    protected boolean useTitleBar() {
        // No title bar, so the pager fills the screen.
        return false;
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_photo_preview);
        viewPager = (ViewPager) findViewById(R.id.vp_photo_preview);
        indexText = (TextView) findViewById(R.id.tv_preview_index);
    }

    @Override
    protected void onInitialize(Bundle savedInstanceState) {
        final ArrayList<String> paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        if (paths == null || paths.isEmpty()) {
            // A missing or empty list closes the screen before any adapter is set.
            finish();
            return;
        }
        viewPager.setAdapter(new PhotoPagerAdapter(this, paths));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 of 5 shows "1/5".
                indexText.setText((position + 1) + "/" + paths.size());
            }
        });
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        // Jumps to the start page without animation.
        viewPager.setCurrentItem(index, false);
        // Sets the first counter value directly instead of relying on the listener. Reading
        // getCurrentItem means an index outside the list shows the page the pager settled on.
        indexText.setText((viewPager.getCurrentItem() + 1) + "/" + paths.size());
    }
}
