/*
 * Wraps one shape of the drawing, reached through a Jacob COM dispatch, and turns it into an SVG
 * fragment. Construction runs parse, whose parseComposite hook reads the shape's type and builds
 * the one child wrapper that type needs, or exports a bitmap to disk. toSvg later switches on the
 * same type and uses that child or the size fields. Fill colours are read from the dispatch on
 * each call rather than stored.
 */
package com.telvimex.media.service.cdr;

import com.jacob.com.Dispatch;

/**
 * One shape, written as SVG relative to its card face (Document.getRealX/getRealY). A group, curve
 * or text is read into its own object; a bitmap is exported as PNG into the file's export
 * directory under its name when it is parsed.
 */
public class Shape extends CdrDispatch implements CdrConstants{
    
    /** 类型 */
    private int type;
    /** 名称，位图为导出的文件名 */
    private String name;
    /** 左边界x坐标 */
    private double leftX;
    /** 上边界y坐标 */
    private double topY;
    /** 宽度 */
    private double sizeWidth;
    /** 高度 */
    private double sizeHeight;
    /** 旋转中心x坐标 */
    private double rotationCenterX;
    /** 旋转中心y坐标 */
    private double rotationCenterY;
    
    /**
     * At most one of these is set, chosen by type; the others stay null, so their getters return
     * null for any other kind of shape.
     */
    private Group group;
    private Curve curve;
    private Text text;
    
    public Shape(Application application, Dispatch dispatch){
        super(application, dispatch);
        parse();
    }

    @Override
    protected void parseComposite() {
        // type must already hold the shape's kind when this runs. Rectangles, ellipses and every
        // unlisted kind create no child and rely on the size fields alone.
        switch(type){
            case cdrGroupShape:
                group = new Group(application, get(dispatch, "Shapes").toDispatch());
                break;
            case cdrCurveShape:
                // The curve receives this shape as well as the curve dispatch.
                curve = new Curve(application, get(dispatch, "Curve").toDispatch(), this);
                break;
            case cdrTextShape:
                text = new Text(application, get(dispatch, "Text").toDispatch());
                break;
            case cdrBitmapShape://导出位图，文件名在文档内唯一
                // StaticID 42, for example, gives 42.png under getFileDestDir(). Building a second
                // Shape for the same bitmap writes that file again.
                name = getInt("StaticID") + ".png";
                call(dispatch, "CreateSelection");
                application.getDocument().exportSelection(application.getFileDestDir() + name, cdrPNG, application.createPngExportOptions());
                // Clearing the selection afterwards leaves no shape selected once the export is
                // done.
                application.getDocument().clearSelection();
                break;
        }
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLeftX() {
        return leftX;
    }

    public double getTopY() {
        return topY;
    }

    public double getSizeWidth() {
        return sizeWidth;
    }

    public double getSizeHeight() {
        return sizeHeight;
    }

    public double getRotationCenterX() {
        return rotationCenterX;
    }

    public double getRotationCenterY() {
        return rotationCenterY;
    }

    public Group getGroup() {
        return group;
    }

    public Curve getCurve() {
        return curve;
    }

    public Text getText() {
        return text;
    }
    
    /**
     * 填充颜色，非均匀填充为none
     * 
     * @return
     */
    public String getFill() {
        Dispatch fill = get(dispatch, "Fill").toDispatch();
        // Any other fill type gives "none", so the SVG leaves the shape unfilled instead of
        // picking a colour.
        if(get(fill, "Type").getInt() != cdrUniformFill){
            return "none";
        }
        Dispatch color = get(fill, "UniformColor").toDispatch();
        return get(color, "HexValue").getString();
    }
    
    /**
     * 按类型输出svg，其它类型输出空串
     * 
     * @return
     */
    public String toSvg(){
        switch(type){
            case cdrGroupShape:
                return group.toSvg();
            case cdrTextShape:
                return toTextSvg();
            case cdrBitmapShape:
                return toBitmapSvg();
            case cdrRectangleShape:
                return toRectangleSvg();
            case cdrEllipseShape:
                return toEllipseSvg();
            case cdrCurveShape:
                return toCurveSvg();
        }
        // Unlisted types yield an empty string, so they drop out of a group's output without
        // notice.
        return "";
    }
    
    /**
     * 文字，data-text带原文，便于再次导入时识别为文字
     * 
     * @return
     */
    public String toTextSvg(){
        TextRange range = text.getTextRange();
        // & is replaced first, so the entities added afterwards are not escaped twice: a<b becomes
        // a&lt;b, not a&amp;lt;b.
        String value = String.valueOf(range.getText()).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        StringBuffer strb = new StringBuffer();
        strb.append("<g data-text=\"").append(value).append("\">");
        // text-before-edge puts the top of the text at y rather than its baseline, so the text
        // hangs down from the shape's real top, as the other shapes do.
        strb.append("<text x=\"").append(getRealX()).append("\" y=\"").append(getRealY()).append("\" ")
            .append("fill=\"").append(getFill()).append("\" dominant-baseline=\"text-before-edge\">");
        strb.append(range.toString()).append("</text></g>");
        return strb.toString();
    }
    
    /**
     * 位图，href为名称，上传后由CdrImport替换为文件地址
     * 
     * @return
     */
    public String toBitmapSvg(){
        StringBuffer strb = new StringBuffer();
        // preserveAspectRatio none stretches the image to exactly sizeWidth by sizeHeight, filling
        // the bitmap's frame even if the PNG's proportions differ.
        strb.append("<image x=\"").append(getRealX()).append("\" y=\"").append(getRealY()).append("\" ")
            .append("width=\"").append(sizeWidth).append("\" height=\"").append(sizeHeight).append("\" ")
            .append("preserveAspectRatio=\"none\" xlink:href=\"").append(name).append("\" />");
        return strb.toString();
    }
    
    public String toRectangleSvg(){
        StringBuffer strb = new StringBuffer();
        strb.append("<rect x=\"").append(getRealX()).append("\" y=\"").append(getRealY()).append("\" ")
            .append("width=\"").append(sizeWidth).append("\" height=\"").append(sizeHeight).append("\" ")
            .append("fill=\"").append(getFill()).append("\" />");
        return strb.toString();
    }
    
    public String toEllipseSvg(){
        StringBuffer strb = new StringBuffer();
        // SVG ellipses take a centre and radii: a real x of 10 with a width of 40 gives cx 30 and
        // rx 20.
        strb.append("<ellipse cx=\"").append(getRealX() + sizeWidth / 2).append("\" cy=\"").append(getRealY() + sizeHeight / 2).append("\" ")
            .append("rx=\"").append(sizeWidth / 2).append("\" ry=\"").append(sizeHeight / 2).append("\" ")
            .append("fill=\"").append(getFill()).append("\" />");
        return strb.toString();
    }
    
    /**
     * 曲线，路径坐标相对于图元左上角，用translate定位
     * 
     * @return
     */
    public String toCurveSvg(){
        StringBuffer strb = new StringBuffer();
        // Only the wrapping group moves, so the output of curve.toSvg needs no knowledge of where
        // the shape sits.
        strb.append("<g transform=\"translate(").append(getRealX()).append(",").append(getRealY()).append(")\">");
        strb.append(curve.toSvg()).append("</g>");
        return strb.toString();
    }
    
    private double getRealX(){
        // Delegates to the document, so every shape type uses the same card-face offset.
        return application.getDocument().getRealX(this);
    }
    
    private double getRealY(){
        return application.getDocument().getRealY(this);
    }
}
