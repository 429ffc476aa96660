/*
 * Wheel dialog for picking an identity document type. It writes the chosen name into a TextView
 * and reports a two-digit code along with the name. Names and codes are paired by position:
 * indexes 0 to 6 give "01" to "07" and index 7 gives "90", both in the selection callback and in
 * getTypeName. selectType runs the reverse way, from code to name to index, to preset the wheel
 * before show.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import android.app.Activity;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.view.wheelview.WheelDialog;
import com.belvalin.hs.healthcloudcp.patient.view.StringWheelAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IdTypePicker {

    /**
     * Order matters: the selection switch and getTypeName both tie each code to an index in this
     * array.
     */
    public String[] idTypeNames = new String[]{
            "居民身份证",
            "护照",
            "军官证（士兵证）",
            "居民户口簿",
            "驾驶执照",
            "港澳居民来往内地通行证",
            "台湾居民来往内地通行证",
            "其他"
    };
    /**
     * Copy of idTypeNames that backs the wheel adapter and the index lookups in the callback.
     */
    private ArrayList<String> idTypeList = new ArrayList<>();

    private StringWheelAdapter picker;

    public IdTypePicker(Activity context, final TextView textView, final OnIdTypeSelectedListener listener) {
        for (String idTypeName : idTypeNames) {
            idTypeList.add(idTypeName);
        }
        picker = new StringWheelAdapter(context, idTypeList);
        picker.setTitle("请选择证件类型");
        picker.setSelection(0);
        picker.setOnWheelSelectedListener(new WheelDialog.OnWheelSelectedListener() {
            @Override
            public void onWheelSelected(int oldSelected, int newSelect, int status) {
                // The index passed as oldSelected picks both the shown name and the code; the text
                // is set even when no listener was given.
                textView.setText(idTypeList.get(oldSelected));
                if (listener != null) {
                    // Default code for an index outside 0 to 7. For example, picking index 5
                    // reports "06" and index 7 reports "90".
                    String type = "01";
                    switch (oldSelected) {
                        case 0:
                            type = "01";
                            break;
                        case 1:
                            type = "02";
                            break;
                        case 2:
                            type = "03";
                            break;
                        case 3:
                            type = "04";
                            break;
                        case 4:
                            type = "05";
                            break;
                        case 5:
                            type = "06";
                            break;
                        case 6:
                            type = "07";
                            break;
                        case 7:
                            type = "90";
                            break;
                    }

                    listener.onSelected(type, idTypeList.get(oldSelected));
                }
            }
        });
    }

    /**
     * Shows the dialog with whatever selection the constructor or selectType last set.
     */
    public void show() {
        picker.show();
    }

    /**
     * Looks the stored code up by its display name. A code with no name in the list selects entry 0.
     */
    public void selectType(String typeCode) {
        List<String> typeNameList = Arrays.asList(idTypeNames);
        if (typeNameList.contains(getTypeName(typeCode))) {
            picker.setSelection(typeNameList.indexOf(getTypeName(typeCode)));
        } else {
            picker.setSelection(0);
        }
    }

    /**
     * Returns an empty string for null or an unknown code, and selectType then finds that string
     * in no entry.
     */
    public String getTypeName(String code) {
        String type = "";
        if ("01".equals(code)) {
            type = idTypeNames[0];
        } else if ("02".equals(code)) {
            type = idTypeNames[1];
        } else if ("03".equals(code)) {
            type = idTypeNames[2];
        } else if ("04".equals(code)) {
            type = idTypeNames[3];
        } else if ("05".equals(code)) {
            type = idTypeNames[4];
        } else if ("06".equals(code)) {
            type = idTypeNames[5];
        } else if ("07".equals(code)) {
            type = idTypeNames[6];
        } else if ("90".equals(code)) {
            type = idTypeNames[7];
        }
        return type;
    }

    public interface OnIdTypeSelectedListener {
        void onSelected(String typeCode, String typeName);
    }
}
