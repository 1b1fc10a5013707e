/*
 * Service entry whose create step loads the edit caches, then registers one shared Employee in
 * Global and reports success.
 */
package com.telvimex.media.service;

import com.telvimex.media.manage.MediaEditBootstrap;

import org.telvimex.kernel.Global;
import org.telvimex.kernel.Servicer;

/**
 * 服务主类
 */
public class Main extends Servicer
{
	@Override
	public boolean create() throws Exception
	{
		MediaEditBootstrap.initCache();
		Global.add(Employee.class, new Employee());
		return true;
	}
}
