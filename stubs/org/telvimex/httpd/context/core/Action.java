/* Stand-in for the company framework's console page: the server calls execute, then renders the page's view. */
package org.telvimex.httpd.context.core;

import org.telvimex.httpd.HttpRequest;

public interface Action
{
	void execute(HttpRequest request) throws Exception;
}
