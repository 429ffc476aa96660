/*
 * Offers three fixed outcome entries on one non-wrapping wheel, where each row shows the entry's
 * toString(), which is its name. The listener gets a row index, and that index points into
 * getItems(), which keeps the same order.
 */
package com.belvalin.hs.healthcloud.common.view.wheelview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 妊娠结局选择：活产、死产、死胎
 */
public class PickerSelector extends WheelDialog<PickerSelector.PickerItem> {

    private final ArrayList<PickerItem> items = new ArrayList<>();

    public PickerSelector(Activity activity) {
        super(activity);
        items.add(new PickerItem("活产"));
        items.add(new PickerItem("死产"));
        items.add(new PickerItem("死胎"));
        // setItems turns each item into its display text, so the wheel holds strings rather than
        // the items themselves.
        setItems(items);
        setTitle("请选择");
        setCyclic(false);
    }

    public List<PickerItem> getItems() {
        return items;
    }

    public static class PickerItem {
        public String name;

        public PickerItem(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
