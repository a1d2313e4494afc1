// Stand-in for the C-family engine: a C-family type; a visitor walks its kinds.
package com.jetbrains.cidr.lang.types;

import com.jetbrains.cidr.lang.symbols.OCResolveContext;
import com.jetbrains.cidr.lang.types.visitors.OCTypeVisitor;

public abstract class OCType {
  public abstract <T> T accept(OCTypeVisitor<T> visitor);

  public abstract String getName();

  /** The type with typedefs and deferred parts resolved; a plain type is already resolved. */
  public OCType resolve(OCResolveContext context) {
    return this;
  }

  /** The nullability written on the type (Objective-C pointers); unspecified by default. */
  public OCNullability getNullability() {
    return OCNullability.UNSPECIFIED;
  }

  public boolean isVoid() {
    return false;
  }

  /** Equal, and spelled with the same name (a typedef is not its target here). */
  public boolean equalsWithAliasName(OCType other, OCResolveContext context) {
    return equals(other, context) && other != null && java.util.Objects.equals(getName(), other.getName());
  }

  /** The type without const/volatile; plain types carry none. */
  public OCType cloneWithoutCVQualifiers(com.intellij.openapi.project.Project project) {
    return this;
  }

  public boolean equals(OCType other, OCResolveContext context) {
    return equals(other);
  }

  @Override
  public String toString() {
    return getName();
  }
}
