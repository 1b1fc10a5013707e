/*
 * Stand-in for the company framework's console page with the standard switch: the "method"
 * parameter picks list (the default), add, modify, insert, update or delete. modify, update and
 * delete run validateId, insert and update run validateForm; a failed check answers
 * returnHistory(alert). The chosen method is left in the "method" attribute; the server sends
 * insert, update and delete back to the list when they end without returnHistory.
 */
package org.telvimex.httpd.context.extend;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.context.core.Action;
import org.telvimex.kernel.annotation.AnTransaction;
import org.telvimex.orm.ORM;

public abstract class StdSwitchAction implements Action
{
	private static final List<String> METHODS = Arrays.asList("list", "add", "modify", "insert", "update", "delete");

	protected abstract void validateId(HttpRequest request);

	protected abstract void validateForm(HttpRequest request);

	protected abstract void list(HttpRequest request) throws Exception;

	protected abstract void add(HttpRequest request) throws Exception;

	protected abstract void modify(HttpRequest request) throws Exception;

	protected abstract void insert(HttpRequest request) throws Exception;

	protected abstract void update(HttpRequest request) throws Exception;

	protected abstract void delete(HttpRequest request) throws Exception;

	@Override
	public void execute(HttpRequest request) throws Exception
	{
		String method = request.getParameter("method", "list");
		if (!METHODS.contains(method))
			method = "list";
		request.setAttribute("method", method);

		if ("modify".equals(method) || "update".equals(method) || "delete".equals(method))
			validateId(request);
		if ("insert".equals(method) || "update".equals(method))
			validateForm(request);
		if (!request.chkValidate())
		{
			request.returnHistory(request.getAlertMsg());
			return;
		}

		boolean transaction = isTransaction(method);
		if (transaction)
			ORM.begin();
		try
		{
			switch (method)
			{
			case "add": add(request); break;
			case "modify": modify(request); break;
			case "insert": insert(request); break;
			case "update": update(request); break;
			case "delete": delete(request); break;
			default: list(request);
			}
			if (transaction)
				ORM.commit();
		}
		catch (Exception e)
		{
			if (transaction)
				ORM.rollback();
			throw e;
		}
	}

	/** True when the subclass's method of that name is marked @AnTransaction. */
	private boolean isTransaction(String method)
	{
		for (Class<?> c = getClass(); c != StdSwitchAction.class; c = c.getSuperclass())
		{
			try
			{
				Method m = c.getDeclaredMethod(method, HttpRequest.class);
				return m.isAnnotationPresent(AnTransaction.class);
			}
			catch (NoSuchMethodException e)
			{
				continue;
			}
		}
		return false;
	}
}
