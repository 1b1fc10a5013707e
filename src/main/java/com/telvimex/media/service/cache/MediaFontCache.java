/*
 * Loads the active fonts ordered by fontIndex into a static list shared by every instance, and
 * records each font name's path in a static map. list() returns that same list, and doRefresh
 * empties and refills it in place. References that callers already hold therefore see the
 * refreshed content.
 */
package com.telvimex.media.service.cache;

import com.telvimex.media.dbo.MediaFont;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

/**
 * 字体缓存
 */
@AnAlias("MediaFontCache")
public class MediaFontCache
{
	private static final Log log = LogFactory.getLog(MediaFontCache.class);

	private static final List<MediaFont> list = new ArrayList<MediaFont>();
	private static final HashMap<String, String> cache = new HashMap<String, String>();		// 存储字体名称和字体路径的映射关系

	/**
	 * 获取媒体字体列表
	 * 
	 * @return
	 */
	public List<MediaFont> list()
	{
		return list;
	}

	/**
	 * 刷新数据
	 * 
	 * @return
	 */
	public synchronized MediaFontCache doRefresh()
	{
		try
		{
			cache.clear();
			list.clear();

			Selector selector = new Selector();
			selector.addMust("fontStatus", 0);
			selector.addOrderbyAsc("fontIndex");
			List<MediaFont> fontList = ORM.get(ZTable.class).list(MediaFont.class, selector);

			// If two fonts share a name, the later font's path overwrites the earlier one in the
			// map, while the list keeps both fonts.
			for (MediaFont font : fontList)
				cache.put(font.getFontName(), font.getFontPath());

			list.addAll(fontList);
		}
		catch (Exception e)
		{
			log.error("刷新字体缓存异常", e);
		}

		return this;
	}

}
