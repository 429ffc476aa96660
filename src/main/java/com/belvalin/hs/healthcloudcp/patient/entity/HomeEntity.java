/*
 * Holds the home screen payload as plain public fields: lists of special services, articles,
 * carousel ads, function icons and module entries, plus a side ad, a health headline feed and a
 * family health block. The nested static classes describe each element and carry almost no logic.
 * FunctionIconsEntity nests itself through listItem, so icons form a tree of any depth.
 * CloudTopLineEntity can turn its messages into a list of titles. FamilyHealthEntity reuses
 * ExceptionItemsEntity for the exceptionItems and healthItems lists of both summaries.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页实体
 */

public class HomeEntity {

    /**
     * 特殊服务
     */
    public List<SpecialServiceEntity> specialService;

    /**
     * 是否有特殊服务
     */
    public int hasSpecialService;

    /**
     * 健康信息，智能健康上的轮播
     */
    public CloudTopLineEntity cloudTopLine;

    /**
     * 健康信息（文章）
     */
    public List<ArticleItem> information;

    /**
     * 家庭健康小助手头部轮播栏
     */
    public List<AdvertisementsEntity> advertisements;

    /**
     * 功能区图标
     */
    public List<FunctionIconsEntity> functionIcons;

    /**
     * 右侧广告栏
     */
    public SideAdEntity sideAd;

    /**
     * 家庭成员信息
     */
    public FamilyHealthEntity familyHealth;

    /**
     * 模块信息
     */
    public List<ModulePortalEntity> modulePortal;

    public static class ModulePortalEntity {
        public String id;
        public String itemName;
        public String mainTitle;
        public String subTitle;
        public String iconUrl;
        public String jumpUrl;
        public int sort;
    }

    public static class SideAdEntity {
        public String imgUrl;
        public int position;
        public String hoplink;
    }

    /**
     * One function-area icon, which may hold child icons of the same type in listItem.
     */
    public static class FunctionIconsEntity {

        public int isAdd;

        public String isLogin;

        public String isRealName;
        /**
         * 模块名称
         */
        public String name;
        /**
         * 跳转url
         */
        public String hoplink;

        /**
         * 是否启用
         */
        public String enable;

        public int level;

        /**
         * 图标的url地址
         */
        public String imgUrl;

        /**
         * Child icons of this icon, typed as the same class, which gives the tree shape.
         */
        public List<FunctionIconsEntity> listItem;

        /**
         * 服务类型
         */
        public String serviceType;

        /**
         * 序号
         */
        public int sort;

        public int allowClose;

        public String thumb;
        public String mainTitle;
        public String subTitle;
        public int certified;
        public String recommendTitle;
        public String id;
        public String hopLink;//跳转连接
        public FunctionIconsEntity()
        {
            // A freshly constructed icon therefore has an empty child list rather than null.
            listItem = new ArrayList<>();
        }
    }


    /**
     * FamilyMemberEntity and UserHealthEntity have the same shape, except that FamilyMemberEntity
     * adds a uid.
     */
    public static class FamilyHealthEntity {

        public FamilyMemberEntity familyMember;
        public UserHealthEntity userHealth;

        /**
         * 用药提醒
         */
        public TakeDrugsRemind takeDrugsRemind;

        public static class UserHealthEntity {
            public String headPhoto;
            public int healthStatus;
            public String mainTitle;
            public String subTitle;
            public List<ExceptionItemsEntity> exceptionItems;
            public List<ExceptionItemsEntity> healthItems;
        }

        public static class FamilyMemberEntity {
            public String uid;
            public String headPhoto;
            public int healthStatus;
            public String mainTitle;
            public String subTitle;
            public List<ExceptionItemsEntity> exceptionItems;
            public List<ExceptionItemsEntity> healthItems;
        }

        public static class TakeDrugsRemind {
            public String id;
            public String name;
            public String remindTime;
            public String tarGetUrl;
        }

        /**
         * Element type shared by exceptionItems and healthItems; data and testPeriod are kept as
         * raw strings.
         */
        public static class ExceptionItemsEntity {
            public int hightAndLow;
            public String name;
            public String testPeriod;
            public String data;
        }

    }

    public static class AdvertisementsEntity {
        public String imgUrl;
        public String hoplink;
    }

    public static class SpecialServiceEntity {
        public String imgUrl;
        public String mainTitle;
        public String subTitle;
        public String hoplink;
        public int loginOrRealName;
    }


    public static class CloudTopLineEntity {

        /**
         * 图标url
         */
        public String iconUrl;

        /**
         * 智能播报内容
         */
        public List<MessageEntity> message;

        /**
         * 返回消息标题的String 类型list，无消息时返回null
         */
        public List<String> convertMessageEntityToString() {
            // The result stays null when message is null, so callers can tell a missing list from
            // an empty one. An empty message list gives an empty result. Messages titled A and B
            // give [A, B] in the same order, and null titles are copied as null.
            List<String> data = null;
            if (message != null) {
                data = new ArrayList<>();
                for (MessageEntity item : message) {
                    data.add(item.title);
                }
            }

            return data;
        }

        public static class MessageEntity {

            public String id;

            /**
             * 描述信息 --智能播报显示的消息
             */
            public String title;

            /**
             * 跳转url
             */
            public String jumpUrl;

            public String type;
        }
    }
}
