/*
 * Groups every MediaParam row by its paramCat value in a static map shared across instances, with
 * each group kept in paramIndex order. doRefresh rebuilds the map, and item finds one parameter by
 * key within a group.
 */
package com.telvimex.media.service.cache;

import com.telvimex.media.dbo.MediaParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.kernel.util.Validates;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

/**
 * 媒体参数缓存
 */
@AnAlias("MediaParamCache")
public class MediaParamCache 
{
	private static final Log log = LogFactory.getLog(MediaParamCache.class);
	
	private static final HashMap<Long, List<MediaParam>> cacheMap = new HashMap<>();//PARAM_CAT对MediaParam映射
	
	public List<MediaParam> list(long cat)
	{
		// Returns null, not an empty list, for a category that has no parameters.
		return cacheMap.get(cat);
	}
	
	public MediaParam item(long cat, String code)
	{
		List<MediaParam> list = cacheMap.get(cat);
		// Searches linearly, and the first match in paramIndex order wins. code must not be null,
		// since equals is called on it.
		if (Validates.isEmpty(list))
			return null;
		
		for (MediaParam item : list)
		{
			if (code.equals(item.getParamKey()))
				return item;
		}
		
		return null;
	}
	
	public synchronized MediaParamCache doRefresh()
	{
		try
		{
			cacheMap.clear();
			
			// No status filter is applied, so every row in the table is grouped.
			Selector selector = new Selector();
			selector.addOrderbyAsc("paramIndex");
			
			List<MediaParam> paramList = ORM.get(ZTable.class).list(MediaParam.class, selector);
			for (MediaParam param : paramList)
			{
				long cat = param.getParamCat();
				if (cacheMap.containsKey(cat))
				{
					cacheMap.get(cat).add(param);
				}
				
				else
				{
					List<MediaParam> list = new ArrayList<MediaParam>();
					list.add(param);
					cacheMap.put(cat, list);
				}
			}
		}
		catch (Exception e)
		{
			log.error("刷新属性参数缓存异常", e);
		}
		
		return this;
	}

}
