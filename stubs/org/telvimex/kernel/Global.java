/*
 * Stand-in for the company framework's Global: the settings read from one UTF-8 properties file
 * (path in system property telvimex.conf, default conf/media.properties, keys "group.key"), and a
 * registry of shared instances and started services.
 */
package org.telvimex.kernel;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Global
{
	private static Properties props;
	private static final Map<Class<?>, Object> registry = new HashMap<>();
	private static final Map<Class<?>, Servicer> services = new HashMap<>();

	private static synchronized Properties props()
	{
		if (props == null)
		{
			Properties p = new Properties();
			File file = new File(System.getProperty("telvimex.conf", "conf/media.properties"));
			if (file.isFile())
			{
				try (InputStream in = new FileInputStream(file))
				{
					p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
				catch (Exception e)
				{
					throw new IllegalStateException("读取配置文件失败:" + file, e);
				}
			}
			props = p;
		}
		return props;
	}

	/** The value of group.key, trimmed, or null when absent. */
	public static String getString(String group, String key)
	{
		String value = props().getProperty(group + "." + key);
		return value == null ? null : value.trim();
	}

	public static String getString(String group, String key, String defaultValue)
	{
		String value = getString(group, key);
		return value == null ? defaultValue : value;
	}

	/** The value of group.key as an int, or defaultValue when absent or not a number. */
	public static int getInt(String group, String key, int defaultValue)
	{
		String value = getString(group, key);
		if (value == null || value.isEmpty())
			return defaultValue;
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	public static int getInt(String group, String key)
	{
		return getInt(group, key, 0);
	}

	/** Overrides one setting; a null value removes it. */
	public static synchronized void set(String group, String key, String value)
	{
		if (value == null)
			props().remove(group + "." + key);
		else
			props().setProperty(group + "." + key, value);
	}

	/** Registers the instance of a class, replacing any earlier one. */
	public static synchronized <T> void add(Class<T> cls, T instance)
	{
		registry.put(cls, instance);
	}

	/** The registered instance, created with the no-argument constructor and registered when absent. */
	public static synchronized <T> T get(Class<T> cls)
	{
		Object instance = registry.get(cls);
		if (instance == null)
		{
			try
			{
				instance = cls.getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				throw new IllegalStateException("无法创建实例:" + cls.getName(), e);
			}
			registry.put(cls, instance);
		}
		return cls.cast(instance);
	}

	/** The registered instance, or null when absent. */
	public static synchronized <T> T getWithoutNew(Class<T> cls)
	{
		return cls.cast(registry.get(cls));
	}

	/** Records a started service under its class, so that getService finds it. */
	public static synchronized void addService(Servicer service)
	{
		services.put(service.getClass(), service);
	}

	/** The started service of this class, or null when none was started. */
	public static synchronized <T extends Servicer> T getService(Class<T> cls)
	{
		return cls.cast(services.get(cls));
	}
}
