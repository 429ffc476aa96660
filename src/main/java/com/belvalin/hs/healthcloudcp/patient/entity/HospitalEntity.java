/*
 * Describes one hospital entry. fastjson maps the JSON keys communityName, telephone and imageUrl
 * onto name, phone and image, and Serializable allows Java serialisation.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class HospitalEntity implements Serializable{
    public String menuId;
    @JSONField(name = "communityName")
    public String name;
    public String nameForShort;
    @JSONField(name = "telephone")
    public String phone;
    public String address;
    public List<String> streetCode;
    @JSONField(name = "imageUrl")
    public String image;
}
