/*
 * Builds three linked columns (a date, then an hour for that date, then a minute for that hour)
 * and starts the wheels at the present moment. The date column runs from the same day one year
 * back through today, with one entry per day, and each date gets references to a single hour list
 * and a single minute table. onConfirm lets the selection listener keep the dialog open.
 */
package com.belvalin.hs.healthcloud.common.view.wheelview;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间滚轮：日期（近一年到今天，yyyy-MM-dd）、时（0-23）、分（0-59）。
 * 每天的小时、每小时的分钟都相同，共用同一个列表。
 * setSelectable(false) 时点“确定”后对话框不关闭，可重新选择。
 */
public class DateTimeWheel extends WheelDialog<String> {

    private final ArrayList<String> dates = new ArrayList<>();
    private final ArrayList<ArrayList<String>> hours = new ArrayList<>();
    private final ArrayList<ArrayList<ArrayList<String>>> minutes = new ArrayList<>();
    private boolean selectable = true;

    public DateTimeWheel(Activity activity) {
        super(activity);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar now = Calendar.getInstance();
        Calendar day = (Calendar) now.clone();
        day.add(Calendar.YEAR, -1);
        ArrayList<String> hourList = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            hourList.add(String.valueOf(hour));
        }
        ArrayList<String> minuteList = new ArrayList<>();
        for (int minute = 0; minute < 60; minute++) {
            minuteList.add(String.valueOf(minute));
        }
        ArrayList<ArrayList<String>> minutesOfDay = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            minutesOfDay.add(minuteList);
        }
        // day carries the current time of day, so the loop stops right after today's entry; one
        // year back gives 366 entries, or 367 if the span includes a 29 February.
        while (!day.after(now)) {
            dates.add(format.format(day.getTime()));
            hours.add(hourList);
            minutes.add(minutesOfDay);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        setItems(dates, hours, minutes, true);
        setTitle("请选择时间");
        setUnit(1, "时");
        setUnit(2, "分");
        setCyclic(false);
        // The last date is today, and the hour and minute indices equal their values because both
        // lists start at 0.
        setIndex(0, dates.size() - 1);
        setIndex(1, now.get(Calendar.HOUR_OF_DAY));
        setIndex(2, now.get(Calendar.MINUTE));
    }

    public ArrayList<String> getDates() {
        return dates;
    }

    public ArrayList<ArrayList<String>> getHours() {
        return hours;
    }

    public ArrayList<ArrayList<ArrayList<String>>> getMinutes() {
        return minutes;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * The listener may turn selectable off (a time in the future); the dialog then stays open.
     */
    @Override
    protected void onConfirm() {
        // selectable is reset before each notification, so a listener must call
        // setSelectable(false) during notifySelected on every confirm to keep the dialog open.
        selectable = true;
        notifySelected();
        if (selectable) {
            dismiss();
        }
    }
}
