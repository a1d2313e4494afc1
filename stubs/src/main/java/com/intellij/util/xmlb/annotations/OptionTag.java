// Stand-in for the IDE platform: how a property of persisted state is written (its tag name, a converter to text).
package com.intellij.util.xmlb.annotations;

import com.intellij.util.xmlb.Converter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface OptionTag {
  String value() default "";

  String tag() default "option";

  String nameAttribute() default "name";

  String valueAttribute() default "value";

  @SuppressWarnings("rawtypes")
  Class<? extends Converter> converter() default Converter.class;
}
