/*
 * Exposes DzmpImageStorage's fields unchanged under a separate model type, adding only its own
 * serialVersionUID.
 */
package com.telvimex.media.manage.model;

import com.telvimex.media.dbo.dzmp.DzmpImageStorage;

/**
 * 运营平台名片图片信息（与 DzmpImageStorage 字段相同）
 */
public class DzmpImageModel extends DzmpImageStorage {
    private static final long serialVersionUID = 1L;
}
