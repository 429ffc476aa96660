/*
 * Describes a tutorial with a fixed page count and optional per-page arrays for images, titles,
 * descriptions, their colors, backgrounds, layouts and buttons. TutorialActivity2 reads these
 * arrays by page position. Each setter that takes an array pads a short input up to count, so
 * lookups by position stay inside the array.
 */
package com.belvalin.hs.healthcloud.common.tutorial;

import com.belvalin.hs.healthcloud.resources.AppResources;

public class TutorialConfig {
    /**
     * Set once and read by the activity as the number of pages, dots and adapter items.
     */
    private final int count;

    private int[] imageResIds;
    /**
     * Both indicator defaults come from AppResources and can be replaced through the setters
     * below.
     */
    private int indicatorColor = AppResources.IntegerRes.tc3;
    private int selectedIndicatorColor = AppResources.IntegerRes.tutorial_indicator_selected;
    private int[] backgroundColors;
    private String[] titles;
    private int[] titleColors;
    private String[] descriptions;
    private int[] descriptionColors;
    private int[] layoutIds;
    private int[] buttonIds;

    public TutorialConfig(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * A null argument throws when its length is read. An input shorter than count is copied into a
     * count-sized array, allocated if none is held, with the missing slots left at their defaults.
     * For example, count 3 and {7} give {7, 0, 0}. An input of count or more entries is stored as
     * given, without copying.
     */
    public void setImageResIds(int[] imageResIds) {
        if (imageResIds.length < count) {
            if (this.imageResIds == null) {
                this.imageResIds = new int[count];
            }
            // When an array is already held, only the first entries are overwritten; entries from
            // an earlier call stay in the later slots.
            System.arraycopy(imageResIds, 0, this.imageResIds, 0, imageResIds.length);
        } else {
            this.imageResIds = imageResIds;
        }
    }

    public void setTitles(String[] titles) {
        // Same rule for strings: count 3 and {"a"} give {"a", null, null}, and a null title is
        // ignored by the activity only when the whole array is missing.
        if (titles.length < count) {
            if (this.titles == null) {
                this.titles = new String[count];
            }
            System.arraycopy(titles, 0, this.titles, 0, titles.length);
        } else {
            this.titles = titles;
        }
    }

    public void setTitleColors(int[] titleColors) {
        // Padding follows the same rule as the image IDs, so a missing color stays 0.
        if (titleColors.length < count) {
            if (this.titleColors == null) {
                this.titleColors = new int[count];
            }
            System.arraycopy(titleColors, 0, this.titleColors, 0, titleColors.length);
        } else {
            this.titleColors = titleColors;
        }
    }

    public void setDescriptions(String[] descriptions) {
        // Same padding rule; unfilled description slots stay null.
        if (descriptions.length < count) {
            if (this.descriptions == null) {
                this.descriptions = new String[count];
            }
            System.arraycopy(descriptions, 0, this.descriptions, 0, descriptions.length);
        } else {
            this.descriptions = descriptions;
        }
    }

    public void setDescriptionColors(int[] descriptionColors) {
        // Same padding rule; unfilled slots stay 0.
        if (descriptionColors.length < count) {
            if (this.descriptionColors == null) {
                this.descriptionColors = new int[count];
            }
            System.arraycopy(descriptionColors, 0, this.descriptionColors, 0, descriptionColors.length);
        } else {
            this.descriptionColors = descriptionColors;
        }
    }

    public void setBackgroundColors(int[] backgroundColors) {
        // Same padding rule; a page beyond the given colors gets 0 as its background value.
        if (backgroundColors.length < count) {
            if (this.backgroundColors == null) {
                this.backgroundColors = new int[count];
            }
            System.arraycopy(backgroundColors, 0, this.backgroundColors, 0, backgroundColors.length);
        } else {
            this.backgroundColors = backgroundColors;
        }
    }

    public int[] getImageResIds() {
        return imageResIds;
    }

    public int[] getTitleColors() {
        return titleColors;
    }

    public String[] getTitles() {
        return titles;
    }

    public String[] getDescriptions() {
        return descriptions;
    }

    public int[] getDescriptionColors() {
        return descriptionColors;
    }

    public int[] getBackgroundColors() {
        return backgroundColors;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setSelectedIndicatorColor(int selectedIndicatorColor) {
        this.selectedIndicatorColor = selectedIndicatorColor;
    }

    /**
     * No setter assigns layoutIds or buttonIds here, so both getters return whatever the field
     * holds, which stays null unless set elsewhere.
     */
    public int[] getLayoutIds() {
        return layoutIds;
    }

    public int[] getButtonIds() {
        return buttonIds;
    }
}
