/*
 * Nested menu tree together with the owner's personal details. Menu holds a list of Childrens
 * groups, and each group holds a list of Children leaf entries. Every object and list is created
 * eagerly, so a fresh instance can be walked without null checks unless a field is later set to
 * null.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.util.ArrayList;
import java.util.List;

public class HealthProjectTypeEntity {

    public PersonInfo personInfo = new PersonInfo();
    public Menu menu = new Menu();

    public static class PersonInfo {
        public String infoIco;
        public String infoName;
        public String cetified;
        public String age;
        public String familyRelationShip;
    }

    public static class Menu {
        public String menuId;
        public String menuName;
        /**
         * Compared with a Children leaf, a Childrens group adds parentId and its own nested list,
         * while the leaf adds url, ico, certification and service.
         */
        public List<Childrens> children = new ArrayList<>();
    }

    public static class Childrens {
        public String menuId;
        public String menuName;
        public String enable;
        public String sequence;
        public String parentId;
        public List<Children> children = new ArrayList<>();
    }

    public static class Children {
        public String menuId;
        public String menuName;
        public String url;
        public String enable;
        public String ico;
        public String sequence;
        public String certification;
        public String service;
    }
}
