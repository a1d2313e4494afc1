/*
 * Resolves a Swift subscript expression such as a[i] to candidate subscript declarations. The
 * reference holds the subscript expression and an anonymous call-info object that describes the
 * subscript as a qualified call with no argument labels and no explicit generic arguments. That
 * object takes its arguments, expected types, optional chaining level and mutating context from
 * the expression. multiResolve builds a subscript resolver processor from the call info, walks the
 * invoked expression through it, and passes the collected results to the caller's processor in one
 * batch.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider;
import com.jetbrains.swift.codeinsight.resolve.SwiftMutatingContext;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSubscriptResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftAbstractCallInfo;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftSubscriptExpression;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSubscriptReference implements SwiftCallableReference<SwiftSubscriptSymbol> {

  /**
   * The expression being resolved; it supplies the resolve place, the arguments, the receiver and
   * the project.
   */
  private final SwiftSubscriptExpression mySubscript;

  public SwiftSubscriptReference(SwiftSubscriptExpression subscriptExpression) {
    mySubscript = subscriptExpression;
  }

  /**
   * Shared by every multiResolve call on this reference; getCacheKey returns the enclosing
   * reference rather than this object.
   */
  private final SwiftCallableReferenceInfo myCallInfo = new SwiftAbstractCallInfo() {
    @Override
    public @Nullable List<String> getArgumentLabels() {
      return null;
    }

    @Override
    public boolean isQualified() {
      return true;
    }

    @Override
    public @NotNull PsiElement getPlace() {
      return mySubscript;
    }

    @Override
    public @NotNull SwiftTupleType getCallArguments(int upToArgument, boolean inferTypes) {
      return mySubscript.getArgumentType(upToArgument, inferTypes);
    }

    @Override
    public boolean isCall() {
      return true;
    }

    @Override
    public int getOptionalChainingLevel() {
      // Measured on the invoked expression, since any optional chaining belongs to the receiver
      // before the brackets.
      return SwiftOptionalUtil.countOptionalExpressions(mySubscript.getInvokedExpression());
    }

    @Override
    public @NotNull SwiftMutatingContext getMutatingContext() {
      // Both the subscript and its receiver are passed, so the context can relate this use of the
      // subscript to the value being subscripted.
      return SwiftMutatingContext.createForExpression(mySubscript, mySubscript.getInvokedExpression());
    }

    @Override
    public @NotNull List<SwiftExpectedTypeInfo> getExpectedTypes(boolean incomplete, @NotNull SwiftPartialSubstitutor partialSubstitutor) {
      return SwiftExpectedTypeProvider.getExpectedTypes(mySubscript, incomplete, partialSubstitutor);
    }

    @Override
    public @NotNull List<SwiftType> getExplicitGenericArguments() {
      return Collections.emptyList();
    }

    @Override
    public boolean getHasExplicitGenerics() {
      return false;
    }

    @Override
    public @NotNull SwiftReference<? extends SwiftSymbol> getCacheKey() {
      return SwiftSubscriptReference.this;
    }
  };

  @Override
  public boolean multiResolve(boolean incompleteName, int checkUpToArgument, boolean checkTypes, @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSubscriptSymbol>>> resultProcessor) {
    SwiftExpression qualifier = mySubscript.getInvokedExpression();
    SwiftCallableResolverProcessor<SwiftSubscriptSymbol> processor = new SwiftSubscriptResolverProcessor(SwiftPlace.of(mySubscript), myCallInfo, checkUpToArgument, checkTypes);

    // Incomplete candidates are needed whenever resolution is partial: for example,
    // checkUpToArgument 2 with full type checks gives true, while -1 with a complete name and
    // checkTypes true gives false.
    boolean needIncomplete = checkUpToArgument != -1 ||
                             incompleteName ||
                             !checkTypes;

    // The processor accumulates matching symbols while the qualifier is walked, so its results are
    // complete only after this call returns.
    SwiftResolveUtil.processQualifier(qualifier, processor, needIncomplete);

    // The caller's processor decides whether to continue, and its answer becomes this method's
    // result.
    return resultProcessor.process(processor.getResults());
  }

  @Override
  public @NotNull String getText() {
    // A subscript has no name, so the brackets stand in as the reference text.
    return "[]";
  }

  @Override
  public @NotNull Project getProject() {
    return mySubscript.getProject();
  }

  @Override
  public @Nullable PsiElement getContext() {
    return mySubscript;
  }
}
