/*
 * Builds the fixed list of certificate types in display order and hands it to the inherited wheel
 * dialog, with a title and a non-cyclic wheel. Each entry carries its code twice, as id and as
 * code, and its toString returns the name.
 */
package com.belvalin.hs.healthcloud.common.view.wheelview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 证件类型选择：01 居民身份证 … 07 台湾居民来往内地通行证，90 其他
 */
public class CertificateWheel extends WheelDialog<CertificateWheel.CertificateItem> {

    /**
     * Filled in the constructor before setItems is called; getItems returns this same list.
     */
    private final ArrayList<CertificateItem> items = new ArrayList<>();

    public CertificateWheel(Activity activity) {
        super(activity);
        add("01", "居民身份证");
        add("02", "护照");
        add("03", "军官证（士兵证）");
        add("04", "居民户口簿");
        add("05", "驾驶执照");
        add("06", "港澳居民来往内地通行证");
        add("07", "台湾居民来往内地通行证");
        add("90", "其他");
        setItems(items);
        setTitle("请选择证件类型");
        setCyclic(false);
    }

    private void add(String code, String name) {
        items.add(new CertificateItem(code, name, code));
    }

    public List<CertificateItem> getItems() {
        return items;
    }

    /**
     * id and code both hold the certificate type code.
     */
    public static class CertificateItem {
        public String id;
        public String name;
        public String code;

        public CertificateItem(String id, String name, String code) {
            this.id = id;
            this.name = name;
            this.code = code;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
