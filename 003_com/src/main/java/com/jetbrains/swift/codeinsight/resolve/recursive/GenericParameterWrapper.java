package com.jetbrains.swift.codeinsight.resolve.recursive;

import com.intellij.openapi.project.Project;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.impl.SwiftSymbolImpl;
import com.jetbrains.swift.symbols.impl.SymbolProps;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A stand-in generic parameter that inference works with in place of a declared one ({@code T} of a called
 * function): it has the original's name, place and constraints, but is a symbol of its own, so the solver can bind
 * it without touching the declaration. Each wrapper is distinct (identity equality): the same parameter used twice in
 * one expression gives two variables.
 */
public abstract class GenericParameterWrapper extends SwiftSymbolImpl implements SwiftGenericParameterSymbol {
  private final @NotNull SwiftGenericParameterSymbol myOriginal;

  protected GenericParameterWrapper(@NotNull SwiftGenericParameterSymbol original) {
    super(new SymbolProps(original));
    myOriginal = original;
  }

  /** The declared parameter this variable stands for. */
  public @NotNull SwiftGenericParameterSymbol getOriginalGenericParameter() {
    return myOriginal;
  }

  @Override
  public @NotNull List<@NotNull SwiftClassType> getSuperTypes(@NotNull Project project) {
    return myOriginal.getSuperTypes(project);
  }

  @Override
  public @NotNull List<@NotNull SwiftClassType> getSuperTypes() {
    return myOriginal.getSuperTypes();
  }

  @Override
  public @NotNull List<@NotNull SwiftClassType> getRawSuperTypes() {
    return myOriginal.getRawSuperTypes();
  }

  @Override
  public boolean isSynthetic() {
    return true;
  }

  @Override
  public boolean equals(Object o) {
    return this == o;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(this);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + getName() + ")";
  }
}
