/*
 * Serializable personal record from a verification step, made of public string fields plus one
 * int.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.io.Serializable;

/**
 * 个人信息
 */
public class VerifyResultEntity implements Serializable {

    /**
     * Starts at 1 for each new instance; the string fields all start null until assigned.
     */
    public int informationSources = 1;

    public String cardType;
    public String xm;
    public String xb;
    public String csrq;
    public String zjhm;
    public String zjlx;

    public String gj;
    public String mz;
    public String zy;
    public String wh;
    public String hkdz;
    public String sjhm;
    public String farmer;
    public String jzdz;
    public String hjdjw;
    public String hjdjwbm;
    public String hjdxia;
    public String hjdxiabm;
    public String hjdxng;
    public String hjdxngbm;
    public String hjdzxxxx;

    public String jzdjw;
    public String jzdjwbm;
    public String jzdxia;
    public String jzdxiabm;
    public String jzdxng;
    public String jzdxngbm;
    public String jzdzxxxx;

    public String gjmc;
    public String mzmc;
    public String zymc;
    public String whmc;
}
