/*
 * Serves the editor's media list and deletion: list pages MediaCanvas rows 20 at a time, newest
 * createTime first, and delete removes a media through MediaDao and then its material directory on
 * disk. The add, modify, insert and update hooks are left empty, and no validation is added.
 */
package com.telvimex.media.manage.action;

import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.service.dao.MediaDao;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.context.extend.StdSwitchAction;
import org.telvimex.kernel.Global;
import org.telvimex.kernel.paging.PageResult;
import org.telvimex.kernel.util.Files;
import org.telvimex.kernel.util.Strings;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

/**
 * 编辑器服务
 */
public class MediaAction extends StdSwitchAction
{
    @Override
    protected void validateId(HttpRequest request)
    {
    }

    @Override
    protected void validateForm(HttpRequest request)
    {
    }

    @Override
    protected void list(HttpRequest request) throws Exception
    {
        int page = request.getParameterInt("page", 1);
        String mediaName = request.getParameter("mediaName");
        int status = request.getParameterInt("status");
        
        Selector sel = new Selector();
        sel.addMaybeLike("mediaName", mediaName);
        // A status of -1 adds no status condition; the name filter matches by LIKE.
        if(status != -1)
            sel.addMaybe("status", status);
        sel.addOrderbyDesc("createTime");
        PageResult<MediaCanvas> pageResult = ORM.get(ZTable.class).page(MediaCanvas.class, page, 20, sel);
        pageResult.addConditionMap(request.getParameterMap());
        request.setAttribute("pageResult", pageResult);
    }

    @Override
    protected void add(HttpRequest request) throws Exception
    {
        
    }

    @Override
    protected void modify(HttpRequest request) throws Exception
    {
        
    }

    @Override
    protected void insert(HttpRequest request) throws Exception
    {
        
    }

    @Override
    protected void update(HttpRequest request) throws Exception
    {
        
    }

    @Override
    protected void delete(HttpRequest request) throws Exception
    {
        long mediaId = request.getParameterLong("mediaId");
        MediaCanvas canvas = ORM.get(ZTable.class).item(MediaCanvas.class, mediaId);
        // An unknown id does nothing, so a repeated delete is a no-op.
        if(canvas != null)
        {
            MediaDao.deleteMedia(mediaId);
            
            // The directory is root + material folder name + "/" + id; with root "/data/upl", id
            // 42 and the default folder name this gives "/data/upl/媒体素材/42", since addEndsWith
            // supplies the missing slash after the root.
            String rootDir = request.getContext().getAttributeString("upload.rootDir");
            String pathPre = Global.getString("media", "mediaMaterialName", "媒体素材") + "/" + mediaId;
            String filePath = Strings.addEndsWith(rootDir, "/") + pathPre;
            Files.deleteDirectory(filePath);
        }
    }
}
