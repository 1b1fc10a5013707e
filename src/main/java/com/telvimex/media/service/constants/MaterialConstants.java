/*
 * Defines the material categories as code and label pairs, and offers lookups and fixed groupings
 * of them. A static block fills one shared list in the order background, text, image, QR code, and
 * the name lookup searches that list. The upload and other-type methods each return a new two-item
 * list, so callers can change those results freely.
 */
package com.telvimex.media.service.constants;

import java.util.ArrayList;
import java.util.List;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.util.consts.Str;

@AnAlias("MaterialConstants")
public class MaterialConstants
{
    // 素材分类
    public static final Str MATERIAL_TEXT = new Str("text", "文字");
    public static final Str MATERIAL_BG = new Str("bg", "背景");
    public static final Str MATERIAL_IMAGE = new Str("image", "素材");
    public static final Str MATERIAL_QCODE = new Str("qcode", "二维码");

    /**
     * This list is public and mutable, and getMaterialTypeList returns this same object. Any
     * change made by a caller affects every later lookup.
     */
    public static List<Str> materialTypeList = new ArrayList<>();
    
    public static final String IMG_PREF_IMPRESSION = "imp_";
    
    static
    {
        materialTypeList.add(MATERIAL_BG);
        materialTypeList.add(MATERIAL_TEXT);
        materialTypeList.add(MATERIAL_IMAGE);
        materialTypeList.add(MATERIAL_QCODE);
    }
    
    public static List<Str> getMaterialTypeList() {
        return materialTypeList;
    }
    
    /**
     * Linear search on the code. An unknown or null code matches nothing and gives an empty string
     * instead of null. For example, "bg" gives the background label and "xyz" gives "".
     */
    public static String getMaterialTypeName(String typeCode) {
        for (Str type : materialTypeList) {
            if (type.value().equals(typeCode))
                return type.desc();
        }
        return "";
    }

    /**
     * 获取可上传的分类
     * @return
     */
    public static List<Str> getMaterialUploadTypeList() {
        // A new list is built on each call, so changing it does not affect the shared category
        // list.
        List<Str> typeList = new ArrayList<>();
        
        typeList.add(MATERIAL_IMAGE);
        typeList.add(MATERIAL_QCODE);
        
        return typeList;
    }

    /**
     * 获取其他类型
     * @return
     */
    public static List<Str> getMaterialOtherTypeList()
    {
        List<Str> typeList = new ArrayList<>();
        
        typeList.add(MATERIAL_BG);
        typeList.add(MATERIAL_TEXT);
        
        return typeList;
    }
    
}
