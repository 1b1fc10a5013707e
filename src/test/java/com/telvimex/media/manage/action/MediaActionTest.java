/*
 * Drives the template admin page /media.htm through the started web server. It inserts 21 template
 * rows with create times one second apart, one material row and one file in the first template's
 * folder. It then reads list pages with name, page and status filters, opens the add form, and
 * deletes the template. Paging and order are checked by which names show on which page. Deletion
 * is checked by the template row, its material rows and its folder all being gone.
 */
package com.telvimex.media.manage.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvimex.media.WebTestSupport;
import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.dbo.MediaMaterial;
import com.telvimex.media.service.dao.MediaPathDao;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

/** J4: templates through /media.htm: paged list by name and status, delete with the template's folder. */
class MediaActionTest
{
	/**
	 * Inserts one template row whose update time equals its create time; the create times given
	 * here fix the newest-first order the list assertions expect.
	 */
	private static void canvas(long mediaId, String name, int status, String createTime) throws Exception
	{
		MediaCanvas canvas = new MediaCanvas();
		canvas.setMediaId(mediaId);
		canvas.setMediaName(name);
		canvas.setStatus(status);
		canvas.setCreateTime(createTime);
		canvas.setUpdateTime(createTime);
		ORM.get(ZTable.class).insert(canvas);
	}

	@Test
	void templateListAndDelete() throws Exception
	{
		WebTestSupport.start();
		// Ids 94000 to 94020 get seconds 00 to 20, so id 94000 is the oldest; only it gets status
		// 1, which lets the status filter later match exactly one row.
		for (int i = 0; i < 21; i++)
			canvas(94000 + i, "j4名片" + i, i == 0 ? 1 : 0, String.format("2024-01-01 00:00:%02d", i));
		MediaMaterial material = new MediaMaterial();
		material.setMediaId(94000);
		material.setSource("<g/>");
		ORM.get(ZTable.class).insert(material);
		// A file is written into the folder of template 94000 so the delete can be seen to remove
		// the folder together with its contents.
		File folder = new File(MediaPathDao.getCanvasLocalPre(94000));
		Files.writeString(folder.toPath().resolve("a.svg"), "<svg/>");

		// newest first, 20 a page; the second page holds the oldest and keeps the name filter
		String page1 = WebTestSupport.get("/media.htm?mediaName=j4名片").body();
		// 21 rows at 20 a page make two pages: page 1 holds names 20 down to 1, so the oldest,
		// j4名片0, is not on it.
		assertTrue(page1.contains("共21条，第1/2页") && page1.contains(">j4名片20<") && !page1.contains(">j4名片0<"), page1);
		// The next-page link keeps the name filter, percent-encoded as UTF-8.
		assertTrue(page1.contains("page=2&mediaName=j4%E5%90%8D%E7%89%87"), page1);
		assertTrue(WebTestSupport.get("/media.htm?mediaName=j4名片&page=2").body().contains(">j4名片0<"));
		String status1 = WebTestSupport.get("/media.htm?mediaName=j4名片&status=1").body();
		assertTrue(status1.contains("共1条") && status1.contains(">j4名片0<"), status1);
		assertEquals(200, WebTestSupport.get("/media.htm?method=add").statusCode());

		// A delete answers with a redirect, after which the template row, its material rows and
		// the folder must be gone.
		assertEquals(302, WebTestSupport.get("/media.htm?method=delete&mediaId=94000").statusCode());
		assertNull(ORM.get(ZTable.class).item(MediaCanvas.class, 94000L));
		assertEquals(0, ORM.get(ZTable.class).count(MediaMaterial.class, new Selector("mediaId", 94000L)));
		assertFalse(folder.exists());
		// An id with no template still answers with a redirect rather than an error.
		assertEquals(302, WebTestSupport.get("/media.htm?method=delete&mediaId=93999").statusCode());
	}
}
