// Stand-in for the IDE platform: marks a method that must run on the event-dispatch thread.
package com.intellij.util.concurrency.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface RequiresEdt {
  boolean generateAssertion() default true;
}
