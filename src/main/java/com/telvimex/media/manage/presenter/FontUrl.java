/*
 * Pairs a font name with the URL it downloads from; the constructor sets both at once, and either
 * can be replaced later through its setter.
 */
package com.telvimex.media.manage.presenter;

/**
 * 字体名称及下载地址
 */
public class FontUrl {
	private String fontName;
	private String url;

	public FontUrl(String fontName, String url) {
		this.fontName = fontName;
		this.url = url;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
