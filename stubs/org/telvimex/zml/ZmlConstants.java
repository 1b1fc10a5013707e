/*
 * Stand-in for the company framework's template-layer constants. MediaPathDao implements it but
 * reads none of its constants, so it declares none.
 */
package org.telvimex.zml;

public interface ZmlConstants
{
}
