/*
 * Wraps one FamilyMemberDto that is created at construction, so the field is non-null unless it is
 * replaced.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.io.Serializable;

public class FolicRebookEntity implements Serializable {
    public FamilyMemberDto familyMemberDto = new FamilyMemberDto();
}
