/*
 * Carries the whole reply that reported an expired token, so a receiver can read its code, msg and
 * data.
 */
package com.belvalin.hs.healthcloud.common.entity.event;

import com.belvalin.hs.healthcloud.common.entity.BaseResponse;

/**
 * token 过期
 */
public class TokenExpiredEvent {
    public BaseResponse response;

    public TokenExpiredEvent(BaseResponse response) {
        this.response = response;
    }
}
