// Stand-in for the host IDE API: how a collection property of a state is written; the stand-in's store writes every
// map alike.
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface XCollection {
  String propertyElementName() default "";

  Style style() default Style.v1;

  enum Style { v1, v2 }
}
