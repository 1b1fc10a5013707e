/*
 * Stand-in for the company framework's file-upload constants. MediaPathDao implements it but
 * reads none of its constants, so it declares none.
 */
package org.telvimex.uploadlarge;

public interface ZulConstants
{
}
