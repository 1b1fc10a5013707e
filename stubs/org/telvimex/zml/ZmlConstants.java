package org.telvimex.zml;

/**
 * Stand-in for the company framework's template-layer constants. MediaPathDao implements it but
 * reads none of its constants, so it declares none.
 */
public interface ZmlConstants
{
}
