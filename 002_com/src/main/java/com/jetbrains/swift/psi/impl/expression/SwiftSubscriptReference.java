/*
 * Resolves the subscript used by a subscript expression by searching the subscript members of the
 * type of the expression being subscripted. doMultiResolve resolves that qualifier type and, for a
 * class type, feeds its members to a callable resolver processor limited to subscripts. myCallInfo
 * answers that processor's questions from the subscript expression: place, expected types and
 * argument tuple, with this reference as the cache key. The boolean multiResolve routes through
 * the symbols manager. The name-based overload ignores the name and calls doMultiResolve.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.Processor;
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftSubscriptExpression;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSubscriptReference implements SwiftReference<SwiftSubscriptSymbol> {
  private final SwiftSubscriptExpression mySubscript;

  public SwiftSubscriptReference(SwiftSubscriptExpression subscriptExpression) {
    mySubscript = subscriptExpression;
  }

  @NotNull
  @Override
  public List<? extends SwiftSymbolResult<? extends SwiftSubscriptSymbol>> multiResolve(boolean incompleteCode) {
    // The symbols manager is given this reference and the incomplete flag to produce the results.
    return mySubscript.getSymbolsManager().multiResolve(this, incompleteCode);
  }

  @Override
  public boolean multiResolve(@Nullable String name,
                              boolean incomplete,
                              @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSubscriptSymbol>>> resultProcessor) {
    // The name is unused since subscripts have none; incomplete code passes 0 with type checks
    // off, complete code passes -1 with type checks on.
    return doMultiResolve(incomplete ? 0 : -1, !incomplete, resultProcessor);
  }

  public boolean doMultiResolve(int checkUpToArgument,
                                boolean checkTypes,
                                @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSubscriptSymbol>>>
                                  resultProcessor) {
    // The invoked expression is the subscripted value; its type is resolved first so that only a
    // class type leads to a member search.
    SwiftType resolved = mySubscript.getInvokedExpression().getType().resolveType();
    if (resolved instanceof SwiftClassType) {
      List<? extends SwiftSymbolResult<? extends SwiftSubscriptSymbol>> candidates = processCandidates((SwiftClassType)resolved,
                                                                                                        checkUpToArgument, checkTypes);
      // The processor's own return value is passed back as the result of the whole lookup.
      return resultProcessor.process(candidates);
    }
    // A qualifier that is not a class type gives no candidates, and true is returned without
    // calling the processor.
    return true;
  }

  @NotNull
  private List<? extends SwiftSymbolResult<? extends SwiftSubscriptSymbol>> processCandidates(@NotNull SwiftClassType qualifierType,
                                                                                              int checkUpToArgument,
                                                                                              boolean checkTypes) {
    // The processor looks among the qualifier's class members for the subscript kind under the
    // name "subscript", checking arguments up to checkUpToArgument and types only if checkTypes is
    // set.
    SwiftCallableResolverProcessor<SwiftSubscriptSymbol> subscriptProcessor =
      new SwiftCallableResolverProcessor<>("subscript",
                                           mySubscript.getContainingFile(),
                                           SwiftAbstractSymbolProcessor.SUBSCRIPTS, myCallInfo,
                                           checkUpToArgument, checkTypes);
    // Members are walked from a fresh ResolveState, so no substitution from an outer lookup is
    // carried in.
    SwiftResolveUtil.processClassTypeMembers(qualifierType, subscriptProcessor, ResolveState.initial());
    return subscriptProcessor.getResults();
  }

  /**
   * These methods read mySubscript only when called, after the constructor has set it, even though
   * this initializer runs before the constructor body; a subscript counts as a qualified call with
   * no explicit generic arguments.
   */
  private final SwiftCallableReferenceInfo myCallInfo = new SwiftCallableReferenceInfo() {
    @Override
    public boolean isQualified() {
      return true;
    }

    @NotNull
    @Override
    public PsiElement getPlace() {
      return mySubscript;
    }

    @NotNull
    @Override
    public List<SwiftExpectedTypeInfo> getExpectedTypes(boolean isMarkInputs) {
      return SwiftExpectedTypeProvider.getExpectedTypes(mySubscript, isMarkInputs);
    }

    @NotNull
    @Override
    public List<SwiftType> getGenerics() {
      return Collections.emptyList();
    }

    @NotNull
    @Override
    public SwiftTupleType getCallArguments(int checkUpToArgument, boolean isMarkInputs) {
      return mySubscript.getArgumentType(checkUpToArgument, isMarkInputs);
    }

    @Override
    public boolean isCall() {
      return true;
    }

    @NotNull
    @Override
    public SwiftReference<? extends SwiftSymbol> getCacheKey() {
      // This reference serves as the cache key, so cached results belong to this subscript's
      // reference.
      return SwiftSubscriptReference.this;
    }
  };

  @NotNull
  @Override
  public String getText() {
    // The text is fixed as the bracket pair, because the reference has no name to show.
    return "[]";
  }

  @Override
  public Project getProject() {
    return mySubscript.getProject();
  }
}
