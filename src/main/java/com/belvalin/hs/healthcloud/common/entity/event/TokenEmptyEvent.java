package com.belvalin.hs.healthcloud.common.entity.event;

import com.alibaba.fastjson.JSON;

/**
 * token 为空. data is the reply's data parsed as JSON (a JSONObject for an object), or the raw
 * text when it is not JSON.
 */
public class TokenEmptyEvent {
    public Object data;

    public TokenEmptyEvent(String data) {
        try {
            this.data = JSON.parse(data);
        } catch (Exception e) {
            this.data = data;
        }
    }
}
