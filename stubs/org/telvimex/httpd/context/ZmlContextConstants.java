package org.telvimex.httpd.context;

/**
 * Stand-in for the company framework's web-context constants. MediaPathDao implements it but
 * reads none of its constants, so it declares none.
 */
public interface ZmlContextConstants
{
}
