/*
 * Metatype for a protocol. It behaves like the base metatype of its component, but reports
 * isProtocol as true and dispatches to the visitor's protocol-metatype method.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftProtocolMetaType extends SwiftMetaTypeImpl implements SwiftMetaType {
  public SwiftProtocolMetaType(@NotNull SwiftType component) {
    super(component);
  }

  @Deprecated
  public SwiftProtocolMetaType() {
  }

  @Override
  public boolean isProtocol() {
    return true;
  }

  @Override
  public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
    return visitor.visitProtocolMetaType(this);
  }
}
