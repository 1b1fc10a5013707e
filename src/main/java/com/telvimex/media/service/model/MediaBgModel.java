/*
 * Adds an svgCode string to the MediaBg record, with a plain getter and setter.
 */
package com.telvimex.media.service.model;

import com.telvimex.media.dbo.MediaBg;

public class MediaBgModel extends MediaBg
{
	private static final long serialVersionUID = 1L;

	private String svgCode;

	public String getSvgCode()
	{
		return svgCode;
	}

	public void setSvgCode(String svgCode)
	{
		this.svgCode = svgCode;
	}
}
