/*
 * Models Swift's Self type as seen from a member symbol's context. The type symbol comes from the
 * context itself when that is a declaration type, and otherwise from its surrounding type symbol.
 * getSelf also swaps most extension symbols for their base type, and the parameter flag is kept
 * only for protocols. Resolution returns this instance and reports no generic arguments.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.types.SwiftSelfType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftAnyExtensionSymbol;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSelfTypeImpl extends SwiftClassTypeImpl implements SwiftSelfType {
  @NotNull
  private SwiftMemberSymbol myMemberContext;
  /**
   * True only when the constructor was asked for it and the context's type symbol is a protocol.
   */
  private boolean myDeclaredInParameterTypeOfProtocolMethod;

  @Deprecated
  public SwiftSelfTypeImpl() {
  }

  public SwiftSelfTypeImpl(@NotNull SwiftMemberSymbol memberContext, boolean declaredInParameterTypeOfProtocolMethod) {
    myMemberContext = memberContext;
    // getTypeSymbol reads myMemberContext, so the field must be assigned on the line before this
    // one.
    myDeclaredInParameterTypeOfProtocolMethod = declaredInParameterTypeOfProtocolMethod && getTypeSymbol() instanceof SwiftProtocolSymbol;
  }

  @Override
  public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
    return visitor.visitSelfType(this);
  }

  @NotNull
  @Override
  public SwiftResolveResult<? extends SwiftTypeSymbol> advancedResolve() {
    return SwiftSymbolResult.create(getTypeSymbol());
  }

  @NotNull
  @Override
  public List<SwiftType> getGenericArguments() {
    return Collections.emptyList();
  }

  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    return myMemberContext;
  }

  @NotNull
  @Override
  public String getReferenceName() {
    return "Self";
  }

  @NotNull
  @Override
  public SwiftType resolveType() {
    // Self is returned as is; resolving it does not replace it with a concrete type.
    return this;
  }

  @NotNull
  @Override
  public SwiftTypeSymbol getSelf() {
    SwiftTypeSymbol symbol = getTypeSymbol();
    // Extensions other than SwiftAnyExtensionSymbol are mapped to their base type symbol. If the
    // base does not resolve (null), the extension symbol itself is returned.
    if (symbol instanceof SwiftExtensionSymbol && !(symbol instanceof SwiftAnyExtensionSymbol)) {
      SwiftTypeSymbol resolved = ((SwiftExtensionSymbol)symbol).resolveBaseTypeSymbol();
      if (resolved != null) symbol = resolved;
    }
    return symbol;
  }

  @NotNull
  private SwiftTypeSymbol getTypeSymbol() {
    // If the context is not a declaration type and has no surrounding type symbol, requireNonNull
    // throws a NullPointerException.
    return myMemberContext instanceof SwiftTypeSymbol && myMemberContext.getDeclarationKind().isDeclarationType()
           ? (SwiftTypeSymbol)myMemberContext
           : Objects.requireNonNull(myMemberContext.getSurroundingTypeSymbol());
  }

  @Override
  public boolean isParameter() {
    return myDeclaredInParameterTypeOfProtocolMethod;
  }
}
