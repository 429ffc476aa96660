/*
 * Renders a list of follow-up questions in a RecyclerView, one row per entity, where the entity's
 * numeric type string picks both the row layout and the binding. getItemViewType turns type
 * "1"–"5" into view types 0–4. createQuestionViewHolder adds one back to choose the layout and the
 * views the holder looks up. bindQuestion binds the main radio options for every non-null entity,
 * then adds type-specific input: child options (2), a measurement picker (3), limited text (4) or
 * blood pressure (5). Answers are written straight back into the entities in the data list, so
 * that list carries the user's selections and text across recycling.
 */
package com.belvalin.hs.healthcloudcp.patient.module.follow.pregnancy;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloud.common.view.wheelview.WheelDialog;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.api.PickerFactory;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowQuestionEntity;
import com.belvalin.hs.healthcloudcp.patient.view.LineEditText;
import com.belvalin.hs.healthcloudcp.patient.view.WordLimitEditTextView;

import java.util.ArrayList;
import java.util.List;

public class PregnancyFollowQuestionAdapter extends BaseListAdapter {

    /**
     * Items shown by the subtype "3" picker; setChoices replaces the reference, so later edits to
     * the caller's list show up here.
     */
    private ArrayList<String> choices = new ArrayList<>();

    public PregnancyFollowQuestionAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int getItemViewType(int position) {

        // Shifts the one-based type to a zero-based view type, e.g. type "3" becomes 2; a
        // non-numeric type throws NumberFormatException.
        return Integer.parseInt(((PregnancyFollowQuestionEntity) data.get(position)).type) - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createQuestionViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from createQuestionViewHolder.
        bindQuestion((PregnancyQuestionViewHolder) holder, position);

    }

    public void bindQuestion(final PregnancyQuestionViewHolder holder, int position) {

        final PregnancyFollowQuestionEntity entity = (PregnancyFollowQuestionEntity) data.get(position);

        // A null entry binds nothing and leaves the holder as it was.
        if (entity == null) {
            return;
        }
        int type = Integer.parseInt(entity.type);

        holder.questionName.setText(entity.name);
        // Main options use the row position as group index, so their ids are position*100+i.
        bindOptions(position, entity, entity.option, holder, holder.optionGroup, true);

        switch (type) {
            // Child options use group index position+2, e.g. row 4 gives ids 600, 601; only the
            // option index (id % 100) is read back.
            case 2:
                //子问题选项

                bindOptions(position + type, entity, entity.child.option, holder, holder.optionGroup2, false);
                break;
            // bindPicker reads entity.child, so type 3 entities need a non-null child.
            case 3:// 测量值 + 单位
                bindPicker(holder,entity);
                break;
            case 5:

                //血压
                bindBloodPressure(holder, entity);

                break;

            case 4:
                //文字输入

                bindWordLimit(holder, entity);

                break;

        }
    }


    /**
     * Rebuilds a RadioGroup from scratch on each bind, one inflated RadioButton per option,
     * checked from checkBox "1"/"0" and tagged with whether it opens the child section. The
     * listener writes the selection back into the options' checkBox values. For the main group it
     * also shows or hides childLayout. Option indexes are recovered with checkedId % 100, so this
     * holds only while a group has fewer than 100 options.
     */
    private void bindOptions(final int groupIndex, final PregnancyFollowQuestionEntity entity, final List<PregnancyFollowQuestionEntity.OptionBean> options, PregnancyQuestionViewHolder holder,
                             RadioGroup optionRG, final boolean isMainOptions) {

        //关联子问题名称
        optionRG.removeAllViews();
        // Holders are recycled, so the child section is hidden first and re-shown below only if a
        // checked option has a bind.
        if (isMainOptions && holder.childLayout != null)
            holder.childLayout.setVisibility(View.GONE);

        // Only child groups set the child label here; main groups leave it alone.
        if (!isMainOptions && !entity.type.equals("4"))
            holder.childName.setText(TextUtils.isEmpty(entity.child.name)? "" : entity.child.name);

        for (int i = 0; i < options.size(); i++) {
            final PregnancyFollowQuestionEntity.OptionBean bean = options.get(i);
            RadioButton button = (RadioButton) View.inflate(context, R.layout.layout_pregnancy_question_option, null);
            // Example: group index 3, option 2 gives id 302, and the listener recovers 2 as 302 %
            // 100.
            button.setId(groupIndex * 100 + i);
            button.setText(bean.value);
            // A checkBox value other than "0" or "1" leaves the button in its inflated state.
            if (bean.checkBox.equals("0")) {//未选中
                button.setChecked(false);
            } else if (bean.checkBox.equals("1")) {
                button.setChecked(true);
            }
            // Tag is true when bind is non-empty and not "0", e.g. "12" gives true, "" or "0"
            // gives false.
            button.setTag((!TextUtils.isEmpty(bean.bind) && !"0".equals(bean.bind)) ? true : false);
            // Initial child-section visibility follows the option checked at bind time.
            if (isMainOptions && holder.childLayout != null && bean.checkBox.equals("1") && (boolean) button.getTag())
                holder.childLayout.setVisibility(View.VISIBLE);
            // Set on each pass, replacing the previous listener; every copy captures the same
            // options list and flag, so the last one behaves the same.
            optionRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Writing into the entities lets the choice survive recycling and be read
                    // later from the data list.
                    for (int j = 0; j < options.size(); j++) {
                        if (j == checkedId % 100) {
                            options.get(j).checkBox = "1";
                        } else {
                            options.get(j).checkBox = "0";
                        }
                    }

                    // Child index equals checkedId % 100 because buttons were added in option
                    // order. A cleared group reports -1, which marks every option "0" above and
                    // yields a null child here.
                    RadioButton childRb = (RadioButton) group.getChildAt(checkedId % 100);
                    if( null ==childRb) return;
                    boolean isChild = (boolean) childRb.getTag();
                    if (isMainOptions && holder.childLayout != null) {
                        if (isChild) {
                            holder.childLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.childLayout.setVisibility(View.GONE);
                        }
                    }
                }
            });
            optionRG.addView(button);
        }
    }

    /**
     * child.name holds label and unit split by '#', e.g. "Pressure#mmHg" gives "Pressure" and
     * "mmHg"; without a '#' the [1] access throws. A tap asks the host, which must be a
     * PregnancyFollowNormalActivity, to collect the value.
     */
    private void bindBloodPressure(final PregnancyQuestionViewHolder holder, final PregnancyFollowQuestionEntity entity) {

        String[] bloodPress = entity.child.name.split("#");
        holder.childName.setText(bloodPress[0]);
        holder.unitText.setText(bloodPress[1]);
        holder.bloodPressureText.setText(entity.child.content);

        holder.clickLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PregnancyFollowNormalActivity) context).openBloodPressureInput(new ContentListener() {
                    @Override
                    public void onContentChanged(String content) {

                        holder.bloodPressureText.setText(content);
                        // Storing the value on the entity keeps it across rebinds.
                        entity.child.content = content;
                    }
                });
            }
        });


    }

    /**
     * Typed text is saved into entity.content, and the saved content is restored into the field on
     * every bind.
     */
    private void bindWordLimit(final PregnancyQuestionViewHolder holder, final PregnancyFollowQuestionEntity entity) {
        //输入提示
        holder.contentEdit.setHint(entity.displayWords);

        holder.contentEdit.setTextChangedListener(new WordLimitEditTextView.TextChangeListener() {
            @Override
            public void onTextChange(String text) {
                entity.content = text;
            }
        });
        holder.contentEdit.setText(entity.content);
    }

    /**
     * A tap maps subtype "1", "2", "3" to a blood pressure, weight or item picker; the picked
     * value goes into entity.child.content and the field.
     */
    private void bindPicker(final PregnancyQuestionViewHolder holder,final PregnancyFollowQuestionEntity entity) {


        // Unlike blood pressure, a name without "#" is accepted here, and the unit text is
        // cleared.
        String[] single = entity.child.name.split("#");
        if (1 == single.length) {
            holder.childName.setText(single[0]);
            holder.unitText.setText("");
        } else {
            holder.childName.setText(single[0]);
            holder.unitText.setText(single[1]);
        }
        holder.lineEdit.setText(entity.child.content);

        holder.lineEdit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String subType = entity.child.subtype;
                int code = -1;
                // A switch on a null String throws NullPointerException, so subtype must be set;
                // unknown values leave code at -1 and open nothing.
                switch (subType) {
                    case "1":

                        code = 0;
                        break;
                    case "2":

                        code = 1;
                        break;
                    case "3":

                        code = 2;
                        break;
                }

                WheelDialog<String> dialog = null;
                PickerFactory pickerFactory = new PickerFactory();
                switch (code) {
                    case 0: //血压
                        dialog = pickerFactory.getBloodPressurePicker((Activity) context);
                        dialog.show();
                        break;
                    case 1: //体重
                        dialog = pickerFactory.getWeightPicker((Activity) context);
                        dialog.show();
                        break;
                    case 2:

                        // choices is null only after setChoices(null); an empty list still opens a
                        // picker.
                        if (null != choices ) {
                            dialog = pickerFactory.createItemPicker((Activity) context, choices);
                            dialog.show();
                        }
                        break;

                    default:
                        break;
                }

                // Both callbacks store the value on the child entity and echo it in the line
                // field.
                pickerFactory.setListener(new PickerFactory.PickerListener() {

                    @Override
                    public void onMeasureSelected(String measure) {
                        super.onMeasureSelected(measure);
                        entity.child.content = measure;

                        LineEditText lineEditText = holder.lineEdit;
                        lineEditText.setText(measure);
                    }

                    @Override
                    public void onItemSelected(String item) {
                        super.onItemSelected(item);
                        entity.child.content = item;

                        LineEditText lineEditText = holder.lineEdit;
                        lineEditText.setText(item);
                    }
                });

            }
        });
    }


    public void setChoices(ArrayList<String> list) {
        choices = list;
    }

    /**
     * realType = viewType + 1 undoes getItemViewType, e.g. view type 2 picks the type_3 layout;
     * unknown types fall back to the type_1 layout.
     */
    public PregnancyQuestionViewHolder createQuestionViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        int realType = viewType + 1;
        switch (realType) {
            case 2:
                view = inflater.inflate(R.layout.item_pregnancy_follow_normal_type_2, parent, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.item_pregnancy_follow_normal_type_3, parent, false);
                break;
            case 4:
                view = inflater.inflate(R.layout.item_pregnancy_follow_normal_type_4, parent, false);
                break;
            case 5:
                view = inflater.inflate(R.layout.item_pregnancy_follow_normal_type_5, parent, false);
                break;
            default:
                view = inflater.inflate(R.layout.item_pregnancy_follow_normal_type_1, parent, false);
                break;

        }

        return new PregnancyQuestionViewHolder(view, realType);
    }

    /**
     * Fields are looked up only for the row's type and others stay null, which is why childLayout
     * is null-checked for type 1 rows.
     */
    public class PregnancyQuestionViewHolder extends RecyclerView.ViewHolder {

        TextView questionName;
        RadioGroup optionGroup;

        // child question
        TextView childName;
        // group2
        RadioGroup optionGroup2;

        // measured value and units
        LineEditText lineEdit;
        TextView unitText;
        //Blood pressure
        TextView bloodPressureText;
        LinearLayout clickLine;
        //text input
        WordLimitEditTextView contentEdit;

        /**
         * Section revealed when the checked main option has a bind.
         */
        LinearLayout childLayout;

        public PregnancyQuestionViewHolder(View view, int realType) {
            super(view);

            switch (realType) {
                case 1:
                default:
                    questionName = (TextView) view.findViewById(R.id.tv_question_name);
                    optionGroup = (RadioGroup) view.findViewById(R.id.rg_options);
                    break;

                case 2:
                    questionName = (TextView) view.findViewById(R.id.tv_question_name);
                    optionGroup = (RadioGroup) view.findViewById(R.id.rg_options);
                    childName = (TextView) view.findViewById(R.id.tv_child_question_name);
                    optionGroup2 = (RadioGroup) view.findViewById(R.id.rg_options2);
                    childLayout = (LinearLayout) view.findViewById(R.id.ll_child);

                    break;

                case 3:
                    questionName = (TextView) view.findViewById(R.id.tv_question_name);
                    optionGroup = (RadioGroup) view.findViewById(R.id.rg_options);
                    childName = (TextView) view.findViewById(R.id.tv_child_question_name);
                    lineEdit = (LineEditText) view.findViewById(R.id.et_line);
                    unitText = (TextView) view.findViewById(R.id.tv_child_question_unit);
                    childLayout = (LinearLayout) view.findViewById(R.id.ll_child);

                    break;
                case 4:
                    questionName = (TextView) view.findViewById(R.id.tv_question_name);
                    optionGroup = (RadioGroup) view.findViewById(R.id.rg_options);
                    childLayout = (LinearLayout) view.findViewById(R.id.ll_child);
                    contentEdit = (WordLimitEditTextView) view.findViewById(R.id.et_content);

                    break;
                case 5:
                    questionName = (TextView) view.findViewById(R.id.tv_question_name);
                    optionGroup = (RadioGroup) view.findViewById(R.id.rg_options);
                    childName = (TextView) view.findViewById(R.id.tv_child_question_name);
                    bloodPressureText = (TextView) view.findViewById(R.id.tv_blood_pressure);
                    clickLine = (LinearLayout) view.findViewById(R.id.ll_click_line);
                    unitText = (TextView) view.findViewById(R.id.tv_child_question_unit);
                    childLayout = (LinearLayout) view.findViewById(R.id.ll_child);

                    break;
            }
        }
    }


    /**
     * Callback through which the host returns the entered blood pressure text to the row.
     */
    public interface ContentListener {
        //内容改变
        void onContentChanged(String text);
    }
}
