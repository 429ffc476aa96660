/*
 * List response whose items are ArticleItem entries, with no fields of its own.
 */
package com.belvalin.hs.healthcloudcp.patient.entity;

import com.belvalin.hs.healthcloud.common.entity.BaseListResponse;

public class ArticleListResponse extends BaseListResponse<ArticleItem> {
}
