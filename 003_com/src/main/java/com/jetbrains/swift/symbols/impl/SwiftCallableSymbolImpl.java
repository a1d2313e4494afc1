package com.jetbrains.swift.symbols.impl;

import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo;
import com.jetbrains.swift.symbols.SwiftStaticness;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the callables built from source or synthesized: the declared function type and the generic clause, both
 * set by the builder after the symbol is made (the symbol is the member context while they are built).
 */
public abstract class SwiftCallableSymbolImpl extends SwiftSymbolImpl implements SwiftCallableSymbol {
  @Nullable private SwiftFunctionType myDeclaredType;
  @NotNull private SwiftGenericParametersInfo myGenerics = SwiftGenericParametersInfo.EMPTY;

  protected SwiftCallableSymbolImpl(@NotNull SymbolProps props) {
    super(props);
  }

  @Deprecated
  protected SwiftCallableSymbolImpl() {
  }

  @Nullable
  public SwiftFunctionType getDeclaredType() {
    return myDeclaredType;
  }

  public void setDeclaredType(@Nullable SwiftFunctionType declaredType) {
    myDeclaredType = declaredType;
  }

  @NotNull
  public SwiftGenericParametersInfo getGenerics() {
    return myGenerics;
  }

  public void setGenerics(@NotNull SwiftGenericParametersInfo generics) {
    myGenerics = generics;
  }

  @NotNull
  @Override
  public SwiftGenericParametersInfo getGenericParametersInfo() {
    return myGenerics;
  }

  /**
   * The declared function type; a callable whose type was not built yet has the {@code () -> Void} type.
   */
  @NotNull
  @Override
  public SwiftFunctionType getSwiftDeclaredType() {
    SwiftFunctionType type = myDeclaredType;
    return type != null ? type : com.jetbrains.swift.psi.impl.types.SwiftVoidVoidFunctionType.INSTANCE;
  }

  @NotNull
  @Override
  public SwiftType getSwiftType() {
    return getSwiftDeclaredType();
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    return getContext() == null ? SwiftStaticness.NOT_APPLICABLE : getSwiftAttributes().getStaticness();
  }

  @Override
  public boolean equals(Object o) {
    if (!super.equals(o)) return false;
    SwiftCallableSymbolImpl other = (SwiftCallableSymbolImpl)o;
    return getSwiftDeclaredType().equals(other.getSwiftDeclaredType());
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }
}
