/*
 * Loads the editor's caches at startup: initBefore runs initCache, which builds the parameter,
 * font and material-category caches, refreshes each one, and registers whatever doRefresh returns
 * in Global under that cache's class.
 */
package com.telvimex.media.manage;

import com.telvimex.media.service.cache.MaterialCatCache;
import com.telvimex.media.service.cache.MediaFontCache;
import com.telvimex.media.service.cache.MediaParamCache;

import org.telvimex.httpd.context.core.Context;
import org.telvimex.kernel.Global;
import org.telvimex.manager.ZmrBootstrapApi;

/**
 * 编辑器启动时加载缓存信息
 */
public class MediaEditBootstrap extends ZmrBootstrapApi
{
	@Override
	public void initBefore(Context context) throws Exception
	{
		initCache();
	}

	public static void initCache() throws Exception
	{
		//列表缓存，根据名称将各缓存进行归类
		Global.add(MediaParamCache.class, new MediaParamCache().doRefresh());
		Global.add(MediaFontCache.class, new MediaFontCache().doRefresh());
		Global.add(MaterialCatCache.class, new MaterialCatCache().doRefresh());
	}
}
