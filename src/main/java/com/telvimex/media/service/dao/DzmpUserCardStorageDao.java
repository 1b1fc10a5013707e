/*
 * Creates stored electronic business card records from a card design. createDefaultCard checks its
 * arguments, fills a new record with a generated id, the valid state, the unused state, the
 * operator and the current time, then inserts it through the ORM. It returns the new id, or -1
 * when the arguments are rejected.
 */
package com.telvimex.media.service.dao;

import com.telvimex.media.dbo.dzmp.DzmpUserCardStorage;

import java.sql.SQLException;

import org.telvimex.kernel.util.Ids;
import org.telvimex.kernel.util.Sqls;
import org.telvimex.kernel.util.Validates;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ORMException;
import org.telvimex.orm.ZTable;

/**
 * 电子名片库存表操作类
 */
public class DzmpUserCardStorageDao
{
    public static final int STATE_INVALID = 0;      // 无效
    public static final int STATE_VALID = 1;        // 有效
    public static final int NOT_USED = 0;           // 未使用
    public static final int USED = 1;               // 已使用
    
    /**
     * 根据名片设计ID创建电子名片信息
     * 
     * @param designId 名片设计表ID
     * @param operatorCode 操作者
     * @return 新建名片ID，参数无效时返回-1
     * @throws SQLException 
     * @throws ORMException 
     */
    public static long createDefaultCard(long designId, String operatorCode) throws ORMException, SQLException
    {
        // A design id of zero or below, or an empty operator code, returns -1 without touching the
        // database. Callers must check for -1 before using the result as an id.
        if(designId <= 0 || Validates.isEmpty(operatorCode))
            return -1;
        
        DzmpUserCardStorage userCard = new DzmpUserCardStorage();
        userCard.setId(Ids.longId13_4());
        userCard.setDesignId(designId);
        userCard.setState(STATE_VALID);
        userCard.setUseState(NOT_USED);
        userCard.setAddOperatorCode(operatorCode);
        userCard.setAddTime(Sqls.nowTimestamp());
        
        // The id is set before the insert and returned afterwards. An insert failure is thrown as
        // ORMException or SQLException, so no id is returned in that case.
        ORM.get(ZTable.class).insert(userCard);
        
        return userCard.getId();

    }
    
}
