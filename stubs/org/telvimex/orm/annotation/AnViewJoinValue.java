/* Stand-in for the company framework's annotation of the same name. */
package org.telvimex.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface AnViewJoinValue
{
	String type() default "LEFT";

	String lTable();

	String lColumn();

	String rTable();

	String rColumn();
}
