package com.telvimex.media;

import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.service.model.MediaModel;

import org.telvimex.boot.Boot;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;

/**
 * Shared test setup: a fresh in-memory database with the schema, and the mediaJson the editor page
 * sends back (the model it was given, with the materials placed on it).
 */
public class MediaTests
{
    public static void openDatabase(String name) throws Exception
    {
        Boot.openDatabase("jdbc:h2:mem:" + name + ";MODE=MySQL;DB_CLOSE_DELAY=-1");
    }

    /** The template's row once a queued save's thread has reset isEdit from 2, which it does after the handle status 2. */
    public static MediaCanvas savedCanvas(long mediaId) throws Exception
    {
        MediaCanvas canvas = ORM.get(ZTable.class).item(MediaCanvas.class, mediaId);
        for (int i = 0; i < 600 && canvas.getIsEdit() == 2; i++)
        {
            Thread.sleep(100);
            canvas = ORM.get(ZTable.class).item(MediaCanvas.class, mediaId);
        }
        return canvas;
    }

    public static String mediaJson(MediaModel media, String materials, String coverMaterials)
    {
        return "{\"canvas\":" + Jsons.toString(media.getCanvas()) + ",\"bgList\":" + Jsons.toString(media.getBgList())
            + ",\"materialList\":[" + materials + "],\"coverMaterialList\":[" + coverMaterials + "]}";
    }

    /** A text material as the editor sends it, bound to a template parameter when paramKey is set. */
    public static String text(long mediaId, int bid, int mid, String words, String paramKey, String paramName)
    {
        String source = "<g transform=\"translate(100,100)\"><text font-size=\"36\" fill=\"#000000\" y=\"38\"><tspan x=\"0\" dy=\"0\">" + words + "</tspan></text></g>";
        return "{\"mediaId\":" + mediaId + ",\"bid\":" + bid + ",\"mid\":" + mid + ",\"pos\":" + mid + ",\"type\":1,\"status\":0,\"source\":"
            + Jsons.toString(source) + (paramKey == null ? "" : ",\"paramKey\":\"" + paramKey + "\",\"paramName\":\"" + paramName + "\"") + "}";
    }
}
