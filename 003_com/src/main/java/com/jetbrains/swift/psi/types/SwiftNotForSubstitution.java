package com.jetbrains.swift.psi.types;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks type classes that never stand as an argument of a generic substitution (nil, inout); checked by an
 * assertion in the inference.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SwiftNotForSubstitution {
}
