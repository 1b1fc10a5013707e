/*
 * Inserts media parameter rows on a fresh database, runs MediaEditBootstrap.initCache, and checks
 * that the parameter cache finds each entry by category and key. The cache returns null for an
 * unknown key or category. The test also checks that the font and material category caches exist
 * after the call.
 */
package com.telvimex.media.manage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telvimex.media.MediaTests;
import com.telvimex.media.dbo.MediaParam;
import com.telvimex.media.service.cache.MaterialCatCache;
import com.telvimex.media.service.cache.MediaFontCache;
import com.telvimex.media.service.cache.MediaParamCache;

import org.junit.jupiter.api.Test;
import org.telvimex.kernel.Global;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;

public class MediaEditBootstrapTest
{
    @Test
    public void initCacheFillsTheCachesFromTheDatabase() throws Exception
    {
        MediaTests.openDatabase("bootstrap");
        ORM.get(ZTable.class).insert(param(1, "name", 2, "姓名"));
        ORM.get(ZTable.class).insert(param(1, "mobile", 1, "手机"));
        ORM.get(ZTable.class).insert(param(2, "name", 1, "名称"));

        MediaEditBootstrap.initCache();

        MediaParamCache cache = Global.get(MediaParamCache.class);
        // The same key, name, resolves separately in categories 1 and 2, so the cache keys entries
        // by category and key together.
        assertEquals("姓名", cache.item(1, "name").getParamName());
        assertEquals("名称", cache.item(2, "name").getParamName());
        // Neither an unknown key in a known category nor a known key in an unknown category
        // throws; both give null.
        assertNull(cache.item(1, "fax"));
        assertNull(cache.item(3, "name"));
        // mobile comes first though it was inserted after name; it has paramIndex 1 against 2.
        assertEquals("mobile", cache.list(1).get(0).getParamKey());
        assertNotNull(Global.getWithoutNew(MediaFontCache.class));
        assertNotNull(Global.getWithoutNew(MaterialCatCache.class));
    }

    private static MediaParam param(long cat, String key, int index, String name)
    {
        MediaParam p = new MediaParam();
        p.setParamCat(cat);
        p.setParamKey(key);
        p.setParamIndex(index);
        p.setParamType(1);
        p.setParamName(name);
        return p;
    }
}
