package com.jetbrains.swift.symbols.impl;

import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftRawEnumCaseSymbol;
import com.jetbrains.swift.symbols.SwiftStaticness;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.variable.SwiftPropertySymbolImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An enum case without associated values ({@code case red = "r"}): reached like a static property of the enum;
 * the raw value, where written, is its initializer.
 */
public class SwiftRawEnumCaseSymbolImpl extends SwiftPropertySymbolImpl implements SwiftRawEnumCaseSymbol {
  @Nullable private SwiftType myType;

  public SwiftRawEnumCaseSymbolImpl(@NotNull SymbolProps props, @Nullable SwiftVariableTypeInfo typeInfo) {
    super(props, SwiftModifierInfo.LET, typeInfo);
  }

  @Deprecated
  public SwiftRawEnumCaseSymbolImpl() {
  }

  /** The case is typed as its enum, set once after construction; until then the type comes from the type info. */
  public void setType(@NotNull SwiftType type) {
    myType = type;
  }

  @NotNull
  @Override
  public SwiftType getSwiftType() {
    return myType != null ? myType : super.getSwiftType();
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.enumCase;
  }

  @NotNull
  @Override
  public SwiftStaticness getStaticness() {
    return SwiftStaticness.STATIC;
  }

  @Nullable
  @Override
  public String getStaticInitializerText() {
    SwiftExpression initializer = getInitializer();
    return initializer != null ? initializer.getText() : null;
  }
}
