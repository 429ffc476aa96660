/*
 * Serializable holder of two boolean favourite flags and a Share object.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.Share;

import java.io.Serializable;

public class WebViewResponse implements Serializable {

    public boolean canFavorite;
    public boolean isfavorite;
    public Share share;
}
