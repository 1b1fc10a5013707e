/*
 * Stand-in for the company framework's update description: the fields to set and the conditions
 * (by Java field name) that pick the rows.
 */
package org.telvimex.orm.dbo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.telvimex.orm.ORMException;

public class Updater
{
	private final Selector where = new Selector();
	private final Map<String, Object> fields = new LinkedHashMap<>();

	public Updater addMust(String field, Object value)
	{
		where.addMust(field, value);
		return this;
	}

	public Updater addMustNotEqual(String field, Object value)
	{
		where.add(field, "<>", value);
		return this;
	}

	/** Sets the field to the value; a later call for the same field wins. */
	public Updater addField(String field, Object value)
	{
		fields.put(field, value);
		return this;
	}

	/** "C1 = ?, C2 = ?" (empty when nothing is set), with the values appended to params. */
	public String toSet(Map<String, String> columns, List<Object> params) throws ORMException
	{
		StringBuilder sql = new StringBuilder();
		for (Map.Entry<String, Object> e : fields.entrySet())
		{
			sql.append(sql.length() == 0 ? "" : ", ").append(Selector.column(columns, e.getKey())).append(" = ?");
			params.add(e.getValue());
		}
		return sql.toString();
	}

	public String toWhere(Map<String, String> columns, List<Object> params) throws ORMException
	{
		return where.toWhere(columns, params);
	}
}
