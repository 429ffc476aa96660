/*
 * Groups four static lookup types that serve both as database rows and as parsed JSON.
 * Nationality, Citizenship and Job all carry id, code, name and memo fields and print as their
 * name. AddressInfo instead binds each string field to a column and a JSON key spelled the same
 * way.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.belvalin.hs.healthcloud.common.db.annotation.Column;
import com.belvalin.hs.healthcloud.common.db.annotation.Table;

public class DBData {

    @Table(name = "Nationality")
    public static class Nationality {
        public String id;
        public String code;
        public String name;
        public String memo;

        /**
         * Returns only name, so wherever the object is turned into text it shows that value, or
         * null when name is unset.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    @Table(name = "AddressInfo")
    public static class AddressInfo {
        public int id;


        @JSONField(name = "dmxzmc")
        @Column(column = "dmxzmc")
        public String areaName;

        @JSONField(name = "dmxz")
        @Column(column = "dmxz")
        public String areaCode;

        @JSONField(name = "dmxqc")
        @Column(column = "dmxqc")
        public String fullName;

        @JSONField(name = "upper_dmxz")
        @Column(column = "upper_dmxz")
        public String areaUpperCode;
    }

    @Table(name = "Citizenship")
    public static class Citizenship {
        public String id;
        public String code;
        public String name;
        public String memo;

        @Override
        public String toString() {
            return name;
        }

    }

    @Table(name = "Job")
    public static class Job {
        public String id;
        public String code;
        public String name;
        /**
         * Of the three lookup types, only Job carries pcode in addition to the shared fields.
         */
        public String pcode;
        public String memo;

        @Override
        public String toString() {
            return name;
        }
    }
}
