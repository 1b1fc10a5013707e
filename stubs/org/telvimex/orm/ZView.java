/*
 * Stand-in for the company framework's joined-table access: rows of the tables named by @AnView,
 * joined by @AnViewJoin; inherited @AnTableField fields come from the first table and
 * @AnViewField fields from their named table.
 */
package org.telvimex.orm;

import java.util.ArrayList;
import java.util.List;

import org.telvimex.orm.dbo.Selector;

public class ZView
{
	public <T> List<T> list(Class<T> cls, Selector sel) throws ORMException
	{
		Mapping m = Mapping.view(cls);
		List<Object> params = new ArrayList<>();
		String sql = "SELECT " + String.join(", ", m.columns) + " FROM " + m.table + sel.toWhere(m.byField, params) + sel.toOrderBy(m.byField);
		return ZTable.query(cls, m, sql, params);
	}
}
