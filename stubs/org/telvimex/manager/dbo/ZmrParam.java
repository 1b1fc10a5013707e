/*
 * Stand-in for the company framework's system parameter row: ZMR_PARAM keyed by PARAM_KEY, one
 * text value per key (e.g. openQiyeWechatPush = true).
 */
package org.telvimex.manager.dbo;

import java.io.Serializable;

import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnNew;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;

@AnAlias("ZmrParam")
@AnNew
@AnTable(table="ZMR_PARAM", key="PARAM_KEY", type="InnoDB")
public class ZmrParam implements Serializable
{
	private static final long serialVersionUID = 1L;

	@AnTableField(column="PARAM_KEY", type="string,50", notNull=true)
	private String paramKey;

	@AnTableField(column="PARAM_VALUE", type="string,500", notNull=false)
	private String paramValue;

	@Override
	public String toString()
	{
		return Jsons.toString(this);
	}

	public String getParamKey()
	{
		return this.paramKey;
	}
	public void setParamKey(String paramKey)
	{
		this.paramKey = paramKey;
	}
	public String getParamValue()
	{
		return this.paramValue;
	}
	public void setParamValue(String paramValue)
	{
		this.paramValue = paramValue;
	}
}
