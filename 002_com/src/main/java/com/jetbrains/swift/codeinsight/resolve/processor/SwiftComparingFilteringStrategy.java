/*
 * Prunes a list of resolve results so that, among results sharing a symbol name, those dominated
 * by another result are removed, while survivors keep their original relative order. Results are
 * tagged with their index, grouped by name, reduced per group by doFilter, then re-sorted by
 * index. doFilter compares results pairwise, letting accessibility decide first and the subclass's
 * compare otherwise.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Pair;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftComparingFilteringStrategy<S extends SwiftSymbol> implements SwiftFilteringStrategy<S> {
  @NotNull
  @Override
  public <T extends S> List<? extends SwiftSymbolResult<? extends T>> filterResults(@NotNull List<? extends SwiftSymbolResult<? extends T>> all,
                                                                                    boolean validResults) {
    int size = all.size();
    // Zero or one result has nothing to compare against, so the same list is returned.
    if (size < 2) return all;
    // Each result is paired with its position so the order lost by grouping can be restored.
    List<Pair<SwiftSymbolResult<? extends T>, Integer>> allWithOrder = ContainerUtil.newArrayList();
    for (int i = 0; i < all.size(); i++) {
      allWithOrder.add(Pair.create(all.get(i), i));
    }
    // group by name, then restore the original order
    MultiMap<String, Pair<SwiftSymbolResult<? extends T>, Integer>> map =
      ContainerUtil.groupBy(allWithOrder, given -> given.getFirst().getSymbol().getName());

    List<Pair<SwiftSymbolResult<? extends T>, Integer>> resultWithOrder = ContainerUtil.newArrayList();
    for (Map.Entry<String, Collection<Pair<SwiftSymbolResult<? extends T>, Integer>>> entry : map.entrySet()) {
      Collection<Pair<SwiftSymbolResult<? extends T>, Integer>> group = entry.getValue();
      List<Pair<SwiftSymbolResult<? extends T>, Integer>> groupFiltered = doFilter(group, validResults);
      resultWithOrder.addAll(groupFiltered);
    }

    // Groups come out in map order, so sorting by the saved index puts survivors back in input
    // order; for example, survivors at indices 3 and 0 become 0, 3.
    Collections.sort(resultWithOrder, Comparator.comparing(o -> o.getSecond()));

    return ContainerUtil.map(resultWithOrder, given -> given.getFirst());
  }

  @NotNull
  private <T extends S> List<Pair<SwiftSymbolResult<? extends T>, Integer>> doFilter(@NotNull Collection<Pair<SwiftSymbolResult<? extends T>, Integer>> rawResults,
                                                                                     boolean validResults) {
    List<Pair<SwiftSymbolResult<? extends T>, Integer>> result = ContainerUtil.newArrayList();
    Iterator<Pair<SwiftSymbolResult<? extends T>, Integer>> itr = rawResults.iterator();
    // Every group holds at least one result, so the first is taken as the initial survivor without
    // a check.
    result.add(itr.next());
    // Each later candidate is compared with every current survivor. Survivors it beats are
    // removed, and if any survivor beats it the candidate is dropped, though survivors already
    // removed stay removed. For example, with survivors [A] and candidate B, compare(B, A) =
    // overrides leaves [B], isOverridden leaves [A], and incompatible keeps both.
    main:
    while (itr.hasNext()) {
      ProgressManager.checkCanceled();
      Pair<SwiftSymbolResult<? extends T>, Integer> currentPair = itr.next();
      SwiftSymbolResult<? extends T> currentResolveResult = currentPair.getFirst();
      T currentSymbol = currentResolveResult.getSymbol();
      Iterator<Pair<SwiftSymbolResult<? extends T>, Integer>> iterator = result.iterator();
      while (iterator.hasNext()) {
        Pair<SwiftSymbolResult<? extends T>, Integer> otherPair = iterator.next();
        SwiftSymbolResult<? extends T> otherResolveResult = otherPair.getFirst();
        T otherSymbol = otherResolveResult.getSymbol();
        assert currentSymbol != null && otherSymbol != null;
        Dominance res;
        // Accessibility decides before compare: an accessible result always shadows an
        // inaccessible one, whatever compare would say.
        if (currentResolveResult.isAccessible() && !otherResolveResult.isAccessible()) {
          res = Dominance.shadows;
        }
        else if (!currentResolveResult.isAccessible() && otherResolveResult.isAccessible()) {
          res = Dominance.isShadowed;
        }
        else {
          res = compare(currentResolveResult, otherResolveResult, validResults);
        }

        // For valid results, more and less also decide. On equal the survivor is removed, so the
        // later of two equal results is kept. incompatible matches no case and leaves both.
        if (validResults) {
          switch (res) {
            case more:
            case overrides:
            case shadows:
            case equal:
              iterator.remove();
              break;
            case isOverridden:
            case isShadowed:
            case less:
              continue main;
          }
        }
        else {
          // For invalid results, more and less are ignored like incompatible, so only overriding,
          // shadowing or equality prunes.
          switch (res) {
            case overrides:
            case shadows:
            case equal:
              iterator.remove();
              break;
            case isOverridden:
            case isShadowed:
              continue main;
          }
        }
      }
      result.add(currentPair);
    }
    return result;
  }

  /**
   * Reports how subst stands relative to object; doFilter passes the new candidate as subst and an
   * existing survivor as object.
   */
  @NotNull
  protected abstract Dominance compare(@NotNull SwiftSymbolResult<? extends S> subst,
                                       @NotNull SwiftSymbolResult<? extends S> object,
                                       boolean validDisjunctVars);

  /**
   * Values come in opposite pairs; incompatible means neither result removes the other.
   */
  protected enum Dominance {
    more, less,
    overrides, isOverridden,
    shadows, isShadowed,
    equal, incompatible
  }
}
