/*
 * Represents a parameter stored with the callable that declares it. It keeps a nullable owner
 * callable and its name info, and reports that owner as its context. Optionality comes from
 * whether its type info carries an initializer, so a parameter with a default value counts as
 * optional.
 */
package com.jetbrains.swift.symbols.impl.parameter;

import com.jetbrains.swift.codeinsight.resolve.SwiftScope;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftParameterNameInfo;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.SymbolProps;
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A parameter of a function, initializer, subscript or enum case declaration, stored with its callable; keyed on its external name.
 */
public class SwiftGlobalParameterSymbol extends SwiftTypedParameterSymbol {
  /**
   * Nullable and reassignable through setOwner; getContext hands back this same value, so changing
   * the owner also changes the reported context.
   */
  @Nullable private SwiftCallableSymbol myOwner;
  private SwiftParameterNameInfo myNameInfo;

  public SwiftGlobalParameterSymbol(@NotNull SymbolProps props, @Nullable SwiftCallableSymbol owner, @NotNull SwiftVariableTypeInfo typeInfo, @NotNull SwiftParameterNameInfo nameInfo) {
    super(props, typeInfo);
    myOwner = owner;
    myNameInfo = nameInfo;
  }

  @Deprecated
  public SwiftGlobalParameterSymbol() {
  }

  /** The callable that declares the parameter. */
  @Nullable
  public SwiftCallableSymbol getOwner() {
    return myOwner;
  }

  public void setOwner(@Nullable SwiftCallableSymbol owner) {
    myOwner = owner;
  }

  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    return myOwner;
  }

  @NotNull
  @Override
  public SwiftParameterNameInfo getNameInfo() {
    return myNameInfo;
  }

  @Override
  public boolean isOptional() {
    // True when the type info reports an initializer, that is, when the declaration gives the
    // parameter a default value.
    return getTypeInfo().hasInitializer();
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.parameter;
  }

}
