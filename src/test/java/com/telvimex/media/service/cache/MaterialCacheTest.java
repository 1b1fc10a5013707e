/*
 * Inserts four SVG materials of one type code across two categories, rebuilds a MaterialCache, and
 * checks lookup by id, by type and by category with a keyword filter. Three rows have status 0 and
 * sequences 2, 1, 3; the fourth has status 1 and must stay out of every result.
 */
package com.telvimex.media.service.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvimex.media.WebTestSupport;
import com.telvimex.media.dbo.MaterialSvg;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;

/** J31: the cache holds the shown materials (status 0) by id, by type and by category, in sequence order. */
class MaterialCacheTest
{
	@Test
	void refreshThenItemAndLists() throws Exception
	{
		WebTestSupport.start();
		ZTable table = ORM.get(ZTable.class);
		table.insert(svg(731001, 0, 2, "J31T", "J31C1", "红色 花朵"));
		table.insert(svg(731002, 0, 1, "J31T", "J31C1", "蓝色 花朵"));
		table.insert(svg(731003, 0, 3, "J31T", "J31C2", null));
		// Status 1 marks the hidden row; it shares the shown rows' keyword "花朵" to prove the
		// keyword match does not bring it back.
		table.insert(svg(731004, 1, 0, "J31T", "J31C1", "花朵"));

		MaterialCache cache = new MaterialCache().doRefresh();
		assertEquals("J31C2", cache.item(731003).getCatCode());
		assertNull(cache.item(731004), "a hidden material is not cached");
		// The type list is in sequence order: 731002 (seq 1), 731001 (seq 2), 731003 (seq 3).
		assertEquals(List.of(731002L, 731001L, 731003L), ids(cache.list("J31T")));
		// An empty keyword lists the whole category, still in sequence order.
		assertEquals(List.of(731002L, 731001L), ids(cache.list("J31C1", "")));
		assertEquals(List.of(731002L, 731001L), ids(cache.list("J31C1", "花朵")));
		// A keyword matches a single word of the space-separated keywords: only 731001 has "红色".
		assertEquals(List.of(731001L), ids(cache.list("J31C1", "红色")));
		// 731003 has null keywords, so any keyword search in its category finds nothing.
		assertTrue(cache.list("J31C2", "花朵").isEmpty());
		assertTrue(cache.list("J31C3", "花朵").isEmpty(), "a category with no shown materials");
		assertTrue(cache.list("J31C3", "").isEmpty());
		// An empty type code matches no material.
		assertTrue(cache.list("").isEmpty());
	}

	private static MaterialSvg svg(long id, int status, int seq, String type, String cat, String keywords)
	{
		MaterialSvg svg = new MaterialSvg();
		svg.setSvgId(id);
		svg.setSvgStatus(status);
		svg.setSvgSeq(seq);
		svg.setSvgCode("<g/>");
		svg.setTypeCode(type);
		svg.setCatCode(cat);
		svg.setKeywords(keywords);
		return svg;
	}

	private static List<Long> ids(List<MaterialSvg> list)
	{
		return list.stream().map(MaterialSvg::getSvgId).toList();
	}
}
