/*
 * Abstract onboarding screen that shows a fixed number of pages in a NoScrollableViewPager, set up
 * from a TutorialConfig that the subclass returns from setupContentLayout. shouldInit fetches that
 * config, and initViews relies on it to build the bottom bar, the pager, the indicator dots and a
 * spring. When a page is selected, the listener moves the highlighted dot and swaps skip and next
 * for the done view on the last page. The spring slides the done view up into place, and its
 * listener is attached only between onResume and onPause. Leaving the tutorial goes through
 * shouldWrapContent.
 */
package com.belvalin.hs.healthcloud.common.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.belvalin.hs.healthcloud.common.BaseActivity;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.resources.AppResources;

public abstract class TutorialActivity2 extends BaseActivity {

  private Spring tween;
  public NoScrollableViewPager pager;

  private PagerAdapter adapter;
  private TutorialConfig config;
  private LinearLayout indicatorLayout;
  private Button skipButton;
  private ImageButton nextButton;
  private View doneView;

  /**
   * Read by initViews for the parallax choice, by the last-page handling and by each page
   * fragment; mode 3 is the only value given special handling here.
   */
  private int mode = 0;
  /**
   * Picks the bottom layout: 0 and 1 are fixed layouts, 2 uses customBottomRes or a third fixed
   * layout and slides the done view in with the spring.
   */
  private int bottomStyle = 0;
  private boolean skipVisible = true;
  private ViewStub bottomStub;
  /**
   * -1 means no custom layout was set, so bottom style 2 falls back to its default layout.
   */
  private int customBottomRes = -1;

  private final BaseSpringSystem tweenManager = SpringSystem.create();
  private final SlideTranslationListener tweenListener = new SlideTranslationListener();

  /**
   * Relies on setupIndicators having added count ImageViews. A position outside the pages leaves
   * the dots unchanged; otherwise only the dot at position gets the selected drawable.
   */
  private void updateIndicators(int position) {
    if (position < config.getCount()) {
      for (int i = 0; i < config.getCount(); i++) {
        ((ImageView)indicatorLayout.getChildAt(i))
            .setImageResource(i == position ? AppResources.DrawableRes.ic_swipe_indicator_select : AppResources.DrawableRes.ic_swipe_indicator_unselect);
      }
    }
  }

  private void setupIndicators() {
    indicatorLayout = (LinearLayout)LinearLayout.class.cast(findViewById(AppResources.IdRes.circles));
    // Converts 5dp to whole pixels, rounding to nearest: density 2.0 gives 10.5, truncated to 10;
    // density 1.5 gives 8.
    int padding = (int)(getResources().getDisplayMetrics().density * 5.0F + 0.5F);
    for (int i = 0; i < config.getCount(); i++) {
      ImageView imageView = new ImageView(this);
        imageView.setImageResource(AppResources.DrawableRes.ic_swipe_indicator_white_18dp);
      imageView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
      imageView.setAdjustViewBounds(true);
      imageView.setPadding(padding, 0, padding, 0);
      indicatorLayout.addView(imageView);
    }

    // Replaces the placeholder drawable set above, so the first dot shows as selected.
    updateIndicators(0);
  }

  private void setupBottomViews() {
    bottomStub = (ViewStub)findViewById(AppResources.IdRes.bottom_stub);
    // Any other style sets no layout, leaving the stub with whatever layout it already names.
    // These setters therefore take effect only if called before initViews, for example from
    // initContent.
    switch (bottomStyle) {
      case 0:
        bottomStub.setLayoutResource(AppResources.LayoutIds.tutorial_bottom_1);
        break;
      case 1:
        bottomStub.setLayoutResource(AppResources.LayoutIds.tutorial_bottom_2);
        break;
      case 2:
        if (customBottomRes != -1) {
          bottomStub.setLayoutResource(customBottomRes);
        } else {
          bottomStub.setLayoutResource(AppResources.LayoutIds.tutorial_bottom_3);
        }
        break;
    }

    // The inflated layout must contain the skip, next and done views, because the lookups below
    // use them without null checks.
    bottomStub.inflate();

    skipButton = (Button)Button.class.cast(findViewById(AppResources.IdRes.skip));
    skipButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        shouldWrapContent();
      }
    });
    nextButton = (ImageButton)ImageButton.class.cast(findViewById(AppResources.IdRes.next));
    nextButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Moves forward one page with a smooth scroll; the page change listener then updates the
        // dots and buttons.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
      }
    });

    doneView = findViewById(AppResources.IdRes.done);
    doneView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        shouldWrapContent();
      }
    });

    // Only hides skip at setup; onPageSelected shows it again on earlier pages only when
    // skipVisible is true.
    if (!skipVisible) {
      skipButton.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  protected void onInitialize(Bundle savedInstanceState) {
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  protected abstract void initContent(Bundle savedInstanceState);

  public void setBottomStyle(int bottomStyle) {
    this.bottomStyle = bottomStyle;
  }

  public void setSkipVisible(boolean skipVisible) {
    this.skipVisible = skipVisible;
  }

  /**
   * Hook run each time the adapter creates a fragment. FragmentStatePagerAdapter can recreate a
   * page after discarding it, so this may run more than once for the same position.
   */
  protected void onPageCreated(int position) {
  }

  public void setCustomBottomRes(int customBottomRes) {
    this.customBottomRes = customBottomRes;
  }

  @Override
  protected boolean useTitleBar() {
    return false;
  }

  /**
   * Does not call super, so back never closes the tutorial. It steps back one page unless the
   * pager is already on the first page or swiping is turned off.
   */
  public void onBackPressed() {
    if ((pager.getCurrentItem() != 0) && !pager.getNoScroll()) {
      pager.setCurrentItem(pager.getCurrentItem() - 1);
    }
  }

  protected void onDestroy() {
    super.onDestroy();
    if (pager != null)
      pager.clearOnPageChangeListeners();
  }

  protected void onPause() {
    // Detaching the spring listener while paused stops the done view from being moved in the
    // background; the null checks cover the case where initViews never created the spring.
    super.onPause();
    if (tween != null)
      tween.removeListener(tweenListener);
  }

  protected void onResume() {
    super.onResume();
    if (tween != null)
      tween.addListener(tweenListener);
  }

  @Override
  protected boolean needsStatusBarView() {
    return false;
  }

  @Override
  protected boolean shouldInit() {
    // Stores the config that initViews, the adapter and the indicators read later; a null config
    // or a count of 0 returns false.
    config = setupContentLayout();
    return (config != null) && (config.getCount() > 0);
  }

  @Override
  protected boolean isLightStatusBar() {
    return false;
  }

  @Override
  protected void initViews() {
    if (!DeviceUtils2.keepStatusBar()) {
      getWindow().addFlags(1024);
    }

    setContentView(AppResources.LayoutIds.activity_tutorial);
    // Called before setupBottomViews and before the mode check, so a subclass can set mode, bottom
    // style, skip visibility and custom layout here.
    initContent(null);
    setupBottomViews();
    pager = ((NoScrollableViewPager)findViewById(AppResources.IdRes.pager));
    adapter = new TutorialPagerAdapter(getSupportFragmentManager());
    pager.setAdapter(adapter);

    // mode 3 uses no parallax and shows the done button after a delay
    if (mode != 3) {
      pager.setPageTransformer(true, new ParallaxPageTransformer());
    }

    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      public void onPageScrollStateChanged(int state) {
        pager.setPagerScrollState(state);
      }

      public void onPageSelected(int position) {
        updateIndicators(position);

        // On the last page the done view replaces the bottom controls. For bottom style 2 the
        // spring is driven to 1, which slides the done view into place; other styles simply hide
        // skip and next.
        if (position == config.getCount() - 1) {
          if (mode == 3) {
            // Waits 1100 ms before hiding the bottom container and sliding the done view in.
            pager.postDelayed(new Runnable() {
              public void run() {
                findViewById(AppResources.IdRes.bottom_container).setVisibility(View.GONE);
                tween.setEndValue(1.0D);
                doneView.setVisibility(View.VISIBLE);
              }
            }, 1100L);
          } else {
            if (bottomStyle == 2) {
              findViewById(AppResources.IdRes.bottom_container).setVisibility(View.GONE);
              tween.setEndValue(1.0D);
            } else {
              skipButton.setVisibility(View.INVISIBLE);
              nextButton.setVisibility(View.GONE);
            }
            doneView.setVisibility(View.VISIBLE);
          }
        } else if (position < config.getCount() - 1) {
          if (bottomStyle == 2) {
            findViewById(AppResources.IdRes.bottom_container).setVisibility(View.VISIBLE);
            tween.setEndValue(0.0D);
          } else {
            if (skipVisible) {
              skipButton.setVisibility(View.VISIBLE);
            }
            nextButton.setVisibility(View.VISIBLE);
          }
          doneView.setVisibility(View.GONE);
        }
      }
    });
    // Created after the listener is registered; the listener only uses it once a page is selected,
    // which happens after initViews has finished.
    tween = tweenManager.createSpring();
    setupIndicators();
  }

  protected abstract TutorialConfig setupContentLayout();

  /**
   * Skip and done both end here: the activity finishes with a fade, and subclasses may override
   * this to do something else.
   */
  protected void shouldWrapContent() {
    finish();
    overridePendingTransition(AppResources.AnimRes.abc_fade_in, AppResources.AnimRes.abc_fade_out);
  }

  private class SlideTranslationListener extends SimpleSpringListener {
    private SlideTranslationListener() {
    }

    @Override
    public void onSpringUpdate(Spring tween) {
      // Maps spring value 1 to offset 0 and value 0 to the done view's full height. For example,
      // with a height of 120 px, a value of 0.5 gives 60 px, so the done view sits half pushed
      // down.
      float translationY = (float)SpringUtil.mapValueFromRangeToRange(tween.getCurrentValue(), 0.0D, 1.0D, doneView.getHeight(), 0.0D);  //设置done button滑动的距离
      doneView.setTranslationY(translationY);
    }
  }

  private class TutorialPagerAdapter extends FragmentStatePagerAdapter {
    public TutorialPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Each page value is copied only from config arrays that are non-null and non-empty, indexed
      // by position, so any array given must have at least count entries. TutorialConfig pads
      // shorter arrays to count.
      TutorialFragment fragment = TutorialFragment.newInstance(mode, position);
      if ((config.getImageResIds() != null) && (config.getImageResIds().length > 0)) {
        fragment.setImageResource(config.getImageResIds()[position]);
      }
      if ((config.getTitles() != null) && (config.getTitles().length > 0)) {
        fragment.setHeading(config.getTitles()[position]);
      }
      if ((config.getDescriptions() != null) && (config.getDescriptions().length > 0)) {
        fragment.setContent(config.getDescriptions()[position]);
      }
      if ((config.getTitleColors() != null) && (config.getTitleColors().length > 0)) {
        fragment.setHeadingColor(config.getTitleColors()[position]);
      }
      if ((config.getDescriptionColors() != null) && (config.getDescriptionColors().length > 0)) {
        fragment.setContentColor(config.getDescriptionColors()[position]);
      }
      if ((config.getBackgroundColors() != null) && (config.getBackgroundColors().length > 0)) {
        fragment.setBackgroundColor(config.getBackgroundColors()[position]);
      }
      if ((config.getLayoutIds() != null) && (config.getLayoutIds().length > 0)) {
        fragment.setLayoutId(config.getLayoutIds()[position]);
      }
      if ((config.getButtonIds() != null) && (config.getButtonIds().length > 0)) {
        fragment.setButtonId(config.getButtonIds()[position]);
      }
      onPageCreated(position);
      return fragment;
    }

    @Override
    public int getCount() {
      return config.getCount();
    }
  }

  public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
      // position runs from -1 to 1 as a page slides across the screen. Inside that range the page
      // is shifted by width * -position, which cancels the pager's own slide. The heading and
      // content views then move by the full width times position and the welcome image by half of
      // it, which produces the parallax. Example: width 1080 and position 0.5 give a page shift of
      // -540, a heading shift of +540, a welcome image shift of +270 and an alpha of 0.5.
      int width = page.getWidth();
      View tutorialContainer = page.findViewById(AppResources.IdRes.tutorial_container);
      View tutorialHeading = page.findViewById(AppResources.IdRes.heading);
      View tutorialImage = page.findViewById(AppResources.IdRes.tv_content);
      View welcomeImage = page.findViewById(AppResources.IdRes.welcome_img);

      if ((position > -1.0F) && (position < 1.0F)) {
        com.nineoldandroids.view.ViewHelper.setTranslationX(page, width * -position);
      }

      if (tutorialContainer != null) {
        com.nineoldandroids.view.ViewHelper.setAlpha(tutorialContainer, 1.0F - Math.abs(position));
      }

      if (tutorialHeading != null) {
        com.nineoldandroids.view.ViewHelper.setTranslationX(tutorialHeading, width * position);
        com.nineoldandroids.view.ViewHelper.setAlpha(tutorialHeading, 1.0F - Math.abs(position));
      }

      if (tutorialImage != null) {
        com.nineoldandroids.view.ViewHelper.setTranslationX(tutorialImage, width * position);
        com.nineoldandroids.view.ViewHelper.setAlpha(tutorialImage, 1.0F - Math.abs(position));
      }

      if (welcomeImage != null) {
        // width / 2 is integer division, so an odd width loses half a pixel.
        com.nineoldandroids.view.ViewHelper.setTranslationX(welcomeImage, width / 2 * position);
        com.nineoldandroids.view.ViewHelper.setAlpha(welcomeImage, 1.0F - Math.abs(position));
      }
    }
  }
}
