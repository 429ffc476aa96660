/*
 * Holds one menu item's look and size, set through chained setters that each return this;
 * SwipeMenuRecyclerView reads these values through the package-private getters when it places,
 * draws and hit-tests the item.
 */
package com.belvalin.hs.healthcloud.common.view.swipemenurecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单项：背景、图标、文字。宽度为像素，未设置时为 80dp；高度为像素或 MATCH_PARENT（-1，默认）。
 */
public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private Drawable icon;
    private String text;
    private int textColor = Color.WHITE;
    /**
     * Kept in sp; the list converts it to pixels when drawing.
     */
    private int textSize = 16;
    private int width;
    /**
     * Any negative value means the row's full height, and so does a value taller than the row.
     */
    private int height = -1;

    public SwipeMenuItem(Context context) {
        this.context = context;
        // 80 dp rounded to the nearest pixel: density 1.33 gives 106.4, so 106.
        this.width = (int) (80 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public SwipeMenuItem setBackground(int drawableRes) {
        // Drawables are loaded at once, from the context given to the constructor.
        background = context.getResources().getDrawable(drawableRes);
        return this;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        textColor = color;
        return this;
    }

    /**
     * In sp.
     */
    public SwipeMenuItem setTextSize(int sp) {
        textSize = sp;
        return this;
    }

    public SwipeMenuItem setIcon(int drawableRes) {
        icon = context.getResources().getDrawable(drawableRes);
        return this;
    }

    public SwipeMenuItem setWidth(int px) {
        width = px;
        return this;
    }

    public SwipeMenuItem setHeight(int px) {
        height = px;
        return this;
    }

    Drawable getBackground() {
        return background;
    }

    Drawable getIcon() {
        return icon;
    }

    String getText() {
        return text;
    }

    int getTextColor() {
        return textColor;
    }

    int getTextSize() {
        return textSize;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
