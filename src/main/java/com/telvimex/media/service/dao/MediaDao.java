/*
 * Stores, loads and renders multi-page media designs: a MediaCanvas row holds the page size,
 * MediaBg rows hold one SVG page each keyed by bid, and material, material-parameter and cover
 * rows hold SVG fragments keyed by bid and mid. saveMedia runs preSaveMedia to drop deleted
 * materials and renumber the rest, adjusts MediaImageUse reference counts for uploaded files, and
 * then deletes and rewrites the media's page, material, cover and parameter rows. The rendering
 * methods build an SVG string for a page by putting the page source first and then that page's
 * materials, and rewrite upload links with addPrePath. toSvgList runs updateCanvasFullSize on the
 * canvas before rendering each page, so the bleed sizes read by the PDF branch of toSvgCode are
 * set. Template, AI-zip, effect-image and background-job methods reuse these builders or pass work
 * to PdfDao, GraphicsMagickUtil and a MediaCanvasController service.
 */
package com.telvimex.media.service.dao;

import com.telvimex.media.dbo.MediaBg;
import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.dbo.MediaCoverMaterial;
import com.telvimex.media.dbo.MediaImageUse;
import com.telvimex.media.dbo.MediaMaterial;
import com.telvimex.media.dbo.MediaMaterialParam;
import com.telvimex.media.dbo.MediaMaterialParamEx;
import com.telvimex.media.service.constants.MaterialConstants;
import com.telvimex.media.service.handler.MediaCanvasController;
import com.telvimex.media.service.handler.MediaHandleModel;
import com.telvimex.media.service.handler.MediaHandlePdfModel;
import com.telvimex.media.service.model.MaterialTextSvg;
import com.telvimex.media.service.model.MediaBgModel;
import com.telvimex.media.service.model.MediaModel;
import com.telvimex.media.service.svg.MediaSvgDocument;
import com.telvimex.media.service.svg.MediaSvgText;
import com.telvimex.media.service.util.GraphicsMagickUtil;
import com.telvimex.media.service.util.SvgUtil;
import com.telvimex.media.service.util.UnitUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.telvimex.kernel.Global;
import org.telvimex.kernel.annotation.AnTransaction;
import org.telvimex.kernel.extend.HashMapSO;
import org.telvimex.kernel.util.DateTimes;
import org.telvimex.kernel.util.Files;
import org.telvimex.kernel.util.Ids;
import org.telvimex.kernel.util.Objects;
import org.telvimex.kernel.util.Strings;
import org.telvimex.kernel.util.Validates;
import org.telvimex.kernel.util.Zips;
import org.telvimex.kernel.xml.Xmls;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.ZView;
import org.telvimex.orm.dbo.Selector;
import org.telvimex.orm.dbo.Updater;
import org.telvimex.uploadlarge.dbo.UpllFile;
import org.telvimex.zml.Zmls;

/**
 * Holds no fields; every member is static, so callers share nothing through this class except the
 * database rows and the objects they pass in.
 */
public class MediaDao
{
    /**
     * 删除媒体数据，包括画布，背景，元素，元素参数
     * 
     * @param mediaId 媒体ID
     */
    @AnTransaction
    public static void deleteMedia(long mediaId) throws Exception
    {
        // One selector matching only on mediaId is reused for all four deletes, so canvas, page,
        // material and parameter rows of this media go together.
        Selector selector = new Selector();
        selector.addMust("mediaId", mediaId);
        
        ORM.get(ZTable.class).delete(MediaCanvas.class, selector);
        ORM.get(ZTable.class).delete(MediaBg.class, selector);
        ORM.get(ZTable.class).delete(MediaMaterial.class, selector);
        ORM.get(ZTable.class).delete(MediaMaterialParam.class, selector);
    }
    
    /**
     * 保存前预处理操作
     * 
     * @param media 媒体模型
     * @return MediaModel
     */
    public static MediaModel preSaveMedia(MediaModel media) throws Exception
    {
        // The canvas and lists are taken from the incoming model and changed in place: deleted
        // materials are removed, mids are renumbered and times are stamped.
        MediaCanvas canvas = media.getCanvas();
        List<MediaBg> bgList = media.getBgList();
        List<MediaMaterialParamEx> materialList = media.getMaterialList();
        List<MediaCoverMaterial> coverMaterialList = media.getCoverMaterialList();

        //去掉被删除的对象
        Iterator<MediaMaterialParamEx> it = materialList.iterator();
        // Status 1 marks a material deleted in the editor; it is removed before numbering so it
        // takes no mid slot and is not written back.
        while (it.hasNext())
        {
            MediaMaterialParamEx material = it.next();
            if (material.getStatus() == 1)
            {
                it.remove();
            }
        }

        // Groups the remaining materials by page id (bid), keeping their list order inside each
        // group, so numbering below follows the editor's stacking order.
        Map<Integer,List<MediaMaterialParamEx>> materialMap = new HashMap<Integer,List<MediaMaterialParamEx>>();
        for (MediaMaterialParamEx material : materialList)
        {
            int key = material.getBid();
            if(materialMap.containsKey(key))
            {
                materialMap.get(key).add(material);
            }
            else
            {
                List<MediaMaterialParamEx> list = new ArrayList<MediaMaterialParamEx>();
                list.add(material);
                materialMap.put(key, list);
            }
        }
        
        // Only pages present in bgList are renumbered; a material whose bid matches no page stays
        // in the list with its old mid and pos.
        for (int k = 0; k<bgList.size() ; k++)
        {
            MediaBg bg = bgList.get(k);
            if(materialMap.containsKey(bg.getBid()))
            {
                List<MediaMaterialParamEx> bgMaterialList = materialMap.get(bg.getBid());
                // mid and pos are reset to 0..n-1 per page in list order, e.g. page bid 2 holding
                // materials A, B, C gives A mid 0, B mid 1, C mid 2, whatever their stored values
                // were.
                for(int i=0;i<bgMaterialList.size();i++)
                {
                    MediaMaterialParamEx material = bgMaterialList.get(i);
                    material.setMid(i);
                    material.setPos(i);
                    // Every "&nbsp;" entity in the source becomes a plain space; the source must
                    // be non-null here or this line throws.
                    material.setSource(material.getSource().replaceAll("&nbsp;", " "));
                }
            }
        }
        
        // updateTime is set on every save, createTime only when empty, so the first save gives
        // both the same value and later saves keep the original creation time.
        String dateTime = DateTimes.getDateTimeString();
        canvas.setUpdateTime(dateTime);
        if (Validates.isEmpty(canvas.getCreateTime()))
        {
            canvas.setCreateTime(dateTime);
        }
        // The returned model is built from the filtered, renumbered list; the row lists saveMedia
        // writes are taken from it.
        return new MediaModel(canvas, bgList, materialList, coverMaterialList);
    }
    
    /**
     * 保存媒体数据
     * 
     * @param media 媒体模型
     * @return MediaModel
     */
    @AnTransaction
    public static MediaModel saveMedia(MediaModel media) throws Exception
    {
        // Preprocessing runs first so the renumbered mids and the new times are what gets written
        // below.
        MediaModel newMedia = preSaveMedia(media);

        MediaCanvas canvas = media.getCanvas();
        long mediaId = canvas.getMediaId();
        
        List<MediaMaterial> mlist = newMedia.getMediaMaterialList();
        List<MediaCoverMaterial> cmlist = newMedia.getCoverMediaMaterialList();
        List<MediaMaterialParam> plist = newMedia.getMaterialParamList();
        List<MediaBg> bgList = media.getBgList();

        // The canvas row is written first, with the times stamped by preSaveMedia.
        ORM.get(ZTable.class).replace(canvas);
        
        // Reference counts are moved before the old rows are deleted, because the old file ids can
        // only be read from the stored rows: each old page file is counted down, then each new one
        // up, so a file kept on the same page ends with the same count.
        List<MediaBg> oldBgList = ORM.get(ZTable.class).list(MediaBg.class, new Selector("mediaId",mediaId));
        ORM.get(ZTable.class).replaceBatch(recordBgRefNum(oldBgList,"del"));
        ORM.get(ZTable.class).replaceBatch(recordBgRefNum(bgList,"add"));

        // All stored pages are deleted and the submitted ones inserted, so a page missing from
        // bgList disappears from the database.
        ORM.get(ZTable.class).delete(MediaBg.class, new Selector("mediaId", mediaId));
        ORM.get(ZTable.class).replaceBatch(bgList);    
        
        // Same count-down, count-up, delete and insert order as for pages, using the material list
        // produced by preSaveMedia.
        List<MediaMaterial> oldMaterialList = ORM.get(ZTable.class).list(MediaMaterial.class, new Selector("mediaId",mediaId));
        ORM.get(ZTable.class).replaceBatch(recordMaterialRefNum(oldMaterialList,"del"));
        ORM.get(ZTable.class).replaceBatch(recordMaterialRefNum(mlist,"add"));
        
        ORM.get(ZTable.class).delete(MediaMaterial.class, new Selector("mediaId", mediaId));
        ORM.get(ZTable.class).replaceBatch(mlist);

        // Cover materials and parameters are deleted and rewritten without any reference counting.
        ORM.get(ZTable.class).delete(MediaCoverMaterial.class, new Selector("mediaId", mediaId));
        ORM.get(ZTable.class).replaceBatch(cmlist);

        ORM.get(ZTable.class).delete(MediaMaterialParam.class, new Selector("mediaId", mediaId));
        ORM.get(ZTable.class).replaceBatch(plist);

        // Returns the preprocessed model, not the one passed in.
        return newMedia;
    }
    
    /**
     * 生成效果图
     * 
     * @param mediaId 媒体ID
     * @param canvas MediaCanvas
     * @param bgList bgList
     * @param materials materials
     * @param coverMaterials coverMaterials
     * @return 返回效果图链接
     * @throws Exception
     */
    public static String doCreateMediaImage(long mediaId, MediaCanvas canvas, List<MediaBg> bgList,
            List<MediaMaterialParamEx> materials, List<MediaCoverMaterial> coverMaterials) throws Exception
    {
        // The eight-character date only names the temporary directory used by the PDF branch.
        String curDate = DateTimes.getDateTime8String();
        
        String url = null;
        // The first page's source, or an empty string when there are no pages, is the only input
        // to the branch test below.
        String source = bgList.size() > 0 ? bgList.get(0).getSource() : "";
        // A 72-dpi canvas with exactly one page whose source contains fill="NONE" or fill="none"
        // is rendered straight from SVG to PNG; any other case goes through PDF rendering and jpg
        // merging.
        if (canvas.getDpi() == 72 && bgList.size() == 1
                && (source.indexOf("fill=\"NONE\"") != -1 || source.indexOf("fill=\"none\"") != -1))
        {
            double baseWidthMm = canvas.getBaseWidthMm();
            double baseHeightMm = canvas.getBaseHeightMm();
            String pre_url = MediaPathDao.MEDIA_URL_PRE;

            // toSvgList reads the canvas row by mediaId and returns an empty list when it is
            // missing, so get(0) below needs that row to exist.
            List<MediaBgModel> bgMList = MediaDao.toSvgList(mediaId, baseWidthMm, baseHeightMm, pre_url, false, bgList, materials, coverMaterials, "IMAGE");

            String fileName = new StringBuilder(MaterialConstants.IMG_PREF_IMPRESSION).append(Ids.longId()).append(".png").toString();
            String destPath = new StringBuilder(MediaPathDao.getCanvasLocalPre(mediaId)).append(fileName).toString();
            // The PNG is drawn at the canvas pixel width and height, and written under the media's
            // canvas directory with a fresh id in its name.
            SvgUtil.svg2Png(bgMList.get(0).getSvgCode(), destPath, (float) canvas.getWidth(), (float) canvas.getHeight());
            
            String mediaUrl = new StringBuilder(MediaPathDao.getCanvasUrlPre(mediaId)).append(fileName).toString();
            // The resulting link is stored in the canvas row's mediaUrl field so later reads of
            // the canvas find the effect image.
            if (Validates.isNotEmpty(mediaUrl))
            {
                Updater updater = new Updater();
                updater.addMust("mediaId", mediaId);
                updater.addField("mediaUrl", mediaUrl);
                ORM.get(ZTable.class).update(MediaCanvas.class, updater);
            }
            url = mediaUrl;
        }
        else
        {
            String tempPath = MediaPathDao.getTempLocalPre(curDate);
            // Pages are rendered to PDF files, then each PDF is turned into jpg images sized to
            // the canvas pixels in the dated temporary directory.
            List<String> pdfList = PdfDao.getPdfList(canvas, 2, false, bgList, materials, coverMaterials, "IMAGE");
            List<String> imageList = PdfDao.pdfToImage(pdfList, tempPath, "jpg", (int) canvas.getWidth(), (int) canvas.getHeight(), 2);
            // createMediaEffect returns null when no images came out, in which case the canvas row
            // is left untouched and null is returned.
            String mediaUrl = MediaDao.createMediaEffect(canvas.getMediaId(), canvas.getWidth(), canvas.getHeight(), imageList);
            
            if (Validates.isNotEmpty(mediaUrl))
            {
                Updater updater = new Updater();
                updater.addMust("mediaId", mediaId);
                updater.addField("mediaUrl", mediaUrl);
                ORM.get(ZTable.class).update(MediaCanvas.class, updater);
            }
            url = mediaUrl;
        }
        return url;
    }
    
    /**
     * 获取或创建媒体数据
     * 
     * @param mediaId 媒体ID
     * @param mediaType 媒体类型（服务端用，包括大类和小类对应关系）
     * @param width 像素宽度
     * @param height 像素高度
     * @param fullWidth 出血像素宽度
     * @param fullHeight 出血像素高度
     * @param dpi dpi
     * @param totalPage 总页面数
     * @param bleedSize 出血尺寸
     * @param createMode 创建模式，0mm，1像素
     * @return MediaModel
     */
    public static MediaModel getOrCreateMedia(long mediaId, long mediaType,double baseWidthMm,double baseHeightMm,double width,double height,double fullWidth,double fullHeight,int dpi,int totalPage,double bleedSize,int createMode,boolean isModify) throws Exception
    {
        // A stored media is returned as is and the size arguments are ignored; only when none
        // exists is a new model built.
        MediaModel media = MediaDao.getMedia(mediaId);
        if (media != null)
        {
            return media;
        }
        else
        {
            // The new model is not saved, gets a fresh id unrelated to the mediaId argument, uses
            // oddEven 0 and the default name from the empty template name.
            return MediaDao.createMedia(mediaType, baseWidthMm, baseHeightMm, width, height, fullWidth, fullHeight, dpi, totalPage, bleedSize, createMode,isModify,0,"");
        }
    }
    
    /**
     * 新建MediaModel对象
     * 
     * @param mediaType 媒体类型
     * @param baseWidthMm 基准毫米宽度
     * @param baseHeightMm 基准毫米高度
     * @param width 画布宽度
     * @param height 画布高度
     * @param fullWidth 出血宽度
     * @param fullHeight 出血高度
     * @param dpi  分辨率
     * @param totalPage 页数
     * @param bleedSize 出血尺寸
     * @param createMode 创建画布方式，0根据毫米，1根据像素
     * @param isModify 是否可修改
     * @param oddEven 是否横版
     * @param templateName 模板名称，为空时使用默认名称
     * @return MediaModel
     */
    public static MediaModel createMedia(long mediaType,double baseWidthMm,double baseHeightMm,double width,double height,double fullWidth,double fullHeight,int dpi,int totalPage,double bleedSize,int createMode,boolean isModify,long oddEven,String templateName) throws Exception
    {
        // A fresh id is generated and nothing is written to the database here; the caller saves
        // the model.
        long mediaId = Ids.longId();
        String time = DateTimes.getDateTimeString();
        
        MediaCanvas canvas = new MediaCanvas();
        canvas.setMediaId(mediaId);
        // An empty or null template name gives the default media name.
        canvas.setMediaName(Validates.isEmpty(templateName)?"未命名":templateName);
        canvas.setBaseWidthMm(baseWidthMm);
        canvas.setBaseHeightMm(baseHeightMm);
        canvas.setMediaType(mediaType);
        canvas.setIsEdit(0);
        canvas.setMediaUrl(null);
        canvas.setDpi(dpi);
        canvas.setOddEven(oddEven);
        canvas.setBleedSize(bleedSize);
        canvas.setCreateMode(createMode);
        canvas.setModify(isModify);
        canvas.setCreateTime(time);
        canvas.setUpdateTime(time);

        // createMode 1 means the width and height arguments are pixels and the millimetre values
        // are derived from them at dpi; any other value treats them as millimetres and derives
        // pixels.
        if (createMode == 1)
        {
            canvas.setWidth(width);
            canvas.setHeight(height);
            canvas.setFullWidth(fullWidth);
            canvas.setFullHeight(fullHeight);
            canvas.setWidthMm(UnitUtil.pixel2mm(width,dpi));
            canvas.setHeightMm(UnitUtil.pixel2mm(height,dpi));
            canvas.setFullWidthMm(UnitUtil.pixel2mm(fullWidth,dpi));
            canvas.setFullHeightMm(UnitUtil.pixel2mm(fullHeight,dpi));
        }
        else
        {
            canvas.setWidth(UnitUtil.mm2pixel(width,dpi));
            canvas.setHeight(UnitUtil.mm2pixel(height,dpi));
            canvas.setFullWidth(UnitUtil.mm2pixel(fullWidth,dpi));
            canvas.setFullHeight(UnitUtil.mm2pixel(fullHeight,dpi));
            canvas.setWidthMm(width);
            canvas.setHeightMm(height);
            canvas.setFullWidthMm(fullWidth);
            canvas.setFullHeightMm(fullHeight);
        }
        
        // May swap the canvas's width and height and fills the bleed sizes when the given ones are
        // smaller than the trim size, so page sources below use the final pixel size.
        updateCanvasFullSize(canvas,baseWidthMm,baseHeightMm,true);

        List<MediaBg> bgList = new ArrayList<MediaBg>();
        // Creates totalPage pages with bid 0..totalPage-1, each a white rectangle filling an SVG
        // of the canvas pixel size; totalPage 0 or less gives no pages.
        for (int i = 0; i < totalPage; i++)
        {
            MediaBg bg = new MediaBg();
            bg.setMediaId(mediaId);
            bg.setBid(i);
            bg.setOddEven(oddEven);
            bg.setSource(new StringBuilder("<svg preserveAspectRatio=\"none\" width=\"").append(canvas.getWidth()).append( "\" height=\"").append(canvas.getHeight()).append("\"><rect x=\"0\" y=\"0\" width=\"100%\" height=\"100%\" fill=\"#ffffff\"></rect></svg>").toString());

            bgList.add(bg);
        }
                
        return new MediaModel(canvas, bgList, new ArrayList<MediaMaterialParamEx>(), new ArrayList<MediaCoverMaterial>());
    }
    
    /**  
     * 根据mediaId查询数据
     * 
     * @param mediaId 媒体ID
     * @return MediaModel
     * @throws Exception
     */
    public static MediaModel getMedia(long mediaId) throws Exception
    {
        // -1 is treated as "no media" and returns null without a query.
        if (mediaId == -1) { return null; }
        
        // Without a canvas row the media counts as absent even if child rows exist.
        MediaCanvas canvas = ORM.get(ZTable.class).item(MediaCanvas.class,mediaId);
        if (canvas == null) { return null; }

        // Pages come back in bid order; the material query adds mid ordering so materials are
        // ordered by page, then by mid.
        Selector selector = new Selector("mediaId", mediaId).addOrderbyAsc("bid");
        List<MediaBg> bgList = ORM.get(ZTable.class).list(MediaBg.class, selector);
        List<MediaMaterialParamEx> materialList = ORM.get(ZView.class).list(MediaMaterialParamEx.class, selector.addOrderbyAsc("mid"));
        
        // Cover materials use a separate selector with both orderings.
        Selector selector2 = new Selector("mediaId", mediaId).addOrderbyAsc("bid").addOrderbyAsc("mid");
        List<MediaCoverMaterial> coverMaterialList = ORM.get(ZTable.class).list(MediaCoverMaterial.class, selector2);
        return new MediaModel(canvas, bgList, materialList, coverMaterialList);
    }
    
    /**
     * 将Media创建成xml字符串
     * 
     * @param canvas 画布
     * @param bg 背景
     * @param bgIndex 背景下标
     * @param materialList 素材列表
     * @param prePath 前缀地址
     * @param isEditable 是否可编辑
     * @return String
     * @throws Exception
     */
    public static String toSvgCode(MediaCanvas canvas, MediaBg bg, int bgIndex, List<? extends MediaMaterial> materialList, List<? extends MediaCoverMaterial> coverMaterialList, String prePath, boolean isEditable, String ResultType) throws Exception
    {
        // A null or empty prefix becomes "" so addPrePath leaves links root-relative.
        if (Validates.isEmpty(prePath))
        {
            prePath = "";
        }
        
        double width = canvas.getWidth();
        double height = canvas.getHeight();

        double fullWidth = canvas.getFullWidth();
        double fullHeight = canvas.getFullHeight();
        
        //横版
        if (bg.getOddEven() == 1L)
        {
            // Landscape pages (oddEven 1) swap width and height for both the trim and the bleed
            // size.
            width = canvas.getHeight();
            height = canvas.getWidth();
            
            fullWidth = canvas.getFullHeight();
            fullHeight = canvas.getFullWidth();
        }
        
        StringBuffer strb = new StringBuffer();

        // PDF output is sized to the bleed size and shifts its viewBox so the trim area sits on a
        // fixed side depending on page parity; other result types use the trim size with the
        // origin at 0.
        if ("PDF".equals(ResultType))
        {
            // A zero bleed size falls back to the trim size, which makes both offsets zero.
            fullWidth = fullWidth == 0 ? width : fullWidth;
            fullHeight = fullHeight == 0 ? height : fullHeight;
            
            // Example: bleed 1100x700 and trim 1000x600 give offsets 100 and 100; a portrait page
            // at even index gets viewBox "0 0 1100 700", at odd index "-100.0 0 1100 700".
            double viewX = fullWidth - width ;
            double viewY = fullHeight - height ;
            
            //竖版
            if(bg.getOddEven() == 0L)
            {
                // bgIndex is the page's position in the rendered list, so parity follows list
                // order, not bid.
                if(bgIndex % 2 == 0)
                {
                    viewX = 0 ;
                }
                else
                {
                    viewX =  - viewX ;
                }
                
                viewY = 0 ;
            }
            //横版
            else
            {
                if(bgIndex % 2 == 0)
                {
                    viewX = 0 ;
                }
                else
                {
                    viewX =  - viewX ;
                }
                
                // Landscape pages also shift vertically: with the offsets above, an even-index
                // landscape page gets viewBox "0 -100.0 1100 700".
                viewY = -viewY ;
            }
            
            strb.append("<svg width=\"").append(fullWidth).append("\" height=\"").append(fullHeight); 
            // A zero offset is written as "0" rather than "0.0"; non-zero offsets print as Java
            // doubles.
            strb.append("\" viewBox=\"").append(viewX == 0 ? "0" : viewX).append(" ").append(viewY == 0 ? "0" : viewY).append(" ").append(fullWidth).append(" ").append(fullHeight); 
            strb.append("\" preserveAspectRatio=\"none\" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink= \"http://www.w3.org/1999/xlink\">").append("\r\n");
        }
        else 
        {
            strb.append("<svg width=\"").append(width).append("\" height=\"").append(height); 
            strb.append("\" viewBox=\"").append("0").append(" ").append("0").append(" ").append(width).append(" ").append(height); 
            strb.append("\" preserveAspectRatio=\"none\" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink= \"http://www.w3.org/1999/xlink\">").append("\r\n");
        }
       
        // The page source goes first so every material is drawn on top of it.
        strb.append(buildBgSvg(bg,width,height,prePath));

        //添加素材
        if (Validates.isNotEmpty(materialList))
        {
            // The list may hold materials of all pages; only those whose bid equals this page's
            // bid are appended, in list order.
            for (MediaMaterial m : materialList)
            {
                if (m.getBid() != bg.getBid())
                {
                    continue;
                }
                
                strb.append(buildMaterialSvg(m, prePath, isEditable));
            }
        }
        
        //添加封面
        if (Validates.isNotEmpty(coverMaterialList) && "PDF".equals(ResultType))
        {
            // Cover materials are added only in PDF output, after all ordinary materials, again
            // filtered by bid.
            for (MediaCoverMaterial c : coverMaterialList)
            {
                if (c.getBid() != bg.getBid())
                {
                    continue;
                }
                
                strb.append(buildCoverMaterialSvg(c, prePath));
            }
        }

        strb.append("</svg>");

        return strb.toString();
    }
    
    /**
     * 将Media创建成xml文件字符串
     * 
     * @param mediaId 媒体ID
     * @param prePath 前缀地址
     * @param bgList 背景列表
     * @param materialList 素材列表
     * @return String
     * @throws Exception
     */
    public static String toSvgFileContent(long mediaId, String prePath, double baseWidthMm, double baseHeightMm, double fullWidth, double fullHeight, 
            List<MediaBg> bgList, List<MediaMaterialParamEx> materialList, List<MediaCoverMaterial> coverMaterialList, String ResultType) throws Exception
    {
        // Pages are rendered non-editable; an empty list (no canvas row or no pages) gives an
        // empty string.
        List<MediaBgModel> svgList = toSvgList(mediaId, baseWidthMm, baseHeightMm, prePath, false, bgList, materialList, coverMaterialList, ResultType);
        if (svgList.size() == 0)
        {
            return "";
        }

        StringBuffer strb = new StringBuffer();
        strb.append("<?xml version=\"1.0\" standalone=\"no\"?>").append("\r\n");
        strb.append("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">").append("\r\n");
        
        // Pages are stacked vertically as nested SVGs: a portrait page advances y by fullHeight
        // and a landscape one by fullWidth, e.g. fullWidth 1100, fullHeight 700 with a portrait
        // then a landscape page puts them at y 0 and 700 for a total height of 1800.
        double curHeight = 0;
        StringBuffer html = new StringBuffer();
        for (int i=0; i<svgList.size(); i++)
        {
            MediaBgModel bg = svgList.get(i);
            
            html.append(new StringBuilder("<svg y=\"").append(curHeight).append("\">").toString()).append("\r\n");
            html.append(bg.getSvgCode()).append("\r\n");
            html.append("</svg>").append("\r\n");
            
            if(bg.getOddEven() == 0L)
            {
                curHeight += fullHeight ;
            }
            else
            {
                curHeight += fullWidth ;
            }
        }

        // The outer width is the larger of the two bleed sizes so a page drawn either way round
        // fits.
        double curWidth = fullWidth;
        if(fullHeight > fullWidth)
        {
            curWidth = fullHeight;
        }
        
        strb.append(new StringBuilder("<svg width=\"").append(curWidth).append("\" height=\"").append(curHeight).append("\" preserveAspectRatio=\"none\" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink= \"http://www.w3.org/1999/xlink\">").toString()).append("\r\n");
        strb.append(html.toString());

        strb.append("</svg>");

        return strb.toString();
    }
    
    /**
     * 将Media创建成xml字符串列表
     * 
     * @param mediaId 媒体ID
     * @param prePath 前缀地址
     * @param isEditable 是否可编辑
     * @param bgList 背景列表
     * @param materials 素材列表
     * @return List<MediaBgModel>
     * @throws Exception
     */
    public static List<MediaBgModel> toSvgList(long mediaId, double baseWidthMm, double baseHeightMm, String prePath, boolean isEditable, 
            List<MediaBg> bgList, List<MediaMaterialParamEx> materials, List<MediaCoverMaterial> coverMaterials, String ResultType) throws Exception
    {
        // The canvas is always read from the database; without it an empty list is returned
        // whatever lists were passed.
        MediaCanvas canvas = ORM.get(ZTable.class).item(MediaCanvas.class, mediaId);
        if (canvas == null) { return new ArrayList<MediaBgModel>(); }
        
        // A base size of zero or less is taken from the stored canvas.
        baseWidthMm = baseWidthMm <= 0.0 ? canvas.getBaseWidthMm() : baseWidthMm;
        baseHeightMm = baseHeightMm <= 0.0 ? canvas.getBaseHeightMm() : baseHeightMm;
        
        // A null or empty page list is loaded from the database in bid order; a given list is
        // sorted in place by bid, so the caller's list order changes.
        if(bgList == null || bgList.size() == 0)
        {
            Selector selector = new Selector("mediaId", mediaId).addOrderbyAsc("bid");
            bgList = ORM.get(ZTable.class).list(MediaBg.class, selector);
        }
        else
        {
            Collections.sort(bgList,new Comparator<MediaBg>()
            {
                @Override
                public int compare(MediaBg o1,MediaBg o2)
                {
                    return o1.getBid()-o2.getBid();
                }
            });
        }
        
        // Given materials are sorted by bid only; Collections.sort is stable, so materials of one
        // page keep their incoming order.
        if(materials == null || materials.size() == 0)
        {
            Selector selector = new Selector("mediaId", mediaId).addOrderbyAsc("bid");
            materials = ORM.get(ZView.class).list(MediaMaterialParamEx.class, selector.addOrderbyAsc("mid"));   
        }
        else
        {
            Collections.sort(materials,new Comparator<MediaMaterialParamEx>()
            {
                @Override
                public int compare(MediaMaterialParamEx o1,MediaMaterialParamEx o2)
                {
                    return o1.getBid()-o2.getBid();
                }
            });
        }
        
        // Given cover materials are sorted by bid, then mid.
        if(coverMaterials == null || coverMaterials.size() == 0)
        {
            Selector selector2 = new Selector("mediaId", mediaId).addOrderbyAsc("bid");
            coverMaterials = ORM.get(ZTable.class).list(MediaCoverMaterial.class, selector2.addOrderbyAsc("mid"));
        }
        else
        {
            Collections.sort(coverMaterials,new Comparator<MediaCoverMaterial>()
            {
                @Override
                public int compare(MediaCoverMaterial o1,MediaCoverMaterial o2)
                {
                    int flag = o1.getBid()-o2.getBid();
                    return (flag!=0)?flag:o1.getMid()-o2.getMid();
                }
            });
        }
        
        List<MediaBgModel> svgList = new ArrayList<MediaBgModel>();
        for (int i=0; i<bgList.size(); i++)
        {
            MediaBg bg = bgList.get(i);
            
            // Runs before each page so the bleed sizes read by toSvgCode are filled in; it changes
            // the canvas object in memory only, and after the first call the early-return test
            // inside normally ends later calls.
            updateCanvasFullSize(canvas,baseWidthMm,baseHeightMm,true);
            
            // The loop index, not the bid, is passed as the page index that picks the PDF viewBox
            // offset.
            String svgTemplate = toSvgCode(canvas, bg, i, materials, coverMaterials, prePath, isEditable, ResultType);
            MediaBgModel data = new MediaBgModel();
            // The result carries the page's own data plus the generated SVG string.
            Objects.copyDeep(bg, data);
            data.setSvgCode(svgTemplate);
            svgList.add(data);
        }

        return svgList;
    }

    /**
     * 将Media创建成指定页面宽度的xml字符串
     * 
     * @param canvas 画布
     * @param bg 背景
     * @param materialList 素材列表
     * @param pageWidth 页面宽度
     * @param prePath 前缀地址
     * @return String
     * @throws Exception
     */
    public static String toPageSvgCode(MediaCanvas canvas, MediaBg bg, List<? extends MediaMaterial> materialList,int pageWidth, String prePath) throws Exception
    {
        // Same empty-prefix rule as toSvgCode.
        if (Validates.isEmpty(prePath))
        {
            prePath = "";
        }
        
        double width = canvas.getWidth();
        double height = canvas.getHeight();

        //横版处理
        if (bg.getOddEven() == 1L)
        {
            width = canvas.getHeight();
            height = canvas.getWidth();
        }

        // The height keeps the page's aspect ratio, e.g. a 1000x600 canvas at pageWidth 500 gives
        // height 300.0; the viewBox stays in canvas units so the content is scaled.
        double pageHeight = pageWidth * height / width ;

        StringBuffer strb = new StringBuffer();
        strb.append("<svg width=\"").append(pageWidth).append("\" height=\"").append(pageHeight).append("\" viewBox=\"0 0 ").append(width).append(" ").append(height).append("\" preserveAspectRatio=\"none\" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink= \"http://www.w3.org/1999/xlink\">").append("\r\n");

        strb.append(buildBgSvg(bg,width,height,prePath));

        //添加素材
        if (Validates.isNotEmpty(materialList))
        {
            for (MediaMaterial m : materialList)
            {
                if (m.getBid() != bg.getBid())
                {
                    continue;
                }
                
                // Materials are rendered non-editable, and cover materials are not drawn in this
                // view.
                strb.append(buildMaterialSvg(m, prePath, false));
            }
        }

        strb.append("</svg>");

        return strb.toString();
    }

    /**
     * 将背景创建成xml字符串
     * 
     * @param bg 背景
     * @param width 宽度
     * @param height 高度
     * @param prePath 前缀地址
     * @return String
     */
    public static String buildBgSvg(MediaBg bg, double width, double height, String prePath)
    {
        StringBuffer strb = new StringBuffer();
        // Only the page source with upload links prefixed is returned; the size arguments do not
        // affect the result.
        String source = bg.getSource();
        source = addPrePath(source,prePath);
        strb.append(source);
        
        return strb.toString();
    }

    public static String buildMaterialSvg(MediaMaterial m, String prePath, boolean isEditable)
    {
        // Type 1 is text and goes through the text builder without link prefixing; every other
        // type has its upload links prefixed.
        String source = m.getSource();
        if(m.getType() == 1)
        {
            source = buildMaterialTextSvg(m,isEditable);
        }
        else
        {
            source = addPrePath(source, prePath);
        }

        StringBuffer strb = new StringBuffer();
        // Each fragment ends with CRLF so consecutive materials stay on separate lines.
        strb.append(source).append("\r\n");

        return strb.toString();
    }

    public static String buildCoverMaterialSvg(MediaCoverMaterial c, String prePath)
    {
        String source = c.getSource();
        source = addPrePath(source, prePath);
        
        StringBuffer strb = new StringBuffer();
        strb.append(source).append("\r\n");

        return strb.toString();
    }

    public static String buildMaterialTextSvg(MediaMaterial m, boolean isEditable)
    {
        // Non-editable text is returned unchanged; editable text is parsed into a MediaSvgText and
        // written back out.
        String source = m.getSource();
        if (isEditable)
        {
            MediaSvgText svgText = new MediaSvgText(source);
			try
			{
				svgText.init();
				source = svgText.toXml();
			}catch (Exception e)
			{
				// On a parse failure the page and material ids are printed before the exception is
				// rethrown, so the failing fragment can be found.
				System.out.println(Strings.formats("bid:[%s]mid:[%s]",m.getBid(),m.getMid()));
				throw e;
			}
        }

        return source;
    }

    /**
     * 将Media创建ftl格式的svg模板字符串列表
     * 
     * @param mediaId 媒体ID
     * @param prePath 前缀地址
     * @return List<String>
     * @throws Exception
     */
    public static List<String> toSvgTemplate(long mediaId, String prePath) throws Exception
    {
        // One template string per page, in bid order; a missing canvas gives an empty list.
        List<String> templateList = new ArrayList<String>();

        MediaCanvas canvas = ORM.get(ZTable.class).item(MediaCanvas.class, mediaId);
        if (canvas == null) { return templateList; }
        
        Selector selector = new Selector("mediaId", mediaId).addOrderbyAsc("bid");
        List<MediaBg> bgList = ORM.get(ZTable.class).list(MediaBg.class, selector);
        // Materials for all pages are loaded once and filtered by bid inside the per-page builder.
        List<MediaMaterialParamEx> materialList = ORM.get(ZView.class).list(MediaMaterialParamEx.class, selector.addOrderbyAsc("mid"));
        
        for (MediaBg bg : bgList)
        {
            String svgTemplate = toSvgTemplate(canvas, bg, materialList, prePath);
            templateList.add(svgTemplate);
        }
        
        return templateList;
    }
    
    /**
     * 将Media的svg模板转成真正的数据
     * 
     * @param mediaId 媒体ID
     * @param svgTemplate svg模板
     * @param replaceMap 替换数据
     * @return String
     * @throws Exception
     */
    public static String parseSvgTemplate(long mediaId,  String svgTemplate, Map<String, Object> replaceMap) throws Exception
    {
        // Text materials of every page of the media are checked, ordered by mid.
        Selector selector = new Selector();
        selector.addMust("mediaId", mediaId);
        
        //文本类型参数的替换值转换成完整的文本svg
        List<MediaMaterialParamEx> materialList = ORM.get(ZView.class).list(MediaMaterialParamEx.class, selector.addOrderbyAsc("mid"));
        // For each text material whose paramKey is in the map, the plain replacement text is
        // turned into a full text SVG built from that material's source and written back into the
        // caller's map; the value must be a String or the cast throws.
        for (MediaMaterialParamEx m : materialList)
        {
            if (!Validates.isEmpty(m.getParamKey()) && m.getType() == 1 && replaceMap.containsKey(m.getParamKey()))
            {
                String str = (String)replaceMap.get(m.getParamKey());
                String value = MediaDao.replaceMaterialText(m.getSource(), str);
                // If two text materials share a paramKey, the second is derived from the SVG
                // already stored for the first.
                replaceMap.put(m.getParamKey(), value);
            }
        }
    
        HashMapSO map = new HashMapSO(replaceMap);
        // The template's <#if>/${} directives are then filled from the map by Zmls.parse.
        return Zmls.parse(svgTemplate, map);
    }
    
    /**
     * 将Media的svg模板转成真正的数据
     * 
     * @param mediaId 媒体ID
     * @param prePath 路径前缀
     * @param replaceMap 替换数据
     * @return String
     * @throws Exception
     */
    public static String parseMediaTemplate(long mediaId,  String prePath, Map<String, Object> replaceMap) throws Exception
    {
        String svgTemplate = "";
        // The page templates are joined end to end with no wrapper before being filled in.
        List<String> svgCodeList = toSvgTemplate(mediaId, prePath);
        for (String svgCode : svgCodeList)
        {
            svgTemplate = new StringBuilder(svgTemplate).append(svgCode).toString();
        }
        
        return parseSvgTemplate(mediaId, svgTemplate, replaceMap);
    }
    
    public static String replaceMaterialText(String svgCode,String replaceStr)
    {
        // The material's text SVG is parsed, then re-emitted with the given text in place of its
        // content.
        MaterialTextSvg mts = new MaterialTextSvg(svgCode);
        mts.parse();
        
        return mts.derive(replaceStr);
    }

    
    /**
     * 将Media创建成ftl字符串
     * 
     * @param canvas 画布
     * @param bg 背景
     * @param materialList 素材列表
     * @param prePath 前缀地址
     * @return String
     * @throws Exception
     */
    private static String toSvgTemplate(MediaCanvas canvas, MediaBg bg, List<MediaMaterialParamEx> materialList, String prePath) throws Exception
    {
        // Templates use the trim size, swapped for landscape pages, and have no bleed offset.
        double width = canvas.getWidth();
        double height = canvas.getHeight();

        //横版处理
        if (bg.getOddEven() == 1L)
        {
            width = canvas.getHeight();
            height = canvas.getWidth();
        }

        StringBuffer strb = new StringBuffer();
        strb.append("<svg width=\"").append(width).append("\" height=\"").append(height).append("\" viewBox=\"0 0 ").append(width).append(" ").append(height).append("\" preserveAspectRatio=\"none\" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink= \"http://www.w3.org/1999/xlink\">").append("\r\n");

        strb.append(buildBgSvg(bg,width,height,prePath));

        //添加素材
        if (Validates.isNotEmpty(materialList))
        {
            // Only materials with a non-empty paramKey and a type other than 3 are emitted; all
            // other materials are left out of the template.
            for (MediaMaterialParamEx m : materialList)
            {
                if (m.getBid() != bg.getBid())
                {
                    continue;
                }

                String source = m.getSource();
                String paramKey = m.getParamKey();
                int type = m.getType();
                if (Validates.isNotEmpty(paramKey) && type != 3)
                {
                    if (type == 1)
                    {
                        //文本，整个素材作为默认值
                        String value = new StringBuilder("<#if Validates.isNotEmpty(").append(paramKey).append(")>").append("${").append(paramKey).append("}").append("<#else>").append(source).append("</#if>").toString();
                        // A text material becomes a conditional: the parameter's value when set,
                        // otherwise the whole original fragment, e.g. paramKey "name" gives "<#if
                        // Validates.isNotEmpty(name)>${name}<#else>" followed by the source and
                        // "</#if>".
                        strb.append(value);
                    }
                    else
                    {
                        // For non-text materials only the image link is made conditional; every
                        // occurrence of that link in the source is replaced, and a source without
                        // a readable link is used unchanged.
                        String value = getImageValue(source);
                        String replacement = new StringBuilder("<#if Validates.isNotEmpty(").append(paramKey).append(")>").append("${").append(paramKey).append("}").append("<#else>").append(value).append("</#if>").toString();

                        m.setSource(Validates.isEmpty(value) ? source : source.replace(value, replacement));
                        
                        String svgCode = buildMaterialSvg(m, prePath, false);
                        strb.append(svgCode);
                        
                        // The material's source is set back because m belongs to the caller's list
                        // and was changed only to build this fragment.
                        m.setSource(source);
                    }
                }
            }
        }

        strb.append("</svg>");

        return strb.toString();
    }

    /**
     * 添加路径前缀
     * 
     * @param svgCode 模板
     * @param prePath 路径前缀
     * @return String
     */
    public static String addPrePath(String svgCode, String prePath)
    {
        // A null or empty fragment yields an empty string, never null.
        if (Validates.isEmpty(svgCode))
        {
            return "";
        }

        // Every quoted link starting with /service/upl/ or /service/upll/ gets the prefix, with
        // one trailing slash removed from it, e.g. prefix "/static/" turns "\"/service/upl/x.jpg"
        // into "\"/static/service/upl/x.jpg".
        String regex = "\"/service/upl/";
        String replacement = new StringBuilder("\"").append(Strings.removeEndsWith(prePath, "/")).append("/service/upl/").toString();
        svgCode = Strings.replaceAll(svgCode, regex, replacement);
        
        regex = "\"/service/upll/";
        replacement = new StringBuilder("\"").append(Strings.removeEndsWith(prePath, "/")).append("/service/upll/").toString();
        svgCode = Strings.replaceAll(svgCode, regex, replacement);

        return svgCode;
    }

    /**
     * 获取图片的链接
     * 
     * @param str 原始svg元素
     * @return String
     */
    public static String getImageValue(String str)
    {
        if (Validates.isEmpty(str))
        {
            return "";
        }

        // Only the text from the first "<image" on is read, so an earlier element's xlink:href is
        // skipped.
        int index = str.indexOf("<image");
        if (index == -1)
        {
            return "";
        }

        str = str.substring(index);
        String value="";
        try
        {
            // A parse failure is swallowed and reported as an empty string, the same as no image.
            value = Xmls.getString(str, "xlink:href");
        }
        catch(Exception e)
        {
        }
        return value;
    }

    /**
     * 将媒体数据toAi，打包成zip文件
     * 
     * @param mediaId 媒体ID
     * @return 文件Zip地址
     */
    public static String toAiZipFile(long mediaId) throws Exception
    {
        // One id names both the working directory and the zip, both under today's temporary area.
        long id = Ids.longId();
        String curDate = DateTimes.getDateTime8String();
        
        String fileDirPath = MediaPathDao.getTempLocalPre(new StringBuilder(curDate).append("/").append(id).toString());
        // getMedia returns null for a missing media, which makes the loop throw, so the media must
        // exist.
        MediaModel mediaModel = getMedia(mediaId);
        for (MediaBg bg : mediaModel.getBgList())
        {
            // toAiSvg rewrites image links and copies files into fileDirPath; the resulting SVG is
            // then normalised through MediaSvgDocument before writing.
            String svgCode = toAiSvg(mediaModel.getCanvas(), bg, mediaModel.getMaterialList(), fileDirPath);
            
            MediaSvgDocument document = new MediaSvgDocument(svgCode);
            document.init();
            String content = document.toXml();
            
            // Files are named from bid plus one, so page bid 0 becomes 1.svg; the name is appended
            // to the directory path with no separator added.
            String fileName = new StringBuilder().append(bg.getBid()+1).append(".svg").toString();
            Files.writeUTF8(new StringBuilder(fileDirPath).append(fileName).toString(), content);
        }
        
        String zipExportPath = new StringBuilder(MediaPathDao.getTempLocalPre(curDate)).append(id).append(".zip").toString();
        Zips.zip(fileDirPath, zipExportPath);

        // The returned link points at the zip under the dated temporary URL prefix.
        return new StringBuilder(MediaPathDao.getTempUrlPre(curDate)).append(id).append(".zip").toString();
    }
    
    /**
     * 将Media创建成ai用的svg内容，并把引用的图片复制到目录下
     * 
     * @param canvas 画布
     * @param bg 背景
     * @param materialList 素材列表
     * @param fileDirPath 文件目录
     * @return String
     * @throws Exception
     */
    public static String toAiSvg(MediaCanvas canvas, MediaBg bg, List<? extends MediaMaterial> materialList, String fileDirPath) throws Exception
    {
        // Uses the canvas width and height without the landscape swap used by the other builders.
        double width = canvas.getWidth();
        double height = canvas.getHeight();

        StringBuffer strb = new StringBuffer();
        strb.append("<svg width=\"").append(width).append("\" height=\"").append(height).append("\" viewBox=\"0 0 ").append(width).append(" ").append(height).append("\" preserveAspectRatio=\"none\" version=\"1.1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink= \"http://www.w3.org/1999/xlink\">").append("\r\n");

        // Only a page with a file id whose upload record is found gets its image copied and
        // relinked; otherwise its source is used as is.
        if (Validates.isNotEmpty(bg.getFileId()))
        {
            UpllFile upfile = ORM.get(ZTable.class).item(UpllFile.class, new Selector("fileId", bg.getFileId()).addReplace("id", null));
            if (upfile != null)
            {
                String ext = Files.getFileExt(upfile.getFileName());
                String value = getImageValue(bg.getSource());
                String fileName = new StringBuilder().append(bg.getFileId()).append(".").append(ext).toString();
                // Referenced uploads are copied into the export directory and hrefs are rewritten
                // to bare file names, so the zip holds its own images; an unreadable href is left
                // as it is. This changes the page source in memory.
                String source = Validates.isEmpty(value) ? bg.getSource() : bg.getSource().replace(value, fileName);
                bg.setSource(source);
                
                Files.copyFile(upfile.getFilePath(), new StringBuilder(fileDirPath).append(fileName).toString());
            }
        }
        // The page is wrapped in a group tagged data-type 1.
        strb.append("<g data-type=\"1\">").append(bg.getSource()).append("</g>");

        //添加素材
        if (Validates.isNotEmpty(materialList))
        {
            // Each material on this page is tagged with a data-type: 2 for types 0 and 2, 3 for
            // text (type 1) and 4 for anything else.
            for (MediaMaterial m : materialList)
            {
                if (m.getBid() != bg.getBid())
                {
                    continue;
                }
                
                int type = 2;
                if (m.getType() == 0 || m.getType() == 2)
                {
                    String value = getImageValue(m.getSource());
                    // Uploaded images are copied into the export directory and relinked to a bare
                    // file name made from the file id and the upload's extension, changing the
                    // material's source in memory.
                    if (Validates.isNotEmpty(m.getFileId()))
                    {
                        UpllFile upfile = ORM.get(ZTable.class).item(UpllFile.class, new Selector("fileId", m.getFileId()).addReplace("id", null));
                        if (upfile != null)
                        {
                            String ext = Files.getFileExt(upfile.getFileName());
                            String fileName = new StringBuilder().append(m.getFileId()).append(".").append(ext).toString();
                            
                            String source = Validates.isEmpty(value) ? m.getSource() : m.getSource().replace(value, fileName);
                            m.setSource(source);
                            Files.copyFile(upfile.getFilePath(), new StringBuilder(fileDirPath).append(fileName).toString());
                        }
                    }
                    else
                    {
                        // A type 2 material without a file id takes its file from the system
                        // material directory for the QR-code constant, using the file name of its
                        // current link.
                        if (m.getType() == 2)
                        {
                            String fileName = Files.getFileName(value);
                            String filepath = new StringBuilder(MediaPathDao.getSysMaterialLocalPre(MaterialConstants.MATERIAL_QCODE.value())).append(fileName).toString();
                            String source = m.getSource().replace(value, fileName);
                            m.setSource(source);
                            Files.copyFile(filepath, new StringBuilder(fileDirPath).append(fileName).toString());
                        }
                    }
                }
                else if (m.getType() == 1)
                {
                    type = 3;
                }
                else
                {
                    type = 4;
                }

                // Builds an id of the form m_bid_mid, e.g. page 0, mid 3 gives m_0_3.
                String mid = new StringBuilder("m_").append(bg.getBid()).append("_").append(m.getMid()).toString();
                String str = new StringBuilder(" id=\"").append(mid).append("\" data-type=\"").append(type).append("\"").toString();
                // The attributes are inserted after the first two characters of the source, e.g.
                // "<g transform=..." becomes "<g id=\"m_0_3\" data-type=\"2\" transform=..."; a
                // source shorter than two characters throws.
                strb.append(m.getSource().substring(0, 2)).append(str).append(m.getSource().substring(2));
            }
        }

        strb.append("</svg>");

        return strb.toString();
    }
    
    /**
     * 记录页背景图片的引用次数
     * 
     * @param bgList 媒体页背景图列表
     * @param type 类型为增或减
     */
    public static List<MediaImageUse> recordBgRefNum(List<MediaBg> bgList,String type) throws Exception
    {
        // A null or empty page list gives an empty list; pages without a file id are skipped.
        List<MediaImageUse> useList = new ArrayList<MediaImageUse>();
        
        if(bgList == null || bgList.isEmpty())
        {
            return useList;
        }
        for(MediaBg bg:bgList)
        {
            String fileId = bg.getFileId();
            if(Validates.isEmpty(fileId))
            {
                continue;
            }
            
            // Each kept entry is counted separately, so the same file on two pages changes its
            // count by two.
            MediaImageUse ref = recordRefNum(fileId,1,type);
            if(ref != null)
            {
                // saved at once, so a later entry with the same fileId counts on from this one
                ORM.get(ZTable.class).replace(ref);
                useList.add(ref);
            }
        }
        return useList;
    }

    /**
     * 记录素材图片的引用次数 
     * 
     * @param materialList 媒体图片素材列表
     * @param type 类型为增或减
     */
    public static List<MediaImageUse> recordMaterialRefNum(List<? extends MediaMaterial> materialList,String type) throws Exception
    {
        // Same rules as the page version; the returned records are written again by saveMedia's
        // batch replace.
        List<MediaImageUse> useList = new ArrayList<MediaImageUse>();
        if(materialList == null || materialList.isEmpty())
        {
            return useList;
        }
        
        for(MediaMaterial material : materialList)
        {
            String fileId = material.getFileId();
            if(Validates.isEmpty(fileId))
            {
                continue;
            }
            
            MediaImageUse ref = recordRefNum(fileId,0,type);
            if(ref != null)
            {
                // Saved at once like the page version, so two materials with one file id give +2
                // or -2 and both list entries are the same final record.
                ORM.get(ZTable.class).replace(ref);
                useList.add(ref);
            }
        }
        return useList;
    }
    
    /**
     * 记录引用次数或记录图片信息
     * 
     * @param fileId 文件ID
     * @param materialType 素材类型
     * @param type 类型为增或减
     */
    public static MediaImageUse recordRefNum(String fileId,int materialType,String type) throws Exception
    {
        // Looks up the usage record by file id; the returned record is not saved here, the callers
        // persist it.
        MediaImageUse ref = ORM.get(ZTable.class).item(MediaImageUse.class, fileId);
        //图片已存在，如果是增则引用次数加一，如果是减则引用次数减一
        if (ref != null)
        {
            // "add" raises the count by one and any other type value lowers it by one; no lower
            // bound is applied, so a count of 0 becomes -1.
            if ("add".equals(type))
            {
                ref.setNum(ref.getNum() + 1);
            }
            else
            {
                ref.setNum(ref.getNum() - 1);
            }
            return ref;
        }
        else
        {
            //图片不存在，表示未记录，如果为增就记录，如果是减则无操作
            if ("add".equals(type))
            {
                // A first "add" needs an upload record for the file id; without one nothing is
                // recorded and null is returned.
                UpllFile ufile = ORM.get(ZTable.class).item(UpllFile.class, new Selector("fileId", fileId).addReplace("id", null));
                if (ufile == null) { return null; }
                
                ref = new MediaImageUse();
                ref.setFileId(fileId);
                // A new record starts at count 1 with the upload's link and the current time.
                ref.setNum(1);
                ref.setOperateTime(DateTimes.getDateTimeString());
                ref.setUrl(ufile.getFileUrl());
                
                return ref;
            }
        }
        // Reached only for a non-"add" type on an unrecorded file: nothing to count down, so null.
        return null;
    }
    
    /**
     * 通过mediaId，生成预览效果图
     * 
     * @param mediaId 媒体ID
     * @return 效果图链接
     * @throws Exception
     */
    public static String createMediaEffect(long mediaId) throws Exception
    {
        // Renders every stored page, since null lists make the PDF step load them, then merges the
        // images; a missing canvas gives null.
        MediaCanvas canvas = ORM.get(ZTable.class).item(MediaCanvas.class, mediaId);
        if (canvas == null) {return null;}

        double width = canvas.getWidth();
        double height = canvas.getHeight();

        List<String> pdfList = PdfDao.getPdfList(canvas, 2, false, null, null, null, "IMAGE");
        String prePath = MediaPathDao.getTempLocalPre(DateTimes.getDateTime8String());
        // Images are written under today's temporary directory at the canvas pixel size.
        List<String> imageList = PdfDao.pdfToImage(pdfList, prePath, "jpg", (int) width, (int) height, 2);

        return createMediaEffect(mediaId, width, height, imageList);
    }
    
    /**
     * 通过图片列表，生成预览效果图
     * 
     * @param mediaId 媒体ID
     * @param width 媒体宽度
     * @param height 媒体高度
     * @param imageList 媒体图片列表
     * @return 效果图链接
     * @throws Exception
     */
    public static String createMediaEffect(long mediaId, double width, double height, List<String> imageList) throws Exception
    {
        // A null or empty image list gives null and writes nothing.
        if(imageList != null && !imageList.isEmpty())
        {
            //宽大于高时使用横向拼接类型
            String type = "1";
            // The merge type is chosen from the media size only, e.g. 1000x600 picks "2" and
            // 600x1000 keeps "1".
            if(width > height)
            {
                type = "2";
            }
            
            String fileName = new StringBuilder(MaterialConstants.IMG_PREF_IMPRESSION).append(Ids.longId()).append(".jpg").toString();
            String destPath = new StringBuilder(MediaPathDao.getCanvasLocalPre(mediaId)).append(fileName).toString();
            
            int borderWidth = 8;
            // A single image is merged with no border; two or more get an 8-pixel border.
            if(imageList.size() == 1)
            {
                borderWidth = 0;
            }
            GraphicsMagickUtil.merge(imageList, (int) width, (int) height, destPath, borderWidth, type); //做边框
            
            // The link uses the same file name as the local file, under the media's canvas URL
            // prefix.
            return new StringBuilder(MediaPathDao.getCanvasUrlPre(mediaId)).append(fileName).toString();
        }
        else
        {
            return null;
        }
    }

    /**
     * 保存媒体处理模型
     * 
     * @param handleModel MediaHandleModel
     * @return handleId 
     */
    public static long doSaveMediaHandleModel(MediaHandleModel handleModel)
    {
        // Hands the model to the MediaCanvasController service and returns the id it assigns for
        // later status queries.
        return Global.getService(MediaCanvasController.class).postMediaHandleModelRequest(handleModel);
    }
    
    /**
     * 保存媒体处理模型
     * 
     * @param mediaId 媒体ID
     * @param mediaJson 媒体JSON字符串
     * @param paramJson 图片处理参数
     * @return handleId
     */
    public static long doSaveMediaHandleModel(long mediaId, String mediaJson, String paramJson)
    {
        // Same hand-off, built from the media id and the two JSON strings.
        return Global.getService(MediaCanvasController.class).postMediaHandleModelRequest(mediaId, mediaJson, paramJson);
    }
    
    /**
     * 保存媒体处理模型
     * 
     * @param mediaId 媒体ID
     * @param mediaJson 媒体JSON字符串
     * @param paramJson 图片处理参数
     * @param isCreateMediaImage 是否生成效果图
     * @param isDoImgCallback 是否执行图片回调
     * @return handleId
     */
    public static long doSaveMediaHandleModel(long mediaId, String mediaJson, String paramJson, boolean isCreateMediaImage, boolean isDoImgCallback)
    {
        // Same hand-off with flags for creating the effect image and running the image callback.
        return Global.getService(MediaCanvasController.class).postMediaHandleModelRequest(mediaId, mediaJson, paramJson, isCreateMediaImage, isDoImgCallback);
    }
    
    /**
     * 通过handleId获取处理状态
     * 
     * @param handleId 处理ID
     * @param onlyStatus 是否仅回写处理状态
     * @return MediaHandleModel
     */
    public static MediaHandleModel doQueryMediaHandleModel(long handleId, boolean onlyStatus)
    {
        MediaCanvasController controller = Global.getService(MediaCanvasController.class);
        // A handle id the controller does not know gives null.
        MediaHandleModel model = controller.getMediaHandleModel(handleId);
        
        MediaHandleModel jsonModel = null;
        if(model != null)
        {
            // With onlyStatus a new empty model carries just the four status fields; otherwise the
            // stored model itself is returned with the same fields set from its own values.
            if(onlyStatus)
            {
                jsonModel = new MediaHandleModel();
            }
            else
            {
                jsonModel = model;
            }
            
            jsonModel.setErrorMsg(model.getErrorMsg());
            jsonModel.setHandleStatus(model.getHandleStatus());
            jsonModel.setMediaId(model.getMediaId());
            jsonModel.setHandleId(model.getHandleId());
            
            // Status 2 or 3 removes the model from the controller after this read, so the caller
            // must keep the returned result.
            if(jsonModel.getHandleStatus() == 2 || jsonModel.getHandleStatus() == 3)
            {
                //处理完或失败，直接移除
                controller.removeMediaHandleModel(handleId) ;
            }
        }
        
        return jsonModel;
    }
    
    /**
     * 转换PDF请求
     * 
     * @param model MediaHandlePdfModel
     * @return handleId 
     */
    public static long doMediaHandleToPdf(MediaHandlePdfModel model)
    {
        return Global.getService(MediaCanvasController.class).postMediaHandlePdfModelRequest(model);
    }
    
    /**
     * 通过mediaId获取处理状态
     * 
     * @param mediaId 媒体ID
     * @param onlyStatus 是否仅回写处理状态
     * @return MediaHandlePdfModel
     */
    public static MediaHandlePdfModel doQueryMediaHandlePdfModel(long mediaId, boolean onlyStatus)
	{
		MediaCanvasController controller = Global.getService(MediaCanvasController.class);
		// PDF jobs are looked up by media id, not by handle id.
		MediaHandlePdfModel model = controller.getMediaHandlePdfModel(mediaId);
		
		if(model == null) {return null;}
		
		MediaHandlePdfModel jsonModel = null;
		// With onlyStatus a new model is built from the stored one's canvas, page and path values
		// plus its status, image and download fields; otherwise the stored model is returned.
		if(onlyStatus)
		{
		    jsonModel =  new MediaHandlePdfModel(model.getCanvas(), model.getMegerPdfPage(), model.isEditable(), model.getPdfSavePath());
			jsonModel.setErrorMsg(model.getErrorMsg());
			jsonModel.setHandleStatus(model.getHandleStatus());
			jsonModel.setMediaId(mediaId);
			jsonModel.setImgPathList(model.getImgPathList());
			jsonModel.setHandleId(model.getHandleId());
			jsonModel.setPdfImgDir(model.getPdfImgDir());
			jsonModel.setDownloadUrl(model.getDownloadUrl());
		}
		else
		{
		    jsonModel = model;
		}
		
		// As with the handle query, status 2 or 3 removes the job after this read.
		if(jsonModel.getHandleStatus() == 2 || jsonModel.getHandleStatus() == 3)
		{
		    //处理完或失败，直接移除
		    controller.removeMediaHandlePdfModel(mediaId) ;
		}
		
		return jsonModel;
	}
	
	/**
	 * 完成任务，释放任务
	 * 
	 * @param mediaId 媒体ID
	 * @return MediaHandlePdfModel
	 */
	public static MediaHandlePdfModel doFinishMediaToPdf(long mediaId)
	{
	    MediaCanvasController controller = Global.getService(MediaCanvasController.class);
	    // Returns whatever the controller gives back for finishing the media's PDF job.
	    return controller.getHandlePdfFinish(mediaId);
	}
	
    /**
     * Prints getImageValue against a direct Xmls.getString on a string with text before the image
     * tags, then shows the template replacement used for text parameters.
     */
    public static void main(String[] args) throws Exception
    {
        String str = "13123<image xlink:href=\"/service/upl/5aqS5L2T57Sg5p2QL21hdGVyaWFsL2ltYWdl/0D99D4F3CE5E47178D5E3E8D64E61326.jpg\" width=\"100%\" height=\"100%\"/>12312 13123<image xlink:href=\"/service/upl/5aqS5L2T57Sg5p2QL21hdGVyaWFsL2ltYWdl/0D99D4F3CE5E47178D5E3E8D64E61326.jpg\" width=\"100%\" height=\"100%\"/>12312";

        String ret = getImageValue(str);
        System.out.println(ret);
        
        String value = Xmls.getString(str, "xlink:href");
        System.out.println(value);
        
        String text = "<text xml:space=\"preserve\" font-family=\"微软雅黑\" font-size=\"36\" fill=\"#000000\" font-weight=\"normal\" font-style=\"normal\" text-decoration=\"none\" y=\"38.5\"><tspan x=\"0\" dy=\"0\">测试1</tspan><tspan x=\"0\" dy=\"0\">双击修改文字</tspan></text>";
        String paramKey = "name";
        String paramValue = "双击修改文字";
        String replacement = new StringBuilder("<#if Validates.isNotEmpty(").append(paramKey).append(")>").append("${").append(paramKey).append("}").append("<#else>").append(paramValue).append("</#if>").toString();

        String res = text.replace(paramValue, replacement);
        System.out.println(res);
    }

    public static void updateCanvasFullSize(MediaCanvas canvas, double baseWidthMm, double baseHeightMm, boolean doSet)
    {
        // A canvas base size of zero or less is first given a default, then a positive argument
        // overrides it; the base is stored on the canvas even when doSet is false.
        if(canvas.getBaseWidthMm() <= 0)
        {
            canvas.setBaseWidthMm(92.0);
        }
        
        if(canvas.getBaseHeightMm() <= 0)
        {
            canvas.setBaseHeightMm(56.0);
        }

        baseWidthMm = baseWidthMm <= 0.0 ? canvas.getBaseWidthMm() : baseWidthMm;
        baseHeightMm = baseHeightMm <= 0.0 ? canvas.getBaseHeightMm() : baseHeightMm;
        
		canvas.setBaseWidthMm(baseWidthMm);
        canvas.setBaseHeightMm(baseHeightMm);
        
        //计算出血后的宽度和高度
        double width = canvas.getWidth();
        // Trim and bleed sizes are read after the base update; when every bleed value already
        // covers the trim value nothing else changes.
        double height = canvas.getHeight();
        double widthMm = canvas.getWidthMm();
        double heightMm = canvas.getHeightMm();
        
        double fullWidth = canvas.getFullWidth();
        double fullHeight = canvas.getFullHeight();
        double fullWidthMm = canvas.getFullWidthMm();
        double fullHeightMm = canvas.getFullHeightMm();
        
        // All four bleed values must be at least the trim values, in pixels and millimetres, for
        // the early return.
        if(fullWidth >= width && fullHeight >= height && fullWidthMm >= widthMm && fullHeightMm >= heightMm)
		{
		    return;
		}
       
		// Counts how many base tiles cover each side, with 1 mm of slack: base width 92 with trim
		// 93 mm gives (92/92+1)=2 tiles, with 92.5 mm gives (int)1.99=1.
		int ww = (int)((widthMm -1)/baseWidthMm + 1);
		int hh = (int)((heightMm-1)/baseHeightMm + 1);
		
	    // The same counts with the page turned a quarter turn, so the two layouts can be compared
	    // by total tiles.
	    int wh = (int)((widthMm -1)/baseHeightMm + 1);
		int hw = (int)((heightMm-1)/baseWidthMm + 1);
		
		// The turned layout is used only when it needs strictly fewer tiles, e.g. trim 50x90 mm on
		// base 92x56: upright 1x2=2 tiles, turned 1x1=1 tile, so the trim becomes 90x50 mm and the
		// bleed 92x56 mm.
		if(wh * hw < ww * hh)
		{
		    widthMm = canvas.getHeightMm();
		    heightMm = canvas.getWidthMm();
		    
		    // In the turned case the tile counts swap sides: the new width is covered by hw base
		    // widths and the new height by wh base heights.
		    fullWidthMm = baseWidthMm * hw;
	        fullHeightMm = baseHeightMm * wh;
	        
	        if(doSet)
	        {
	            canvas.setWidthMm(widthMm);
                canvas.setHeightMm(heightMm);
                canvas.setWidth(UnitUtil.mm2pixel(widthMm, canvas.getDpi()));
                canvas.setHeight(UnitUtil.mm2pixel(heightMm, canvas.getDpi()));
	        }
		}
		else
		{
	        // Upright example: trim 180x100 mm on base 92x56 gives 2x2 tiles (turned would be
	        // 4x2), so the bleed becomes 184x112 mm.
	        fullWidthMm = baseWidthMm * ww;
	        fullHeightMm = baseHeightMm * hh;
		}
		
		// Without doSet only the base size has been stored; the computed trim and bleed values are
		// discarded.
		if(doSet)
        {
		    canvas.setFullWidthMm(fullWidthMm);
	        canvas.setFullHeightMm(fullHeightMm);
	        canvas.setFullWidth(UnitUtil.mm2pixel(fullWidthMm, canvas.getDpi()));
	        canvas.setFullHeight(UnitUtil.mm2pixel(fullHeightMm, canvas.getDpi()));
        }
    }
    
}
