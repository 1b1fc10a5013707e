/*
 * Does nothing: execute is empty, so no request attributes are set.
 */
package com.telvimex.media.manage.action;

import org.telvimex.httpd.HttpRequest;
import org.telvimex.httpd.context.core.Action;

public class MediaPreviewAction implements Action
{
    public void execute(HttpRequest request) throws Exception
    {
    }
}
