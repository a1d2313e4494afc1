/*
 * Base for resolve processors that pass matching Swift symbols on to a subclass. process checks
 * for cancellation, keeps a symbol only if acceptsKind admits its declaration kind and checkName
 * admits its name, and then casts it to T and calls processImpl. The name, place and kind set are
 * fixed at construction and exposed through the getters. The public EnumSet constants are
 * ready-made kind sets that can be passed as the kinds argument.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.ResolveState;
import com.jetbrains.swift.psi.SwiftDeclarationKind;

import static com.jetbrains.swift.psi.SwiftDeclarationKind.*;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftAbstractSymbolProcessor<T extends SwiftSymbol> implements SwiftSymbolProcessor {
  public static final EnumSet<SwiftDeclarationKind> TYPE_KINDS = EnumSet.of(classDeclaration, enumDeclaration, protocolDeclaration,
                                                                            structDeclaration, associatedType, typeAlias, genericParameter);
  public static final EnumSet<SwiftDeclarationKind> ASSOCIATED_TYPES = EnumSet.of(associatedType);
  public static final EnumSet<SwiftDeclarationKind> GENERIC_PARAMETERS = EnumSet.of(genericParameter);
  public static final EnumSet<SwiftDeclarationKind> GENERIC_PARAMETERS_AND_ASSOCIATED_TYPES = EnumSet.of(genericParameter, associatedType);
  public static final EnumSet<SwiftDeclarationKind> FUNCTION_KINDS =
    EnumSet.of(method, globalFunction, localFunction);
  public static final EnumSet<SwiftDeclarationKind> FUNCTIONS_PROPERTY_AND_ENUM_CASE =
    EnumSet.of(method, globalFunction, localFunction, property, enumCase);
  public static final EnumSet<SwiftDeclarationKind> OPERATOR_FUNCTION_KINDS =
    EnumSet.of(prefixOperatorFunction, infixOperatorFunction, postfixOperatorFunction);
  /**
   * Besides local functions, variables and parameters, this set also holds class, enum, struct and
   * protocol declarations, generic parameters and type aliases.
   */
  public static final EnumSet<SwiftDeclarationKind> LOCAL_KINDS =
    EnumSet.of(localFunction, localVariable, parameter, inlinedParameter, classDeclaration,
               enumDeclaration, structDeclaration, protocolDeclaration, genericParameter, typeAlias);
  public static final EnumSet<SwiftDeclarationKind> INITIALIZERS = EnumSet.of(initializer);
  public static final EnumSet<SwiftDeclarationKind> SUBSCRIPTS = EnumSet.of(subscript);
  /**
   * Covers variables, properties, parameters and plain functions and methods, but not
   * initializers, subscripts or operator functions.
   */
  public static final EnumSet<SwiftDeclarationKind> VALUE_RETURNING_KINDS =
    EnumSet.of(localVariable, globalVariable, localFunction, globalFunction, method, property, parameter, inlinedParameter);


  /**
   * Null means there is no name filter, so checkName admits every symbol whose kind is accepted.
   */
  @Nullable
  private final String myName;

  @NotNull
  private final SwiftPlace myContext;

  @NotNull
  private final EnumSet<SwiftDeclarationKind> myKinds;


  public SwiftAbstractSymbolProcessor(@Nullable String name, @NotNull SwiftPlace context, @NotNull EnumSet<SwiftDeclarationKind> kinds) {
    myName = name;
    myContext = context;
    myKinds = kinds;
  }

  @Override
  public final boolean process(@NotNull SwiftSymbol symbol, @NotNull ResolveState state) {
    // This runs once per symbol, so a cancelled resolve stops here with ProcessCanceledException
    // instead of finishing the scan.
    ProgressManager.checkCanceled();
    if (acceptsKind(symbol.getDeclarationKind()) && checkName(symbol)) {
      // The cast is unchecked because of erasure, so nothing verifies T here. The kind set must
      // only let through symbols that really are T, or a ClassCastException surfaces where
      // processImpl uses the symbol.
      @SuppressWarnings("unchecked") final T casted = (T)symbol;
      return processImpl(casted, state);
    }
    // A filtered-out symbol returns true, so it never ends processing; only processImpl's result
    // can do that.
    return true;
  }

  private boolean checkName(@NotNull SwiftSymbol symbol) {
    String name = getName();
    // Only this processor's name is tested for being compile-generated. For example, with name
    // "foo" a symbol named "bar" is rejected, while a null or compile-generated name admits every
    // symbol.
    return  name == null || name.equals(symbol.getName()) || SwiftNameUtil.isCompileGeneratedName(name);
  }

  /**
   * Receives only symbols already filtered by kind and name, and its result is returned unchanged
   * from process.
   */
  protected abstract boolean processImpl(@NotNull T symbol, @NotNull ResolveState state);

  @Override
  @Nullable
  public String getName() {
    return myName;
  }

  @NotNull
  @Override
  public SwiftPlace getPlace() {
    return myContext;
  }

  @NotNull
  @Override
  public EnumSet<SwiftDeclarationKind> getKinds() {
    return myKinds;
  }

}
