/*
 * Builds a fixed list of education levels, each a display name with a two-digit code, and passes
 * it to the inherited wheel dialog with a title and a non-cyclic wheel. getName maps codes back to
 * names by scanning that same list, and toString returns the name.
 */
package com.belvalin.hs.healthcloud.common.view.wheelview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 文化程度选择，代码按 GB/T 4658 的大类
 */
public class CulturePicker extends WheelDialog<CulturePicker.CultureItem> {

    private final ArrayList<CultureItem> items = new ArrayList<>();

    public CulturePicker(Activity activity) {
        super(activity);
        items.add(new CultureItem("研究生", "10"));
        items.add(new CultureItem("大学本科", "20"));
        items.add(new CultureItem("大学专科", "30"));
        items.add(new CultureItem("中等专业学校", "40"));
        items.add(new CultureItem("技工学校", "50"));
        items.add(new CultureItem("高中", "60"));
        items.add(new CultureItem("初中", "70"));
        items.add(new CultureItem("小学", "80"));
        items.add(new CultureItem("文盲或半文盲", "90"));
        setItems(items);
        setTitle("请选择文化程度");
        setCyclic(false);
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<CultureItem> getItems() {
        return items;
    }

    /**
     * The name of an education code; an unknown code is returned as it is.
     */
    public String getName(String code) {
        // Linear search in list order: code "20" gives the second entry's name, while a null or
        // unmatched code comes back unchanged.
        for (CultureItem item : items) {
            if (item.code.equals(code)) {
                return item.name;
            }
        }
        return code;
    }

    public static class CultureItem {
        public String name;
        public String code;

        public CultureItem(String name, String code) {
            this.name = name;
            this.code = code;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
