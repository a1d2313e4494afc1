package com.jetbrains.swift.symbols.impl.variable;

import com.intellij.openapi.util.TextRange;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.codeinsight.resolve.SwiftScope;
import com.jetbrains.swift.codeinsight.resolve.SwiftSimpleScope;
import com.jetbrains.swift.symbols.SwiftContextOwner;
import com.jetbrains.swift.symbols.SwiftLocalVariableSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Local variable symbol with a fixed project file and effective offset. Only the scope can change
 * after creation.
 */
public class SwiftLocalVariableSymbolImpl extends SwiftVariableSymbolImpl implements SwiftLocalVariableSymbol, SwiftContextOwner {

  @NotNull private final SwiftContext myProjectFile;
  /**
   * May be null from the constructor. setSimpleScope can replace it but never clear it, since it
   * takes only non-null.
   */
  @Nullable private TextRange myScope;
  /** The scope as built (a `guard` binding's excludes the else block); null when given as a TextRange. */
  @Nullable private SwiftScope mySwiftScope;
  private final int myEffectiveOffset;

  @SuppressWarnings("WeakerAccess")
  public SwiftLocalVariableSymbolImpl(@NotNull SymbolProps props, @Nullable SwiftVariableTypeInfo typeInfo,
                                      @NotNull SwiftModifierInfo modifiers, int effectiveOffset, @Nullable TextRange scope) {
    super(props, typeInfo, modifiers);
    // Unlike the global variable symbol, this is final and not transient, so no re-initialisation
    // step exists.
    myProjectFile = props.projectFile;
    myEffectiveOffset = effectiveOffset;
    myScope = scope;
  }

  /**
   * As the symbol builder makes it: visible inside the given scope (null: nowhere restricted) from validScopeStart on
   * (-1: from the scope's start).
   */
  public SwiftLocalVariableSymbolImpl(@NotNull SymbolProps props, @Nullable SwiftVariableTypeInfo typeInfo,
                                      @NotNull SwiftModifierInfo modifiers, @Nullable SwiftScope scope, int validScopeStart) {
    this(props, typeInfo, modifiers, validScopeStart, scope != null ? new TextRange(scope.getStartOffset(), scope.getEndOffset()) : null);
    mySwiftScope = scope;
  }

  @NotNull
  @Override
  public SwiftContext getProjectFile() {
    return myProjectFile;
  }

  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    return null;
  }

  @Override
  public int getEffectiveOffset() {
    return myEffectiveOffset;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.localVariable;
  }

  @Nullable
  @Override
  public TextRange getSimpleScope() {
    return myScope;
  }

  /** The scope as built, else the simple scope, as local resolve reads it (null when the variable has none). */
  @Nullable
  @Override
  public SwiftScope getSwiftScope() {
    if (mySwiftScope != null) return mySwiftScope;
    return myScope != null ? new SwiftSimpleScope(myScope.getStartOffset(), myScope.getEndOffset()) : null;
  }

  public void setSimpleScope(@NotNull TextRange scope) {
    myScope = scope;
    mySwiftScope = null;
  }

}
