/*
 * Base for Objective-C delegate symbols exposed as Swift callables, holding the containing type
 * and a Swift function type. The function type is not a constructor argument and must be supplied
 * through setType before use, because the type getters return the field as is and
 * getAsyncThrowsKind dereferences it. Context and containing type are both answered from the same
 * field.
 */
package com.jetbrains.swift.symbols.swiftoc;

import com.intellij.openapi.project.Project;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftObjcCallableSymbol extends SwiftObjcDelegateSymbol implements SwiftCallableSymbol {
  protected @Nullable SwiftTypeSymbol myContainingClass;
  /**
   * Null until setType is called, despite the NotNull getters that return it.
   */
  protected SwiftFunctionType       myType;

  public SwiftObjcCallableSymbol(@NotNull Project project,
                                 @NotNull OCSymbol delegate,
                                 @NotNull String name,
                                 @Nullable SwiftTypeSymbol containingClass) {
    super(project, delegate, name);
    myContainingClass = containingClass;
  }

  public SwiftObjcCallableSymbol() {
  }

  @Override
  public @NotNull SwiftFunctionType getSwiftDeclaredType() {
    return myType;
  }

  @Override
  public @NotNull SwiftFunctionType getSwiftType() {
    return myType;
  }

  /**
   * Package-private, so only code in this package can fill in the type after construction.
   */
  void setType(@NotNull SwiftFunctionType type) {
    myType = type;
  }

  @Override
  public @Nullable SwiftTypeSymbol getContainingTypeSymbol() {
    return myContainingClass;
  }

  /**
   * Returns the same object as getContainingTypeSymbol, so a callable with no containing type also
   * has no context.
   */
  @Override
  public @Nullable SwiftMemberSymbol getContext() {
    return myContainingClass;
  }

  /**
   * Picks the SwiftCallableSymbol default over the version inherited through
   * SwiftObjcDelegateSymbol.
   */
  @Override
  public @NotNull String getPresentableName() {
    return SwiftCallableSymbol.super.getPresentableName();
  }

  @Override
  public @NotNull String getSignature(@NotNull Project project) {
    return SwiftCallableSymbol.super.getSignature(project);
  }

  @Override
  public @NotNull SwiftAsyncThrowsKind getAsyncThrowsKind() {
    // Async and throws come from the function type, so calling this before setType fails with a
    // NullPointerException.
    return myType.getAsyncThrowsKind();
  }
}
