/*
 * Serves the font list to outside callers as JSON. It reads the fonts whose fontStatus is 0, in
 * ascending fontIndex order, and pairs each font name with a download URL.
 */
package com.telvimex.media.manage.presenter;

import com.telvimex.media.dbo.MediaFont;

import java.util.ArrayList;
import java.util.List;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

/**
 * 主要是提供第三方调用方法
 */
@AnAlias("FontRmiPresenter")
public class FontRmiPresenter {
	/**
	 * Every font URL is this fixed prefix, then a slash, then the file name stored on the
	 * MediaFont row.
	 */
	private static String PRE_URL = "http://media-res.example/font";

	/**
	 * 获取字体列表
	 */
	public static String getFontList() throws Exception {
		List<MediaFont> fontList = ORM.get(ZTable.class).list(MediaFont.class, new Selector().addMust("fontStatus", 0).addOrderbyAsc("fontIndex"));
		List<FontUrl> list = new ArrayList<FontUrl>();
		
		for (MediaFont font : fontList) {
			String url = PRE_URL + "/" + font.getFileName();
			
			list.add(new FontUrl(font.getFontName(), url));
		}
		
		return Jsons.toString(list);
	}

	
}
