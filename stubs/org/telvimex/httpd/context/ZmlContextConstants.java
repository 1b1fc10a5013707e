/*
 * Stand-in for the company framework's web-context constants. MediaPathDao implements it but
 * reads none of its constants, so it declares none.
 */
package org.telvimex.httpd.context;

public interface ZmlContextConstants
{
}
