/*
 * List response whose items are AppointDateEntity days. The nested static Extras type stands on
 * its own and carries a single warmPrompt string.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class AppointDateResponse extends BaseListResponse<AppointDateEntity> {
    public static class Extras {
        public String warmPrompt;
    }
}
