/*
 * Defines the contract for Swift references. A callback form of multiResolve streams result lists
 * and returns false when the processor stops, and a list form underlies advancedResolve, which
 * reduces the list to one result. Resolve then takes that result's symbol. EMPTY is a shared
 * reference that resolves to nothing.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftReference<T extends OCSymbol> {

  @NotNull
  List<? extends SwiftSymbolResult<? extends T>> multiResolve(boolean incompleteCode);

  boolean multiResolve(@Nullable String name,
                       boolean physical,
                       @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends T>>> resultProcessor);

  @NotNull
  String getText();
  /**
   * By default a reference reports no dependency entries.
   */
  @NotNull
  default List<Pair<Object, CacheKind>> getDependencies() {
    return Collections.emptyList();
  }

  Project getProject();

  /**
   * Resolves with incompleteCode set to false and lets extractSingleResult choose one result from
   * the returned list.
   */
  @NotNull
  default SwiftSymbolResult<? extends T> advancedResolve() {
    return SwiftResolveUtil.extractSingleResult(multiResolve(false));
  }

  @Nullable
  default T resolve() {
    // The symbol taken from the chosen result may be null, which the @Nullable return allows.
    SwiftSymbolResult<? extends T> result = advancedResolve();
    return result.getSymbol();
  }

  /**
   * The constructor is private, so this constant is the only instance created outside the nested
   * class itself.
   */
  SwiftReference<SwiftSymbol> EMPTY = new SwiftEmptyReference();

  class SwiftEmptyReference implements SwiftReference<SwiftSymbol>{

    private SwiftEmptyReference() {

    }

    @NotNull
    @Override
    public List<? extends SwiftSymbolResult<? extends SwiftSymbol>> multiResolve(boolean incompleteCode) {
      return Collections.emptyList();
    }

    @Override
    public boolean multiResolve(@Nullable String name, boolean physical, @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor) {
      return true;
    }

    @NotNull
    @Override
    public String getText() {
      return "no reference";
    }

    @Override
    public Project getProject() {
      // Returns null because this reference belongs to no project.
      return null;
    }
  }
}
