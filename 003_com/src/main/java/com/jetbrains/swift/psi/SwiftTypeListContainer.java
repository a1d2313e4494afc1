package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An element listing types (generic arguments, inherited types, tuple items); the types are in
 * source order.
 */
public interface SwiftTypeListContainer extends SwiftPsiElement {
  @NotNull
  List<SwiftType> getTypes();
}
