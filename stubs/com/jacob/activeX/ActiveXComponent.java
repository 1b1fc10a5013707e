/*
 * Stand-in for the jacob COM bridge's ActiveXComponent: one plain CorelDRAW application (see
 * com.jacob.com.Dispatch) per process; its OpenDocument opens a JSON description of a document.
 */
package com.jacob.activeX;

import com.alibaba.fastjson.JSONObject;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

public class ActiveXComponent extends Dispatch
{
	/** The instance started and not yet quit. */
	private static ActiveXComponent running;

	public ActiveXComponent(String progId)
	{
		super(new JSONObject());
	}

	public static ActiveXComponent connectToActiveInstance(String progId)
	{
		return running;
	}

	public static ActiveXComponent createNewInstance(String progId)
	{
		running = new ActiveXComponent(progId);
		return running;
	}

	public void setProperty(String name, Variant value)
	{
		Dispatch.put(this, name, value);
	}

	public Dispatch getObject()
	{
		return this;
	}

	public Variant invoke(String name, Variant... args)
	{
		if (name.equals("Quit") && running == this)
			running = null;
		return Dispatch.call(this, name, (Object[]) args);
	}
}
