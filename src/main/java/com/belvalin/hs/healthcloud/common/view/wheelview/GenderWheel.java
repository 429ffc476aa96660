/*
 * Shows four gender choices on one non-wrapping wheel, using WheelPicker without its date wheels.
 * Row order matches the order of items, so an index reported by the select listener can be looked
 * up in getItems() to get the GenderItem and its code.
 */
package com.belvalin.hs.healthcloud.common.view.wheelview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 性别选择，代码按 GB/T 2261.1：0 未知的性别，1 男，2 女，9 未说明的性别（行号依次为 0-3）
 */
public class GenderWheel extends WheelPicker {

    private final List<GenderItem> items = new ArrayList<>();

    /**
     * The no-date WheelPicker constructor skips all date setup, so setItems fills only the first
     * wheel, with the item names.
     */
    public GenderWheel(Activity activity) {
        super(activity);
        items.add(new GenderItem("未知的性别", "0"));
        items.add(new GenderItem("男", "1"));
        items.add(new GenderItem("女", "2"));
        items.add(new GenderItem("未说明的性别", "9"));
        ArrayList<String> names = new ArrayList<>();
        for (GenderItem item : items) {
            names.add(item.name);
        }
        setItems(names);
        setTitle("请选择性别");
        setCyclic(false);
    }

    public List<GenderItem> getItems() {
        return items;
    }

    public static class GenderItem {
        public String name;
        public String code;

        public GenderItem(String name, String code) {
            this.name = name;
            this.code = code;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
