/*
 * Wraps a page COM object and fits it to the document's shapes. resize copies the shape range's
 * width and height onto the page, then moves the range to this page's left and top values.
 */
package com.telvimex.media.service.cdr;

import com.jacob.com.Dispatch;

public class Page extends CdrDispatch{
    
    /* 页面左边界x坐标 */
    private double leftX;
    /* 页面右边界x坐标 */
    private double rightX;
    /* 页面下边界y坐标 */
    private double bottomY;
    /* 页面上边界y坐标 */
    private double topY;
    /* 宽度 */
    private double sizeWidth;
    /* 高度*/
    private double sizeHeight;
    
    public Page(Application application, Dispatch dispatch){
        super(application, dispatch);
    }

    @Override
    protected void parseComposite() {
        
    }

    /**
     * 调整页面大小（根据所有图元的大小）
     */
    public void resize(){
        ShapeRange shapeRange = application.getDocument().getShapeRange();
        // Size is set before the range is moved, so the move places the shapes on the page after
        // it has been resized.
        setField("SizeWidth", shapeRange.getSizeWidth());
        setField("SizeHeight", shapeRange.getSizeHeight());
        shapeRange.setField("LeftX", getLeftX());
        shapeRange.setField("TopY", getTopY());
    }

    public double getLeftX() {
        return leftX;
    }

    public void setLeftX(double leftX) {
        this.leftX = leftX;
    }

    public double getRightX() {
        return rightX;
    }

    public void setRightX(double rightX) {
        this.rightX = rightX;
    }

    public double getBottomY() {
        return bottomY;
    }

    public void setBottomY(double bottomY) {
        this.bottomY = bottomY;
    }

    public double getTopY() {
        return topY;
    }

    public void setTopY(double topY) {
        this.topY = topY;
    }

    public double getSizeWidth() {
        return sizeWidth;
    }

    public double getSizeHeight() {
        return sizeHeight;
    }
}
