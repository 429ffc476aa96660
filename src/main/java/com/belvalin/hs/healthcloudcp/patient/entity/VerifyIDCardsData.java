/*
 * Serializable holder whose verification list starts empty rather than null.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 核验结果
 */
public class VerifyIDCardsData implements Serializable {

    public List<IDCardEntity> verificationList = new ArrayList<>();
}
