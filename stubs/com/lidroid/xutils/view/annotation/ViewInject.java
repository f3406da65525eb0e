/*
 * Small working replacement for xUtils 2 (com.lidroid.xutils), which no registry serves:
 * marks an Activity field to be filled by ViewUtils.inject with findViewById(value).
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int value();
}
