/*
 * Wraps one path node's COM dispatch. The constructor runs CdrDispatch.parse immediately, and
 * parseComposite is left empty because a node builds no child wrappers, which leaves just the two
 * coordinates.
 */
package com.telvimex.media.service.cdr;

import com.jacob.com.Dispatch;

/**
 * One node of a path segment: its position in document units.
 */
public class Node extends CdrDispatch{
    
    /** X坐标 */
    private double positionX;
    /** Y坐标 */
    private double positionY;
    
    public Node(Application application, Dispatch dispatch){
        super(application, dispatch);
        parse();
    }

    @Override
    protected void parseComposite() {
        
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
    
}
