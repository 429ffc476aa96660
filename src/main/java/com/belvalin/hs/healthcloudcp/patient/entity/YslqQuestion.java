/*
 * Serializable survey question with an id, its text and an option list that starts empty; each
 * option holds an int checkBox, an id and its text.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 问题问卷
 */
public class YslqQuestion implements Serializable{

    public String id;
    public String question;
    public List<SurveyOption> surveyOption = new ArrayList<>();

    public static class SurveyOption implements Serializable{
        public int checkBox;
        public String id;
        public String options;
    }
}
