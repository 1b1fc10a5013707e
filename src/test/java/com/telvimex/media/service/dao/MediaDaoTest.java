/*
 * Runs one media through createMedia, saveMedia and getMedia on a fresh database. It checks the
 * canvas sizes, the pages, the returned materials, the parameter rows, and the per-file reference
 * counts kept in MediaImageUse. The name parameter and two upload records are inserted first, and
 * initCache runs after that insert. The media is saved several times to show that counts are
 * replaced on each save, not added to.
 */
package com.telvimex.media.service.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telvimex.media.MediaTests;
import com.telvimex.media.dbo.MediaBg;
import com.telvimex.media.dbo.MediaImageUse;
import com.telvimex.media.dbo.MediaMaterialParam;
import com.telvimex.media.dbo.MediaMaterialParamEx;
import com.telvimex.media.dbo.MediaParam;
import com.telvimex.media.manage.MediaEditBootstrap;
import com.telvimex.media.service.model.MediaModel;
import com.telvimex.media.service.util.UnitUtil;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;
import org.telvimex.uploadlarge.dbo.UpllFile;

public class MediaDaoTest
{
    @Test
    public void createSaveAndGetMediaRoundTrip() throws Exception
    {
        MediaTests.openDatabase("mediaDao");
        ZTable table = ORM.get(ZTable.class);
        MediaParam nameParam = new MediaParam();
        nameParam.setParamCat(1);
        nameParam.setParamKey("name");
        nameParam.setParamName("姓名");
        nameParam.setParamType(3);
        table.insert(nameParam);
        MediaEditBootstrap.initCache();
        table.insert(upload("F1", "/service/upll/F1.jpg"));
        table.insert(upload("F2", "/service/upll/F2.png"));

        // a 90x54mm two-page card on a 92x56mm base, sizes given in millimetres at 300 dpi
        MediaModel created = MediaDao.createMedia(1, 92, 56, 90, 54, 0, 0, 300, 2, 2, 0, false, 0, "名片");
        long mediaId = created.getCanvas().getMediaId();
        // Width is stored in pixels, derived from the 90mm trim width at 300 dpi. The full-size
        // fields keep the 92x56mm base in millimetres.
        assertEquals(UnitUtil.mm2pixel(90, 300), created.getCanvas().getWidth());
        assertEquals(92.0, created.getCanvas().getFullWidthMm());
        assertEquals(56.0, created.getCanvas().getFullHeightMm());
        // Two pages give background ids 0 and 1, in that order.
        assertEquals(List.of(0, 1), created.getBgList().stream().map(MediaBg::getBid).toList());

        // the editor puts an uploaded background on page 1 and materials on both pages
        MediaBg front = created.getBgList().get(0);
        // front is the object inside created's list, so this file id travels in every later
        // mediaJson(created, ...) payload. That is why F1 keeps its count after the final empty
        // save.
        front.setFileId("F1");
        front.setSource("<svg><image xlink:href=\"/service/upll/F1.jpg\" width=\"100%\" height=\"100%\"/></svg>");
        // A picture material on page 0 that refers to upload F2 both by fileId and by the href in
        // its source.
        String image = "{\"mediaId\":" + mediaId + ",\"bid\":0,\"mid\":7,\"pos\":7,\"type\":0,\"status\":0,\"fileId\":\"F2\","
            + "\"source\":\"<g><image xlink:href=\\\"/service/upll/F2.png\\\" width=\\\"50\\\" height=\\\"50\\\"/></g>\"}";
        // status 1 marks this material as deleted. Four materials are sent but three come back, so
        // it is expected to be dropped.
        String deleted = "{\"mediaId\":" + mediaId + ",\"bid\":1,\"mid\":1,\"pos\":1,\"type\":1,\"status\":1,\"source\":\"<g/>\"}";
        // Passed as the cover list rather than as an ordinary material.
        String cover = "{\"mediaId\":" + mediaId + ",\"bid\":1,\"mid\":0,\"source\":\"<g><rect width=\\\"10\\\" height=\\\"10\\\"/></g>\"}";
        String json = MediaTests.mediaJson(created, MediaTests.text(mediaId, 0, 5, "张&nbsp;伟", "name", "姓名") + "," + image + "," + deleted
            + "," + MediaTests.text(mediaId, 1, 3, "背面", null, null), cover);

        MediaDao.saveMedia(Jsons.toObject(json, MediaModel.class));
        MediaModel got = MediaDao.getMedia(mediaId);

        assertEquals("名片", got.getCanvas().getMediaName());
        assertEquals("F1", got.getBgList().get(0).getFileId());
        List<MediaMaterialParamEx> materials = got.getMaterialList();
        assertEquals(3, materials.size());
        // Order is by page, then by material id. The picture was sent with mid 7 but comes back as
        // 0/1, so mids are expected to be renumbered within each page.
        assertEquals(List.of("0/0", "0/1", "1/0"), materials.stream().map(m -> m.getBid() + "/" + m.getMid()).toList());
        assertEquals("name", materials.get(0).getParamKey());
        // The &nbsp; entity in the sent text is expected back as a space character.
        assertEquals(true, materials.get(0).getSource().contains("张 伟"));
        assertEquals("F2", materials.get(1).getFileId());
        assertNull(materials.get(2).getParamKey());
        assertEquals(1, got.getCoverMaterialList().size());
        // Only the page-0 text carries a parameter key, so there is one MediaMaterialParam row.
        // Its type 3 matches the name parameter inserted at the start.
        List<MediaMaterialParam> params = table.list(MediaMaterialParam.class, new Selector("mediaId", mediaId));
        assertEquals(1, params.size());
        assertEquals(3, params.get(0).getParamType());
        // Each file is referenced once: F1 by the page-0 background and F2 by the picture.
        assertEquals(1, uses("F1"));
        assertEquals(1, uses("F2"));
        assertEquals("/service/upll/F2.png", table.item(MediaImageUse.class, "F2").getUrl());

        // saving again counts the old references down before counting the new ones up
        MediaDao.saveMedia(Jsons.toObject(json, MediaModel.class));
        assertEquals(1, uses("F2"));
        // With no materials and no cover, F2 drops to zero and every material is gone. F1 stays at
        // 1 because the background still names it.
        MediaDao.saveMedia(Jsons.toObject(MediaTests.mediaJson(created, "", ""), MediaModel.class));
        assertEquals(0, uses("F2"));
        assertEquals(1, uses("F1"));
        assertEquals(0, MediaDao.getMedia(mediaId).getMaterialList().size());
    }

    private static int uses(String fileId) throws Exception
    {
        return ORM.get(ZTable.class).item(MediaImageUse.class, fileId).getNum();
    }

    /**
     * Only the id, a local path under target and the service URL are set on the upload record.
     */
    private static UpllFile upload(String fileId, String url)
    {
        UpllFile file = new UpllFile();
        file.setFileId(fileId);
        file.setFilePath("target/test-upload/" + fileId);
        file.setFileUrl(url);
        return file;
    }
}
