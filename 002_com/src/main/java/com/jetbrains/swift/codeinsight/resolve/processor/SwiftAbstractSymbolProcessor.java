/*
 * Filters each symbol offered during resolution first by declaration kind and then by name, and
 * hands only matching symbols to the subclass's processImpl, whose result process returns. The
 * shared EnumSet constants are ready-made kind filters that subclasses pass to this constructor.
 * Static helpers tag a ResolveState with an invalid or inaccessible mark and later test for that
 * mark.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.swift.psi.SwiftDeclarationKind.*;

/**
 * T is the symbol type processImpl receives. process casts each accepted symbol to T without a
 * check, so the kinds passed in decide which symbol classes reach processImpl.
 */
public abstract class SwiftAbstractSymbolProcessor<T extends SwiftSymbol> implements SwiftSymbolProcessor {
  /**
   * Kinds that name a type: class, enum, struct and protocol declarations, plus associated types,
   * type aliases and generic parameters.
   */
  public static final EnumSet<SwiftDeclarationKind> TYPE_KINDS = EnumSet.of(classDeclaration, enumDeclaration, protocolDeclaration,
                                                                            structDeclaration, associatedType, typeAlias, genericParameter);
  public static final EnumSet<SwiftDeclarationKind> ASSOCIATED_TYPES = EnumSet.of(associatedType);
  public static final EnumSet<SwiftDeclarationKind> FUNCTION_KINDS =
    EnumSet.of(method, globalFunction, localFunction);
  public static final EnumSet<SwiftDeclarationKind> OPERATOR_FUNCTION_KINDS =
    EnumSet.of(prefixOperatorFunction, infixOperatorFunction, postfixOperatorFunction);
  /**
   * Mixes local functions, variables and parameters with type-declaring kinds, so a lookup with
   * this set also finds nested type declarations.
   */
  public static final EnumSet<SwiftDeclarationKind> LOCAL_KINDS =
    EnumSet.of(localFunction, localVariable, parameter, inlinedParameter, classDeclaration,
               enumDeclaration, structDeclaration, protocolDeclaration, genericParameter, typeAlias);
  public static final EnumSet<SwiftDeclarationKind> INITIALIZERS = EnumSet.of(initializer);
  public static final EnumSet<SwiftDeclarationKind> SUBSCRIPTS = EnumSet.of(subscript);
  public static final EnumSet<SwiftDeclarationKind> LABEL_KINDS = EnumSet.of(label);
  public static final EnumSet<SwiftDeclarationKind> ENUM_CASES = EnumSet.of(enumCase);
  public static final EnumSet<SwiftDeclarationKind> TOP_LEVEL_CHAR_NAMED_ELEMENTS =
    EnumSet.of(globalFunction, globalVariable, typeAlias, enumDeclaration,
               classDeclaration, structDeclaration, protocolDeclaration, extensionDeclaration, precedenceGroup);
  public static final EnumSet<SwiftDeclarationKind> MODULES = EnumSet.of(module);
  public static final EnumSet<SwiftDeclarationKind> VALUE_RETURNING_KINDS =
    EnumSet.of(localVariable, globalVariable, localFunction, globalFunction, method, field, parameter, inlinedParameter);

  public static final EnumSet<SwiftDeclarationKind> ALL_DECLARATION_KINDS = EnumSet.allOf(SwiftDeclarationKind.class);
  public static final EnumSet<SwiftDeclarationKind> PROPERTY_AND_ENUM_CASE = EnumSet.of(field, enumCase);
  public static final EnumSet<SwiftDeclarationKind> PROPERTY = EnumSet.of(field);

  /**
   * Marker keys store the key itself as the value, because the code only checks whether the key is
   * present.
   */
  private static final Key<Object> INVALID_MARK = Key.create("Invalid mark");
  private static final Key<Object> INACCESSIBLE_MARK = Key.create("Inaccessible mark");
  @Nullable protected final PsiElement myContext;
  @NotNull protected final EnumSet<SwiftDeclarationKind> myKinds;
  @Nullable protected final String myName;

  public SwiftAbstractSymbolProcessor(@Nullable String name,
                                      @Nullable PsiElement context,
                                      @NotNull EnumSet<SwiftDeclarationKind> kinds) {
    myName = name;
    myContext = context;
    myKinds = kinds;
  }

  @Override
  public final boolean process(@NotNull SwiftSymbol symbol, @NotNull ResolveState state) {
    // Cancellation is checked before any filtering, so a cancelled operation stops the walk on the
    // next symbol. The checks then short-circuit in order: a symbol outside getKinds() or failing
    // checkName makes process return true without calling processImpl, and only symbols passing
    // both reach the subclass.
    ProgressManager.checkCanceled();
    //noinspection SuspiciousMethodCalls
    return !getKinds().contains(symbol.getDeclarationKind()) || !checkName(symbol) || processImpl((T)symbol, state);
  }


  /**
   * Accepts every symbol when no name was requested, and otherwise a symbol whose name equals the
   * requested one. If the requested name is compile-generated, any symbol passes, because that
   * test looks at the requested name, not the symbol's.
   */
  private boolean checkName(@NotNull SwiftSymbol symbol) {
    String name = getName();
    if (name == null) return true;
    if (name.equals(symbol.getName())) return true;
    return SwiftNameUtil.isCompileGeneratedName(name);
  }

  protected abstract boolean processImpl(@NotNull T symbol, @NotNull ResolveState state);

  @Nullable
  @Override
  public String getName() {
    return myName;
  }

  @Nullable
  @Override
  public PsiElement getContext() {
    return myContext;
  }

  /**
   * process reads the kinds through this getter, so a subclass overriding it changes the filter
   * without touching myKinds.
   */
  @NotNull
  @Override
  public EnumSet<SwiftDeclarationKind> getKinds() {
    //noinspection ConstantConditions
    return myKinds;
  }

  /**
   * True when putInaccessibleMark was applied to this state or to a state it was built from.
   */
  public static boolean hasInaccessibleMark(@NotNull ResolveState state) {
    return state.get(INACCESSIBLE_MARK) != null;
  }

  /**
   * ResolveState.put returns a new state, so callers must keep the returned value for the mark to
   * take effect.
   */
  @NotNull
  public static ResolveState putInaccessibleMark(@NotNull ResolveState state) {
    //noinspection ConstantConditions
    return state.put(INACCESSIBLE_MARK, INACCESSIBLE_MARK);
  }

  public static boolean hasInvalidMark(@NotNull ResolveState state) {
    return state.get(INVALID_MARK) != null;
  }

  /**
   * Same pattern as putInaccessibleMark, using the invalid key that hasInvalidMark tests.
   */
  @NotNull
  public static ResolveState putInvalidMark(@NotNull ResolveState state) {
    //noinspection ConstantConditions
    return state.put(INVALID_MARK, INVALID_MARK);
  }
}
