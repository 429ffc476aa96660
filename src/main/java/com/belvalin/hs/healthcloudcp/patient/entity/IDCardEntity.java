/*
 * Serializable holder of a card number, type and num plus a VerifyResultEntity.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.io.Serializable;

public class IDCardEntity implements Serializable {
    public String cardNo;
    public VerifyResultEntity personnelInformationDto;
    public String type;
    public String num;
}
