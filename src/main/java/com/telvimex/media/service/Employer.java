package com.telvimex.media.service;

import org.telvimex.httpd.HttpRequest;

/**
 * 定义一种行业
 *
 */
public interface Employer
{
	/**
	 * 媒体服务扩展接口
	 * 
	 * @param request	HTTP服务请求
	 * @param mediaId	媒体ID
	 * @param key		KEY 
	 */
	public void execute(HttpRequest request, long mediaId, String key);
}
