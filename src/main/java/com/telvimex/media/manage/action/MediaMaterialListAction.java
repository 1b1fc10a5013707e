/*
 * Lists the materials of a media in ascending pos order for the page.
 */
package com.telvimex.media.manage.action;

import com.telvimex.media.dbo.MediaMaterial;

import java.util.List;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.context.core.Action;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

public class MediaMaterialListAction implements Action
{
    public void execute(HttpRequest request) throws Exception
    {
        String mediaId = request.getParameter("mediaId");
        Selector selector = new Selector();
        // mediaId is passed on as the raw string parameter without parsing.
        selector.addMaybe("mediaId", mediaId);
        selector.addOrderbyAsc("pos");
        List<MediaMaterial> materialList = ORM.get(ZTable.class).list(MediaMaterial.class, selector);
        
        request.setAttribute("materialList", materialList);
    }
}
