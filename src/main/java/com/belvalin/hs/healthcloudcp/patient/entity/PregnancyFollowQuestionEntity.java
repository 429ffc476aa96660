/*
 * One follow-up question with its options, a child question and the chosen optionValue. Both
 * constructors pre-create their option lists, and the outer one also creates a ChildBean, so a new
 * question has a non-null child and option list. ChildBean holds options but no further child, so
 * nesting goes only one level deep.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.util.ArrayList;
import java.util.List;

public class PregnancyFollowQuestionEntity {
    public String id;
    public String name;
    public String content;

    public String type;
    public String displayWords;//展示文字


    public List<OptionBean> option;
    public ChildBean child;

    public PregnancyFollowQuestionEntity() {
        super();
        this.child=new ChildBean();
        this.option=new ArrayList<>();
    }

    public String optionValue;





    public static class OptionBean {
        public String id;
        public String value;
        public String questionId;
        public String bind;
        public String checkBox;
    }

    public static class ChildBean {
        public String id;
        public String content;
        public String name;

        public String subtype;
        public String type;

        public List<OptionBean> option;
        public ChildBean() {
            super();
            this.option=new ArrayList<>();
        }

    }
}
