/*
 * Wraps a group of shapes. The constructor runs parse, and parseComposite wraps each member as a
 * Shape. The resulting list feeds both SVG output and the split of shapes into the document's two
 * sides, with nested groups flattened recursively.
 */
package com.telvimex.media.service.cdr;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Group extends CdrDispatch implements CdrConstants{
    
    private List<Shape> shapeList = new ArrayList<Shape>();
    
    public Group(Application application, Dispatch dispatch){
        super(application, dispatch);
        parse();
    }

    @Override
    protected void parseComposite() {
        int count = get(dispatch, "Count").getInt();
        // Walks from Count down to 1, so shapeList holds members in reverse item order, and toSvg
        // emits them in that order.
        for(int i = count; i >= 1; i--){
            Dispatch shapeDis = Dispatch.invoke(dispatch, "Item", Dispatch.Get, new Object[]{new Variant(i)}, new int[1]).toDispatch();
            Shape shape = new Shape(application, shapeDis);
            shapeList.add(shape);
        }
    }

    public List<Shape> getShapeList() {
        return shapeList;
    }

    public void setShapeList(List<Shape> shapeList) {
        this.shapeList = shapeList;
    }
    
    /**
     * 转换成普通的Shape到map中
     * 
     * @param shapeMap
     */
    public void getShapeMap(Map<Integer, List<Shape>> shapeMap){
        for(Shape shape : shapeList){
            // Nested groups are expanded recursively rather than added, so the map receives only
            // non-group shapes.
            if(shape.getType() == cdrGroupShape){//组合图元，递归展开
                shape.getGroup().getShapeMap(shapeMap);
                continue;
            }
            // Shapes that fail isInFirstPage go to key 1, and that includes every shape when
            // cardType is unset.
            if(application.getDocument().isInFirstPage(shape)){
                shapeMap.get(0).add(shape);
            }else{
                shapeMap.get(1).add(shape);
            }
        }
    }
    
    /**
     * 输出svg格式的svg标签内的内容
     * 
     * @return
     */    
    public String toSvg(){
        StringBuffer strb = new StringBuffer();
        for(Shape shape : shapeList){
            strb.append(shape.toSvg());
        }
        return strb.toString();
    }
}
