/*
 * Posts plain-text messages to enterprise WeChat group webhooks. Each one-argument method first
 * reads the ZmrParam row keyed openQiyeWechatPush and returns silently unless its value parses as
 * true. It then calls its two-argument twin with push set to true. The twins strip double quotes,
 * wrap the text as a JSON text message and pass it to sendPost for one or more of three webhook
 * addresses. Failures inside the send paths are logged, not rethrown.
 */
package com.telvimex.media.manage.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;

import org.telvimex.kernel.Global;
import org.telvimex.kernel.json.Jsons;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.manager.dbo.ZmrParam;
import org.telvimex.orm.ORM;
import org.telvimex.orm.ZTable;
import org.telvimex.orm.dbo.Selector;

/**
 * 企业微信消息推送
 */
public class QiyeWechatUtil
{
	private static final Log log = LogFactory.getLog(QiyeWechatUtil.class);
	
	/**
	 * The three webhook addresses are read once, when the class loads, from the qiyeWechat config
	 * section, with these defaults as fallback; later config changes are not seen.
	 */
	private static String msgUrl = Global.getString("qiyeWechat", "msgUrl", "https://qyapi.weixin.qq.com/cgi-bin/webhook/send?key=YOUR_MSG_WEBHOOK_KEY");//企业微信消息推送地址
	private static String taoyin = Global.getString("qiyeWechat", "taoyin", "https://qyapi.weixin.qq.com/cgi-bin/webhook/send?key=YOUR_TAOYIN_WEBHOOK_KEY");//淘印报问题-企业微信消息推送地址
	private static String yinqian = Global.getString("qiyeWechat", "yinqian", "https://qyapi.weixin.qq.com/cgi-bin/webhook/send?key=YOUR_YINQIAN_WEBHOOK_KEY");//印前报问题-企业微信消息推送地址

	/**
	 * 检查推送开关后发送消息
	 * @param content
	 */
	public static void sendMsgToQiyeWechat(String content)
	{
		try
		{
			ZTable zt = ORM.get(ZTable.class);
			// The switch is read from the database on every call. A missing row, or any value
			// other than a case-insensitive true (for example 1 or yes), disables pushing.
			ZmrParam param = zt.item(ZmrParam.class, new Selector("paramKey", "openQiyeWechatPush"));
			
			if (param == null || !Boolean.valueOf(param.getParamValue()))
				return;
			
			sendMsgToQiyeWechat(content, true);
		}
		catch (Exception e)
		{
			log.error("消息推送企业微信异常," + e.getMessage(), e);
		}
	}

	/**
	 * 
	 * @param content
	 * @param push
	 */
	public static void sendMsgToQiyeWechat(String content , boolean push)
	{
		// Double quotes are removed before the text is wrapped; a null content is left as null.
		if (content != null)
			content = content.replace("\"", "");

		// Builds a JSON body with msgtype text and the content nested under a text object.
		String jsonData = Jsons.toString("msgtype", "text", "text", Collections.singletonMap("content", content));
		
		try
		{
			if(push)
			{
				// Every message goes to the general group. Text matching the first pair of
				// keywords is also copied to taoyin, and text matching the second pair to yinqian,
				// so a message matching both reaches all three groups.
				sendPost(msgUrl, jsonData);//发送消息
				//内容含淘印，发送淘印问题通知
				if (content.contains("淘印") || content.contains("淘印通"))
					sendPost(taoyin, jsonData);
				//内容含扬彩，发送印前问题通知
				if(content.contains("扬彩") || content.contains("扬彩印刷"))
					sendPost(yinqian, jsonData);
			}
		}
		catch (Exception e)
		{
			log.error("消息推送企业微信异常," + e.getMessage(), e);
		}
	}
	
	/**
	 * 仅发送淘印问题通知
	 * @param content
	 */
	public static void sendErrorMsg2Taoyin(String content)
	{
		//检查是否推送
		try
		{
			ZTable zt = ORM.get(ZTable.class);
			ZmrParam param = zt.item(ZmrParam.class, new Selector("paramKey", "openQiyeWechatPush"));
			
			if (param == null || !Boolean.valueOf(param.getParamValue()))
				return;
			
			sendErrorMsg2Taoyin(content, true);
		}
		catch (Exception e)
		{
			log.error("消息推送企业微信异常," + e.getMessage(), e);
		}
		
	}
	
	/**
	 * 仅发送淘印问题通知
	 * @param content
	 * @param push
	 */

	public static void sendErrorMsg2Taoyin(String content , boolean push)
	{
		if (content != null)
			content = content.replace("\"", "");

		String jsonData = Jsons.toString("msgtype", "text", "text", Collections.singletonMap("content", content));
		
		try
		{
			// Goes only to the taoyin group and skips the general one.
			if(push)
				sendPost(taoyin, jsonData);//淘印问题通知企业微信群
			
		}
		catch (Exception e)
		{
			log.error("消息推送企业微信异常," + e.getMessage(), e);
		}
	}
	
	/**
	 * 印前异常通知
	 * @param content
	 */
	public static void sendErrorMsg2yinQian(String content)
	{
		try
		{
			ZTable zt = ORM.get(ZTable.class);
			ZmrParam param = zt.item(ZmrParam.class, new Selector("paramKey", "openQiyeWechatPush"));
			
			if (param == null || !Boolean.valueOf(param.getParamValue()))
				return;
			
			sendErrorMsg2yinQian(content, true);
		}
		catch (Exception e)
		{
			log.error("消息推送企业微信异常," + e.getMessage(), e);
		}
	}
	
	/**
	 * 仅发送印前问题通知
	 * @param content
	 * @param push
	 */

	public static void sendErrorMsg2yinQian(String content , boolean push)
	{
		if (content != null)
			content = content.replace("\"", "");

		String jsonData = Jsons.toString("msgtype", "text", "text", Collections.singletonMap("content", content));
		
		try
		{
			if(push)
				sendPost(yinqian, jsonData);//印前问题通知企业微信群
			
		}
		catch (Exception e)
		{
			log.error("消息推送企业微信异常," + e.getMessage(), e);
		}
	}

	/**
	 * 企业微信发送消息请求
	 * 
	 * @param url
	 * @param param
	 */
	public static void sendPost(String url, String param) throws Exception
	{
		PrintWriter out = null;
		BufferedReader in = null;

		try
		{
			URL realUrl = new URL(url);

			// 打开和URL之间的连接
			URLConnection conn = realUrl.openConnection();
			// setDoOutput makes URLConnection send the written body as a POST request.
			conn.setDoOutput(true);
			conn.setDoInput(true);

			out = new PrintWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));

			// 发送请求参数
			out.print(param);
			// flush输出流的缓冲
			out.flush();

			// 打开响应流，触发请求
			in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));

		}
		catch (IOException e)
		{
			// An IOException is logged here and not rethrown, and for HTTP this includes an error
			// status raised by getInputStream; callers therefore see a normal return.
			log.error("消息推送企业微信异常，post请求异常：" + e);
		}
		finally
		{
			try
			{
				// Each stream is null if its step was never reached, and both are closed even when
				// writing failed partway.
				if (out != null)
				{
					out.close();
				}
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException ex)
			{
				log.error("消息推送企业微信异常，post请求关闭流异常：" + ex);
			}
		}
	}

}
