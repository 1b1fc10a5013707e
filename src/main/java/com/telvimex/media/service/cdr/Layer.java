/*
 * Wraps a layer COM object with a shape list. The constructor calls parse, and this class's
 * parseComposite adds nothing.
 */
package com.telvimex.media.service.cdr;

import com.jacob.com.Dispatch;

import java.util.ArrayList;
import java.util.List;

public class Layer extends CdrDispatch implements CdrConstants{
    
    private List<Shape> shapeList = new ArrayList<Shape>();
    
    public Layer(Application application, Dispatch dispatch){
        super(application, dispatch);
        parse();
    }

    @Override
    protected void parseComposite() {
        
    }

    public List<Shape> getShapeList() {
        return shapeList;
    }
    
}
