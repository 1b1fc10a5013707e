/*
 * Wraps a COM shape range. parseAllshapes fills shapeList with Shape wrappers, and getShapeMap
 * then distributes those shapes, with groups flattened, between two lists keyed 0 for the first
 * page and 1 for the rest.
 */
package com.telvimex.media.service.cdr;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A range of shapes. Its size is read when it is constructed; its shapes only by parseAllshapes,
 * which Document.parse calls once the page is resized and the PowerClips are extracted.
 */
public class ShapeRange extends CdrDispatch implements CdrConstants{
    
    /** 宽度 */
    private double sizeWidth;
    /** 高度 */
    private double sizeHeight;
    
    private List<Shape> shapeList = new ArrayList<Shape>();
    
    public ShapeRange(Application application, Dispatch dispatch){
        super(application, dispatch);
        parse();
    }

    @Override
    protected void parseComposite() {
        
    }
    
    /**
     * 解析所有图元，与Group一样按集合倒序保存
     */
    public void parseAllshapes(){
        Dispatch shapesDis = get(dispatch, "Shapes").toDispatch();
        int count = get(shapesDis, "Count").getInt();
        // Shapes items are 1-based and are read from last to first: a count of 3 adds items 3, 2
        // and 1, and a count of 0 leaves the list empty. The list is never cleared, so a second
        // call adds every shape again.
        for(int i = count; i >= 1; i--){
            Dispatch shapeDis = Dispatch.invoke(shapesDis, "Item", Dispatch.Get, new Object[]{new Variant(i)}, new int[1]).toDispatch();
            Shape shape = new Shape(application, shapeDis);
            shapeList.add(shape);
        }
    }

    public double getSizeWidth() {
        return sizeWidth;
    }

    public double getSizeHeight() {
        return sizeHeight;
    }

    public List<Shape> getShapeList() {
        return shapeList;
    }
    
    /**
     * 转换成普通的Shape到map中，组合图元展开
     * 
     * @param shapeMap
     */
    public void getShapeMap(Map<Integer, List<Shape>> shapeMap){
        for(Shape shape : shapeList){
            if(shape.getType() == cdrGroupShape){
                shape.getGroup().getShapeMap(shapeMap);
                continue;
            }
            // shapeMap must already hold lists under keys 0 and 1; a missing key makes get return
            // null, and add then throws a NullPointerException.
            if(application.getDocument().isInFirstPage(shape)){
                shapeMap.get(0).add(shape);
            }else{
                shapeMap.get(1).add(shape);
            }
        }
    }
}
