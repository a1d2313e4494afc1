/*
 * Models an operator declaration that may name its precedence group. The kind and the optional
 * group name are set by the constructor, and getPrecedence turns them into a precedence only when
 * asked. Each call builds a new group reference against the project file and resolves it, so no
 * precedence is stored on the symbol. Only infix operators get a precedence.
 */
package com.jetbrains.swift.symbols.impl;

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftPrecedenceGroupReference;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence;
import com.jetbrains.swift.symbols.SwiftOperatorSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operator declaration in the Swift 3 form: {@code infix operator <>: GroupName}. The precedence is that of the
 * named group; an infix operator without a group gets the default precedence.
 */
public class Swift3OperatorSymbol extends SwiftSymbolBaseWithFile implements SwiftOperatorSymbol {
  @Nullable private String myPrecedenceGroupName;
  /**
   * Starts as infix for the no-argument constructor; the other constructor overwrites it with the
   * given kind.
   */
  @NotNull private SwiftDeclarationKind myKind = SwiftDeclarationKind.infixOperator;

  public Swift3OperatorSymbol(@NotNull SymbolProps props, @Nullable String precedenceGroupName, @NotNull SwiftDeclarationKind kind) {
    super(props);
    myPrecedenceGroupName = precedenceGroupName;
    myKind = kind;
  }

  /**
   * Leaves the group name null and the kind infix, so getPrecedence falls back to the default
   * precedence.
   */
  @Deprecated
  public Swift3OperatorSymbol() {
  }

  @Nullable
  public String getPrecedenceGroupName() {
    return myPrecedenceGroupName;
  }

  @Nullable
  @Override
  public SwiftOperatorPrecedence getPrecedence() {
    // Prefix and postfix kinds return null even when a group name was given. For `infix operator
    // <>` with no group, the next line returns the default precedence. For `infix operator <>: G`,
    // the last line resolves G.
    if (myKind != SwiftDeclarationKind.infixOperator) return null;
    if (myPrecedenceGroupName == null) return SwiftOperatorUtils.getDefaultPrecedence(getProjectFile());
    return new SwiftPrecedenceGroupReference(myPrecedenceGroupName, getProjectFile()).resolve();
  }

  /**
   * An operator declaration has no member context.
   */
  @Nullable
  @Override
  public SwiftMemberSymbol getContext() {
    return null;
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return myKind;
  }

  /**
   * An operator declaration has no value type, so this is always null.
   */
  @Nullable
  @Override
  public SwiftType getSwiftType() {
    return null;
  }
}
