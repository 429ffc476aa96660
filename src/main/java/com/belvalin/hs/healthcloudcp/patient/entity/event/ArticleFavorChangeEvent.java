/*
 * Event carrying an article id and its favourite state, both set by the constructor.
 */
package com.belvalin.hs.healthcloudcp.patient.entity.event;

public class ArticleFavorChangeEvent {

    public String id;
    public boolean isFavor;

    public ArticleFavorChangeEvent(String id, boolean isFavor) {
        this.id = id;
        this.isFavor = isFavor;
    }
}
