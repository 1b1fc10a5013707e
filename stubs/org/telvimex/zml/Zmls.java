/*
 * Stand-in for the company framework's template engine, handing on to FreeMarker: runs a template
 * text against a map. The model also holds "Validates", so templates can write
 * {@code <#if Validates.isNotEmpty(key)>${key}<#else>...</#if>}; a missing key takes the else branch.
 */
package org.telvimex.zml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateExceptionHandler;

public class Zmls
{
	private static final Configuration CONFIG = new Configuration(Configuration.VERSION_2_3_35);
	static
	{
		CONFIG.setDefaultEncoding("UTF-8");
		CONFIG.setNumberFormat("computer");
		CONFIG.setBooleanFormat("c");
		//only ${...}: #{ may stand in SVG text
		CONFIG.setInterpolationSyntax(Configuration.DOLLAR_INTERPOLATION_SYNTAX);
		CONFIG.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
		CONFIG.setLogTemplateExceptions(false);
	}

	public static String parse(String template, Map<String, ?> map) throws Exception
	{
		Map<String, Object> model = new HashMap<>(map);
		model.put("Validates", new Checks());
		Template t = new Template("zml", new StringReader(template), CONFIG);
		StringWriter out = new StringWriter();
		t.process(model, out);
		return out.toString();
	}

	/** The checks templates call. */
	public static class Checks
	{
		public boolean isNotEmpty(Object value)
		{
			return value != null && !value.toString().isEmpty();
		}
	}
}
