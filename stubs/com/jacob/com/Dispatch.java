/*
 * Stand-in for the jacob COM bridge's Dispatch, driving a plain CorelDRAW instead of the real one.
 * A document is a JSON file describing its COM object tree: an object's properties are JSON
 * members, nested objects are JSON objects and collections (also shape ranges) are JSON arrays.
 * Lengths are kept in millimetres and read and written in the document's current Unit.
 */
package com.jacob.com;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Dispatch
{
	public static final int Method = 1;
	public static final int Get = 2;
	public static final int Put = 4;

	/** Length properties, converted to the document unit; those ending in X or Y move with their shape. */
	private static final List<String> LENGTHS = Arrays.asList("LeftX", "TopY", "SizeWidth", "SizeHeight",
			"RotationCenterX", "RotationCenterY", "PositionX", "PositionY", "StartingControlPointX",
			"StartingControlPointY", "EndingControlPointX", "EndingControlPointY", "Length");

	/** 0 for Nothing. */
	public long m_pDispatch;
	/** The JSONObject or JSONArray this object stands for. */
	private Object node;
	/** The object or collection this one was reached through. */
	private Dispatch parent;
	/** The open document this object belongs to; null for the application and export options. */
	private Doc doc;

	/** State of one open document. */
	private static class Doc
	{
		JSONObject root;
		File dir;
		Object selection;
	}

	public Dispatch()
	{
	}

	protected Dispatch(Object node)
	{
		this(node, null, null);
	}

	private Dispatch(Object node, Dispatch parent, Doc doc)
	{
		this.node = node;
		this.parent = parent;
		this.doc = doc;
		m_pDispatch = 1;
	}

	public static Variant get(Dispatch dispatch, String name)
	{
		return dispatch.read(name);
	}

	public static void put(Dispatch dispatch, String name, Object value)
	{
		dispatch.write(name, new Variant(value).getValue());
	}

	public static Variant call(Dispatch dispatch, String name, Object... args)
	{
		return dispatch.run(name, args);
	}

	public static Variant invoke(Dispatch dispatch, String name, int wFlags, Object[] args, int[] uArgErr)
	{
		return dispatch.run(name, args);
	}

	public void safeRelease()
	{
	}

	private Variant read(String name)
	{
		if (node instanceof JSONArray)
		{
			JSONArray list = (JSONArray) node;
			double[] b = bounds(list);
			switch (name)
			{
			case "Count": return new Variant(list.size());
			case "Shapes": return new Variant(this);
			case "LeftX": return new Variant(b[0] * scale());
			case "TopY": return new Variant(b[1] * scale());
			case "SizeWidth": return new Variant((b[2] - b[0]) * scale());
			case "SizeHeight": return new Variant((b[1] - b[3]) * scale());
			}
		}
		Object value = ((JSONObject) node).get(name);
		if (value instanceof JSONObject || value instanceof JSONArray)
			return new Variant(new Dispatch(value, this, doc));
		if (value instanceof Number && LENGTHS.contains(name))
			return new Variant(((Number) value).doubleValue() * scale());
		return new Variant(value);
	}

	private void write(String name, Object value)
	{
		if (LENGTHS.contains(name))
			value = ((Number) value).doubleValue() / scale();
		if (node instanceof JSONArray)
		{
			// Setting a range's LeftX or TopY moves its shapes.
			double[] b = bounds((JSONArray) node);
			double d = (Double) value - (name.equals("LeftX") ? b[0] : b[1]);
			move(node, name.endsWith("X") ? d : 0, name.endsWith("Y") ? d : 0);
		}
		else
			((JSONObject) node).put(name, value);
	}

	private Variant run(String name, Object[] args)
	{
		switch (name)
		{
		case "OpenDocument":
			try
			{
				Doc d = new Doc();
				File file = new File((String) new Variant(args[0]).getValue());
				d.root = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
				d.dir = file.getAbsoluteFile().getParentFile();
				return new Variant(new Dispatch(d.root, null, d));
			}
			catch (Exception e)
			{
				throw new IllegalStateException("OpenDocument: " + e);
			}
		case "Item":
		case "First":
			int i = name.equals("First") ? 1 : ((Number) new Variant(args[0]).getValue()).intValue();
			return new Variant(new Dispatch(((JSONArray) node).get(i - 1), this, doc));
		case "All":
			return new Variant(this);
		case "Delete":
			remove((List<?>) parent.node, node);
			return new Variant();
		case "ExtractShapes":
			// this is a PowerClip: its shapes go into the collection holding the clipping shape.
			((JSONArray) parent.parent.node).addAll(((JSONObject) node).getJSONArray("Shapes"));
			((JSONObject) parent.node).remove("PowerClip");
			return new Variant();
		case "CreateSelection":
			doc.selection = node;
			return new Variant();
		case "ClearSelection":
			doc.selection = null;
			return new Variant();
		case "CreateStructExportOptions":
			return new Variant(new Dispatch(new JSONObject(), this, null));
		case "ExportEx":
			JSONObject filter = new JSONObject();
			filter.put("FileName", new Variant(args[0]).getValue());
			filter.put("Selection", doc.selection);
			return new Variant(new Dispatch(filter, this, doc));
		case "Finish":
			// Exports the selected bitmap: its source image, named by "File" (relative to the document's
			// folder or absolute), is copied.
			try
			{
				JSONObject selected = ((JSONObject) node).getJSONObject("Selection");
				File source = new File(selected.getString("File"));
				if (!source.isAbsolute())
					source = new File(doc.dir, selected.getString("File"));
				Files.copy(source.toPath(), new File(((JSONObject) node).getString("FileName")).toPath(), StandardCopyOption.REPLACE_EXISTING);
				return new Variant();
			}
			catch (Exception e)
			{
				throw new IllegalStateException("Export: " + e);
			}
		case "Revert":
		case "Close":
		case "Quit":
			return new Variant();
		}
		if (args.length == 0)
			return read(name);
		throw new IllegalStateException("Unknown method " + name);
	}

	/** Millimetres per document unit (Unit as in CorelDRAW: 0 tenth micron ... 5 pixel at Resolution). */
	private double scale()
	{
		if (doc == null)
			return 1;
		Integer unit = doc.root.getInteger("Unit");
		switch (unit == null ? 3 : unit)
		{
		case 0: return 10000;
		case 1: return 1 / 25.4;
		case 2: return 1 / 304.8;
		case 4: return 0.1;
		case 5: return (doc.root.containsKey("Resolution") ? doc.root.getDoubleValue("Resolution") : 300) / 25.4;
		default: return 1;
		}
	}

	/** Left, top, right, bottom in millimetres of the shapes of a range (Y grows upwards). */
	private static double[] bounds(JSONArray list)
	{
		double[] b = {Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE};
		for (Object o : list)
		{
			JSONObject s = (JSONObject) o;
			b[0] = Math.min(b[0], s.getDoubleValue("LeftX"));
			b[1] = Math.max(b[1], s.getDoubleValue("TopY"));
			b[2] = Math.max(b[2], s.getDoubleValue("LeftX") + s.getDoubleValue("SizeWidth"));
			b[3] = Math.min(b[3], s.getDoubleValue("TopY") - s.getDoubleValue("SizeHeight"));
		}
		return b;
	}

	private static void move(Object node, double dx, double dy)
	{
		if (node instanceof JSONArray)
			for (Object o : (JSONArray) node)
				move(o, dx, dy);
		if (!(node instanceof JSONObject))
			return;
		for (Map.Entry<String, Object> e : ((JSONObject) node).entrySet())
		{
			String key = e.getKey();
			if (LENGTHS.contains(key) && (key.endsWith("X") || key.endsWith("Y")))
				e.setValue(((Number) e.getValue()).doubleValue() + (key.endsWith("X") ? dx : dy));
			else
				move(e.getValue(), dx, dy);
		}
	}

	private static void remove(List<?> list, Object item)
	{
		for (int i = 0; i < list.size(); i++)
			if (list.get(i) == item)
			{
				list.remove(i);
				return;
			}
	}
}
