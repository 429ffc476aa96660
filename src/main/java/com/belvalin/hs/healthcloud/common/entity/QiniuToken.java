/*
 * Carries a token, its expiry text and a domain as public string fields.
 */
package com.belvalin.hs.healthcloud.common.entity;

public class QiniuToken {

    public String token;

    public String expires;

    public String domain;
}
