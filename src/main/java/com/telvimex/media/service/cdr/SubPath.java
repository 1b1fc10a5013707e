/*
 * Wraps one subpath of a shape's curve as an ordered list of segments and builds its SVG path
 * data. toSvg moves to the first segment's start node, appends each segment's command, and closes
 * the path when isClosed is set.
 */
package com.telvimex.media.service.cdr;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.util.ArrayList;
import java.util.List;

public class SubPath extends CdrDispatch{
    
    /** X坐标 */
    private double positionX;
    /** Y坐标 */
    private double positionY;
    /** 是否已闭合 */
    private boolean closed;
    /** 线段列表 */
    private List<Segment> segmentList = new ArrayList<Segment>();
    
    private Shape shape;
    
    public SubPath(Application application, Dispatch dispatch, Shape shape){
        super(application, dispatch);
        this.shape = shape;
        parse();
    }

    @Override
    protected void parseComposite() {
        Dispatch segmentsDis = get(dispatch, "Segments").toDispatch();
        int count = get(segmentsDis, "Count").getInt();
        // Items are read from 1 up to Count, which keeps segment order so each command continues
        // from the previous end point.
        for(int i = 1; i <= count; i++){
            Dispatch segmentDis = Dispatch.invoke(segmentsDis, "Item", Dispatch.Get, new Object[]{new Variant(i)}, new int[1]).toDispatch();
            Segment segment = new Segment(application, segmentDis, shape);
            segmentList.add(segment);
        }
    }

    public double getPositionX() {
        return positionX;
    }

    public void setPositionX(double positionX) {
        this.positionX = positionX;
    }

    public double getPositionY() {
        return positionY;
    }

    public void setPositionY(double positionY) {
        this.positionY = positionY;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public List<Segment> getSegmentList() {
        return segmentList;
    }

    public void setSegmentList(List<Segment> segmentList) {
        this.segmentList = segmentList;
    }
    
    /**
     * 转换成svg路径
     * 
     * @return
     */
    public String toSvg(){
        //从第一条线段的起点开始，设置成M
        StringBuffer strb = new StringBuffer();      
        for(int i = 0; i < segmentList.size(); i++){
            Segment segment = segmentList.get(i);
            if(i == 0){
                // The start point is made relative to the shape's left and top edges, in the same
                // way as Segment end points.
                double px = application.getDocument().getRealX(shape, segment.getStartNode().getPositionX()) - application.getDocument().getRealX(shape, shape.getLeftX());
                double py = application.getDocument().getRealY(shape, -segment.getStartNode().getPositionY()) - application.getDocument().getRealY(shape, -shape.getTopY());
                strb.append("M").append(px).append(",").append(py).append(" ");
            }
            strb.append(segment.toSvg());
        }
        //此处是封闭路线
        if(isClosed()){
            // With no segments the result is empty, or just "Z " when the subpath is closed.
            strb.append("Z ");
        }
        return strb.toString();
    }
    
}
