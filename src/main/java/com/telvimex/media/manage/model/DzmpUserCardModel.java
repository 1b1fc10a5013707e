/*
 * Gives DzmpUserCardStorage a separate model type with identical fields, adding only a
 * serialVersionUID.
 */
package com.telvimex.media.manage.model;

import com.telvimex.media.dbo.dzmp.DzmpUserCardStorage;

/**
 * 运营平台名片信息（与 DzmpUserCardStorage 字段相同）
 */
public class DzmpUserCardModel extends DzmpUserCardStorage {
    private static final long serialVersionUID = 1L;
}
