/*
 * Stand-in for the company framework's Objects helpers: copies the fields of one bean into
 * another, matched by name and type over both class hierarchies (the classes may differ, e.g. a
 * class and its subclass).
 */
package org.telvimex.kernel.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Objects
{
	/** Copies each field value as it is (nested objects shared). */
	public static void copy(Object src, Object dest)
	{
		copy(src, dest, false);
	}

	/** Copies each field value, with collections, maps, arrays and nested beans copied too. */
	public static void copyDeep(Object src, Object dest)
	{
		copy(src, dest, true);
	}

	private static void copy(Object src, Object dest, boolean deep)
	{
		if (src == null || dest == null)
			return;
		Map<String, Field> destFields = fields(dest.getClass());
		for (Field f : fields(src.getClass()).values())
		{
			Field d = destFields.get(f.getName());
			if (d == null || Modifier.isFinal(d.getModifiers()))
				continue;
			try
			{
				Object value = f.get(src);
				if (deep)
					value = deepValue(value);
				if (value == null ? !d.getType().isPrimitive() : wrap(d.getType()).isInstance(value))
					d.set(dest, value);
			}
			catch (Exception e)
			{
				throw new IllegalStateException("复制属性[" + f.getName() + "]失败", e);
			}
		}
	}

	private static Map<String, Field> fields(Class<?> cls)
	{
		Map<String, Field> map = new LinkedHashMap<>();
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
		{
			for (Field f : c.getDeclaredFields())
			{
				if (Modifier.isStatic(f.getModifiers()) || map.containsKey(f.getName()))
					continue;
				f.setAccessible(true);
				map.put(f.getName(), f);
			}
		}
		return map;
	}

	private static Object deepValue(Object value) throws Exception
	{
		if (value == null)
			return null;
		Class<?> cls = value.getClass();
		if (value instanceof List)
		{
			List<Object> list = new ArrayList<>();
			for (Object o : (Collection<?>)value)
				list.add(deepValue(o));
			return list;
		}
		if (value instanceof Set)
		{
			Set<Object> set = new LinkedHashSet<>();
			for (Object o : (Collection<?>)value)
				set.add(deepValue(o));
			return set;
		}
		if (value instanceof Map)
		{
			Map<Object, Object> map = new LinkedHashMap<>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>)value).entrySet())
				map.put(e.getKey(), deepValue(e.getValue()));
			return map;
		}
		if (cls.isArray())
		{
			int len = Array.getLength(value);
			Object array = Array.newInstance(cls.getComponentType(), len);
			for (int i = 0; i < len; i++)
				Array.set(array, i, deepValue(Array.get(value, i)));
			return array;
		}
		if (cls.isEnum() || cls.getName().startsWith("java.") || cls.getName().startsWith("javax."))
			return value;
		Object copy = cls.getDeclaredConstructor().newInstance();
		copy(value, copy, true);
		return copy;
	}

	private static Class<?> wrap(Class<?> type)
	{
		if (!type.isPrimitive())
			return type;
		if (type == int.class) return Integer.class;
		if (type == long.class) return Long.class;
		if (type == double.class) return Double.class;
		if (type == float.class) return Float.class;
		if (type == boolean.class) return Boolean.class;
		if (type == short.class) return Short.class;
		if (type == byte.class) return Byte.class;
		return Character.class;
	}
}
