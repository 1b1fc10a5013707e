/*
 * Checks that createDefaultCard inserts a row carrying the given design id and operator code,
 * valid and unused states and an add time, and returns its positive id. It must return -1 and
 * write nothing when the design id is zero or below or the operator code is null or empty. Each
 * test opens its own named database.
 */
package com.telvimex.media.service.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvimex.media.MediaTests;
import com.telvimex.media.dbo.dzmp.DzmpUserCardStorage;

import org.junit.jupiter.api.Test;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

public class DzmpUserCardStorageDaoTest
{
    @Test
    public void createDefaultCardStoresAValidUnusedCard() throws Exception
    {
        MediaTests.openDatabase("usercard");
        long id = DzmpUserCardStorageDao.createDefaultCard(77, "op01");

        assertTrue(id > 0);
        DzmpUserCardStorage card = ORM.get(ZTable.class).item(DzmpUserCardStorage.class, id);
        assertEquals(77, card.getDesignId());
        assertEquals(DzmpUserCardStorageDao.STATE_VALID, card.getState());
        assertEquals(DzmpUserCardStorageDao.NOT_USED, card.getUseState());
        assertEquals("op01", card.getAddOperatorCode());
        assertNotNull(card.getAddTime());
    }

    @Test
    public void createDefaultCardRefusesBadArguments() throws Exception
    {
        MediaTests.openDatabase("usercardRefused");
        assertEquals(-1, DzmpUserCardStorageDao.createDefaultCard(0, "op01"));
        assertEquals(-1, DzmpUserCardStorageDao.createDefaultCard(-3, "op01"));
        assertEquals(-1, DzmpUserCardStorageDao.createDefaultCard(77, null));
        assertEquals(-1, DzmpUserCardStorageDao.createDefaultCard(77, ""));
        // An empty Selector matches every row, so a count of zero shows that none of the four
        // refused calls inserted anything.
        assertEquals(0, ORM.get(ZTable.class).count(DzmpUserCardStorage.class, new Selector()));
    }
}
