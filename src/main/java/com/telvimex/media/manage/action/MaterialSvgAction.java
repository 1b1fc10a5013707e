/*
 * Manages SVG materials: paged search, the add and edit forms, and creation, update and deletion
 * of MaterialSvg rows. Creation takes either an uploaded image file, which is checked, saved under
 * the category's directory and wrapped in generated SVG markup, or SVG text posted in a form. Both
 * routes write a PNG thumbnail 150 wide into the category's thumbnail subdirectory, except text
 * materials posted as SVG text. Update and delete keep files and rows in step, and every path
 * built from a category code is first checked by isPathSegment.
 */
package com.telvimex.media.manage.action;

import com.telvimex.media.dbo.MaterialSvg;
import com.telvimex.media.dbo.MediaImageUse;
import com.telvimex.media.service.constants.MaterialConstants;
import com.telvimex.media.service.dao.MediaDao;
import com.telvimex.media.service.dao.MediaPathDao;
import com.telvimex.media.service.util.GraphicsMagickUtil;
import com.telvimex.media.service.util.SanselanUtil;
import com.telvimex.media.service.util.SvgUtil;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.HttpUploader;
import org.telvimex.httpd.context.extend.StdSwitchAction;
import org.telvimex.httpd.validate.ones.IsNotEmpty;
import org.telvimex.kernel.annotation.AnTransaction;
import org.telvimex.kernel.paging.PageResult;
import org.telvimex.kernel.util.Files;
import org.telvimex.kernel.util.Ids;
import org.telvimex.kernel.util.Validates;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;
import org.telvimex.orm.dbo.Updater;

/**
 * SVG素材服务
 */
public class MaterialSvgAction extends StdSwitchAction
{
    @Override
    protected void validateId(HttpRequest request)
    {
        request.addValidate(new IsNotEmpty("svgId", "请选择素材"));
    }

    @Override
    protected void validateForm(HttpRequest request)
    {
    }

    @Override
    protected void list(HttpRequest request) throws Exception
    {
        int pageNo = request.getParameterInt("page", 1);
        // The page number defaults to 1 and the page size to 20 rows.
        int pageSize = request.getParameterInt("page.size", 20);
        String typeCode = request.getParameter("typeCode");
        long svgId = request.getParameterLong("svgId");
        String svgKeywords = request.getParameter("svgKeywords");
        String catCode = request.getParameter("catCode");
        
        Selector sel = new Selector();
        // A value of -1 for svgId adds no id condition; any other value restricts the page to that
        // one material.
        if (svgId != -1)
            sel.addMust("svgId", svgId);
        // Type, category and keyword conditions are optional, and keywords match by LIKE; the
        // request parameters are copied into the page result's condition map.
        sel.addMaybe("typeCode", typeCode);
        sel.addMaybe("catCode", catCode);
        sel.addMaybeLike("keywords", svgKeywords);
        sel.addOrderbyAsc("svgSeq");
        PageResult<MaterialSvg> pageResult = ORM.get(ZTable.class).page(MaterialSvg.class, pageNo, pageSize, sel);
        pageResult.addConditionMap(request.getParameterMap());
        request.setAttribute("pageResult", pageResult);
        request.setAttribute("catCode", catCode);
    }

    @Override
    protected void add(HttpRequest request) throws Exception
    {
        // The current count of materials is handed to the add form.
        int num = ORM.get(ZTable.class).count(MaterialSvg.class);
        request.setAttribute("num", num);
    }

    @Override
    protected void modify(HttpRequest request) throws Exception
    {
        long svgId = request.getParameterLong("svgId");
        MaterialSvg item = ORM.get(ZTable.class).item(MaterialSvg.class, svgId);
        request.setAttribute("item", item);
    }

    @AnTransaction
    @Override
    protected void insert(HttpRequest request) throws Exception
    {
        String contentType = request.getContentType();
        // A multipart request carries an image file; any other content type is taken as a form
        // holding SVG text.
        if (contentType.contains("multipart/form-data"))
        {
            HttpUploader upload = new HttpUploader();
            // The upload is parsed with a limit of 10*1024*1024 = 10,485,760 bytes.
            upload.parseHttpRequest(request, 10*1024*1024);

            String typeCode = upload.getParameter("typeCode");
            String catCode = upload.getParameter("catCode");
            String keywords = upload.getParameter("keywords");
            // An empty svgSeq becomes 100 and a missing isEdit becomes 0; a non-numeric value
            // makes parseInt throw NumberFormatException.
            int svgSeq = Validates.isEmpty(upload.getParameter("svgSeq"))?100:Integer.parseInt(upload.getParameter("svgSeq"));
            int isEdit = upload.getParameter("isEdit") == null?0:Integer.parseInt(upload.getParameter("isEdit"));
            // Checked before catCode is used as a directory name below.
            if (!isPathSegment(catCode))
            {
                request.returnHistory("请选择正确的素材分类");
                return;
            }
            
            String fileExt = upload.getFileExt();
            // One generated id serves as the row key and as the base of both file names, e.g. id
            // 123 with extension "jpg" gives "123.jpg" and "123_thumbnail.png".
            long svgId = Ids.longId();
            String fileName = svgId + "." + fileExt;
            String thumbnailName = svgId + "_thumbnail.png";
            
            String thumbnailPath = MediaPathDao.getSysMaterialLocalPre(catCode+"/thumbnail") + thumbnailName;
            String svgThumbnail = MediaPathDao.getSysMaterialUrlPre(catCode+"/thumbnail") + thumbnailName;
            
            byte[] by = upload.getBytes();
            try
            {
                // The bytes are checked before anything is written, and the exception message from
                // the check is shown to the user.
                SanselanUtil.checkImageInfo(by);
            }
            catch (Exception e)
            {
                request.returnHistory(e.getMessage());
                return;
            }
            
            String filePath = MediaPathDao.getSysMaterialLocalPre(catCode) + fileName;
            String fileUrl = MediaPathDao.getSysMaterialUrlPre(catCode) + fileName;
            boolean isSuccess = Files.write(filePath, by);
            if (!isSuccess)
            {
            	request.returnHistory("图片上传失败，请重新上传");
            	return;
            }
            
            // Width and height are read back from the saved file, and the SVG markup is built from
            // the file's URL and these two values.
            int[] ret = GraphicsMagickUtil.getImageInfo(filePath);
            String svgCode = SvgUtil.buildImageSvg(fileUrl, ret[0], ret[1]);
            // The thumbnail is scaled to a width of 150 from the saved file, so the file must be
            // written first.
            GraphicsMagickUtil.resizeByWidth(150, filePath, thumbnailPath, "90");
            
            MaterialSvg item = new MaterialSvg();
            item.setSvgId(svgId);
            item.setTypeCode(typeCode);
            item.setIsEdit(isEdit);
            // isUpload 1 marks a row whose svgCode points at an uploaded file; delete relies on
            // this flag to remove that file.
            item.setIsUpload(1);
            item.setCatCode(catCode);
            item.setKeywords(keywords);
            item.setSvgStatus(0);
            item.setSvgSeq(svgSeq);
            item.setSvgThumbnail(svgThumbnail);
            item.setSvgCode(svgCode);
            ORM.get(ZTable.class).insert(item);
        }
        else
        {
            String typeCode = request.getParameter("typeCode");
            String catCode = request.getParameter("catCode");
            String keywords = request.getParameter("keywords");
            int svgSeq = request.getParameterInt("svgSeq");
            String svgCode = request.getParameterNoFilter("svgCode");
            int isEdit = request.getParameterInt("isEdit", 0);
            if (!isPathSegment(catCode))
            {
                request.returnHistory("请选择正确的素材分类");
                return;
            }
            
            if(Validates.isEmpty(svgCode))
            {
                request.returnHistory("svg内容不能为空");
                return;
            }
            
            // The id is generated as a string so it can name the thumbnail, then parsed back to a
            // long for the row.
            String fileId = Ids.longId()+"";
            String svgThumbnail = "";
            // Text materials get no thumbnail and keep an empty svgThumbnail; for the rest,
            // rendering the SVG to a 150-wide PNG also serves as the format check, since a render
            // failure rejects the request.
            if(!MaterialConstants.MATERIAL_TEXT.value().equals(typeCode))
            {
                String thumbnailName = fileId + "_thumbnail.png";
                String thumbnailPath = MediaPathDao.getSysMaterialLocalPre(catCode+"/thumbnail") + thumbnailName;
                svgThumbnail = MediaPathDao.getSysMaterialUrlPre(catCode+"/thumbnail") + thumbnailName;
                try
                {
                    SvgUtil.svg2Png(svgCode, thumbnailPath, 150, 0);
                }
                catch(Exception e)
                {
                    request.returnHistory("非文字素材请输入正确格式的SVG内容");
                    return;
                }
            }
            
            MaterialSvg item = new MaterialSvg();
            item.setSvgId(Long.parseLong(fileId));
            item.setTypeCode(typeCode);
            item.setIsEdit(isEdit);
            // isUpload 0 marks markup held only in svgCode, which update later allows to be
            // rewritten.
            item.setIsUpload(0);
            item.setCatCode(catCode);
            item.setKeywords(keywords);
            item.setSvgStatus(0);
            item.setSvgSeq(svgSeq);
            item.setSvgThumbnail(svgThumbnail);
            item.setSvgCode(svgCode);
            ORM.get(ZTable.class).insert(item);
        }
    }

    @Override
    protected void update(HttpRequest request) throws Exception
    {
        // Only isEdit, svgStatus, keywords and svgSeq are always written, keyed by svgId; type and
        // category are never changed here.
        MaterialSvg item = request.getParameter(MaterialSvg.class);
        Updater updater = new Updater();
        updater.addMust("svgId", item.getSvgId());
        updater.addField("isEdit", item.getIsEdit());
        updater.addField("svgStatus", item.getSvgStatus());
        updater.addField("keywords", item.getKeywords());
        updater.addField("svgSeq", item.getSvgSeq());
        
        // Markup and thumbnail are rewritten only for materials created from SVG text; uploaded
        // materials keep theirs.
        if(item.getIsUpload()==0)           //非上传素材
        {
            String svgCode = item.getSvgCode();
            String catCode = item.getCatCode();
            // An empty category falls back to the type code as the directory name.
            if(Validates.isEmpty(catCode))
                catCode = item.getTypeCode();
            if (!isPathSegment(catCode))
            {
                request.returnHistory("请选择正确的素材分类");
                return;
            }
            if(!MaterialConstants.MATERIAL_TEXT.value().equals(item.getTypeCode()))
            {
                // The thumbnail name comes from svgId, so re-rendering into the same category
                // writes over the earlier file.
                String thumbnailName = item.getSvgId() + "_thumbnail.png";
                String thumbnailPath = MediaPathDao.getSysMaterialLocalPre(catCode+"/thumbnail") + thumbnailName;
                String svgThumbnail = MediaPathDao.getSysMaterialUrlPre(catCode+"/thumbnail") + thumbnailName;
                try
                {
                    SvgUtil.svg2Png(svgCode, thumbnailPath, 150, 0);
                }
                catch(Exception e)
                {
                    request.returnHistory("非文字素材请输入正确格式的SVG内容");
                    return;
                }
                updater.addField("svgThumbnail", svgThumbnail);
            }
            updater.addField("svgCode", svgCode);
        }
        ORM.get(ZTable.class).update(MaterialSvg.class, updater);
    }

    @AnTransaction
    @Override
    protected void delete(HttpRequest request) throws Exception
    {
        long svgId = request.getParameterLong("svgId");
        MaterialSvg item = ORM.get(ZTable.class).item(MaterialSvg.class, svgId);
        // For an uploaded material the image URL is taken from its svgCode, and the file is
        // deleted only when no MediaImageUse row references that URL, so images still referenced
        // elsewhere keep their file.
        if(item.getIsUpload() == 1)
        {
            String url = MediaDao.getImageValue(item.getSvgCode());
            //未被引用则删除svg的同时把图片文件删除
            if(ORM.get(ZTable.class).count(MediaImageUse.class, new Selector("url", url)) <= 0)
            {
                String filePath = MediaPathDao.parseUplUrl(url);
                Files.deleteFile(filePath);
            }
        }
        // The thumbnail file is removed in every case, then the row.
        String filePath = MediaPathDao.parseUplUrl(item.getSvgThumbnail());
        Files.deleteFile(filePath);
        ORM.get(ZTable.class).delete(MaterialSvg.class, svgId);
    }

    /** 分类编码作为素材目录名时只能是单级目录 */
    private static boolean isPathSegment(String catCode)
    {
        // A null code passes; otherwise any slash, backslash or ".." rejects it, e.g. "icons"
        // passes while "a/b" and "..x" fail.
        if (catCode == null)
            return true;
        return catCode.indexOf('/') == -1 && catCode.indexOf('\\') == -1 && !catCode.contains("..");
    }
}
