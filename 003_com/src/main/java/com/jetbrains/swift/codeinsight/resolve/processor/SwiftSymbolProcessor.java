/*
 * Visits symbols during Swift resolution and declares the name, place and declaration kinds the
 * visitor wants. Plain OCSymbol calls are routed to the Swift overload with an initial resolve
 * state. The default filters compare against getName and getKinds. The static factories wrap a
 * plain callback so that symbols marked invalid in the state are skipped, not delivered.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.ResolveState;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.EnumSet;

import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftSymbolProcessor extends Processor<OCSymbol> {
  @Override
  default boolean process(@NotNull OCSymbol symbol) {
    // Symbols that are not Swift symbols are ignored, and returning true keeps the walk going
    // instead of stopping at them.
    return symbol instanceof SwiftSymbol ? process((SwiftSymbol)symbol, ResolveState.initial()) : true;
  }

  boolean process(@NotNull SwiftSymbol symbol, @NotNull ResolveState state);

  @NlsSafe
  @Nullable
  String getName();

  /**
   * A null name matches any name; otherwise the match must be exact and case-sensitive.
   */
  default boolean acceptsName(@NotNull @NlsSafe String name) {
    String myName = getName();
    return myName == null || name.equals(myName);
  }

  /**
   * The test runs from the processor's own name toward the prefix: with name "foo", prefix "fo" is
   * accepted but "food" is not. A null name accepts every prefix.
   */
  default boolean acceptsPrefix(@NotNull @NlsSafe String prefix) {
    String myName = getName();
    return myName == null || myName.startsWith(prefix);
  }

  @NotNull
  SwiftPlace getContext();

  @NotNull
  default Project getProject() {
    return getContext().getProject();
  }

  @NotNull
  EnumSet<SwiftDeclarationKind> getKinds();

  default boolean acceptsKind(@NotNull SwiftDeclarationKind kind) {
    return getKinds().contains(kind);
  }

  static <T extends SwiftSymbol> SwiftSymbolProcessor create(@Nullable String name,
                                                             @NotNull SwiftPlace context,
                                                             @NotNull EnumSet<SwiftDeclarationKind> kinds,
                                                             @NotNull Processor<? super T> processor) {
    // An invalid-marked symbol short-circuits to true, so it never reaches the callback and never
    // stops the walk. Otherwise the callback's result decides whether to continue.
    return new SwiftAbstractSymbolProcessor<T>(name, context, kinds) {
      @Override
      protected boolean processImpl(@NotNull T symbol, @NotNull ResolveState state) {
        return SwiftResolveUtil.hasInvalidMark(state) || processor.process(symbol);
      }
    };
  }

  static <T extends SwiftSymbol> SwiftSymbolProcessor create(@NotNull String name,
                                                             @NotNull SwiftPlace context,
                                                             @NotNull EnumSet<SwiftDeclarationKind> kinds,
                                                             @NotNull Function2<T, ? super SwiftSubstitutor, Boolean> processor) {
    // The name here must be non-null. The callback also receives the substitutor stored in the
    // resolve state, which is null when the state holds no entry under SwiftSubstitutor.KEY.
    return new SwiftAbstractSymbolProcessor<T>(name, context, kinds) {
      @Override
      protected boolean processImpl(@NotNull T symbol, @NotNull ResolveState state) {
        return SwiftResolveUtil.hasInvalidMark(state) || processor.invoke(symbol, state.get(SwiftSubstitutor.KEY));
      }
    };
  }
}
