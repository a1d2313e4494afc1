// Stand-in for the C-family engine: the nullability annotation of an Objective-C pointer type.
package com.jetbrains.cidr.lang.types;

public enum OCNullability {
  NONNULL, NULLABLE, NULLABLE_RESULT, UNSPECIFIED
}
