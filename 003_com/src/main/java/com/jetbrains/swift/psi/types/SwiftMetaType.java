/*
 * Metatype wrapping a component type, flagged when it is a protocol's metatype.
 */
package com.jetbrains.swift.psi.types;

public interface SwiftMetaType extends SwiftType, SwiftComponentHolderType {
  boolean isProtocol();
}
