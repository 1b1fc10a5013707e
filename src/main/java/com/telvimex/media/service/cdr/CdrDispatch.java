/*
 * Base for wrappers around a CorelDRAW COM object. It holds the owning Application and the
 * object's dispatch. parse fills the subclass's own simple fields from COM properties of matching
 * name, then calls parseComposite so the subclass can build nested objects from the values just
 * read. The typed getters, setField and the static get, call and put helpers pass straight through
 * to Jacob's Dispatch, for properties and methods not mapped to fields.
 */
package com.telvimex.media.service.cdr;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.lang.reflect.Field;

/**
 * Cdr文档抽象
 */
public abstract class CdrDispatch
{
	/** CDR应用程序*/
	protected Application application;
	/** 当前对象*/
	protected Dispatch dispatch;
	
	public CdrDispatch(Application application,Dispatch dispatch)
	{
		this.application = application;
		this.dispatch = dispatch;
	}
	
	/**
	 * 解析基本数据，按字段名（首字母大写）读取对应属性
	 */
	public void parse()
	{
		/** 按当前对象名称初始化 */
		Class<?> cls = this.getClass();
		
		/** 设置参数 */
		Field[] fields = cls.getDeclaredFields();
		// getDeclaredFields covers only the runtime subclass, so the inherited application and
		// dispatch are never read. Fields of any type not matched by the branches below are
		// skipped.
		for (Field field : fields)
		{
			String name = field.getName();
			// Property name is the field name with its first letter upper-cased; for example,
			// field width reads property Width.
			String cname = upperCaseFirstWord(name);
			Class<?> type = field.getType();
			
			field.setAccessible(true);
			// Each field fails on its own: the exception is printed and the loop goes on, so a
			// missing property leaves only that field unchanged.
			try
			{
				if (type == boolean.class || type == Boolean.class)
				{
					boolean v = Dispatch.get(dispatch, cname).getBoolean();
					field.setBoolean(this, v);
				}
				else if (type == short.class || type == Short.class)
				{
					short v = Dispatch.get(dispatch, cname).getShort();
					field.setShort(this, v);
				}
				else if (type == int.class || type == Integer.class)
				{
					int v = Dispatch.get(dispatch, cname).getInt();
					field.setInt(this, v);
				}
				else if (type == long.class || type == Long.class)
				{
					long v = Dispatch.get(dispatch, cname).getLong();
					field.setLong(this, v);
				}
				else if (type == float.class || type == Float.class)
				{
					float v = Dispatch.get(dispatch, cname).getFloat();
					field.setFloat(this, v);
				}
				else if (type == double.class || type == Double.class)
				{
					double v = Dispatch.get(dispatch, cname).getDouble();
					field.setDouble(this, v);
				}
				else if (type == String.class)
				{
					String v = Dispatch.get(dispatch, cname).getString();
					field.set(this,v);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

		/** 设置对象参数 */
		parseComposite();
	}

	/**
	 * 复合对象解析
	 */
	protected abstract void parseComposite();
	
	
	/**
	 * 字符串首字符大写
	 * 
	 * @param name
	 * @return
	 */
	private String upperCaseFirstWord(String name)
	{
		// Assumes a non-empty name, which every Java field name is.
		String first = name.substring(0,1);
		first = first.toUpperCase();
		return first + name.substring(1);
	}
	
	public Application getApplication()
	{
		return application;
	}
	
	/**
	 * Releases only the COM reference; the dispatch field still points to the released object
	 * afterwards.
	 */
	public void safeRelease()
	{
		dispatch.safeRelease();
	}
	
	public Dispatch getDispatch()
	{
		return dispatch;
	}

	/**
	 * 获取boolean
	 * 
	 * @param fieldName
	 * @return
	 */
	public boolean getBoolean(String fieldName)
	{
		return Dispatch.get(dispatch, fieldName).getBoolean();
	}
	
	/**
	 * 获取short
	 * 
	 * @param fieldName
	 * @return
	 */
	public short getShort(String fieldName)
	{
		return Dispatch.get(dispatch, fieldName).getShort();
	}
	
	/**
	 * 获取int
	 * 
	 * @param fieldName
	 * @return
	 */
	public int getInt(String fieldName)
	{
		return Dispatch.get(dispatch, fieldName).getInt();
	}
	
	/**
	 * 获取long
	 * 
	 * @param fieldName
	 * @return
	 */
	public long getLong(String fieldName)
	{
		return Dispatch.get(dispatch, fieldName).getLong();
	}
	
	/**
	 * 获取float
	 * 
	 * @param fieldName
	 * @return
	 */
	public float getFloat(String fieldName)
	{
		return Dispatch.get(dispatch, fieldName).getFloat();
	}
	
	/**
	 * 获取double
	 * 
	 * @param fieldName
	 * @return
	 */
	public double getDouble(String fieldName)
	{
		return Dispatch.get(dispatch, fieldName).getDouble();		
	}
	
	/**
	 * 获取字符串
	 * 
	 * @param fieldName
	 * @return
	 */
	public String getString(String fieldName)
	{
		return Dispatch.get(dispatch, fieldName).getString();
	}
	
	/**
	 * Gives a Variant set with putNothing, an empty object reference for COM arguments that expect
	 * an object.
	 */
	public Variant getNothingVariant()
	{
		Variant nothing = new Variant();
		nothing.putNothing();
		return nothing;
	}
	
	/**
	 * Writes the COM property directly; fields already filled by parse are not refreshed.
	 */
	public void setField(String field,Object val)
	{
		Dispatch.put(dispatch, field, val);
	}

	/**
	 * These static forms take an explicit dispatch, so subclasses can reach child COM objects that
	 * have no wrapper of their own.
	 */
	protected static Variant get(Dispatch dispatch, String name)
	{
		return Dispatch.get(dispatch, name);
	}
	
	protected static Variant call(Dispatch dispatch, String name, Object... args)
	{
		return Dispatch.call(dispatch, name, args);
	}
	
	protected static void put(Dispatch dispatch, String name, Object value)
	{
		Dispatch.put(dispatch, name, value);
	}
}
