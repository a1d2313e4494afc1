/*
 * Walks a type tree depth first and reports whether every visited part passes. Each composite case
 * forwards to its component, generic arguments, protocols, sequence items, or domain and image. It
 * stops at the first false, and leaf cases return true. Subclasses override the cases that test
 * something and return false to end the walk early.
 */
package com.jetbrains.swift.psi.types;

import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftRecursiveTypeVisitor extends SwiftTypeVisitor<Boolean> {

  @Override
  public Boolean visitTypeObject(@NotNull SwiftTypeObject typeObject) {
    // Returning true lets a type object reaching this method continue the walk.
    return true;
  }

  @Override
  public Boolean visitClassType(@NotNull SwiftClassType type) {
    // For a class type with arguments A and B, B is visited only if A returns true; no arguments
    // gives true.
    for (final SwiftType t : type.getGenericArguments()) {
      if (!t.accept(this)) return false;
    }
    return true;
  }

  @Override
  public Boolean visitFunctionType(@NotNull SwiftFunctionType type) {
    // The image is visited only when the domain returns true, because && short-circuits.
    return type.getDomain().accept(this) && type.getImage().accept(this);
  }

  @Override
  public Boolean visitOptionalType(@NotNull SwiftOptionalType type) {
    return type.getComponent().accept(this);
  }

  @Override
  public Boolean visitProtocolCompositionType(@NotNull SwiftProtocolCompositionType type) {
    for (final SwiftClassType t : type.getProtocols()) {
      if (!t.accept(this)) return false;
    }
    return true;
  }

  @Override
  public Boolean visitInoutIsolatedType(@NotNull SwiftInoutIsolatedType type) {
    return type.getComponent().accept(this);
  }

  @Override
  public Boolean visitMetaType(@NotNull SwiftMetaType type) {
    return type.getComponent().accept(this);
  }

  @Override
  public Boolean visitEllipsisType(@NotNull SwiftEllipsisType type) {
    return type.getComponent().accept(this);
  }

  @Override
  public <I extends SwiftSequencedType.Item> Boolean visitSequencedType(@NotNull SwiftSequencedType<I> type) {
    for (final I t : type.getItems()) {
      // Each item is checked through its Swift type; an empty sequence yields true.
      if (!t.getSwiftType().accept(this)) return false;
    }
    return true;
  }

  @Override
  public Boolean visitExistentialType(@NotNull SwiftExistentialType type) {
    return type.getComponent().accept(this);
  }

  @Override
  public Boolean visitOpaqueType(@NotNull SwiftOpaqueType type) {
    return type.getComponent().accept(this);
  }
}
