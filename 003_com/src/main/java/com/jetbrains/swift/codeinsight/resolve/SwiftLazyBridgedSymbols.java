/*
 * Wraps a module's Objective-C-origin symbol set so that it is built only on first use. The
 * supplier runs through an atomic lazy value when process or either import method first needs it.
 * Symbol processing is skipped when the context has already visited this wrapper, and the
 * Swift-only pass contributes nothing. The origin is always OBJC, and the source is the module
 * given to the constructor.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModule;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public final class SwiftLazyBridgedSymbols implements SwiftGlobalSymbols {
  @NotNull
  private final NotNullLazyValue<? extends SwiftGlobalSymbols> myLazyValue;

  @NotNull
  private final SwiftModule mySource;

  public SwiftLazyBridgedSymbols(@NotNull SwiftModule source, @NotNull Supplier<? extends @NotNull SwiftGlobalSymbols> lambda) {
    // An atomic lazy value lets concurrent callers share one computed result instead of each
    // running the supplier.
    myLazyValue = NotNullLazyValue.atomicLazy(lambda);
    mySource = source;
  }

  @Override
  public boolean process(@NotNull SwiftSymbolProcessor processor, @NotNull ProcessingContext context) {
    // already visited symbols are skipped, so cyclic re-exports terminate
    return !context.visit(this) || myLazyValue.getValue().process(processor, context);
  }

  @Override
  public boolean processSwiftOnly(@NotNull SwiftSymbolProcessor processor, @NotNull ProcessingContext context) {
    // Returning true without touching the lazy value keeps Swift-only passes from building the
    // bridged symbols.
    return true;
  }

  @Override
  public boolean processExportedImports(@NotNull ProcessingContext context, @NotNull Processor<? super QualifiedName> processor) {
    return myLazyValue.getValue().processExportedImports(context, processor);
  }

  @Override
  public boolean processAllImports(@NotNull ProcessingContext context, @NotNull Processor<? super QualifiedName> processor) {
    return myLazyValue.getValue().processAllImports(context, processor);
  }

  @Override
  public @NotNull SymbolsOrigin getOrigin() {
    return SymbolsOrigin.OBJC;
  }

  @Override
  public @NotNull SwiftModule getSource() {
    return mySource;
  }
}
