/*
 * Stand-in for the company framework's web server, on the JDK's com.sun.net.httpserver.
 * start(port) builds the web context (attribute upload.rootDir), calls initBefore of the
 * web.bootstrap class once, then serves:
 * <ul>
 * <li>/login.htm: the sign-in page, putting an operator code in the session (cookie TVSID);</li>
 * <li>each class of web.actions at /&lt;its simple name without "Action", first letter lower&gt;.htm
 * (MaterialCatAction at /materialCat.htm), signed-in only; the Action's attributes, "request" and
 * "method" are rendered by views/&lt;simple name&gt;.ftl;</li>
 * <li>/presenter.htm?method=Alias.method: the public static method of the web.presenters class with
 * that @AnAlias; a leading HttpRequest parameter gets the request, the others come from the request
 * parameters of the same name (or p0, p1, ... when the names were not compiled in);</li>
 * <li>/service/upl/..., /service/upll/..., /oss/&lt;bucket&gt;/&lt;key&gt; (files) and /service/upload (stores a posted file).</li>
 * </ul>
 */
package org.telvimex.httpd;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.telvimex.httpd.context.annotation.AnIntercept;
import org.telvimex.httpd.context.core.Action;
import org.telvimex.httpd.context.core.Context;
import org.telvimex.httpd.context.extend.StdSwitchAction;
import org.telvimex.kernel.Global;
import org.telvimex.kernel.annotation.AnAlias;
import org.telvimex.kernel.annotation.AnTransaction;
import org.telvimex.kernel.logging.Log;
import org.telvimex.kernel.logging.LogFactory;
import org.telvimex.manager.ZmrBootstrapApi;
import org.telvimex.orm.ORM;
import org.telvimex.uploadlarge.UpllService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import freemarker.cache.ClassTemplateLoader;
import freemarker.core.HTMLOutputFormat;
import freemarker.template.Configuration;
import freemarker.template.TemplateExceptionHandler;

public class HttpServerStarter
{
	private static final Log log = LogFactory.getLog(HttpServerStarter.class);
	private static final String SESSION_COOKIE = "TVSID";
	private static final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
	private static final Map<String, Class<?>> routes = new LinkedHashMap<>();
	private static final Map<String, Class<?>> presenters = new HashMap<>();
	private static Context context;
	private static Configuration views;

	/** Starts the web context and the server; answers the port it listens on (port 0 picks a free one). */
	public static synchronized int start(int port) throws Exception
	{
		context = new Context();
		context.setAttribute("upload.rootDir", Global.getString("upload", "rootDir", Global.getString("media", "mediaPathPre", "./upload")));
		String bootstrap = Global.getString("web", "bootstrap", "");
		if (!bootstrap.isEmpty())
		{
			((ZmrBootstrapApi) Class.forName(bootstrap).getDeclaredConstructor().newInstance()).initBefore(context);
			log.info("web bootstrap %s done", bootstrap);
		}

		for (String name : Global.getString("web", "actions", "").split(","))
		{
			if (name.isBlank())
				continue;
			Class<?> cls = Class.forName(name.trim());
			String simple = cls.getSimpleName().replaceAll("Action$", "");
			routes.put("/" + Character.toLowerCase(simple.charAt(0)) + simple.substring(1) + ".htm", cls);
		}
		for (String name : Global.getString("web", "presenters", "").split(","))
		{
			if (name.isBlank())
				continue;
			Class<?> cls = Class.forName(name.trim());
			for (String alias : cls.getAnnotation(AnAlias.class).value())
				presenters.put(alias, cls);
		}

		views = new Configuration(Configuration.VERSION_2_3_35);
		views.setTemplateLoader(new ClassTemplateLoader(HttpServerStarter.class, "/views"));
		views.setDefaultEncoding("UTF-8");
		views.setOutputEncoding("UTF-8");
		views.setOutputFormat(HTMLOutputFormat.INSTANCE);
		views.setNumberFormat("computer");
		views.setBooleanFormat("c");
		views.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
		views.setLogTemplateExceptions(false);

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", HttpServerStarter::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		int bound = server.getAddress().getPort();
		log.info("web server listening on port %s, routes %s, presenters %s", bound, routes.keySet(), presenters.keySet());
		return bound;
	}

	private static void handle(HttpExchange exchange)
	{
		try
		{
			String path = exchange.getRequestURI().getPath();
			HttpRequest request = new HttpRequest(exchange, context, sessions.get(sessionId(exchange)));
			if (path.startsWith("/service/upl/"))
				sendFile(exchange, UpllService.uplFile(path));
			else if (path.startsWith("/service/upll/"))
				sendFile(exchange, UpllService.upllFile(path));
			else if (path.startsWith("/oss/"))
				sendFile(exchange, ossFile(path));
			else if (path.equals("/service/upload"))
				presenter(request, null, null);
			else if (path.equals("/") || path.equals("/login.htm"))
				login(request);
			else if (path.equals("/presenter.htm"))
				presenter(request);
			else if (routes.containsKey(path))
				action(request, routes.get(path), path);
			else
				send(exchange, 404, "text/plain; charset=UTF-8", "Not Found");
		}
		catch (Throwable e)
		{
			log.error("request %s failed", e, exchange.getRequestURI());
			try
			{
				send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e.getMessage()));
			}
			catch (IOException | RuntimeException ignore)
			{
				//the reply was already under way
			}
		}
		finally
		{
			exchange.close();
		}
	}

	/*********************************************************/
	// sign-in
	/*********************************************************/

	private static String sessionId(HttpExchange exchange)
	{
		String cookies = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookies == null)
			return "";
		for (String cookie : cookies.split(";"))
		{
			String[] pair = cookie.trim().split("=", 2);
			if (pair.length == 2 && pair[0].equals(SESSION_COOKIE))
				return pair[1];
		}
		return "";
	}

	/** GET shows the form; POST with operatorCode signs in and goes to "back" or the first console page. */
	private static void login(HttpRequest request) throws IOException
	{
		HttpExchange exchange = request.getExchange();
		String back = request.getParameter("back", "");
		if (!back.startsWith("/") || back.startsWith("//"))
			back = routes.isEmpty() ? "/login.htm" : routes.keySet().iterator().next();
		if ("POST".equals(exchange.getRequestMethod()))
		{
			String operatorCode = request.getParameter("operatorCode");
			if (operatorCode == null || operatorCode.trim().isEmpty())
			{
				sendHistory(exchange, "请输入操作员编码");
				return;
			}
			String id = UUID.randomUUID().toString();
			Map<String, Object> session = new ConcurrentHashMap<>();
			session.put(HttpRequest.SESSION_NAME, operatorCode.trim());
			sessions.put(id, session);
			exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/; HttpOnly");
			redirect(exchange, back);
			return;
		}
		send(exchange, 200, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>登录</title></head><body>"
			+ "<form method=\"post\" action=\"/login.htm\"><input type=\"hidden\" name=\"back\" value=\"" + HttpRequest.escape(back) + "\">"
			+ "操作员编码 <input name=\"operatorCode\"> <button type=\"submit\">登录</button></form></body></html>");
	}

	/*********************************************************/
	// console pages
	/*********************************************************/

	private static void action(HttpRequest request, Class<?> cls, String path) throws Exception
	{
		HttpExchange exchange = request.getExchange();
		if (request.getSessionName() == null)
		{
			redirect(exchange, "/login.htm?back=" + URLEncoder.encode(exchange.getRequestURI().toString(), StandardCharsets.UTF_8));
			return;
		}
		Action action = (Action) cls.getDeclaredConstructor().newInstance();
		action.execute(request);

		Object method = request.getAttributes().get("method");
		if (request.history != null)
			sendHistory(exchange, request.history);
		else if (action instanceof StdSwitchAction && ("insert".equals(method) || "update".equals(method) || "delete".equals(method)))
			redirect(exchange, path);
		else
		{
			Map<String, Object> model = new HashMap<>(request.getAttributes());
			model.put("request", request);
			StringWriter out = new StringWriter();
			views.getTemplate(cls.getSimpleName() + ".ftl").process(model, out);
			send(exchange, 200, "text/html; charset=UTF-8", out.toString());
		}
	}

	/*********************************************************/
	// presenters
	/*********************************************************/

	private static void presenter(HttpRequest request) throws Exception
	{
		String target = request.getParameterNoFilter("method");
		int dot = target == null ? -1 : target.indexOf('.');
		Class<?> cls = dot < 0 ? null : presenters.get(target.substring(0, dot));
		Method method = null;
		if (cls != null)
		{
			for (Method m : cls.getMethods())
			{
				if (Modifier.isStatic(m.getModifiers()) && m.getName().equals(target.substring(dot + 1)))
					method = m;
			}
		}
		if (method == null)
		{
			send(request.getExchange(), 404, "text/plain; charset=UTF-8", "未知方法：" + target);
			return;
		}
		presenter(request, cls, method);
	}

	/**
	 * Calls the method (or, with none, the upload endpoint) and replies: setResponseResult's text
	 * with its status, else the returned String, else nothing; setResponseError's message with 400.
	 * Presenters marked @AnIntercept and static methods of console Actions need a signed-in operator.
	 */
	private static void presenter(HttpRequest request, Class<?> cls, Method method) throws Exception
	{
		HttpExchange exchange = request.getExchange();
		boolean intercept = cls == null || cls.isAnnotationPresent(AnIntercept.class) || method.isAnnotationPresent(AnIntercept.class) || Action.class.isAssignableFrom(cls);
		if (intercept && request.getSessionName() == null)
		{
			send(exchange, 401, "text/plain; charset=UTF-8", "请先登录");
			return;
		}

		Object result = null;
		if (method == null)
			UpllService.upload(request);
		else
		{
			Parameter[] params = method.getParameters();
			Object[] args = new Object[params.length];
			for (int i = 0; i < params.length; i++)
			{
				if (params[i].getType() == HttpRequest.class)
					args[i] = request;
				else
					args[i] = HttpRequest.convert(request.getParameter(params[i].isNamePresent() ? params[i].getName() : "p" + i), params[i].getType());
			}

			boolean transaction = method.isAnnotationPresent(AnTransaction.class);
			if (transaction)
				ORM.begin();
			try
			{
				result = method.invoke(null, args);
				if (transaction)
					ORM.commit();
			}
			catch (InvocationTargetException e)
			{
				if (transaction)
					ORM.rollback();
				throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
			}
		}

		if (request.responseText != null)
			send(exchange, request.responseCode, "text/plain; charset=UTF-8", request.responseText);
		else
			send(exchange, 200, "text/plain; charset=UTF-8", result instanceof String ? (String) result : "");
	}

	/*********************************************************/
	// replies
	/*********************************************************/

	private static void send(HttpExchange exchange, int code, String type, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0)
			exchange.getResponseBody().write(bytes);
	}

	private static void sendHistory(HttpExchange exchange, String alert) throws IOException
	{
		send(exchange, 400, "text/html; charset=UTF-8", "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>提示</title></head><body>"
			+ "<p class=\"alert\">" + HttpRequest.escape(alert) + "</p><p><a href=\"javascript:history.back()\">返回</a></p></body></html>");
	}

	private static void redirect(HttpExchange exchange, String location) throws IOException
	{
		exchange.getResponseHeaders().set("Location", location);
		exchange.sendResponseHeaders(302, -1);
	}

	/** The object behind an OSS stand-in URL: /oss/&lt;bucket&gt;/&lt;key&gt; is &lt;oss.root&gt;/&lt;bucket&gt;/&lt;key&gt;, null outside oss.root. */
	private static File ossFile(String path) throws IOException
	{
		File root = new File(Global.getString("oss", "root", "./oss")).getCanonicalFile();
		File file = new File(root, path.substring("/oss/".length())).getCanonicalFile();
		return file.toPath().startsWith(root.toPath()) ? file : null;
	}

	private static void sendFile(HttpExchange exchange, File file) throws IOException
	{
		if (file == null || !file.isFile())
		{
			send(exchange, 404, "text/plain; charset=UTF-8", "Not Found");
			return;
		}
		String name = file.getName().toLowerCase();
		String type = name.endsWith(".svg") ? "image/svg+xml" : URLConnection.guessContentTypeFromName(name);
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(200, file.length() == 0 ? -1 : file.length());
		if (file.length() > 0)
			java.nio.file.Files.copy(file.toPath(), exchange.getResponseBody());
	}
}
