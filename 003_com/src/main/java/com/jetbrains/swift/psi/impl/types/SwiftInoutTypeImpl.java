/*
 * Represents a Swift inout type as a wrapper around one component type. resolveType resolves the
 * component and builds a new wrapper only when that yields a different object. Equality and
 * hashing use only the component, so wrappers over equal components compare equal.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftNotForSubstitution;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;

import org.jetbrains.annotations.NotNull;

@SwiftNotForSubstitution
public class SwiftInoutTypeImpl implements SwiftInoutType {
  @NotNull
  protected SwiftType myComponent;

  SwiftInoutTypeImpl(@NotNull SwiftType type) {
    myComponent = type;
  }

  @Deprecated
  public SwiftInoutTypeImpl() {
  }

  @NotNull
  @Override
  public SwiftType resolveType() {
    SwiftType type = myComponent.resolveType();
    // Identity comparison: if resolving the component returns the same instance, this wrapper is
    // returned unchanged and no new object is allocated.
    return myComponent == type ? this : new SwiftInoutTypeImpl(type);
  }

  @Override
  public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
    return visitor.visitInoutType(this);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Accepts any SwiftInoutType implementation and compares through getComponent, so equality
    // does not depend on the concrete class.
    if (!(o instanceof SwiftInoutType)) return false;

    SwiftInoutType type = (SwiftInoutType)o;
    return this.getComponent().equals(type.getComponent());
  }

  @Override
  public int hashCode() {
    // Hashes the same component value that equals compares, keeping hashCode consistent with
    // equals.
    return this.getComponent().hashCode();
  }

  @NotNull
  @Override
  public SwiftType getComponent() {
    return myComponent;
  }
}
