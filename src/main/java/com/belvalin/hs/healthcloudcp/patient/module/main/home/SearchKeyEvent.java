/*
 * Event-bus message carrying a search keyword, handled by both search fragments' onEvent.
 */
package com.belvalin.hs.healthcloudcp.patient.module.main.home;

public class SearchKeyEvent {
    private String keyword;

    public SearchKeyEvent(String key) {
        this.keyword = key;
    }

    public String getKeyword(){
        return keyword;
    }
}
