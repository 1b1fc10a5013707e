/*
 * Part of the ORM stand-in: what a dbo class's annotations say (table or joined tables, key
 * columns, field-to-column mapping), and moving values between objects and JDBC.
 */
package org.telvimex.orm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.telvimex.orm.annotation.AnTable;
import org.telvimex.orm.annotation.AnTableField;
import org.telvimex.orm.annotation.AnView;
import org.telvimex.orm.annotation.AnViewField;
import org.telvimex.orm.annotation.AnViewJoin;
import org.telvimex.orm.annotation.AnViewJoinValue;

final class Mapping
{
	private static final Map<Class<?>, Mapping> TABLES = new ConcurrentHashMap<>();
	private static final Map<Class<?>, Mapping> VIEWS = new ConcurrentHashMap<>();

	/** Table name (may hold ${...} placeholders) or, for a view, the FROM clause. */
	String table;
	final List<String> keys = new ArrayList<>();
	final List<Field> fields = new ArrayList<>();
	/** Quoted columns in field order, table-qualified for views. */
	final List<String> columns = new ArrayList<>();
	/** Java field name to quoted column. */
	final Map<String, String> byField = new HashMap<>();

	static Mapping table(Class<?> cls) throws ORMException
	{
		Mapping m = TABLES.get(cls);
		if (m != null)
			return m;
		AnTable an = null;
		for (Class<?> c = cls; c != null && an == null; c = c.getSuperclass())
			an = c.getAnnotation(AnTable.class);
		if (an == null)
			throw new ORMException(cls.getName() + " has no @AnTable");
		m = new Mapping();
		m.table = an.table();
		for (String key : an.key().split(","))
		{
			if (!key.isBlank())
				m.keys.add(quote(key.trim()));
		}
		m.collect(cls, null);
		TABLES.put(cls, m);
		return m;
	}

	static Mapping view(Class<?> cls) throws ORMException
	{
		Mapping m = VIEWS.get(cls);
		if (m != null)
			return m;
		AnView an = cls.getAnnotation(AnView.class);
		if (an == null)
			throw new ORMException(cls.getName() + " has no @AnView");
		String[] tables = an.value().split(",");
		AnViewJoin join = cls.getAnnotation(AnViewJoin.class);
		StringBuilder from = new StringBuilder(quote(tables[0].trim()));
		for (int i = 1; i < tables.length; i++)
		{
			String right = tables[i].trim();
			String type = "LEFT";
			StringBuilder on = new StringBuilder();
			for (AnViewJoinValue v : join == null ? new AnViewJoinValue[0] : join.value())
			{
				if (!v.rTable().equals(right))
					continue;
				type = v.type();
				on.append(on.length() == 0 ? "" : " AND ").append(quote(v.lTable())).append('.').append(quote(v.lColumn()))
					.append(" = ").append(quote(v.rTable())).append('.').append(quote(v.rColumn()));
			}
			from.append(' ').append(type).append(" JOIN ").append(quote(right)).append(" ON ").append(on.length() == 0 ? "1=1" : on);
		}
		m = new Mapping();
		m.table = from.toString();
		m.collect(cls, tables[0].trim());
		VIEWS.put(cls, m);
		return m;
	}

	/** Annotated fields of the class and its superclasses, superclass first; mainTable is set for views. */
	private void collect(Class<?> cls, String mainTable)
	{
		if (cls == null || cls == Object.class)
			return;
		collect(cls.getSuperclass(), mainTable);
		for (Field f : cls.getDeclaredFields())
		{
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			AnTableField tf = f.getAnnotation(AnTableField.class);
			AnViewField vf = mainTable == null ? null : f.getAnnotation(AnViewField.class);
			String column;
			if (tf != null)
				column = mainTable == null ? quote(tf.column()) : quote(mainTable) + "." + quote(tf.column());
			else if (vf != null)
				column = quote(vf.table()) + "." + quote(vf.column());
			else
				continue;
			f.setAccessible(true);
			fields.add(f);
			columns.add(column);
			byField.put(f.getName(), column);
		}
	}

	static String quote(String name)
	{
		return "\"" + name + "\"";
	}

	/** Builds an object from the current row, columns read in field order. */
	<T> T read(Class<T> cls, ResultSet rs) throws ORMException, SQLException
	{
		try
		{
			java.lang.reflect.Constructor<T> ctor = cls.getDeclaredConstructor();
			ctor.setAccessible(true);
			T obj = ctor.newInstance();
			for (int i = 0; i < fields.size(); i++)
			{
				Field f = fields.get(i);
				f.set(obj, value(rs, i + 1, f.getType()));
			}
			return obj;
		}
		catch (ReflectiveOperationException e)
		{
			throw new ORMException("cannot fill " + cls.getName(), e);
		}
	}

	private static Object value(ResultSet rs, int i, Class<?> t) throws SQLException
	{
		if (t == long.class)
			return rs.getLong(i);
		if (t == int.class)
			return rs.getInt(i);
		if (t == byte.class)
			return rs.getByte(i);
		if (t == short.class)
			return rs.getShort(i);
		if (t == boolean.class)
			return rs.getBoolean(i);
		if (t == double.class)
			return rs.getDouble(i);
		if (t == float.class)
			return rs.getFloat(i);
		if (t == String.class)
			return rs.getString(i);
		if (t == Timestamp.class || t == java.util.Date.class)
			return rs.getTimestamp(i);
		return rs.getObject(i, t);
	}

	/** The values of the object's mapped fields, in field order. */
	List<Object> values(Object obj) throws ORMException
	{
		List<Object> values = new ArrayList<>();
		try
		{
			for (Field f : fields)
				values.add(f.get(obj));
		}
		catch (IllegalAccessException e)
		{
			throw new ORMException("cannot read " + obj.getClass().getName(), e);
		}
		return values;
	}

	static void bind(PreparedStatement ps, List<Object> params) throws SQLException
	{
		for (int i = 0; i < params.size(); i++)
		{
			Object v = params.get(i);
			if (v != null && v.getClass() == java.util.Date.class)
				v = new Timestamp(((java.util.Date) v).getTime());
			ps.setObject(i + 1, v);
		}
	}
}
