/* Stand-in for the company framework's annotation of the same name. */
package org.telvimex.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface AnView
{
	/** Comma-separated table names; the first is the main table. */
	String value();
}
