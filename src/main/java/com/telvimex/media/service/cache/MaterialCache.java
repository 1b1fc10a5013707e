/*
 * Holds the active SVG materials in memory, loaded by doRefresh in svgSeq order and indexed three
 * ways: by ID, by category code and by type code. Lookups read these structures without locking.
 * They return the cached lists themselves, not copies, so a change a caller makes to a returned
 * list shows up in the cache.
 */
package com.telvimex.media.service.cache;

import com.telvimex.media.dbo.MaterialSvg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.util.Validates;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

/**
 * 素材缓存
 */
@AnAlias("MaterialCache")
public class MaterialCache 
{
	private static final Log log = LogFactory.getLog(MediaFontCache.class);
	
	private List<MaterialSvg> materialList = new ArrayList<>();
	private Map<Long, MaterialSvg> cacheMap = new HashMap<>();
	private Map<String, List<MaterialSvg>> catMap = new HashMap<>();
	private Map<String, List<MaterialSvg>> typeMap = new HashMap<>();
	
	public MaterialSvg item(long id)
	{
		return cacheMap.get(id);
	}
	
	/**
	 * 根据类型CODE，查询素材列表
	 * 
	 * @param typeCode	素材类型CODE
	 * @return			素材列表
	 */
	public List<MaterialSvg> list(String typeCode)
	{
		// An empty type code gives a new empty list, but an unknown type code gives null from the
		// map.
		if(Validates.isEmpty(typeCode))
			return new ArrayList<>();
		return typeMap.get(typeCode);
	}
	
	
	/**
	 * 根据分类CODE和关键字查询素材列表
	 * 
	 * @param catCode	分类CODE
	 * @param keywords	关键字
	 * @return
	 */
	public List<MaterialSvg> list(String catCode, String keywords)
	{
		if(Validates.isEmpty(catCode))
			return new ArrayList<>();
		
		// Without keywords the whole category list is returned. Otherwise only materials whose
		// keywords contain the search text as a substring are kept; for example, flower matches
		// red flower,leaf.
		if(Validates.isEmpty(keywords))
			return catMap.getOrDefault(catCode, new ArrayList<>());
		
		List<MaterialSvg> tempList = new ArrayList<>();
		for (MaterialSvg svg : catMap.getOrDefault(catCode, new ArrayList<>()))
		{
			String keys = svg.getKeywords();
			if(Validates.isNotEmpty(keys) && keys.contains(keywords))
				tempList.add(svg);
		}
		
		return tempList;
	}
	
	public synchronized MaterialCache doRefresh()
	{
		try
		{
			// All four structures are cleared first, so a failed query leaves the cache empty
			// rather than stale.
			materialList.clear();
			typeMap.clear();
			cacheMap.clear();
			catMap.clear();
			
			Selector selector = new Selector();
			selector.addOrderbyAsc("svgSeq");
			// Only rows with svgStatus 0 are loaded. Items are appended in query order, so the
			// svgSeq order carries into every per-category and per-type list.
			selector.addMust("svgStatus", 0);
			materialList = ORM.get(ZTable.class).list(MaterialSvg.class, selector);
			
			for (MaterialSvg item : materialList)
			{
				cacheMap.put(item.getSvgId(), item);
				
				//根据分类缓存
				String key = item.getCatCode();
				if (catMap.containsKey(key))
				{
					catMap.get(key).add(item);
				}
				else
				{
					List<MaterialSvg> tempList = new ArrayList<>();
					tempList.add(item);
					catMap.put(key, tempList);
				}
				
				//根据类型缓存
				String typeCode = item.getTypeCode();
				if (typeMap.containsKey(typeCode))
				{
					typeMap.get(typeCode).add(item);
				}
				else
				{
					List<MaterialSvg> tempList = new ArrayList<>();
					tempList.add(item);
					typeMap.put(typeCode, tempList);
				}
			}
		}
		catch (Exception e)
		{
			log.error("刷新素材缓存异常", e);
		}
		
		return this;
	}

}
