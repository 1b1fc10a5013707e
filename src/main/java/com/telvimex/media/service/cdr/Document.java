/*
 * Prepares a drawing document opened through COM automation for export as one SVG per card side.
 * isSimpleCard switches units to millimetres, removes guidelines and oversized rectangles, and
 * matches the overall shape bounds against 92×56 or 88×57 card sizes in either orientation,
 * recording cardType and page size. parse switches to pixels, fits the first page to the shapes,
 * extracts PowerClip contents and re-reads the shape range before parsing all shapes.
 * isInFirstPage and the getRealX/getRealY pair use cardType, the page size and the overall bounds
 * to assign shapes to a side and shift second-side coordinates back onto one page. out2Files
 * relies on that through getShapeMap.
 */
package com.telvimex.media.service.cdr;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;
import com.telvimex.media.service.util.UnitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telvimex.kernel.util.Files;

public class Document extends CdrDispatch implements CdrConstants {
    
    /** 分辨率 */
    private int resolution;
    /** 单位 */
    private int unit;
    /** 图元 */
    private ShapeRange shapeRange;
    
    /**
     * Stays -1 until isSimpleCard matches a card size. Types 0 and 2 lay the two sides next to
     * each other along X, and types 1 and 3 stack them along Y; isInFirstPage tests them that way.
     */
    private int cardType = -1;
    /**
     * Size of one card side in pixels, from UnitUtil with 300 passed as the resolution. It is used
     * for the side test, the second-side offset and the SVG width, height and viewBox.
     */
    private double pageWidth = 0;
    private double pageHeight = 0;
    /**
     * The same card size in millimetres, set together with the pixel fields.
     */
    private double pageWidthMm = 0;
    private double pageHeightMm = 0;
    
    /**
     * Overall bounds of all shapes. isSimpleCard stores them in millimetres, and resizePage
     * overwrites them with the range size read after parse has switched to pixels. getRealX and
     * getRealY subtract (size minus page) from second-side coordinates.
     */
    private double sizeWidth = 0;
    private double sizeHeight = 0;
    
    
    public Document(Application application, Dispatch dispatch){
        super(application, dispatch);
    }

    @Override
    protected void parseComposite() {
        
    }

    @Override
    public void parse() {
        // Pixels first, so the sizes read below are in the same unit as pageWidth and pageHeight.
        setPixelUnit();
        // resizePage captures the shape range and sizes the page from it. extract then adds
        // PowerClip contents as new shapes, so updateShapeRange must re-read the selection before
        // parsing, or the extracted shapes would be missed.
        resizePage();
        extract();
        updateShapeRange();
        //顺序不能乱
        shapeRange.parseAllshapes();
    }
    
    /**
     * 判断是不是简单的卡片
     * 
     * @return true：是 false:不是
     */
    public boolean isSimpleCard(){
        //先更改成毫米单位
        setMmUnit();
        //删除外层多余的图层
        deleteSurplusShape();
        
        // Reads the bounds of all selectable shapes after the cleanup, in millimetres.
        Dispatch selectableShapes = call(dispatch, "SelectableShapes").getDispatch();
        Dispatch shapes = call(selectableShapes, "All").getDispatch();
        
        sizeWidth = call(shapes, "SizeWidth").getDouble();
        sizeHeight = call(shapes, "SizeHeight").getDouble();
        // Width is tested first, against 92 or 88 within 4 mm. Inside the matched pair the closer
        // target wins, and a tie goes to the second size. E.g. width 90.5 gives |90.5-92| = 1.5 <
        // 4 and 1.5 < 2.5, so 92×56 with cardType 1; width 90 ties at 2 and gives 88×57.
        if(Math.abs(sizeWidth-92) < 4 || Math.abs(sizeWidth-88) < 4){//宽度匹配横版
            if(Math.abs(sizeWidth-92) < Math.abs(sizeWidth-88)){
                cardType = 1;
                pageWidth = UnitUtil.mm2pixel(92, 300);
                pageHeight = UnitUtil.mm2pixel(56, 300);
                pageWidthMm = 92;
                pageHeightMm = 56;
                return true;
            }else{
                cardType = 1;
                pageWidth = UnitUtil.mm2pixel(88, 300);
                pageHeight = UnitUtil.mm2pixel(57, 300);
                pageWidthMm = 88;
                pageHeightMm = 57;
                return true;
            }
        }else if(Math.abs(sizeWidth-56) < 4 || Math.abs(sizeWidth-57) < 4){//宽度匹配竖版
            if(Math.abs(sizeWidth-56) < Math.abs(sizeWidth-57)){
                cardType = 3;
                pageWidth = UnitUtil.mm2pixel(56, 300);
                pageHeight = UnitUtil.mm2pixel(92, 300);
                pageWidthMm = 56;
                pageHeightMm = 92;
                return true;
            }else{
                cardType = 3;
                pageWidth = UnitUtil.mm2pixel(57, 300);
                pageHeight = UnitUtil.mm2pixel(88, 300);
                pageWidthMm = 57;
                pageHeightMm = 88;
                return true;
            }    
        }else if(Math.abs(sizeHeight-92) < 4 || Math.abs(sizeHeight-88) < 4){//高度匹配竖版
            if(Math.abs(sizeHeight-92) < Math.abs(sizeHeight-88)){
                cardType = 2;
                pageWidth = UnitUtil.mm2pixel(56, 300);
                pageHeight = UnitUtil.mm2pixel(92, 300);
                pageWidthMm = 56;
                pageHeightMm = 92;
                return true;
            }else{
                cardType = 2;
                pageWidth = UnitUtil.mm2pixel(57, 300);
                pageHeight = UnitUtil.mm2pixel(88, 300);
                pageWidthMm = 57;
                pageHeightMm = 88;
                return true;
            }
        }else if(Math.abs(sizeHeight-56) < 4 || Math.abs(sizeHeight-57) < 4){//高度匹配横版
            if(Math.abs(sizeHeight-56) < Math.abs(sizeHeight-57)){
                cardType = 0;
                pageWidth = UnitUtil.mm2pixel(92, 300);
                pageHeight = UnitUtil.mm2pixel(56, 300);
                pageWidthMm = 92;
                pageHeightMm = 56;
                return true;
            }else{
                cardType = 0;
                pageWidth = UnitUtil.mm2pixel(88, 300);
                pageHeight = UnitUtil.mm2pixel(57, 300); 
                pageWidthMm = 88;
                pageHeightMm = 57;
                return true;
            }           
        }
        // No dimension came within 4 mm of a card size, so cardType and the page fields keep their
        // previous values.
        return false;
    }
    
    /**
     * 删除多余的图元
     */
    public void deleteSurplusShape(){
        Dispatch selectableShapes = call(dispatch, "SelectableShapes").getDispatch();
        Dispatch shapeRangeDis = call(selectableShapes, "All").getDispatch();
        Dispatch shapesDis = get(shapeRangeDis, "Shapes").toDispatch();
        int count = get(shapesDis, "Count").getInt();
        // Walks from Count down to 1, so deleting item i never shifts the indexes still to be
        // visited.
        for(int i = count;i >= 1;i--){
            Dispatch shapeDis = Dispatch.invoke(shapesDis, "Item", Dispatch.Get, new Object[]{new Variant(i)}, new int[1]).toDispatch();
            int type = get(shapeDis, "Type").getInt();
            if(type == cdrGuidelineShape){
                call(shapeDis, "Delete");
                continue;
            }else if(type == cdrRectangleShape){//超出尺寸的图元删除
                double sizeWidth = get(shapeDis, "SizeWidth").getDouble();
                double sizeHeight = get(shapeDis, "SizeHeight").getDouble();
                // isSimpleCard switches to millimetres before calling this, so there 100 means 100
                // mm, above every card size it matches.
                if(sizeWidth > 100 || sizeHeight > 100){
                    call(shapeDis, "Delete");
                }
            }
        }
        shapesDis.safeRelease();
        shapeRangeDis.safeRelease();
        selectableShapes.safeRelease();
    }
    
    /**
     * 提取PowerClip内部的图元
     */
    public void extract(){
        Dispatch selectableShapes = call(dispatch, "SelectableShapes").getDispatch();
        Dispatch shapeRangeDis = call(selectableShapes, "All").getDispatch();
        Dispatch shapesDis = get(shapeRangeDis, "Shapes").toDispatch();
        int count = get(shapesDis, "Count").getInt();
        // Count is read once, before any extraction, and the loop walks from it down to 1.
        for(int i = count;i >= 1;i--){
            Dispatch shapeDis = Dispatch.invoke(shapesDis, "Item", Dispatch.Get, new Object[]{new Variant(i)}, new int[1]).toDispatch();
            int type = get(shapeDis, "Type").getInt();
            if(type == cdrRectangleShape){
               Dispatch powerClipDis = get(shapeDis, "PowerClip").toDispatch();
               // A zero native pointer means the rectangle holds no PowerClip, so only filled
               // containers have their contents extracted.
               if(powerClipDis.m_pDispatch != 0){//存在PowerClip内容
                   call(powerClipDis, "ExtractShapes");
               }
            }
        }        
        shapesDis.safeRelease();
        shapeRangeDis.safeRelease();
        selectableShapes.safeRelease();
    }
    
    /**
     * 调整页面
     */
    public void resizePage(){
        Dispatch selectableShapes = call(dispatch, "SelectableShapes").getDispatch();
        Dispatch shapeRangeDis = call(selectableShapes, "All").getDispatch();
        // The wrapper is stored with setShapeRange because Page.resize reads it back through
        // application.getDocument().
        ShapeRange shapeRange = new ShapeRange(application, shapeRangeDis);
        sizeWidth = shapeRange.getSizeWidth();
        sizeHeight = shapeRange.getSizeHeight();
        //保存图元区域
        setShapeRange(shapeRange);
        
        //调整页面
        Dispatch pages = call(dispatch, "Pages").toDispatch();
        // Only the first page is resized to the shape bounds.
        Dispatch pageDis = call(pages, "First").toDispatch();
        Page page = new Page(application, pageDis);
        page.resize();
        page.safeRelease();
        pages.safeRelease();
    }
    /**
     * 更新ShapeRange信息
     */
    public void updateShapeRange(){
        Dispatch selectableShapes = call(dispatch, "SelectableShapes").getDispatch();
        Dispatch shapeRangeDis = call(selectableShapes, "All").getDispatch();
        // Replaces the range captured in resizePage with one that reflects the current selection,
        // including extracted shapes.
        ShapeRange shapeRange = new ShapeRange(application, shapeRangeDis);
        setShapeRange(shapeRange);
    }
    
    /**
     * 文档导出
     * 
     * @param path
     * @param cdrFilter
     * @param exportOptions
     */
    public void exportSelection(String path, int cdrFilter, Dispatch exportOptions){
        // Exports only the current selection (cdrSelection) to path with the given filter, passing
        // the value from getNothingVariant as the last argument, then calls Finish on the returned
        // filter object.
        Dispatch exportFilter = call(dispatch, "ExportEx", path, cdrFilter, cdrSelection, exportOptions, getNothingVariant()).toDispatch();
        call(exportFilter, "Finish");
        
        exportFilter.safeRelease();
        // exportOptions is released here, so the caller hands over ownership and must not reuse it
        // afterwards.
        exportOptions.safeRelease();
    }
    
    public void clearSelection(){
        call(dispatch, "ClearSelection");
    }
    
    public void save(){
        call(dispatch, "Save");
    }
    
    public void revert(){
        call(dispatch, "Revert");
    }
    
    public void close(){
        call(dispatch, "Close");
    }
    
    /**
     * 获取默认分辨率或者通过分辨率来设置的自定义分辨率
     * 
     * @return
     */
    public int getResolution() {
        return resolution;
    }

    /**
     * 默认分辨率
     * 
     * @param resolution
     */
    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    /**
     * 获取默认的页面的单位，也可以根据resolution来动态换算
     * 
     * @return
     */
    public int getUnit() {
        return unit;
    }

    /**
     * 设置默认的页面的单位
     * 
     * @param unit
     */
    public void setUnit(int unit) {
        this.unit = unit;
    }
    
    /**
     * 使用像素来进行页面动作的单位
     */
    public void setPixelUnit(){
        put(dispatch, "Unit", cdrPixel);
    }
    
    /**
     * 使用毫米来进行页面动作的单位
     */
    public void setMmUnit(){
        put(dispatch, "Unit", cdrMillimeter);
    }

    public ShapeRange getShapeRange() {
        return shapeRange;
    }

    public void setShapeRange(ShapeRange shapeRange) {
        this.shapeRange = shapeRange;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public double getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(double pageWidth) {
        this.pageWidth = pageWidth;
    }

    public double getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(double pageHeight) {
        this.pageHeight = pageHeight;
    }
    
    public double getPageWidthMm() {
        return pageWidthMm;
    }

    public void setPageWidthMm(double pageWidthMm) {
        this.pageWidthMm = pageWidthMm;
    }

    public double getPageHeightMm() {
        return pageHeightMm;
    }

    public void setPageHeightMm(double pageHeightMm) {
        this.pageHeightMm = pageHeightMm;
    }

    /**
     * 当前图元是否为元素的第一页
     * 
     * @param shape
     * @return
     * 
     */
    public boolean isInFirstPage(Shape shape){
        // For side-by-side types (0, 2) a shape belongs to the first side when its rotation-centre
        // X is below pageWidth; e.g. with pageWidth 1086, centre X 500 is first and 1500 is not.
        // For stacked types (1, 3) the negated rotation-centre Y, growing downward, is compared
        // with pageHeight. Any other cardType, including the unset -1, gives false.
        if(cardType == 0 || cardType == 2){
            if(shape.getRotationCenterX() < pageWidth){
                return true;
            }
        }else if(cardType == 1 || cardType == 3){
            if((-shape.getRotationCenterY()) < pageHeight){
                return true;
            }
        }else{
            return false;
        }
        return false;
    }
    
    /**
     * 根据所在的页，得到真实的X值
     * 
     * @param shape
     * @return
     */
    public double getRealX(Shape shape){
        if(isInFirstPage(shape)){
            return shape.getLeftX();
        }
        // Second-side shapes in side-by-side layouts move left by total width minus one page. E.g.
        // sizeWidth 2172, pageWidth 1086 and leftX 1300 give 214. Stacked layouts keep X.
        if(cardType == 0 || cardType == 2){
            return shape.getLeftX() - (sizeWidth - pageWidth);
        }
        return shape.getLeftX();
    }
    
    /**
     * 根据所在的页，得到真实的X值
     * 
     * @param shape
     * @param x
     * @return
     */
    public double getRealX(Shape shape, double x){
        if(isInFirstPage(shape)){
            return x;
        }
        // Same shift as getRealX(Shape), applied to a caller-supplied X such as a node or control
        // point.
        if(cardType == 0 || cardType == 2){
            return x - (sizeWidth - pageWidth);
        }
        return x;
    }
    
    /**
     * 根据所在的页，得到真实的Y值
     * 
     * @param shape
     * @return
     */
    public double getRealY(Shape shape){
        if(isInFirstPage(shape)){
            // Y is returned negated, so it grows downward as SVG expects.
            return -shape.getTopY();
        }
        // Stacked layouts move second-side shapes up by total height minus one page.
        if(cardType == 1 || cardType == 3){
            return (-shape.getTopY()) - (sizeHeight - pageHeight);
        }
        return -shape.getTopY();
    }
    
    /**
     * 根据所在的页，得到真实的Y值
     * 
     * @param shape
     * @param y
     * @return
     */
    public double getRealY(Shape shape, double y){
        if(isInFirstPage(shape)){
            return y;
        }
        // The caller passes y already negated, as Segment and SubPath do with -positionY.
        if(cardType == 1 || cardType == 3){
            return y - (sizeHeight - pageHeight);
        }   
        return y;
    }

    /**
     * 获取到每个图元信息并分成两个map
     * 
     * @return
     */
    public Map<Integer, List<Shape>> getShapeMap(){
        // Keys 0 and 1 are created up front so Group.getShapeMap can add to either list without a
        // null check. Key 0 holds first-side shapes and key 1 the rest.
        Map<Integer, List<Shape>> shapeMap = new HashMap<Integer, List<Shape>>();
        shapeMap.put(0, new ArrayList<Shape>());
        shapeMap.put(1, new ArrayList<Shape>());
        
        shapeRange.getShapeMap(shapeMap);
        return shapeMap;
    }
    
    /**
     * 根据页的不同输出成两个svg文件
     */
    public void out2Files(){
        Map<Integer, List<Shape>> shapeMap = getShapeMap();
        // Writes one file per map key. Keys 0 and 1 always exist, so a side with no shapes still
        // gets a file that holds an empty svg element.
        for(Integer key : shapeMap.keySet()){
            List<Shape> list = shapeMap.get(key);
            
            StringBuffer strb = new StringBuffer();
            // Canvas and viewBox both equal the pixel page size, so shape coordinates map
            // one-to-one to SVG units.
            strb.append("<svg ")
                .append("width=\"").append(pageWidth).append("\" ")
                .append("height=\"").append(pageHeight).append("\" ")
                .append("viewBox=\"0 0 ").append(pageWidth).append(" ").append(pageHeight).append("\" ")
                .append("xmlns=\"http://www.w3.org/2000/svg\" ")
                .append("xmlns:xlink=\"http://www.w3.org/1999/xlink\"")
                .append(">");
            
            for(Shape shape : list){
                strb.append(shape.toSvg());
            }
            strb.append("</svg>");
            // The path is destination dir + file name + "_" + key + ".svg", e.g. card_0.svg and
            // card_1.svg. The dir string is joined directly, so it must end with its own
            // separator.
            StringBuilder filepath = new StringBuilder(application.getFileDestDir()).append(application.getFileName()).append("_").append(key).append(".svg");
            Files.writeUTF8(filepath.toString(), strb.toString());
            
        }
    }
    
}
