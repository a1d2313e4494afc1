/*
 * Models a closure parameter, which has no owning member: its context is null and its visibility
 * comes from the scope it was created with. Its name info is built on each call from the symbol's
 * own name, with no second name, and it is never reported as optional.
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
 * A closure parameter ({ a, b in ... } or { (a: Int) in ... }): typed from the closure's context, visible in the closure body.
 */
public class SwiftInlineParameterSymbol extends SwiftTypedParameterSymbol {
  @Nullable private SwiftScope myScope;

  public SwiftInlineParameterSymbol(@NotNull SymbolProps props, @NotNull SwiftVariableTypeInfo typeInfo, @Nullable SwiftScope scope) {
    super(props, typeInfo);
    myScope = scope;
  }

  @Deprecated
  public SwiftInlineParameterSymbol() {
  }

  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    return null;
  }

  @Nullable
  @Override
  public SwiftScope getSwiftScope() {
    return myScope;
  }

  @NotNull
  @Override
  public SwiftParameterNameInfo getNameInfo() {
    // A new name info object is made on every call, so two calls do not return the same instance.
    return SwiftParameterNameInfo.create(getName(), null, false);
  }

  @Override
  public boolean isOptional() {
    // Always false, unlike the global and local parameter kinds, which ask their type info whether
    // there is an initializer.
    return false;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.inlinedParameter;
  }

}
