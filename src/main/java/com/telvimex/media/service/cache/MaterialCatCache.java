/*
 * Keeps the active material categories in catSeq order, both as a list and as a map by category
 * code, and doRefresh refills both together. Lookups return the cached list and objects directly.
 * Unknown codes give empty results, except in get, which returns null.
 */
package com.telvimex.media.service.cache;

import com.telvimex.media.dbo.MaterialCat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.util.Lists;
import org.telvimex.kernel.util.Validates;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

/**
 * 素材分类缓存
 */
@AnAlias("MaterialCatCache")
public class MaterialCatCache 
{
	private static final Log log = LogFactory.getLog(MediaFontCache.class);
	
	private List<MaterialCat> catList = new ArrayList<>();
	private Map<String, MaterialCat> catMap = new HashMap<>();

	
	public List<MaterialCat> list()
	{
		return catList;
	}

	public MaterialCat get(String code)
	{
		return catMap.get(code);
	}
	
	/**
	 * 根据类型CODE查询分类列表
	 * @param typeCode
	 * @return
	 */
	public List<MaterialCat> getCatList(String typeCode)
	{
		List<MaterialCat> tempList = new ArrayList<>();
		for (MaterialCat item:catList)
		{
			// Scans every category linearly and keeps catSeq order; an unknown type code yields an
			// empty list.
			if(item.getTypeCode().equals(typeCode))
			{
				tempList.add(item);
			}
		}
		
		return tempList;
	}
	
	/**
	 * 查询分类关键字列表
	 * @param code
	 * @return	
	 */
	public List<String> getCatLabelList(String code)
	{
		MaterialCat cat = catMap.get(code);
		if (cat != null)
		{
			// The catLabel value is turned into a list of strings by Lists.toStringList; an
			// unknown code gives an empty list.
			return Lists.toStringList(cat.getCatLabel());
		}
		return new ArrayList<>();
	}
	
	/**
	 * 查询名称
	 * @param code
	 * @return
	 */
	public String getName(String code)
	{
		// Empty and unknown codes both give an empty string, so the result can be shown without a
		// null check.
		if(Validates.isEmpty(code))
			return "";
		
		MaterialCat cat = catMap.get(code);
		return cat == null ? "" : cat.getCatName();
	}
	
	public synchronized MaterialCatCache doRefresh()
	{
		try
		{
			// Both structures are cleared before the query, so after a logged failure every lookup
			// finds nothing.
			catList.clear();
			catMap.clear();
			
			Selector selector = new Selector();
			selector.addOrderbyAsc("catSeq");
			selector.addMust("catStatus", 0);
			catList = ORM.get(ZTable.class).list(MaterialCat.class, selector);
			
			for (MaterialCat cat : catList)
			{
				catMap.put(cat.getCatCode(), cat);
			}
		}
		catch (Exception e)
		{
			log.error("刷新素材分类缓存异常", e);
		}
		
		return this;
	}
}
