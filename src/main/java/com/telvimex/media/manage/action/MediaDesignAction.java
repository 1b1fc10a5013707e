/*
 * Prepares the media design page. It reads size, print and mode parameters, then loads the media
 * either from a JSON model sent by the page or through MediaDao. It resets the canvas bleed and
 * full size, renders each background into a page SVG, and loads the shared material list.
 * Everything the page needs goes out as request attributes. For card-type orders it also loads the
 * card, its album images and the design order, and turns editing off once that order's status is
 * above 50.
 */
package com.telvimex.media.manage.action;

import com.telvimex.media.dbo.MaterialSvg;
import com.telvimex.media.dbo.MediaBg;
import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.dbo.dzmp.DzmpImageStorage;
import com.telvimex.media.dbo.dzmp.DzmpUserCardStorage;
import com.telvimex.media.dbo.order.DesignOrder;
import com.telvimex.media.service.constants.MaterialConstants;
import com.telvimex.media.service.dao.MediaDao;
import com.telvimex.media.service.dao.MediaPathDao;
import com.telvimex.media.service.model.MediaBgModel;
import com.telvimex.media.service.model.MediaModel;

import java.util.ArrayList;
import java.util.List;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.context.core.Action;
import org.telvimex.kernel.annotation.AnFilterNot;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.kernel.util.DateTimes;
import org.telvimex.kernel.util.Objects;
import org.telvimex.kernel.util.Validates;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;
import org.telvimex.orm.dbo.Updater;

public class MediaDesignAction implements Action
{
    /**
     * Status threshold for a design order: any status strictly greater than this makes the design
     * page read-only.
     */
    private static final int ORDER_50 = 50;

    @AnFilterNot
    public void execute(HttpRequest request) throws Exception
    {
        /******************************************************************************
         * 参数获取部分代码
         ******************************************************************************/
        //media模型及商品模块
        String mediaModelJson = request.getParameterNoFilter("mediaModel");
        // Size parameters default to 92 by 56 mm at 300 dpi with a 2 mm bleed when the request
        // leaves them out; mediaId defaults to -1.
        String paramJson = request.getParameter("paramJson", "");
        long mediaId = request.getParameterLong("mediaId", -1);
        double widthMm = Double.parseDouble(request.getParameter("width", "92"));
        double heightMm = Double.parseDouble(request.getParameter("height", "56"));
        int dpi = request.getParameterInt("dpi", 300);
        long paramCat = request.getParameterLong("paramCat", 1);
        double bleedSize = Double.parseDouble(request.getParameter("bleedSize", "2"));
        boolean isTemplateEdit = request.getParameterBoolean("isTemplateEdit");
        int createMode = request.getParameterInt("createMode", 0);
        boolean isModify = request.getParameterBoolean("isModify", false);
        int totalPage = request.getParameterInt("totalPage", 2);
        
        //尺寸部分--相对设计工区的
        double baseWidthMm = Double.parseDouble(request.getParameter("designWidth", "0"));//设计工区宽
        double baseHeightMm = Double.parseDouble(request.getParameter("designHeight", "0"));//设计工区高
        //------------------------------------
        
        //纸质部分
        double printWidth = Double.parseDouble(request.getParameter("printWidth", "0"));
        double printHeight = Double.parseDouble(request.getParameter("printHeight", "0"));
        //------------------------------------
        
        if (request.hasParameter("isModify") && ORM.get(ZTable.class).count(MediaCanvas.class, mediaId) > 0)
            ORM.get(ZTable.class).update(MediaCanvas.class, new Updater().addMust("mediaId", mediaId).addField("isModify", isModify));
            
        /******************************************************************************
         * MediaModel成员
         ******************************************************************************/
        MediaModel media = null;
        // A non-empty mediaModel JSON from the page wins; otherwise MediaDao returns the stored
        // media or builds a standard one from the size, dpi, page count and mode parameters.
        if (Validates.isNotEmpty(mediaModelJson))
        {//前台传mediaModel对象
            media = Jsons.toObject(mediaModelJson, MediaModel.class);
        }
        else
        {//前台不传mediaModel对象需要标准化生成
            media = MediaDao.getOrCreateMedia(mediaId, paramCat, baseWidthMm, baseHeightMm, widthMm, heightMm, 0, 0, dpi, totalPage, bleedSize, createMode, isModify);
        }
        
        /******************************************************************************
         * mediaId/MediaModel/MediaCanvas成员
         ******************************************************************************/
        MediaCanvas canvas = media.getCanvas();
        
        //根据前台修改参数重新设置下canvas
        canvas.setBleedSize(bleedSize); //重新设置出血尺寸
        // Runs after the bleed is set on the canvas, so the recomputation sees the bleed value
        // from this request rather than the stored one.
        MediaDao.updateCanvasFullSize(canvas, baseWidthMm, baseHeightMm, true); //重新设置完整尺寸
        
        // The id and type are taken back from the canvas, so a newly created media replaces the -1
        // default id in the attributes set below.
        mediaId = canvas.getMediaId();
        paramCat = canvas.getMediaType();
        if (baseWidthMm <= 0)
            baseWidthMm = canvas.getBaseWidthMm();
        if (baseHeightMm <= 0)
            baseHeightMm = canvas.getBaseHeightMm();
        
        /******************************************************************************
         * MediaBg成员 - 对于双页页型media中有多个背景元素
         ******************************************************************************/
        List<MediaBgModel> pageList = new ArrayList<>();
        // Each background yields one page entry: the background is deep-copied into a model and
        // the rendered page SVG is attached to it.
        for (MediaBg bg : media.getBgList())
        {
            String page = MediaDao.toPageSvgCode(canvas, bg, media.getMaterialList(), 120, null);
            MediaBgModel bgModel = new MediaBgModel();
            Objects.copyDeep(bg, bgModel);
            bgModel.setSvgCode(page);
            pageList.add(bgModel);
        }
        
        /******************************************************************************
         * 素材公共列表，所有素材媒介都要调用
         ******************************************************************************/
        Selector sel = new Selector("svgStatus", 0);
        sel.addMustIn("typeCode", new String[] { MaterialConstants.MATERIAL_BG.value(), MaterialConstants.MATERIAL_BG.value(), MaterialConstants.MATERIAL_TEXT.value(), MaterialConstants.MATERIAL_QCODE.value() });
        sel.addOrderbyAsc("svgSeq");
        List<MaterialSvg> materialList = ORM.get(ZTable.class).list(MaterialSvg.class, sel);
        
        //共用数据
        request.setAttribute("media", media);
        request.setAttribute("materialList", materialList);
        request.setAttribute("paramJson", paramJson); //用户选择产品参数配置
        request.setAttribute("paramCat", paramCat);
        request.setAttribute("pageList", pageList);//每页信息
        // The design size comes from the canvas rather than the request values, so the canvas's
        // own size is shown when the request sent 0.
        request.setAttribute("designWidth", canvas.getBaseWidthMm());
        request.setAttribute("designHeight", canvas.getBaseHeightMm());
        request.setAttribute("printWidth", printWidth);
        request.setAttribute("printHeight", printHeight);
        
        // The date string only selects the dated folder used for the user's uploaded design
        // images.
        String curDate = DateTimes.getDateTime8String();//获取当前日期
        String prePath = MediaPathDao.getDesignMaterialMidPath(curDate);//用户私有图片路径
        request.setAttribute("prePath", prePath);
        request.setAttribute("mediaId", mediaId); //当前媒体id
        request.setAttribute("isTemplateEdit", isTemplateEdit); //是否编辑模版

        boolean orderIsCardType = request.getParameterBoolean("orderIsCardType");
        boolean editable = Boolean.TRUE; //设计页面可编辑状态

        // Card-type orders need cardId and designId; both are read with no default.
        if (orderIsCardType)
        {
            //名片类订单，在设计页面做处理
            long cardId = request.getParameterLong("cardId");
            long designId = request.getParameterLong("designId");
            DesignOrder designOrder = ORM.get(ZTable.class).item(DesignOrder.class, new Selector("designId", designId));
            // Example: a status of 60 makes the page read-only, while a status of exactly 50 keeps
            // it editable.
            if (designOrder.getStatus() > ORDER_50)
                editable = Boolean.FALSE;

            DzmpUserCardStorage cardInfo = ORM.get(ZTable.class).item(DzmpUserCardStorage.class, new Selector("id", cardId));
            // Album images for the card are listed in ascending sort order.
            List<DzmpImageStorage> albumList = ORM.get(ZTable.class).list(DzmpImageStorage.class, new Selector("userCardId", cardId).addOrderbyAsc("sort"));

            // Background and album uploads share the same dated folder but end in different fixed
            // suffixes.
            String bkgSavePath = new StringBuilder("dzmpImages/").append(DateTimes.getDateTime7String()).append("/5").toString();
            String albumSavePath = new StringBuilder("dzmpImages/").append(DateTimes.getDateTime7String()).append("/1").toString();

            request.setAttribute("cardInfo", cardInfo);
            request.setAttribute("albumList", albumList);
            request.setAttribute("bkgSavePath", bkgSavePath);
            request.setAttribute("albumSavePath", albumSavePath);
            request.setAttribute("cardId", cardId);
            request.setAttribute("designId", designId);
            request.setAttribute("orderIsCardType", orderIsCardType);
        }
        // Always set; it stays true unless the card-order branch above cleared it.
        request.setAttribute("editable", editable);
    }
}
