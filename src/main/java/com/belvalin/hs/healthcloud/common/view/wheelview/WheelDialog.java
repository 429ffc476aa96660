/*
 * Builds a bottom-anchored, full-width dialog with three NumberPicker columns, each with an
 * optional caption and unit. setItems stores the second- and third-level lists, fills the first
 * wheel and then calls refreshLinkedWheels, which refills the dependent wheels from the current
 * indexes. The same refresh runs whenever a wheel is turned or an index is set through
 * setCurrentIndex. Subclasses drive the wheels directly with setWheel, setIndex and getIndex, and
 * can replace onWheelChanged and onConfirm. Confirming calls notifySelected before dismiss.
 */
package com.belvalin.hs.healthcloud.common.view.wheelview;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的滚轮选择框，最多三列滚轮。条目文字取 toString()。
 * 点“确定”时把各列选中的下标交给 OnWheelSelectListener（没有的列为 0），然后关闭。
 */
public class WheelDialog<T> extends Dialog {

    protected final Activity activity;
    private final TextView titleView;
    /**
     * The four arrays are parallel: slots 0, 1 and 2 belong to the first, second and third wheel.
     */
    private final NumberPicker[] wheels = new NumberPicker[3];
    private final View[] columns = new View[3];
    private final TextView[] labelViews = new TextView[3];
    private final TextView[] unitViews = new TextView[3];

    private List<? extends List<String>> options2;
    /**
     * Kept so refreshLinkedWheels can choose the sub-list that matches the current indexes; null
     * means that wheel is not used.
     */
    private List<? extends List<? extends List<String>>> options3;
    private boolean linked;
    /**
     * Stored rather than only applied, because setWheel reapplies it each time a wheel's range is
     * replaced.
     */
    private boolean cyclic = true;
    private OnWheelSelectListener selectListener;

    public WheelDialog(Activity activity) {
        super(activity, R.style.menuDialog);
        this.activity = activity;
        setContentView(R.layout.dialog_wheel);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        titleView = (TextView) findViewById(R.id.wheel_title);
        int[] wheelIds = {R.id.wheel_1, R.id.wheel_2, R.id.wheel_3};
        int[] columnIds = {R.id.wheel_column_1, R.id.wheel_column_2, R.id.wheel_column_3};
        int[] labelIds = {R.id.wheel_label_1, R.id.wheel_label_2, R.id.wheel_label_3};
        int[] unitIds = {R.id.wheel_unit_1, R.id.wheel_unit_2, R.id.wheel_unit_3};
        for (int i = 0; i < 3; i++) {
            // A final copy of the loop index, so each listener reports its own wheel.
            final int wheel = i;
            wheels[i] = (NumberPicker) findViewById(wheelIds[i]);
            columns[i] = findViewById(columnIds[i]);
            labelViews[i] = (TextView) findViewById(labelIds[i]);
            unitViews[i] = (TextView) findViewById(unitIds[i]);
            wheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onWheelChanged(wheel);
                }
            });
        }
        findViewById(R.id.wheel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.wheel_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    /**
     * One wheel of items.
     */
    public void setItems(ArrayList<T> items) {
        List<String> names = new ArrayList<>();
        for (T item : items) {
            // String.valueOf turns a null item into the text "null" instead of failing.
            names.add(String.valueOf(item));
        }
        setItems(names, null, null, false);
    }

    /**
     * Two wheels. Linked: the second wheel shows options2.get(first index); otherwise it always
     * shows options2.get(0).
     */
    public void setItems(ArrayList<String> options1, ArrayList<ArrayList<String>> options2, boolean linked) {
        setItems(options1, options2, null, linked);
    }

    /**
     * Up to three wheels; options3.get(i).get(j) belongs to first index i and second index j.
     */
    protected void setItems(List<String> options1, List<? extends List<String>> options2,
                            List<? extends List<? extends List<String>>> options3, boolean linked) {
        this.options2 = options2;
        this.options3 = options3;
        this.linked = linked;
        setWheel(0, options1);
        // Hidden columns also decide what notifySelected reports: a gone column gives 0.
        columns[1].setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        columns[2].setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        // Fills wheels 1 and 2 for the first wheel's current index; with a single level both
        // checks in refreshLinkedWheels fail and nothing changes.
        refreshLinkedWheels(0);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Whether a wheel wraps from its last item back to the first.
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        for (NumberPicker wheel : wheels) {
            wheel.setWrapSelectorWheel(cyclic);
        }
    }

    public void setCurrentIndex(int index) {
        setIndex(0, index);
        // NumberPicker.setValue does not fire the change listener, so the dependent wheels are
        // refreshed by hand.
        refreshLinkedWheels(0);
    }

    public void setCurrentIndex(int index0, int index1) {
        setIndex(0, index0);
        refreshLinkedWheels(0);
        // Wheel 1 must be refilled for index0 before index1 is set; otherwise index1 would be
        // clamped against the previous list's length.
        setIndex(1, index1);
        refreshLinkedWheels(1);
    }

    /**
     * Captions shown above the first and second wheel.
     */
    public void setLabels(String label0, String label1) {
        setText(labelViews[0], label0);
        setText(labelViews[1], label1);
    }

    /**
     * Text shown right of the first and second wheel.
     */
    public void setUnits(String unit0, String unit1) {
        setUnit(0, unit0);
        setUnit(1, unit1);
    }

    protected void setUnit(int wheel, String unit) {
        setText(unitViews[wheel], unit);
    }

    private void setText(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view, so its row takes no space.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setOnSelectListener(OnWheelSelectListener listener) {
        selectListener = listener;
    }

    /**
     * Shows the values on the wheel, keeping its index where possible.
     */
    protected void setWheel(int wheel, List<String> values) {
        NumberPicker picker = wheels[wheel];
        // The old index is read first so the selection survives a refill when the new list is long
        // enough.
        int index = picker.getValue();
        // Displayed values are cleared before the range changes, so the picker never holds a name
        // array shorter than its range.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, values.size() - 1));
        // An empty list still gets one blank row, since the range 0..0 needs one name; getIndex
        // then returns 0.
        picker.setDisplayedValues(values.isEmpty() ? new String[]{""} : values.toArray(new String[values.size()]));
        // Clamps to the new last row: index 30 on a list of 28 becomes 27.
        picker.setValue(Math.min(index, picker.getMaxValue()));
        picker.setWrapSelectorWheel(cyclic);
        columns[wheel].setVisibility(View.VISIBLE);
    }

    protected int getIndex(int wheel) {
        return wheels[wheel].getValue();
    }

    protected void setIndex(int wheel, int index) {
        // Clamps into 0..max: -3 becomes 0, and 40 on a wheel of 12 rows becomes 11.
        wheels[wheel].setValue(Math.max(0, Math.min(index, wheels[wheel].getMaxValue())));
    }

    /**
     * Called when the user turns a wheel.
     */
    protected void onWheelChanged(int wheel) {
        refreshLinkedWheels(wheel);
    }

    private void refreshLinkedWheels(int changedWheel) {
        if (changedWheel == 0 && options2 != null && !options2.isEmpty()) {
            // Linked: a first index of 5 with options2 of size 3 shows options2.get(2); unlinked,
            // the wheel always shows options2.get(0).
            setWheel(1, options2.get(linked ? Math.min(getIndex(0), options2.size() - 1) : 0));
        }
        // A change on wheel 0 or 1 refills wheel 2; a change on wheel 2 refills nothing.
        if (changedWheel <= 1 && options3 != null && !options3.isEmpty()) {
            List<? extends List<String>> level = options3.get(linked ? Math.min(getIndex(0), options3.size() - 1) : 0);
            if (!level.isEmpty()) {
                setWheel(2, level.get(linked ? Math.min(getIndex(1), level.size() - 1) : 0));
            }
        }
    }

    /**
     * The "确定" button: reports the wheel indexes, then closes.
     */
    protected void onConfirm() {
        notifySelected();
        dismiss();
    }

    protected void notifySelected() {
        if (selectListener != null) {
            // Indexes of gone columns are replaced by 0, so a hidden wheel's leftover value is
            // never reported.
            selectListener.onWheelSelected(getIndex(0), columns[1].getVisibility() == View.VISIBLE ? getIndex(1) : 0,
                    columns[2].getVisibility() == View.VISIBLE ? getIndex(2) : 0);
        }
    }

    public interface OnWheelSelectListener {
        void onWheelSelected(int index0, int index1, int index2);
    }

    public interface OnWheelSelectedListener {
        void onWheelSelected(int oldSelected, int newSelected, int status);
    }
}
