/*
 * Represents an account holder parsed by fastjson, with JSON keys such as headphoto, registerid
 * and mobilephone mapped onto readable field names. It also builds the request parameters for
 * password login, code login and registration. The builders that carry a password send it through
 * getPwd, which RSA-encrypts it with the public key from the app's common configuration.
 * verify_code and pwd carry the project's db Transient annotation and must be set before the
 * matching builder is called.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.belvalin.hs.healthcloud.common.db.annotation.Transient;
import com.belvalin.hs.healthcloud.common.http.BaseRequestParams;
import com.belvalin.hs.healthcloud.common.util.RsaUtils;
import com.belvalin.hs.healthcloudcp.patient.api.AppConfigManager;
import com.belvalin.hs.healthcloudcp.patient.api.RequestParams;

public class User {

    @JSONField(name = "headphoto")
    public String avatar;

    @JSONField(name = "registerid")
    public String uid;

    @JSONField(name = "nickname")
    public String nick_name;

    @JSONField(name = "mobilephone")
    public String mobile;

    @JSONField(name = "personcard")
    public String idcard;

    @JSONField(name = "identifyType")
    public String identifytype;

    public Address customerAddressDto;

    public String token;

    public String key;

    /**
     * 验证码
     */

    @Transient
    public String verify_code;

    /**
     * 密码
     */
    @Transient
    public String pwd;


    /**
     * 获取登录参数
     */
    public BaseRequestParams buildLoginParams() {
        RequestParams params = new RequestParams();
        params.put("mobilephone", mobile);
        params.put("password", getPwd());
        return params;
    }

    /**
     * 获取快速登录参数
     */
    public BaseRequestParams buildFastLoginParams() {
        // Code login sends only the mobile number and verify_code, with no password.
        RequestParams params = new RequestParams();
        params.put("mobilephone", mobile);
        params.put("code", verify_code);
        return params;
    }

    /**
     * 注册参数
     */
    public BaseRequestParams buildRegistParams() {
        // Registration sends both the verification code and the encrypted password.
        RequestParams params = new RequestParams();
        params.put("mobilephone", mobile);
        params.put("code", verify_code);
        params.put("password", getPwd());
        return params;
    }

    public String getPwd() {
        // A null or empty password is returned unchanged, so the parameters carry that same value
        // rather than an encrypted one.
        if (TextUtils.isEmpty(pwd)) return pwd;
        try {
            // The public key is looked up on every call from the common config held by
            // AppConfigManager.
            String key = AppConfigManager.getInstance().getCommon().publicKey;
            return RsaUtils.encrypt(pwd, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the key lookup or the encryption throws, the stack trace is printed and the fixed
        // string "***" is returned, so the plain password is not put into the parameters.
        return "***";
    }

    public static class Address {
        public String id;

        public String other;

        public String registerid;

        public String province;

        public String city;

        public String county;

        public String town;

        public String committee;

        public String provinceName;
        public String cityName;
        public String countyName;
        public String townName;
        public String committeeName;

        /**
         * Concatenates the province, city, county, town and committee names and other, with no
         * separators. Each null part is first replaced by an empty string, which also writes that
         * empty string back into the field. For example, province X and city Y with the rest null
         * gives XY.
         */
        public String showDispaly() {
            if (provinceName == null) {
                provinceName = "";
            }
            if (cityName == null) {
                cityName = "";
            }
            if (countyName == null) {
                countyName = "";
            }
            if (townName == null) {
                townName = "";
            }
            if (committeeName == null) {
                committeeName = "";
            }
            if (other == null) {
                other = "";
            }
            return provinceName + cityName + countyName + townName + committeeName + other;
        }
    }

    public String name;//真实姓名

    public String gender;//男女

    public String hospitalId;


    public int childCount;

    public String age;
    public String identifyStatus;
    public String birthday;
    public String medicarecard;


}
