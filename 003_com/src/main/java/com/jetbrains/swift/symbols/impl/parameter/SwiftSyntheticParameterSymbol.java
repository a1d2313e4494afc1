/*
 * Marks a parameter of a synthesized member as synthetic. Owner, name info, context and
 * optionality (from the type info's initializer flag) all come unchanged from the global parameter
 * kind; only isSynthetic is overridden.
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
 * A parameter of a synthesized member (a memberwise initializer, a Codable or RawRepresentable requirement).
 */
public class SwiftSyntheticParameterSymbol extends SwiftGlobalParameterSymbol {

  public SwiftSyntheticParameterSymbol(@NotNull SymbolProps props, @Nullable SwiftCallableSymbol owner, @NotNull SwiftVariableTypeInfo typeInfo, @NotNull SwiftParameterNameInfo nameInfo) {
    super(props, owner, typeInfo, nameInfo);
  }

  @Deprecated
  public SwiftSyntheticParameterSymbol() {
  }

  /**
   * Reports true whatever the owner or name, so every parameter created through this class is
   * treated as synthesized.
   */
  @Override
  public boolean isSynthetic() {
    return true;
  }

}
