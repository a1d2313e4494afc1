/*
 * Models a parameter as bound inside its function's body, holding the name info and body scope it
 * was created with. Unlike the global parameter kind it has no owner: its context is null, so it
 * is reached through its scope rather than through a callable. Optionality is read from the type
 * info's initializer flag.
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
 * A parameter as seen from inside its function's body: keyed on its internal name, visible in the body's scope.
 */
public class SwiftLocalParameterSymbol extends SwiftTypedParameterSymbol {
  private SwiftParameterNameInfo myNameInfo;
  @Nullable private SwiftScope myScope;

  public SwiftLocalParameterSymbol(@NotNull SymbolProps props, @NotNull SwiftVariableTypeInfo typeInfo, @NotNull SwiftParameterNameInfo nameInfo, @Nullable SwiftScope scope) {
    super(props, typeInfo);
    myNameInfo = nameInfo;
    myScope = scope;
  }

  @Deprecated
  public SwiftLocalParameterSymbol() {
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
    return myNameInfo;
  }

  @Override
  public boolean isOptional() {
    // A parameter declared with a default value reports true here, the same rule the global
    // parameter kind uses.
    return getTypeInfo().hasInitializer();
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.parameter;
  }

}
