/*
 * Turns a list of follow-up questions into read-only rows for a recycler view. Each question's
 * numeric `type` string, from "1" to "5", picks one of five row layouts, and `createHolder` looks
 * up only the views that layout has. `bindItem` always fills the question name and first option
 * group, then fills a per-type child part: a second option group, a value with a unit, free text,
 * or a two-part labelled value. Every option button and input is disabled, so the rows only
 * display stored answers.
 */
package com.belvalin.hs.healthcloudcp.patient.module.mime.myfollow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvalin.hs.healthcloud.common.BaseListAdapter;
import com.belvalin.hs.healthcloud.common.util.DeviceUtils2;
import com.belvalin.hs.healthcloud.common.util.ViewUtils;
import com.belvalin.hs.healthcloudcp.patient.R;
import com.belvalin.hs.healthcloudcp.patient.entity.PregnancyFollowQuestionEntity;
import com.belvalin.hs.healthcloudcp.patient.view.LineEditText;
import com.belvalin.hs.healthcloudcp.patient.view.WordLimitEditTextView;

import java.util.List;

public class PregnancyFollowQuestionAdapter extends BaseListAdapter<PregnancyFollowQuestionEntity, RecyclerView.ViewHolder> {

    /**
     * The list is raw-typed, so its elements are used as `PregnancyFollowQuestionEntity` without a
     * compile-time check.
     */
    public PregnancyFollowQuestionAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public int getItemViewType(int position) {
        // Maps type "1".."5" to view types 0..4. A non-numeric type throws
        // `NumberFormatException`.
        return Integer.parseInt(data.get(position).type) - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made by `createHolder` is a `QuestionViewHolder`, so this cast holds for
        // all positions.
        bindItem((QuestionViewHolder) holder, position);
    }

    public void bindItem(QuestionViewHolder holderView, int position) {
        PregnancyFollowQuestionEntity entity = data.get(position);
        if (entity == null) return;
        int type = Integer.parseInt(entity.type);
        holderView.questionName.setText(entity.name);
        // The first group is always bound with `type` true, which also decides whether the child
        // area is shown.
        bindOptions(position, entity, entity.option, holderView, holderView.optionsGroup, true);

        switch (type) {
            case 2:
                // The second group's ids are offset by the type. At position 3 the first group's
                // buttons get ids 300, 301…, and the second group's get 500, 501….
                bindOptions(position + type, entity, entity.child.option, holderView, holderView.optionsGroup2, false);
                break;

            case 3:
                bindUnitInput(holderView, entity);
                break;

            case 4:
                bindContent(holderView, entity);
                break;

            case 5:
                bindChild(holderView, entity);
                break;
        }
    }

    /**
     * `type` true means this is the question's main option group. Only then is the child area
     * hidden and possibly shown again.
     */
    private void bindOptions(int position, PregnancyFollowQuestionEntity entity, List<PregnancyFollowQuestionEntity.OptionBean> option, QuestionViewHolder holderView, RadioGroup optionsGroup, boolean type) {
        // Holders are reused between rows, so buttons from an earlier bind are removed before new
        // ones are added.
        optionsGroup.removeAllViews();

        if (type) {
            // The child area starts hidden. It is shown only if some option is both checked and
            // bound, that is, neither `checkBox` nor `bind` is "0".
            if (holderView.childLayout != null) holderView.childLayout.setVisibility(View.GONE);
            for (PregnancyFollowQuestionEntity.OptionBean item : option) {
                if (!item.checkBox.equals("0") && !item.bind.equals("0")) {
                    holderView.childLayout.setVisibility(View.VISIBLE);
                    // Type 4 rows have no child question title view, so the title is set only for
                    // other types.
                    if (!entity.type.equals("4")) {
                        holderView.childQuestionName.setText(TextUtils.isEmpty(entity.child.name) ? "" : entity.child.name);
                    }
                    break;
                }
            }

        }

        for (int i = 0; i < option.size(); i++) {
            final PregnancyFollowQuestionEntity.OptionBean item = option.get(i);
            final RadioButton radioButton = (RadioButton) View.inflate(context, R.layout.layout_pregnancy_question_option, null);
            radioButton.setEnabled(false);
            // The id is `position * 100 + i`, so position 2, option 4 gets id 204. Each id stays
            // unique while a group has fewer than 100 options.
            radioButton.setId(position * 100 + i);
            radioButton.setText(item.value);
            // Only "0" and "1" change the checked state. Any other value leaves the inflated
            // default, and only "1" gets the checked drawable.
            if (item.checkBox.equals("0")) {
                radioButton.setChecked(false);
            } else if (item.checkBox.equals("1")) {
                radioButton.setChecked(true);
                ViewUtils.setCompoundDrawables(context, radioButton, R.mipmap.ic_rb_checked_enable, 0, 0, 0);
            }

            // tag marks options that are bound to the child question
            radioButton.setTag(TextUtils.isEmpty(item.bind) || "0".equals(item.bind) ? false : true);
            optionsGroup.addView(radioButton);
        }
    }

    /**
     * The child name must contain a "#". The part before it becomes the label and the part after
     * it the unit; with no "#", reading index 1 throws.
     */
    private void bindChild(QuestionViewHolder holderView, PregnancyFollowQuestionEntity entity) {
        holderView.childLayout.setVisibility(View.VISIBLE);

        String array_bloodPressure[] = entity.child.name.split("#");
        holderView.childQuestionName.setText(array_bloodPressure[0]);
        holderView.childUnit.setText(array_bloodPressure[1]);

        holderView.bloodPressure.setText(entity.child.content);
    }


    private void bindContent(QuestionViewHolder holderView, PregnancyFollowQuestionEntity entity) {
        // A null or empty content shows as an empty field, not as "null".
        holderView.contentInput.setText(TextUtils.isEmpty(entity.content) ? "" : entity.content);
        holderView.contentInput.setEnable(false);
    }

    /**
     * Unlike `bindChild`, this accepts a name without "#" and then shows an empty unit.
     */
    private void bindUnitInput(QuestionViewHolder holderView, PregnancyFollowQuestionEntity entity) {
        String array_dym[] = entity.child.name.split("#");

        if (1 == array_dym.length) {
            holderView.childQuestionName.setText(array_dym[0]);
            holderView.childUnit.setText("");
        } else {
            holderView.childQuestionName.setText(array_dym[0]);
            holderView.childUnit.setText(array_dym[1]);
        }

        // The unit is read from the unit view before it is hidden and appended to the value, so
        // "65" with unit "kg" shows "65kg". With no "#", no unit is appended.
        holderView.lineInput.setText(entity.child.content + holderView.childUnit.getText().toString());
        holderView.lineInput.setEnabled(false);
        holderView.divider.setVisibility(View.VISIBLE);
        // The unit already appears in the value text, so its separate view is hidden.
        holderView.childUnit.setVisibility(View.GONE);

        // The value is shown as centered plain text on a flat background with a visible divider.
        // This matches the styling the detail activity uses for its free-text answers.
        holderView.lineInput.setBackgroundResource(R.color.bc1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        holderView.lineInput.setLayoutParams(params);
        DeviceUtils2.getSdkInt(context);
        holderView.lineInput.setTextColor(context.getResources().getColor(R.color.tc1));
    }

    public QuestionViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = null;
        // view types are zero-based, item types start at 1
        viewType++;
        // View type 0, and any value outside 1..5, falls back to the type 1 layout.
        switch (viewType) {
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
            case 1:
            default:
                view = inflater.inflate(R.layout.item_pregnancy_follow_normal_type_1, parent, false);
                break;
        }
        // The holder receives the 1-based type, which matches its own switch cases.
        return new QuestionViewHolder(view, viewType);
    }

    /**
     * Which fields are set depends on the type passed in; fields absent from that layout stay
     * null. Only `questionName` and `optionsGroup` are set for every type.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView questionName;
        TextView childQuestionName;
        RadioGroup optionsGroup;
        LinearLayout childLayout;
        RadioGroup optionsGroup2;
        TextView bloodPressure;
        LinearLayout clickLine;
        WordLimitEditTextView contentInput;
        LineEditText lineInput;
        View divider;
        TextView childUnit;

        /**
         * The `type` must be the same 1-based value used to pick the layout, or the lookups search
         * views that layout does not contain.
         */
        public QuestionViewHolder(View itemView, int type) {
            super(itemView);
            switch (type) {
                case 1:
                default:
                    questionName = (TextView) itemView.findViewById(R.id.tv_question_name);
                    optionsGroup = (RadioGroup) itemView.findViewById(R.id.rg_options);
                    break;
                case 2:
                    questionName = (TextView) itemView.findViewById(R.id.tv_question_name);
                    optionsGroup = (RadioGroup) itemView.findViewById(R.id.rg_options);

                    childLayout = (LinearLayout) itemView.findViewById(R.id.ll_child);
                    childQuestionName = (TextView) itemView.findViewById(R.id.tv_child_question_name);
                    optionsGroup2 = (RadioGroup) itemView.findViewById(R.id.rg_options2);
                    break;
                case 3:
                    questionName = (TextView) itemView.findViewById(R.id.tv_question_name);
                    optionsGroup = (RadioGroup) itemView.findViewById(R.id.rg_options);

                    childLayout = (LinearLayout) itemView.findViewById(R.id.ll_child);
                    childQuestionName = (TextView) itemView.findViewById(R.id.tv_child_question_name);
                    lineInput = (LineEditText) itemView.findViewById(R.id.et_line);
                    divider = itemView.findViewById(R.id.line);
                    childUnit = (TextView) itemView.findViewById(R.id.tv_child_question_unit);
                    break;
                case 4:
                    questionName = (TextView) itemView.findViewById(R.id.tv_question_name);
                    optionsGroup = (RadioGroup) itemView.findViewById(R.id.rg_options);

                    childLayout = (LinearLayout) itemView.findViewById(R.id.ll_child);
                    contentInput = (WordLimitEditTextView) itemView.findViewById(R.id.et_content);
                    break;
                case 5:
                    questionName = (TextView) itemView.findViewById(R.id.tv_question_name);
                    optionsGroup = (RadioGroup) itemView.findViewById(R.id.rg_options);

                    childLayout = (LinearLayout) itemView.findViewById(R.id.ll_child);
                    childQuestionName = (TextView) itemView.findViewById(R.id.tv_child_question_name);
                    bloodPressure = (TextView) itemView.findViewById(R.id.tv_blood_pressure);
                    clickLine = (LinearLayout) itemView.findViewById(R.id.ll_click_line);
                    childUnit = (TextView) itemView.findViewById(R.id.tv_child_question_unit);
                    break;
            }

        }
    }
}
