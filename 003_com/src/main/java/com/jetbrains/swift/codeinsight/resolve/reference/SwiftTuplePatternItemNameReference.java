/*
 * Resolves the name written on one item of a tuple pattern to the matching element of the tuple
 * types expected at that pattern. getItem and getTuplePattern walk up the tree from name to item
 * to pattern. doMultiResolve matches each expected tuple type by the item's position and external
 * name, and mayBeUnresolved reports when a single-item pattern may legitimately stay unresolved.
 * Access control always uses the global context.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.psi.SwiftTuplePattern;
import com.jetbrains.swift.psi.SwiftTuplePatternItem;
import com.jetbrains.swift.psi.SwiftTuplePatternItemName;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTuplePatternItemNameReference implements SwiftReference<SwiftSymbol> {
  @NotNull private final SwiftTuplePatternItemName myNameElement;

  /**
   * The reference keeps only the name element, and every query recomputes its item, pattern and
   * expected types from the tree.
   */
  public SwiftTuplePatternItemNameReference(@NotNull SwiftTuplePatternItemName nameElement) {
    myNameElement = nameElement;
  }

  @Override
  public @NotNull SwiftAccessControlContext getAccessControlContext() {
    return SwiftAccessControlContext.GLOBAL_CONTEXT;
  }

  @Override
  public @Nullable PsiElement getContext() {
    return myNameElement;
  }

  @Override
  public boolean doMultiResolve(@NotNull SwiftResultProcessor<? super SwiftSymbol> resultProcessor) {
    // Returning true when the name is not inside a tuple pattern item means resolution ends with
    // no symbols and no error.
    final SwiftTuplePatternItem item = getItem();
    if (item == null) {
      return true;
    }

    final SwiftTuplePattern pattern = getTuplePattern();
    if (pattern == null) {
      return true;
    }

    final List<SwiftTuplePatternItem> patternItems = pattern.getTuplePatternItemList();
    // A one-item pattern only extracts from a one-element tuple, so wider tuples are skipped for
    // it.
    boolean pureExtract = patternItems.size() == 1;
    int itemIndex = patternItems.indexOf(item);
    List<SwiftSymbolResult<? extends SwiftSymbol>> symbols = new ArrayList<>();
    for (SwiftExpectedTypeInfo info : SwiftExpectedTypeProvider.getExpectedTypes(pattern, false)) {
      SwiftType type = info.getType().resolveType();
      if (type instanceof SwiftTupleType) {
        // Expected types that are too short to have this position are skipped. For example, the
        // second item (index 1) needs itemCount of at least 2, and a one-item pattern rejects a
        // two-element tuple.
        if (((SwiftTupleType)type).itemCount() <= itemIndex || (pureExtract && ((SwiftTupleType)type).itemCount() != 1)) continue;

        SwiftSequencedType.Item typeItem = ((SwiftTupleType)type).get(itemIndex);
        // The position alone is not enough: the written name must equal the element's external
        // name. For pattern (x: a, y: b) against (x: Int, y: Int), name y at index 1 matches
        // element 1.
        if (!myNameElement.getName().equals(typeItem.getExternalName())) continue;

        SwiftSymbolResult<? extends SwiftSymbol> typeItemResult = typeItem.getResolveResult().asSymbolResult();
        // Elements whose resolve result has no symbol form add nothing.
        ContainerUtil.addIfNotNull(symbols, typeItemResult);
      }
    }
    // The processor is called even when no expected type matched, and its answer is returned.
    return resultProcessor.process(symbols);
  }

  @Nullable
  private SwiftTuplePatternItem getItem() {
    PsiElement item = myNameElement.getParent();
    return item instanceof SwiftTuplePatternItem ? (SwiftTuplePatternItem)item : null;
  }

  @Nullable
  private SwiftTuplePattern getTuplePattern() {
    final SwiftTuplePatternItem item = getItem();
    if (item == null) {
      return null;
    }
    PsiElement pattern = item.getParent();
    return pattern instanceof SwiftTuplePattern ? (SwiftTuplePattern)pattern : null;
  }

  @Override
  public @NotNull Project getProject() {
    return myNameElement.getProject();
  }

  /**
   * True when the tree shape is unexpected. False for multi-item patterns or unless there is
   * exactly one expected type. Otherwise true only if that type is not a tuple or has more than
   * one element; for example (label: x) against (Int, Int) gives true, and against (label: Int)
   * gives false.
   */
  public boolean mayBeUnresolved() {
    final SwiftTuplePatternItem item = getItem();
    if (item == null) {
      return true;
    }

    final SwiftTuplePattern pattern = getTuplePattern();
    if (pattern == null) {
      return true;
    }

    final List<SwiftTuplePatternItem> patternItems = pattern.getTuplePatternItemList();
    if (patternItems.size() != 1) return false;
    List<SwiftExpectedTypeInfo> infos = SwiftExpectedTypeProvider.getExpectedTypes(pattern, false);
    if (infos.size() != 1) return false;
    SwiftExpectedTypeInfo info = infos.get(0);
    SwiftType type = info.getType().resolveType();
    return !(type instanceof SwiftTupleType) || ((SwiftTupleType)type).itemCount() > 1;
  }

  @Override
  public @NotNull String getText() {
    return myNameElement.getName();
  }
}
