/*
 * Drives MediaDao's queued save and PDF jobs end to end. Each test submits a job, polls its status
 * until it reaches 2 (done) or 3 (failed), then checks the stored canvas, the preview image or the
 * PDF. The database, a Scheduler and a started MediaCanvasController are set up once, so all tests
 * share one database and each one creates its own media. Polling is bounded: 600 polls of 100ms
 * for real work, and 100 polls of 10ms for jobs expected to fail at once.
 */
package com.telvimex.media.service.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvimex.media.MediaTests;
import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.service.dao.MediaDao;
import com.telvimex.media.service.dao.MediaPathDao;
import com.telvimex.media.service.model.MediaModel;

import com.lowagie.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.telvimex.kernel.Global;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.kernel.schedule.Scheduler;
import org.telvimex.kernel.util.DateTimes;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;

public class MediaCanvasControllerTest
{
    @BeforeAll
    public static void start() throws Exception
    {
        MediaTests.openDatabase("canvasController");
        Global.add(Scheduler.class, new Scheduler());
        MediaCanvasController controller = new MediaCanvasController();
        controller.create();
        Global.addService(controller);
    }

    /** A two-page 92x56mm card at 300 dpi as the editor sends it back, a text on each page. */
    private static String cardJson(MediaModel created)
    {
        long mediaId = created.getCanvas().getMediaId();
        return MediaTests.mediaJson(created, MediaTests.text(mediaId, 0, 0, "Zhang Wei", "name", "Name") + ","
            + MediaTests.text(mediaId, 1, 0, "Back side", null, null), "");
    }

    @Test
    public void queuedSaveStoresTheMediaAndWritesItsPreview() throws Exception
    {
        MediaModel created = MediaDao.createMedia(1, 92, 56, 92, 56, 0, 0, 300, 2, 2, 0, false, 0, "");
        long mediaId = created.getCanvas().getMediaId();
        String json = cardJson(created);
        // A media id of 0, or a blank json on the next line, is refused with 0 instead of a handle
        // id.
        assertEquals(0, MediaDao.doSaveMediaHandleModel(0, json, null));
        assertEquals(0, MediaDao.doSaveMediaHandleModel(mediaId, " ", null));

        // The returned positive handle id is the key used to poll this save.
        long handleId = MediaDao.doSaveMediaHandleModel(mediaId, json, "{\"paramCat\":1}");
        assertTrue(handleId > 0);
        MediaHandleModel done = null;
        // About a minute at most. The loop always runs at least once, so done is not null
        // afterwards.
        for (int i = 0; i < 600 && (done == null || done.getHandleStatus() < 2); i++)
        {
            Thread.sleep(100);
            done = MediaDao.doQueryMediaHandleModel(handleId, true);
        }
        // The job's error message is shown only when the status is not 2.
        assertEquals(2, done.getHandleStatus(), done.getErrorMsg());
        // After the finished status has been read once with true, a second query returns null.
        assertNull(MediaDao.doQueryMediaHandleModel(handleId, true));

        MediaCanvas canvas = MediaTests.savedCanvas(mediaId);
        assertEquals(0, canvas.getIsEdit());
        assertEquals(2, MediaDao.getMedia(mediaId).getMaterialList().size());
        // The media URL is the canvas URL prefix plus a file name. The same name under the local
        // prefix is the preview file on disk.
        String fileName = canvas.getMediaUrl().substring(MediaPathDao.getCanvasUrlPre(mediaId).length());
        BufferedImage preview = ImageIO.read(new File(MediaPathDao.getCanvasLocalPre(mediaId) + fileName));
        // the two pages side by side, with an 8 pixel border between and around them
        assertEquals(2 * (int) canvas.getWidth() + 24, preview.getWidth());
        assertEquals((int) canvas.getHeight() + 16, preview.getHeight());
    }

    @Test
    public void queuedPdfMergesEveryPage() throws Exception
    {
        MediaModel created = MediaDao.createMedia(1, 92, 56, 90, 54, 0, 0, 300, 2, 2, 0, false, 0, "");
        long mediaId = created.getCanvas().getMediaId();
        MediaDao.saveMedia(Jsons.toObject(cardJson(created), MediaModel.class));
        MediaCanvas canvas = MediaDao.getMedia(mediaId).getCanvas();
        // The PDF is written into the temporary folder for the current day, named after the media
        // id.
        String savePath = MediaPathDao.getTempLocalPre(DateTimes.getDateTime8String()) + mediaId + ".pdf";

        // The call returns the media id itself, and PDF jobs are then polled by media id, not by a
        // handle id.
        assertEquals(mediaId, MediaDao.doMediaHandleToPdf(new MediaHandlePdfModel(canvas, -1, false, savePath)));
        MediaHandlePdfModel done = null;
        for (int i = 0; i < 600 && (done == null || done.getHandleStatus() < 2); i++)
        {
            Thread.sleep(100);
            done = MediaDao.doQueryMediaHandlePdfModel(mediaId, true);
        }
        assertEquals(2, done.getHandleStatus(), done.getErrorMsg());
        // Finishing a done job gives a non-null result and leaves the canvas row with isEdit 0.
        assertNotNull(MediaDao.doFinishMediaToPdf(mediaId));
        assertEquals(0, ORM.get(ZTable.class).item(MediaCanvas.class, mediaId).getIsEdit());

        PdfReader pdf = new PdfReader(savePath);
        assertEquals(2, pdf.getNumberOfPages());
        // each page has the full (bleed) size, 92x56mm
        assertEquals(92 * 72 / 25.4, pdf.getPageSize(1).getWidth(), 1);
        assertEquals(56 * 72 / 25.4, pdf.getPageSize(2).getHeight(), 1);
        pdf.close();
    }

    /** Jobs that fail at once on the queue's thread: their status and the row's flag are not overwritten by the post. */
    @Test
    public void jobsFailingAtOnceReportTheFailure() throws Exception
    {
        MediaModel created = MediaDao.createMedia(1, 92, 56, 92, 56, 0, 0, 300, 2, 2, 0, false, 0, "");
        long mediaId = created.getCanvas().getMediaId();
        MediaDao.saveMedia(Jsons.toObject(cardJson(created), MediaModel.class));
        // never saved, so it has no pages to merge
        MediaCanvas unsaved = MediaDao.createMedia(1, 92, 56, 92, 56, 0, 0, 300, 2, 2, 0, false, 0, "").getCanvas();
        String savePath = MediaPathDao.getTempLocalPre(DateTimes.getDateTime8String()) + unsaved.getMediaId() + ".pdf";
        // Repeating twenty times makes a timing-dependent overwrite far more likely to show than a
        // single round would.
        for (int i = 0; i < 20; i++)
        {
            // a save without its canvas
            long handleId = MediaDao.doSaveMediaHandleModel(mediaId, "{}", null);
            // The first query comes right after submission, and the loop then waits at most 100 x
            // 10ms.
            MediaHandleModel save = MediaDao.doQueryMediaHandleModel(handleId, true);
            for (int j = 0; j < 100 && save.getHandleStatus() < 2; j++)
            {
                Thread.sleep(10);
                save = MediaDao.doQueryMediaHandleModel(handleId, true);
            }
            // The failed status 3 must survive, and the saved canvas must still read isEdit 0.
            assertEquals(3, save.getHandleStatus());
            assertEquals(0, MediaTests.savedCanvas(mediaId).getIsEdit());

            // each PDF request is queued again and fails
            MediaDao.doMediaHandleToPdf(new MediaHandlePdfModel(unsaved, -1, false, savePath));
            // The PDF job is found by the unsaved media's id, which every round reuses along with
            // the same save path.
            MediaHandlePdfModel pdf = MediaDao.doQueryMediaHandlePdfModel(unsaved.getMediaId(), true);
            for (int j = 0; j < 100 && pdf.getHandleStatus() < 2; j++)
            {
                Thread.sleep(10);
                pdf = MediaDao.doQueryMediaHandlePdfModel(unsaved.getMediaId(), true);
            }
            // 3 means failed; the message is shown if it is anything else.
            assertEquals(3, pdf.getHandleStatus(), pdf.getErrorMsg());
        }
    }
}
