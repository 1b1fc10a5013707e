/*
 * Wraps one path segment with its start and end nodes and turns it into an SVG path command.
 * Coordinates are made relative to the owning shape's left and top edges through the document's
 * getRealX and getRealY. Y is negated so it grows downward.
 */
package com.telvimex.media.service.cdr;

import com.jacob.com.Dispatch;

public class Segment extends CdrDispatch implements CdrConstants{
    
    /** 类型 */
    private int type;
    /** 长度 */
    private double length;
    /** 起始节点 */
    private Node startNode;
    /** 终止节点 */
    private Node endNode;
    
    /**
     * The owning shape supplies the origin and the side test for every coordinate this segment
     * emits.
     */
    private Shape shape;
    
    public Segment(Application application, Dispatch dispatch, Shape shape){
        super(application, dispatch);
        this.shape = shape;
        parse();
    }

    @Override
    protected void parseComposite() {
        Dispatch startNodeDis = get(dispatch, "StartNode").toDispatch();
        Dispatch endNodeDis = get(dispatch, "EndNode").toDispatch();
        setStartNode(new Node(application, startNodeDis));
        setEndNode(new Node(application, endNodeDis));
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public Node getStartNode() {
        return startNode;
    }

    public void setStartNode(Node startNode) {
        this.startNode = startNode;
    }

    public Node getEndNode() {
        return endNode;
    }

    public void setEndNode(Node endNode) {
        this.endNode = endNode;
    }
    
    /**
     * 转换成svg路径
     * 
     * @return
     */
    public String toSvg(){
        StringBuffer strb = new StringBuffer();
        
        Node endNode = getEndNode(); 
        // Both terms get the same side shift, because isInFirstPage depends only on shape, so ex
        // equals end X minus leftX. E.g. leftX 100 and end X 130 give 30.
        double ex = application.getDocument().getRealX(shape, endNode.getPositionX()) - application.getDocument().getRealX(shape, shape.getLeftX());
        // Y values are negated before the shift. E.g. topY 200 and end Y 180 give -180 - (-200) =
        // 20, which is 20 units below the top.
        double ey = application.getDocument().getRealY(shape, -endNode.getPositionY()) - application.getDocument().getRealY(shape, -shape.getTopY());
        
        // Only line and curve segments produce output. Any other type yields an empty string, and
        // the path continues from the previous point.
        switch(getType()){
            case cdrLineSegment://直线
                strb.append("L").append(ex).append(",").append(ey).append(" ");
                break;
            case cdrCurveSegment://贝塞尔曲线
                double startPX = application.getDocument().getRealX(shape, getDouble("StartingControlPointX")) - application.getDocument().getRealX(shape, shape.getLeftX());
                double startPY = application.getDocument().getRealY(shape, -getDouble("StartingControlPointY")) - application.getDocument().getRealY(shape, -shape.getTopY());
                double endPx = application.getDocument().getRealX(shape, getDouble("EndingControlPointX")) - application.getDocument().getRealX(shape, shape.getLeftX());
                double endPy = application.getDocument().getRealY(shape, -getDouble("EndingControlPointY")) - application.getDocument().getRealY(shape, -shape.getTopY());               
                // The cubic curve lists the first and second control points, then the end point.
                // Its start is the current point left by the previous command.
                strb.append("C").append(startPX).append(",").append(startPY).append(" ");
                strb.append(endPx).append(",").append(endPy).append(" ");
                strb.append(ex).append(",").append(ey).append(" ");
                break;
        }
        return strb.toString();
    }
    
}
