/*
 * Checks the MediaMaterialParamEx view on a fresh in-memory database. It lists the materials of
 * one media ordered by bid and mid. Parameter fields are filled only where a MediaMaterialParam
 * row matches the material on mediaId, bid and mid, and are null otherwise.
 */
package com.telvimex.media.dbo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telvimex.media.MediaTests;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.ZView;
import org.telvimex.orm.dbo.Selector;

public class MediaMaterialParamExTest
{
    @Test
    public void viewJoinsParamsOnMediaPageAndMaterial() throws Exception
    {
        MediaTests.openDatabase("materialParamEx");
        ZTable table = ORM.get(ZTable.class);
        // Three materials and two params are inserted; only the first param, at (5,0,0), matches a
        // material of media 5, because the other param at mid 1 belongs to media 6.
        table.insert(material(5, 0, 0, "<g>a</g>"));
        table.insert(material(5, 0, 1, "<g>b</g>"));
        table.insert(material(6, 0, 1, "<g>c</g>"));
        table.insert(param(5, 0, 0, "name", "姓名"));
        table.insert(param(6, 0, 1, "mobile", "手机"));

        // Ordering by bid then mid makes the result read material a (mid 0) then b (mid 1), which
        // the index-based asserts below rely on.
        List<MediaMaterialParamEx> list = ORM.get(ZView.class).list(MediaMaterialParamEx.class,
            new Selector("mediaId", 5L).addOrderbyAsc("bid").addOrderbyAsc("mid"));

        assertEquals(2, list.size());
        assertEquals("<g>a</g>", list.get(0).getSource());
        assertEquals("name", list.get(0).getParamKey());
        assertEquals("姓名", list.get(0).getParamName());
        assertEquals(1, list.get(1).getMid());
        assertEquals("<g>b</g>", list.get(1).getSource());
        // Material b is still listed though no param matches it, so the view keeps unmatched
        // materials and leaves their param columns null.
        assertNull(list.get(1).getParamKey());
        assertNull(list.get(1).getParamName());
    }

    private static MediaMaterial material(long mediaId, int bid, int mid, String source)
    {
        MediaMaterial m = new MediaMaterial();
        m.setMediaId(mediaId);
        m.setBid(bid);
        m.setMid(mid);
        // pos is set equal to mid, the same way MediaTests.text builds its materials.
        m.setPos(mid);
        m.setType(1);
        m.setSource(source);
        return m;
    }

    private static MediaMaterialParam param(long mediaId, int bid, int mid, String key, String name)
    {
        MediaMaterialParam p = new MediaMaterialParam();
        p.setMediaId(mediaId);
        p.setBid(bid);
        p.setMid(mid);
        p.setParamType(1);
        p.setParamKey(key);
        p.setParamName(name);
        return p;
    }
}
