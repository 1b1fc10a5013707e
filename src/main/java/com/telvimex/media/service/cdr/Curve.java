/*
 * Wraps a CorelDRAW curve and parses it as soon as it is constructed, collecting one SubPath per
 * COM subpath, each given the owning Shape. toSvg joins their SVG text into a single path element
 * filled with the shape's fill.
 */
package com.telvimex.media.service.cdr;

import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.util.ArrayList;
import java.util.List;

/**
 * Cdr曲线
 */
public class Curve extends CdrDispatch
{
	private List<SubPath> subPathList = new ArrayList<SubPath>();
	private Shape shape;
	
	public Curve(Application application, Dispatch dispatch,final Shape shape)
	{
		super(application, dispatch);
		this.shape = shape;
		// Called after shape is assigned, so parseComposite can pass it on to each SubPath.
		parse();
	}

	@Override
	protected void parseComposite()
	{
		Dispatch subPaths = Dispatch.get(dispatch, "SubPaths").toDispatch();
		int count = Dispatch.get(subPaths, "Count").getInt();
		// The COM collection is 1-based, so i runs from 1 to Count inclusive; a Count of 0 leaves
		// the list empty.
		for (int i=1; i<=count; i++)
		{
			// Item is read as an indexed property.
			Dispatch dispatchSubPath = Dispatch.invoke(subPaths,"Item",Dispatch.Get, new Object[] {new Variant(i)}, new int[1]).toDispatch();
			SubPath subpath = new SubPath(application, dispatchSubPath,shape);
			subPathList.add(subpath);
		}
	}

	public List<SubPath> getSubPathList()
	{
		return subPathList;
	}

	public void setSubPathList(List<SubPath> subPathList)
	{
		this.subPathList = subPathList;
	}

	public Shape getShape()
	{
		return shape;
	}

	public void setShape(Shape shape)
	{
		this.shape = shape;
	}

	/**
	 * 转为SVG格式字符串
	 * 
	 * @return
	 */
	public String toSvg()
	{
		StringBuffer strb = new StringBuffer();
		strb.append("<path fill=\""+shape.getFill()+"\" ").append("d=\"");
		// Subpath strings are appended in collection order with no separator between them.
		for (SubPath path : subPathList)
		{
			strb.append(path.toSvg());
		}
		strb.append("\" ").append("/>");
		return strb.toString();
	}
}
