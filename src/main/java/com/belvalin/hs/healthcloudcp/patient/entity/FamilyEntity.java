/*
 * Splits family members into adultList and childList, both lists of BabyInfo that are null until
 * set.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.util.List;

public class FamilyEntity {

    public List<BabyInfo> adultList;
    public List<BabyInfo> childList;
}
