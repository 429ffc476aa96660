/*
 * Builds a year, month and day picker when given a DateType, and otherwise behaves as a plain
 * WheelDialog. Rows map to a date as year = startYear + wheel 0 index, month = wheel 1 index
 * (0-based like Calendar.MONTH) and day = wheel 2 index + 1. Turning the year or month wheel
 * rebuilds the day wheel. Confirming turns the three indexes into a Date for the
 * DateSelectListener.
 */
package com.belvalin.hs.healthcloud.common.view.wheelview;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 日期滚轮：年、月、日三列，日数随年月变化。点“确定”时把选中的日期交给 DateSelectListener。
 */
public class WheelPicker extends WheelDialog<String> {

    private DateType dateType;
    private int startYear;
    private int endYear;
    private DateSelectListener dateSelectListener;

    public WheelPicker(Activity activity, DateType dateType) {
        super(activity);
        this.dateType = dateType;
        if (dateType != null) {
            // The default range runs from 1900 to the current year; setDateRange replaces it.
            endYear = Calendar.getInstance().get(Calendar.YEAR);
            startYear = 1900;
            setUnit(0, "年");
            setUnit(1, "月");
            setUnit(2, "日");
            // Years and months are filled before setCurrentDate, because setIndex clamps against
            // each wheel's current range.
            setYears();
            List<String> months = new ArrayList<>();
            for (int month = 1; month <= 12; month++) {
                months.add(String.valueOf(month));
            }
            setWheel(1, months);
            setCurrentDate(new Date());
        }
    }

    /**
     * For pickers of plain items built on this class: no date wheels.
     */
    protected WheelPicker(Activity activity) {
        this(activity, null);
    }

    /**
     * Both years are included. The shown date stays where it was, kept inside the range.
     */
    public void setDateRange(int startYear, int endYear) {
        // The date is read before startYear changes, since the year index is relative to it: 2000
        // sits at index 100 of a range starting at 1900, and lands at index 50 once the range
        // starts at 1950.
        Date current = getSelectedDate();
        this.startYear = startYear;
        this.endYear = endYear;
        setYears();
        setCurrentDate(current);
    }

    public void setCurrentDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A year outside the range is clamped to the first or last row.
        setIndex(0, calendar.get(Calendar.YEAR) - startYear);
        setIndex(1, calendar.get(Calendar.MONTH));
        // The day wheel is rebuilt for the chosen month first, so day 31 (index 30) is not clamped
        // to a shorter month's last row.
        updateDays();
        setIndex(2, calendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    public void setOnDateSelectListener(DateSelectListener listener) {
        dateSelectListener = listener;
    }

    private void setYears() {
        List<String> years = new ArrayList<>();
        for (int year = startYear; year <= endYear; year++) {
            years.add(String.valueOf(year));
        }
        setWheel(0, years);
    }

    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(startYear + getIndex(0), getIndex(1), 1);
        // getActualMaximum follows leap years: February 2024 gives 29, and February 2023 gives 28.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> dayList = new ArrayList<>();
        for (int day = 1; day <= days; day++) {
            dayList.add(String.valueOf(day));
        }
        setWheel(2, dayList);
    }

    private Date getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(startYear + getIndex(0), getIndex(1), 1);
        // The day wheel may still hold a longer month's range.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(getIndex(2) + 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return calendar.getTime();
    }

    @Override
    protected void onWheelChanged(int wheel) {
        if (dateType != null) {
            // Only a year or month change alters the month length, so turning the day wheel needs
            // no rebuild.
            if (wheel < 2) {
                updateDays();
            }
        } else {
            super.onWheelChanged(wheel);
        }
    }

    @Override
    protected void onConfirm() {
        if (dateType == null) {
            super.onConfirm();
            return;
        }
        if (dateSelectListener != null) {
            dateSelectListener.onDateSelected(getSelectedDate());
        }
        dismiss();
    }

    public enum DateType {
        YEAR_MONTH_DAY
    }

    public interface DateSelectListener {
        void onDateSelected(Date date);
    }
}
