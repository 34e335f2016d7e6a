package com.drarezo.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that an aspect advises or replaces (a join point kept for weaving).
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface McAspect {
}
