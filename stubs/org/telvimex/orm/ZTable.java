/*
 * Stand-in for the company framework's single-table access: rows of the @AnTable of a dbo class,
 * picked by key values (in @AnTable key order) or by a Selector, written from objects or an Updater.
 */
package org.telvimex.orm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.telvimex.kernel.paging.PageResult;
import org.telvimex.orm.dbo.Selector;
import org.telvimex.orm.dbo.Updater;

public class ZTable
{
	public <T> T item(Class<T> cls, Object... keys) throws ORMException
	{
		Mapping m = Mapping.table(cls);
		List<Object> params = new ArrayList<>();
		List<T> list = query(cls, m, "SELECT " + String.join(", ", m.columns) + " FROM " + Mapping.quote(m.table) + byKeys(m, keys, params), params);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The first row the selector finds in its order, or null. */
	public <T> T item(Class<T> cls, Selector sel) throws ORMException
	{
		Mapping m = Mapping.table(cls);
		List<Object> params = new ArrayList<>();
		List<T> list = query(cls, m, select(m, sel, params) + " FETCH FIRST 1 ROWS ONLY", params);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> list(Class<T> cls, Selector sel) throws ORMException
	{
		Mapping m = Mapping.table(cls);
		List<Object> params = new ArrayList<>();
		return query(cls, m, select(m, sel, params), params);
	}

	/** Page pageNo (from 1) of pageSize rows, with the total count of rows the selector finds. */
	public <T> PageResult<T> page(Class<T> cls, int pageNo, int pageSize, Selector sel) throws ORMException
	{
		pageNo = Math.max(pageNo, 1);
		pageSize = Math.max(pageSize, 1);
		int total = count(cls, sel);
		Mapping m = Mapping.table(cls);
		List<Object> params = new ArrayList<>();
		String sql = select(m, sel, params) + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
		params.add((long) (pageNo - 1) * pageSize);
		params.add(pageSize);
		return new PageResult<T>(query(cls, m, sql, params), pageNo, pageSize, total);
	}

	/** Counts the rows with these key values; with no values, every row. */
	public int count(Class<?> cls, Object... keys) throws ORMException
	{
		Mapping m = Mapping.table(cls);
		List<Object> params = new ArrayList<>();
		String where = keys.length == 0 ? "" : byKeys(m, keys, params);
		return countSql("SELECT COUNT(*) FROM " + Mapping.quote(m.table) + where, params);
	}

	public int count(Class<?> cls, Selector sel) throws ORMException
	{
		Mapping m = Mapping.table(cls);
		List<Object> params = new ArrayList<>();
		String where = sel.toWhere(m.byField, params);
		return countSql("SELECT COUNT(*) FROM " + Mapping.quote(sel.toTable(m.table)) + where, params);
	}

	public int insert(Object obj) throws ORMException
	{
		return insertBatch(List.of(obj));
	}

	public int insertBatch(List<?> list) throws ORMException
	{
		return write(list, false);
	}

	/** MySQL REPLACE: the row with the same key is overwritten, or a new one is added. */
	public int replace(Object obj) throws ORMException
	{
		return replaceBatch(List.of(obj));
	}

	public int replaceBatch(List<?> list) throws ORMException
	{
		return write(list, true);
	}

	public int update(Class<?> cls, Updater updater) throws ORMException
	{
		Mapping m = Mapping.table(cls);
		List<Object> params = new ArrayList<>();
		String set = updater.toSet(m.byField, params);
		if (set.isEmpty())
			return 0;
		return execute("UPDATE " + Mapping.quote(m.table) + " SET " + set + updater.toWhere(m.byField, params), params);
	}

	public int delete(Class<?> cls, Object... keys) throws ORMException
	{
		Mapping m = Mapping.table(cls);
		List<Object> params = new ArrayList<>();
		return execute("DELETE FROM " + Mapping.quote(m.table) + byKeys(m, keys, params), params);
	}

	public int delete(Class<?> cls, Selector sel) throws ORMException
	{
		Mapping m = Mapping.table(cls);
		List<Object> params = new ArrayList<>();
		String where = sel.toWhere(m.byField, params);
		return execute("DELETE FROM " + Mapping.quote(sel.toTable(m.table)) + where, params);
	}

	private static String select(Mapping m, Selector sel, List<Object> params) throws ORMException
	{
		return "SELECT " + String.join(", ", m.columns) + " FROM " + Mapping.quote(sel.toTable(m.table))
			+ sel.toWhere(m.byField, params) + sel.toOrderBy(m.byField);
	}

	private static String byKeys(Mapping m, Object[] keys, List<Object> params) throws ORMException
	{
		if (m.keys.isEmpty() || keys.length != m.keys.size())
			throw new ORMException(m.table + " is keyed by " + m.keys + ", got " + keys.length + " value(s)");
		StringBuilder sql = new StringBuilder();
		for (int i = 0; i < keys.length; i++)
		{
			sql.append(i == 0 ? " WHERE " : " AND ").append(m.keys.get(i)).append(" = ?");
			params.add(keys[i]);
		}
		return sql.toString();
	}

	/** Inserts (or, with replace, merges on the key columns) every object, in one batch per class. */
	private static int write(List<?> list, boolean replace) throws ORMException
	{
		int n = 0;
		int from = 0;
		while (from < list.size())
		{
			Class<?> cls = list.get(from).getClass();
			int to = from;
			while (to < list.size() && list.get(to).getClass() == cls)
				to++;
			Mapping m = Mapping.table(cls);
			String marks = "?" + ", ?".repeat(m.columns.size() - 1);
			String sql = (replace ? "MERGE INTO " : "INSERT INTO ") + Mapping.quote(m.table) + " (" + String.join(", ", m.columns) + ")"
				+ (replace && !m.keys.isEmpty() ? " KEY (" + String.join(", ", m.keys) + ")" : "") + " VALUES (" + marks + ")";
			Connection c = ORM.connection();
			try (PreparedStatement ps = c.prepareStatement(sql))
			{
				for (Object obj : list.subList(from, to))
				{
					Mapping.bind(ps, m.values(obj));
					ps.addBatch();
				}
				for (int r : ps.executeBatch())
					n += Math.max(r, 0);
			}
			catch (SQLException e)
			{
				throw new ORMException(sql + ": " + e.getMessage(), e);
			}
			finally
			{
				ORM.release(c);
			}
			from = to;
		}
		return n;
	}

	static <T> List<T> query(Class<T> cls, Mapping m, String sql, List<Object> params) throws ORMException
	{
		Connection c = ORM.connection();
		try (PreparedStatement ps = c.prepareStatement(sql))
		{
			Mapping.bind(ps, params);
			List<T> list = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
					list.add(m.read(cls, rs));
			}
			return list;
		}
		catch (SQLException e)
		{
			throw new ORMException(sql + ": " + e.getMessage(), e);
		}
		finally
		{
			ORM.release(c);
		}
	}

	private static int countSql(String sql, List<Object> params) throws ORMException
	{
		Connection c = ORM.connection();
		try (PreparedStatement ps = c.prepareStatement(sql))
		{
			Mapping.bind(ps, params);
			try (ResultSet rs = ps.executeQuery())
			{
				rs.next();
				return rs.getInt(1);
			}
		}
		catch (SQLException e)
		{
			throw new ORMException(sql + ": " + e.getMessage(), e);
		}
		finally
		{
			ORM.release(c);
		}
	}

	private static int execute(String sql, List<Object> params) throws ORMException
	{
		Connection c = ORM.connection();
		try (PreparedStatement ps = c.prepareStatement(sql))
		{
			Mapping.bind(ps, params);
			return ps.executeUpdate();
		}
		catch (SQLException e)
		{
			throw new ORMException(sql + ": " + e.getMessage(), e);
		}
		finally
		{
			ORM.release(c);
		}
	}
}
