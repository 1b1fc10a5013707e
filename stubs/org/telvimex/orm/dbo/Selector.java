/*
 * Stand-in for the company framework's query conditions: Java field names with values, ANDed
 * together, plus ordering and table-name placeholders ("${name}" in the table name).
 */
package org.telvimex.orm.dbo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.telvimex.orm.ORMException;

public class Selector
{
	private final List<Object[]> conditions = new ArrayList<>();
	private final List<String> orders = new ArrayList<>();
	private final Map<String, String> replaces = new HashMap<>();

	public Selector()
	{
	}

	public Selector(String field, Object value)
	{
		addMust(field, value);
	}

	public Selector addMust(String field, Object value)
	{
		return add(field, "=", value);
	}

	/** Adds field = value unless the value is null or an empty string. */
	public Selector addMaybe(String field, Object value)
	{
		return isEmpty(value) ? this : add(field, "=", value);
	}

	/** Adds field <> value unless the value is null or an empty string. */
	public Selector addMaybeNotEqual(String field, Object value)
	{
		return isEmpty(value) ? this : add(field, "<>", value);
	}

	/** Adds "field contains value" unless the value is null or empty. */
	public Selector addMaybeLike(String field, String value)
	{
		if (isEmpty(value))
			return this;
		String escaped = value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		return add(field, "LIKE", "%" + escaped + "%");
	}

	public Selector addMustIn(String field, Object[] values)
	{
		return add(field, "IN", values);
	}

	public Selector addOrderbyAsc(String field)
	{
		orders.add(field + "\0ASC");
		return this;
	}

	public Selector addOrderbyDesc(String field)
	{
		orders.add(field + "\0DESC");
		return this;
	}

	/** Replaces "${name}" in the table name with the value (null gives an empty text). */
	public Selector addReplace(String name, String value)
	{
		replaces.put(name, value == null ? "" : value);
		return this;
	}

	Selector add(String field, String op, Object value)
	{
		conditions.add(new Object[] {field, op, value});
		return this;
	}

	/** The table name with the placeholders replaced; used by the ORM. */
	public String toTable(String table)
	{
		for (Map.Entry<String, String> e : replaces.entrySet())
			table = table.replace("${" + e.getKey() + "}", e.getValue());
		return table;
	}

	/** " WHERE ..." (or "") with the values appended to params; columns maps field names to SQL columns. */
	public String toWhere(Map<String, String> columns, List<Object> params) throws ORMException
	{
		StringBuilder sql = new StringBuilder();
		for (Object[] c : conditions)
		{
			sql.append(sql.length() == 0 ? " WHERE " : " AND ").append(column(columns, (String) c[0]));
			if (!"IN".equals(c[1]))
			{
				sql.append(' ').append(c[1]).append(" ?");
				params.add(c[2]);
				continue;
			}
			Object[] values = (Object[]) c[2];
			if (values == null || values.length == 0)
			{
				sql.append(" IN (NULL)");
				continue;
			}
			sql.append(" IN (");
			for (int i = 0; i < values.length; i++)
			{
				sql.append(i == 0 ? "?" : ",?");
				params.add(values[i]);
			}
			sql.append(')');
		}
		return sql.toString();
	}

	/** " ORDER BY ..." (or ""). */
	public String toOrderBy(Map<String, String> columns) throws ORMException
	{
		StringBuilder sql = new StringBuilder();
		for (String order : orders)
		{
			String[] parts = order.split("\0");
			sql.append(sql.length() == 0 ? " ORDER BY " : ", ").append(column(columns, parts[0])).append(' ').append(parts[1]);
		}
		return sql.toString();
	}

	static String column(Map<String, String> columns, String field) throws ORMException
	{
		String column = columns.get(field);
		if (column == null)
			throw new ORMException("no mapped field " + field);
		return column;
	}

	private static boolean isEmpty(Object value)
	{
		return value == null || (value instanceof String && ((String) value).isEmpty());
	}
}
