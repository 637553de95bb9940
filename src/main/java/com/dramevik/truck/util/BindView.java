package com.dramevik.truck.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a screen field that BaseActivity fills with the view of the given id; click makes the
 * screen that view's click listener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
	/**
	 * This id is read at run time, which is why the annotation keeps runtime retention.
	 */
	int id();

	boolean click() default false;
}
