/*
 * Static helpers that turn patient code values into Chinese display text. ID types and genders map
 * through fixed switches, while citizenship, nationality and job are found by scanning
 * DictionaryCache lists. Dash-separated dates become year-month-day text. Each helper has its own
 * fallback when a value is empty or matches nothing.
 */
package com.belvalin.hs.healthcloudcp.patient.module.appoint;

import android.text.TextUtils;

import com.belvalin.hs.healthcloudcp.patient.cache.DictionaryCache;
import com.belvalin.hs.healthcloudcp.patient.entity.DBData;

import java.util.List;

public class PatientInfoFormatter {

    /**
     * Empty or null gives ""; any code other than the listed ones gets the same name as "01".
     */
    public static String getIdTypeName(String idTypeCode) {
        if (TextUtils.isEmpty(idTypeCode)){
            return "";
        }
        String result = "";
        switch (idTypeCode){
            case "01":
                result = "居民身份证";
                break;
            case "02":
                result= "护照";
                break;
            case "03":
                result = "军官证（士兵证）";
                break;
            case "04":
                result = "居民户口簿";
                break;
            case "05":
                result = "驾驶执照";
                break;
            case "06":
                result = "港澳居民来往内地通行证";
                break;
            case "07":
                result = "台湾居民来往内地通行证";
                break;
            case "90":
                result = "其他";
                break;
            default:
                result = "居民身份证";
                break;
        }
        return result;
    }

    /**
     * Needs at least three dash-separated parts; only one leading zero is dropped from the month
     * and the day, so "03" becomes "3", "10" stays "10" and "00" becomes "0", while the year is
     * left as given.
     */
    public static String formatDateChinese(String dateString) {
        if (!TextUtils.isEmpty(dateString)) {
            String[] split = dateString.split("-");
            if (split[1].startsWith("0")) {
                split[1] = split[1].substring(1);
            }
            if (split[2].startsWith("0")) {
                split[2] = split[2].substring(1);
            }
            return split[0] + "年" + split[1] + "月" + split[2] + "日";
        } else {
            return "";
        }
    }

    /**
     * Null gives ""; codes "0", "1", "2" and "9" map to names, and any other value, including "",
     * is returned unchanged.
     */
    public static String getGenderName(String gender) {
        if (gender == null) {
            return "";
        }
        switch (gender) {
            case "0":
                gender = "未知的性别";
                break;

            case "1":
                gender = "男";
                break;

            case "2":
                gender = "女";
                break;

            case "9":
                gender = "未说明的性别";
                break;
            default:
                break;
        }
        return gender;
    }

    public static String getCitizenshipName(String citizenshipCode) {
        // Builds a new DictionaryCache on each call and returns the first entry whose code
        // matches; a null or unknown code falls through to a fixed default name.
        List<DBData.Citizenship> list = new DictionaryCache().getCitizenships();
        for (DBData.Citizenship citizenship : list) {
            if (citizenship.code.equals(citizenshipCode)) {
                return citizenship.name;
            }
        }
        return "中国";
    }

    public static String getNationalityName(String nationalityCode) {
        // Same scan as getCitizenshipName over the nationality list, with its own fixed default
        // name.
        List<DBData.Nationality> list = new DictionaryCache().getNationalities();
        for (DBData.Nationality nationality : list) {
            if (nationality.code.equals(nationalityCode)) {
                return nationality.name;
            }
        }
        return "汉族";
    }

    public static String getJobName(String jobCode) {
        // Same scan over the job list, but an unknown code gives "".
        List<DBData.Job> list = new DictionaryCache().getJobs();
        for (DBData.Job job : list) {
            if (job.code.equals(jobCode)) {
                return job.name;
            }
        }
        return "";
    }
}
