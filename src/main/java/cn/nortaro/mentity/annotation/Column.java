package cn.nortaro.mentity.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a column; an empty type means the type follows the field's Java type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	/**
	 * Also the key of this field in the JSON objects built and read by JSONHelper.
	 */
	String name();

	String type() default "";

	int length() default 0;
}
