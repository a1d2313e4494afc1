/*
 * Symbol for a Swift enum case, whose kind is always enumCase and whose staticness is always
 * STATIC. The type does not come from the constructor but is set once afterwards through setType.
 * The initializer text is read from the type info's expression at construction and interned.
 */
package com.jetbrains.swift.symbols;

import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInternary;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.variable.VariableTypeInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftEnumCaseSymbolImpl extends SwiftMemberSymbolImpl implements SwiftEnumCaseSymbol {
  private @Nullable VariableTypeInfo myTypeInfo;
  private @NotNull SwiftType myType;
  private @Nullable String myInitializerText;

  public SwiftEnumCaseSymbolImpl(@NotNull SymbolProps props, @Nullable VariableTypeInfo typeInfo) {
    super(props);
    myTypeInfo = typeInfo;
    // myTypeInfo must be assigned before this call, since getInitializer reads it; with no type
    // info the text stays null.
    SwiftExpression expression = getInitializer();
    myInitializerText = expression != null ? OCNamesInternary.intern(expression.getText()) : null;
  }

  public SwiftEnumCaseSymbolImpl() {
  }

  public void setType(@NotNull SwiftType type) {
    // Until setType runs the type is null, so isCallable answers false, and a second call trips
    // the assertion.
    assert myType == null;
    myType = type;
  }

  @Override
  public boolean isCallable() {
    return getSwiftType() instanceof SwiftFunctionType;
  }

  @Override
  public @NotNull SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.enumCase;
  }

  @Override
  public @Nullable SwiftType getSwiftType() {
    return myType;
  }

  @Override
  public @NotNull Staticness getStaticness() {
    return SwiftCanBeStatic.Staticness.STATIC;
  }
  
  @Override
  public @Nullable SwiftExpression getInitializer() {
    return myTypeInfo != null ? myTypeInfo.getExpression(this) : null;
  }

  @Override
  public @Nullable String getStaticInitializerText() {
    return myInitializerText;
  }
}
