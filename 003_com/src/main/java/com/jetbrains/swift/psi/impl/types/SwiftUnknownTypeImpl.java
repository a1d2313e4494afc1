/*
 * Type standing for an unknown result. It resolves to itself, so resolution never replaces it, and
 * it rejects every assignment, so any assignability check against it fails. Visitors receive it
 * through visitUnknown.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeObjectBase;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftUnknownTypeImpl extends SwiftTypeObjectBase implements SwiftType {
  @Override
  public <T> T accept(@NotNull final SwiftTypeVisitor<T> visitor) {
    return visitor.visitUnknown(this);
  }

  @Override
  @NotNull
  public SwiftType resolveType() {
    return this;
  }

  @Override
  public boolean isAssignableFrom(@NotNull final SwiftType type, @NotNull final SwiftContext context) {
    // nothing is assignable to the unknown type
    return false;
  }
}
