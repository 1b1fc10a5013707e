/*
 * Holds one media item's canvas plus its background, material and cover-material records for
 * back-office queries, storing each collection as an array. The setters and the four-argument
 * constructor copy incoming lists into new arrays. The getters build a new ArrayList on every
 * call, so callers editing a returned list do not change the model. The list getters and lookups
 * iterate these arrays, so after the default constructor the setters must run before any of them
 * is used. getMaterialParamList also needs the canvas, whose media type selects cached parameter
 * definitions.
 */
package com.telvimex.media.service.model;

import com.telvimex.media.dbo.MediaBg;
import com.telvimex.media.dbo.MediaCanvas;
import com.telvimex.media.dbo.MediaCoverMaterial;
import com.telvimex.media.dbo.MediaMaterial;
import com.telvimex.media.dbo.MediaMaterialParam;
import com.telvimex.media.dbo.MediaMaterialParamEx;
import com.telvimex.media.dbo.MediaParam;
import com.telvimex.media.service.cache.MediaParamCache;

import java.util.ArrayList;
import java.util.List;

import org.telvimex.kernel.Global;
import org.telvimex.kernel.util.Objects;
import org.telvimex.kernel.util.Validates;

/**
 * 后台查询媒体完整数据对象，包含媒体介质数据和关联数据
 */
public class MediaModel
{
    // 画布
    private MediaCanvas canvas;

    // 背景
    private MediaBg[] bgList;

    // 素材
    private MediaMaterialParamEx[] materialList;
    
    //封面素材
    private MediaCoverMaterial[] coverMaterialList;
    
    public MediaModel()
    {}

    /**
     * Every list argument must be non-null because its size() is read; an empty list gives an
     * empty array and later empty results.
     */
    public MediaModel(MediaCanvas canvas, List<MediaBg> bgList, List<MediaMaterialParamEx> materialList,List<MediaCoverMaterial> coverMaterialList)
    {
        this.canvas = canvas;
        setBgList(bgList);
        setMaterialList(materialList);
        setCoverMaterialList(coverMaterialList);
    }

    public MediaCanvas getCanvas()
    {
        return canvas;
    }

    public void setCanvas(MediaCanvas canvas)
    {
        this.canvas = canvas;
    }

    public List<MediaBg> getBgList()
    {
        List<MediaBg> list = new ArrayList<>();
        for (MediaBg bg : bgList)
        {
            list.add(bg);
        }
        return list;
    }

    public void setBgList(List<MediaBg> bgList)
    {
        // The array is replaced rather than merged, so a second call discards the earlier
        // backgrounds; the array slots hold the same object references as the list.
        this.bgList = new MediaBg[bgList.size()];
        for (int i = 0; i < bgList.size(); i++)
        {
            this.bgList[i] = bgList.get(i);
        }
    }

    public void setMaterialList(List<MediaMaterialParamEx> materialList)
    {
        this.materialList = new MediaMaterialParamEx[materialList.size()];
        for (int i = 0; i < materialList.size(); i++)
        {
            this.materialList[i] = materialList.get(i);
        }
    }

    public void setCoverMaterialList(List<MediaCoverMaterial> coverMaterialList)
    {
        this.coverMaterialList = new MediaCoverMaterial[coverMaterialList.size()];
        for (int i = 0; i < coverMaterialList.size(); i++)
        {
            this.coverMaterialList[i] = coverMaterialList.get(i);
        }
    }
    public List<MediaMaterialParamEx> getMaterialList()
    {
        List<MediaMaterialParamEx> list = new ArrayList<>();
        for (MediaMaterialParamEx material : materialList)
        {
            list.add(material);
        }
        return list;
    }
    
    public List<MediaCoverMaterial> getCoverMaterialList()
    {
        List<MediaCoverMaterial> list = new ArrayList<>();
        for (MediaCoverMaterial coverMaterial : coverMaterialList)
        {
            list.add(coverMaterial);
        }
        return list;
    }
    /**
     * Linear scan that returns the first material whose bid and mid both match, or null when none
     * does; e.g. bid 3 and mid 7 match only an entry with getBid() == 3 and getMid() == 7.
     */
    public MediaMaterialParamEx getMaterial(int bid, int mid)
    {
        for (MediaMaterialParamEx param : materialList)
        {
            if (param.getBid() == bid && param.getMid() == mid)
                return param;
        }
        return null;
    }
    
    public List<MediaMaterial> getMediaMaterialList()
    {
        List<MediaMaterial> mlist = new ArrayList<MediaMaterial>();
        for (MediaMaterialParamEx materialEx : materialList)
        {
            MediaMaterial m = new MediaMaterial();
            // Each entry is copied by Objects.copyDeep into a newly created MediaMaterial, so the
            // result holds new objects rather than the stored extended records.
            Objects.copyDeep(materialEx, m);
            mlist.add(m);
        }
        return mlist;
    }
    
    public List<MediaCoverMaterial> getCoverMediaMaterialList()
    {
        List<MediaCoverMaterial> cmlist = new ArrayList<MediaCoverMaterial>();
        for (MediaCoverMaterial  coverMaterial: coverMaterialList)
        {
            MediaCoverMaterial m = new MediaCoverMaterial();
            // Same conversion for covers: new MediaCoverMaterial instances are returned, whereas
            // getCoverMaterialList returns the stored ones.
            Objects.copyDeep(coverMaterial, m);
            cmlist.add(m);
        }
        return cmlist;
    }
    

    public List<MediaMaterialParam> getMaterialParamList()
    {
        List<MediaMaterialParam> plist = new ArrayList<MediaMaterialParam>();
        for (MediaMaterialParamEx materialEx : materialList)
        {
            // Materials with an empty paramKey carry no parameter binding and are skipped, so the
            // result can be shorter than the material array.
            if(Validates.isNotEmpty(materialEx.getParamKey())){
                MediaMaterialParam param = new MediaMaterialParam();
                param.setMediaId(materialEx.getMediaId());
                param.setBid(materialEx.getBid());
                param.setMid(materialEx.getMid());
                param.setParamKey(materialEx.getParamKey());
                param.setParamName(materialEx.getParamName());
                
                // The cached definition is keyed by the canvas media type and the parameter key,
                // so canvas must be set whenever any material has a key; a missing cache entry
                // gives param type 0.
                MediaParam mParam = Global.get(MediaParamCache.class).item(canvas.getMediaType(),param.getParamKey());
                param.setParamType(mParam == null?0:mParam.getParamType());
                
                plist.add(param);
            }
        }
        
        return plist;
    }
}
