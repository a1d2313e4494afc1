// Stand-in for the IDE platform: marks a method that must run under the read lock.
package com.intellij.util.concurrency.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface RequiresReadLock {
  boolean generateAssertion() default true;
}
