/*
 * Serializable relation option: either an int relation code with its relation_name, or a divider
 * entry marked by isDivider.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import java.io.Serializable;

public class FamilyRelation implements Serializable {

    /**
     * A fixed serialVersionUID keeps the Java serialized form compatible for as long as this value
     * stays unchanged.
     */
    private static final long serialVersionUID = 6881947221983165060L;

    public int relation;
    public String relation_name;
    public boolean isDivider;

    public FamilyRelation() {

    }

    public FamilyRelation(int relation, String relation_name) {
        this.relation = relation;
        this.relation_name = relation_name;
    }

    /**
     * A divider entry leaves relation at 0 and relation_name at null.
     */
    public FamilyRelation(boolean isDivider) {
        this.isDivider = isDivider;
    }

}
