/*
 * Builds one page of a tutorial pager and, for one layout style, plays an entrance animation on
 * it. newInstance stores style and position in the arguments. onCreateView inflates the layout for
 * the style, and applyStyle fills in heading, content, image, colors and text sizes from values
 * set earlier through the setters. For style 3, initViews picks images by position and the
 * animated views are hidden; playEntranceAnimation then reveals them on a timed schedule and
 * unlocks the host activity's pager once the heading has settled. setUserVisibleHint resets that
 * sequence and replays it whenever the page becomes visible.
 */
package com.belvalin.hs.healthcloud.common.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloud.res.R;

/**
 * A single tutorial page. The layout is picked by the "style" argument; style 3
 * shows the animated page whose images are picked by the "position" argument.
 */
public class TutorialFragment extends Fragment {

    /**
     * Views of the animated style, assigned only by initViews, so they stay null for styles 0 to
     * 2.
     */
    private ImageView bgRain,circle, roundLine, wave, tag;
    private ImageView phone, mask;
    /**
     * Durations and delays in milliseconds for the entrance animation; settleDuration is the start
     * delay of heading and content, and settleDuration - 200 is the delay of tag and wave.
     */
    private final int shortDuration = 150;
    private final int mediumDuration = 450;
    private final int longDuration = 500;
    private final int textDuration = 400;
    private final int slowDuration = 600;
    private final int settleDuration = 550;

    /**
     * Host activity set in onAttach; its pager is locked and unlocked around the entrance
     * animation.
     */
    private TutorialActivity2 activity;

    /**
     * Slides the rain background and the phone in, then pops tag, wave, heading and content in on
     * a staggered schedule. Timeline from the post: rain 0–150 ms, phone 0–450, wave 350–750, tag
     * 350–850, heading and content alpha 550–1050, and their scale 550–1150.
     */
    private void playEntranceAnimation() {
        // Starts 1000 px right and 1000 px up and moves diagonally back to the layout position;
        // animY has no listener, so animX's start listener alone makes bgRain visible.
        final ObjectAnimator animX = ObjectAnimator.ofFloat(bgRain, "translationX", 1000f, 0f);
        final ObjectAnimator animY = ObjectAnimator.ofFloat(bgRain, "translationY", -1000f, 0f);
        animX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                bgRain.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Rises from ViewUtils.dpToPx(300) below its place; its duration is set here, while the
        // other animators get theirs inside the post.
        final ObjectAnimator phoneAnim = ObjectAnimator.ofFloat(phone, "translationY", ViewUtils.dpToPx(300), 0f);
        phoneAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                phone.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        phoneAnim.setDuration(mediumDuration);
        // Keyframes 0, 1.2, 0.8, 1 give an overshoot-and-settle pop; only the X animator carries
        // the visibility listener, since both start with the same delay.
        final ObjectAnimator tagScaleX = ObjectAnimator.ofFloat(tag, "scaleX", 0.0f, 1.2f, 0.8f, 1f);
        final ObjectAnimator tagScaleY = ObjectAnimator.ofFloat(tag, "scaleY", 0.0f, 1.2f, 0.8f, 1f);
        tagScaleX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                tag.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The heading uses the milder 1.05/0.95 overshoot and fades in at the same time; the alpha
        // animator, not the scale one, carries the visibility listener.
        final ObjectAnimator headingScaleX = ObjectAnimator.ofFloat(headingView, "scaleX", 0.0f, 1.05f, 0.95f, 1f);
        final ObjectAnimator headingScaleY = ObjectAnimator.ofFloat(headingView, "scaleY", 0.0f, 1.05f, 0.95f, 1f);
        final ObjectAnimator headingAlpha = ObjectAnimator.ofFloat(headingView, "alpha", 0.0f, 1f);
        headingAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                headingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Unlocks paging when the heading's X scale ends at 550 + 600 = 1150 ms, the latest end
        // time of any animator here.
        headingScaleX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                activity.pager.setNoScroll(false);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // contentView here is the description TextView field, not the local root view in
        // onCreateView; it mirrors the heading's animation.
        final ObjectAnimator contentScaleX = ObjectAnimator.ofFloat(contentView, "scaleX", 0.0f, 1.05f, 0.95f, 1f);
        final ObjectAnimator contentScaleY = ObjectAnimator.ofFloat(contentView, "scaleY", 0.0f, 1.05f, 0.95f, 1f);
        final ObjectAnimator contentAlpha = ObjectAnimator.ofFloat(contentView, "alpha", 0.0f, 1f);
        contentAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                contentView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Posting to circle defers every start until the view's queue runs the runnable, so when
        // called from onCreateView the animations begin after the layout has been returned rather
        // than during inflation.
        circle.post(new Runnable() {
            @Override
            public void run() {

                animX.setDuration(shortDuration).start();
                animY.setDuration(shortDuration).start();
                phoneAnim.start();
                playWaveAnimation();
                // The tag waits settleDuration - 200 = 350 ms, the same delay the wave uses, so
                // both pop in while the phone (450 ms) is still rising.
                tagScaleX.setDuration(longDuration).setStartDelay(settleDuration - 200);
                tagScaleX.start();
                tagScaleY.setDuration(longDuration).setStartDelay(settleDuration - 200);
                tagScaleY.start();

                // Heading and content wait the full 550 ms, after the phone has landed; scale runs
                // 600 ms but alpha only 500, so the text is fully opaque before the bounce ends.
                headingScaleX.setDuration(slowDuration);
                headingScaleX.setStartDelay(settleDuration);
                headingScaleX.start();
                headingScaleY.setDuration(slowDuration);
                headingScaleY.setStartDelay(settleDuration);
                headingScaleY.start();
                headingAlpha.setDuration(longDuration);
                headingAlpha.setStartDelay(settleDuration);
                headingAlpha.start();

                contentScaleX.setDuration(slowDuration);
                contentScaleX.setStartDelay(settleDuration);
                contentScaleX.start();
                contentScaleY.setDuration(slowDuration);
                contentScaleY.setStartDelay(settleDuration);
                contentScaleY.start();
                contentAlpha.setDuration(longDuration);
                contentAlpha.setStartDelay(settleDuration);
                contentAlpha.start();
            }
        });
    }

    /**
     * Resets the wave to transparent and zero scale before animating, so a replay from
     * setUserVisibleHint grows it from nothing again instead of from its final state. It then
     * fades and grows to full size over 400 ms after a 350 ms delay, slowing toward the end.
     */
    private void playWaveAnimation() {
        com.nineoldandroids.view.ViewHelper.setScaleX(wave, 0f);
        com.nineoldandroids.view.ViewHelper.setScaleY(wave, 0f);
        com.nineoldandroids.view.ViewHelper.setAlpha(wave, 0f);
        com.nineoldandroids.view.ViewPropertyAnimator.animate(wave).alpha(1f).scaleX(1f).scaleY(1f).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                wave.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).setDuration(textDuration).setStartDelay(settleDuration - 200).setInterpolator(new DecelerateInterpolator()).start();
    }

    private ImageView welcomeImage;
    private View container;
    private TextView headingView;
    private TextView contentView;
    private String heading;
    private String content;
    /**
     * -1 means not set, and applyStyle also skips 0; color values are color resource ids resolved
     * through getResources().
     */
    private int backgroundColor = -1;
    private int backgroundResource = -1;
    private int imageResource = -1;
    private int headingColor = -1;
    private int contentColor = -1;
    /**
     * Text sizes are in sp and are applied only when not -1 or 0.
     */
    private int headingTextSize = -1;
    private int contentTextSize = -1;
    /**
     * Both are read from the arguments in onCreateView; style 3 is the only animated style.
     */
    private int style;
    private int position;
    private int layoutId = -1;
    private int buttonId = -1;

    /**
     * @param style layout style of the page
     * @param position page index, picks the images of the animated style
     * @return a fragment holding both values in its arguments
     */
    public static TutorialFragment newInstance(int style,
            int position) {

        // Values go into the arguments rather than fields, so they are restored when the framework
        // recreates the fragment.
        TutorialFragment fragment = new TutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("style", style);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Missing arguments default to 0, giving the first layout and the first image set.
        style = getArguments().getInt("style", 0);
        position = getArguments().getInt("position", 0);
        // This local root view shadows the contentView field, which is the description TextView;
        // below, this.contentView refers to the field.
        View contentView = null;
        switch (style){
            case 0:
                contentView = inflater.inflate(R.layout.fragment_tutorial, container, false);
                break;
            case 1:
                contentView = inflater.inflate(R.layout.fragment_tutorial_2, container, false);
                break;
            case 2:
                contentView = inflater.inflate(R.layout.fragment_tutorial_3, container, false);
                break;
            case 3:
                contentView = inflater.inflate(R.layout.fragment_tutorial_healthcloud, container, false);
                break;
            default:
                // Any other style yields no view, and applyStyle is not run.
                return null;
        }

        // applyStyle must run before the style 3 block, since it assigns headingView and
        // this.contentView, which the block hides; every layout needs the ids applyStyle looks up.
        applyStyle(contentView);
        if (style == 3) {
            initViews(contentView);
            // Paging stays locked until the heading animation has finished
            activity.pager.setNoScroll(true);
            // Everything the entrance animation reveals starts GONE, and each animator's start
            // listener makes its view visible again.
            headingView.setVisibility(View.GONE);
            this.contentView.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
            tag.setVisibility(View.GONE);
            bgRain.setVisibility(View.GONE);
            wave.setVisibility(View.GONE);
            // Only the first page animates at creation; other pages animate only from
            // setUserVisibleHint.
            if (position == 0) {
                playEntranceAnimation();
            }
        }

        return contentView;
    }

    /**
     * Looks up the animated style's views and swaps in the image set for position 0, 1 or 2; any
     * other position keeps the layout's own images, and mask gets no image here.
     */
    private void initViews(View contentView) {
      bgRain = (ImageView) contentView.findViewById(R.id.iv_bg_rain);
      circle = (ImageView) contentView.findViewById(R.id.iv_circle);
      roundLine = (ImageView) contentView.findViewById(R.id.iv_round_line);
      phone = (ImageView) contentView.findViewById(R.id.iv_phone);
      mask = (ImageView) contentView.findViewById(R.id.iv_mask);
      wave = (ImageView) contentView.findViewById(R.id.iv_wave);
      tag = (ImageView) contentView.findViewById(R.id.iv_tag);
        switch (position){
            case 0:
                bgRain.setImageResource(R.drawable.hc_tutorial_bg_rain_1);
                circle.setImageResource(R.drawable.hc_tutorial_circle_1);
                phone.setImageResource(R.drawable.hc_tutorial_phone_1);
                roundLine.setImageResource(R.drawable.hc_tutorial_round_line_1);
                wave.setImageResource(R.drawable.hc_tutorial_wave_1);
                tag.setImageResource(R.drawable.hc_tutorial_tag_1);
                break;
            case 1:
                bgRain.setImageResource(R.drawable.hc_tutorial_bg_rain_2);
                circle.setImageResource(R.drawable.hc_tutorial_circle_2);
                phone.setImageResource(R.drawable.hc_tutorial_phone_2);
                roundLine.setImageResource(R.drawable.hc_tutorial_round_line_2);
                wave.setImageResource(R.drawable.hc_tutorial_wave_2);
                tag.setImageResource(R.drawable.hc_tutorial_tag_2);
                break;
            case 2:
                bgRain.setImageResource(R.drawable.hc_tutorial_bg_rain_3);
                circle.setImageResource(R.drawable.hc_tutorial_circle_3);
                phone.setImageResource(R.drawable.hc_tutorial_phone_3);
                roundLine.setImageResource(R.drawable.hc_tutorial_round_line_3);
                wave.setImageResource(R.drawable.hc_tutorial_wave_3);
                tag.setImageResource(R.drawable.hc_tutorial_tag_3);
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // the animation code relies on activity.pager.
        activity = (TutorialActivity2) context;
    }

    /**
     * Also assigns container, headingView, this.contentView and welcomeImage, which the rest of
     * the class uses, so it must run for every created view. Most optional values are applied only
     * when a setter gave them something other than -1 or 0.
     */
    public void applyStyle(View contentView) {

        container = contentView.findViewById(R.id.tutorial_container);
        headingView = (TextView) contentView.findViewById(R.id.heading);
        this.contentView = (TextView) contentView.findViewById(R.id.tv_content);
        welcomeImage = (ImageView) contentView.findViewById(R.id.welcome_img);

        // Set background color
        if (backgroundColor != -1 && backgroundColor != 0) {
            container.setBackgroundColor(getResources().getColor(backgroundColor));
        }
        // Set background drawable
        if (backgroundResource != -1 && backgroundColor != 0) {
            // Runs after the color, so when both apply the drawable replaces the color as the
            // background.
            container.setBackgroundResource(backgroundResource);
        }
        // set title
        if (TextUtils.isEmpty(heading)) {
            // A null or empty heading hides the view instead of showing blank text; content below
            // follows the same rule.
            headingView.setVisibility(View.GONE);
        } else {
            headingView.setText(heading);
        }
        // Set description
        if (TextUtils.isEmpty(content)) {
            this.contentView.setVisibility(View.GONE);
        } else {
            this.contentView.setText(content);
        }
        // Set welcome image
        if (imageResource != -1 && imageResource != 0) {
            welcomeImage.setImageResource(imageResource);
        }
        // Set title color
        if (headingColor != -1 && headingColor != 0) {
            headingView.setTextColor(getResources().getColor(headingColor));
        }
        // Set description color
        if (contentColor != -1 && contentColor != 0) {
            this.contentView.setTextColor(getResources().getColor(contentColor));
        }
        // Set title text size
        if (headingTextSize != -1 && headingTextSize != 0) {
            headingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, headingTextSize);
        }
        // Set description text size
        if (contentTextSize != -1 && contentTextSize != 0) {
            this.contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentTextSize);
        }

    }

    // INPUT SETTER
    /**
     * set title for fragment
     * 
     * @param title
     */
    public void setHeading(String title) {
        // Read only by applyStyle during onCreateView, so it must be set before the view is
        // created; the same holds for the other style setters.
        this.heading = title;
    }

    /**
     * set background color resource for container
     * 
     * @param bg
     */
    public void setBackgroundColor(int bg) {
        this.backgroundColor = bg;
    }

    /**
     * Set content for fragment
     * 
     * @param content
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Set welcomeImage for fragment
     * 
     * @param resource
     */
    public void setImageResource(int resource) {
        this.imageResource = resource;
    }

    /**
     * Each call for style 3 hides the animated views and locks paging, and a call with true
     * replays the entrance, so the animation restarts on every visit to the page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (style == 3) {
            activity.pager.setNoScroll(true);
            headingView.setVisibility(View.GONE);
            contentView.setVisibility(View.GONE);
            phone.setVisibility(View.GONE);
            tag.setVisibility(View.GONE);
            bgRain.setVisibility(View.GONE);
            wave.setVisibility(View.GONE);
            if (isVisibleToUser) {
                playEntranceAnimation();
            }
        }
    }

    /**
     * Heading font color, given as a color resource id
     * 
     * @param headingColor
     */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setButtonId(int buttonId) {
        this.buttonId = buttonId;
    }

    /**
     * A color resource id, resolved in applyStyle; -1 or 0 keeps the layout's own color.
     */
    public void setHeadingColor(int headingColor) {
        this.headingColor = headingColor;
    }

    /**
     * Description font color, given as a color resource id
     * 
     * @param ContentColor
     */
    public void setContentColor(int ContentColor) {
        this.contentColor = ContentColor;
    }

    /**
     * Set heading font size
     * 
     * @param headingTextSize
     */
    public void setHeadingTextSize(int headingTextSize) {
        this.headingTextSize = headingTextSize;
    }

    /**
     * Set description font size
     * 
     * @param contentTextSize
     */
    public void setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
