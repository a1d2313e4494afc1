/*
 * Resolves the label of an item in a Swift tuple pattern by matching it against the item at the
 * same position in each expected tuple type of the enclosing pattern. The name element's parent
 * must be a SwiftTuplePatternItem whose own parent is a SwiftTuplePattern; otherwise nothing
 * resolves. multiResolve collects the symbol results of the matching expected items and passes
 * them to the result processor in a single call. mayBeUnresolved decides, from the pattern size
 * and the expected types, whether the label may stay unresolved.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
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

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTuplePatternItemNameReference extends SwiftReferenceBase<SwiftSymbol> {

  @NotNull
  private final SwiftTuplePatternItemName myNameElement;

  public SwiftTuplePatternItemNameReference(@NotNull SwiftTuplePatternItemName nameElement) {
    super(nameElement.getName(), Collections.<SwiftType>emptyList());
    myNameElement = nameElement;
  }

  @Override
  @NotNull
  public SwiftAccessControlContext getAccessControlContext() {
    return SwiftAccessControlContext.GLOBAL_CONTEXT;
  }

  @Nullable
  @Override
  public PsiElement getContext() {
    return myNameElement;
  }

  @Override
  public boolean multiResolve(@Nullable String name,
                              boolean incompleteCode,
                              @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor) {

    SwiftTuplePatternItem item = getItem();
    // A name outside the expected item and pattern structure resolves to nothing but still lets
    // processing continue.
    if (item == null) return true;

    final SwiftTuplePattern tuplePattern = getTuplePattern();
    if (tuplePattern == null) return true;


    final List<SwiftTuplePatternItem> items = tuplePattern.getTuplePatternItemList();


    // For example, in the pattern (x: a, y: b) the label y has index 1. An expected type (x: Int,
    // y: Int) has external name y at index 1, so its symbol result is added.
    boolean singleItem = items.size() == 1;
    final int index = items.indexOf(item);
    final List<SwiftSymbolResult<? extends SwiftSymbol>> resultList = ContainerUtil.newArrayList();
    List<SwiftExpectedTypeInfo> types = SwiftExpectedTypeProvider.getExpectedTypes(tuplePattern, false);
    for (SwiftExpectedTypeInfo typeInfo : types) {
      SwiftType type = typeInfo.getType().resolveType();
      if (type instanceof SwiftTupleType) {
        SwiftTupleType tupleType = (SwiftTupleType)type;

        if (singleItem) {
          // A one-item pattern only matches expected tuples with exactly one item.
          if (tupleType.itemCount() != 1) continue;
        }

        // Expected tuples too short to have an item at this index are skipped.
        if (index >= tupleType.itemCount()) continue;
        final SwiftSequencedType.Item expectedItem = tupleType.get(index);
        if (myNameElement.getName().equals(expectedItem.getExternalName())) {
          SwiftSymbolResult<? extends SwiftSymbol> symbolResult = expectedItem.getSymbolResult();

          // Results that carry no symbol are dropped.
          if (symbolResult.getSymbol() != null) {
            resultList.add(symbolResult);
          }
        }
      }
    }

    // The processor receives the list once, even when it is empty.
    return resultProcessor.process(resultList);
  }

  @Nullable
  private SwiftTuplePatternItem getItem() {
    PsiElement parent = myNameElement.getParent();
    return parent instanceof SwiftTuplePatternItem ? (SwiftTuplePatternItem)parent : null;
  }

  @Nullable
  private SwiftTuplePattern getTuplePattern() {
    SwiftTuplePatternItem item = getItem();
    if (item == null) return null;

    PsiElement parent = item.getParent();
    return parent instanceof SwiftTuplePattern ? (SwiftTuplePattern)parent : null;
  }

  @Override
  public Project getProject() {
    return myNameElement.getProject();
  }

  /**
   * Returns true when the item or pattern structure is missing, when the single expected type is
   * not a tuple, or when a one-item pattern faces a tuple of more than one item. Returns false for
   * patterns with several items, or unless exactly one expected type exists. For example, the
   * pattern (x: a) gives true against (Int, Int) and false against a one-item tuple.
   */
  public boolean mayBeUnresolved() {
    SwiftTuplePatternItem item = getItem();
    if (item == null) return true;

    final SwiftTuplePattern tuplePattern = getTuplePattern();
    if (tuplePattern == null) return true;

    List<SwiftTuplePatternItem> items = tuplePattern.getTuplePatternItemList();
    if (items.size() != 1) return false;
    List<SwiftExpectedTypeInfo> types = SwiftExpectedTypeProvider.getExpectedTypes(tuplePattern, false);
    if (types.size() != 1) return false;
    SwiftExpectedTypeInfo swiftExpectedTypeInfo = types.get(0);
    SwiftType swiftType = swiftExpectedTypeInfo.getType().resolveType();
    if (!(swiftType instanceof SwiftTupleType)) return true;
    int count = ((SwiftTupleType)swiftType).itemCount();
    return count > 1;
  }
}
