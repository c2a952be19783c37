package cn.nortaro.mentity.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps an entity class to a table; indexes is a JSON array of index definitions read by TableHelper.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
	/**
	 * Name of the table the annotated class is stored in.
	 */
	String name();

	String indexes() default "";
}
