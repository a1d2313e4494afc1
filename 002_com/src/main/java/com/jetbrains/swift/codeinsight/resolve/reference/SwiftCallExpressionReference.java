/*
 * Resolves the symbol a Swift call expression invokes and uses the call's arguments to choose
 * among candidates. doMultiResolve first checks the invoked expression. If it carries a callable
 * reference, resolution goes to that reference, either through the project's symbol manager or
 * through the reference's position-aware multiResolve. Otherwise, if the invoked expression names
 * an array or dictionary initializer type, an initializer processor built around this call
 * collects that type's initializers. The call expression held at construction serves as place,
 * context and cache key throughout.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftInitializerResolverProcessor;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.impl.expression.SwiftCallExpressionImpl;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reference with a SwiftCallExpression context;
 * it leverages information from the SwiftCallExpression arguments when resolving.
 */
public class SwiftCallExpressionReference extends SwiftReferenceBase<SwiftSymbol> {

  /**
   * The call whose invoked expression is resolved; it is fixed for the life of this reference.
   */
  @NotNull
  private final SwiftCallExpression myCallExpression;

  public SwiftCallExpressionReference(@NotNull SwiftCallExpression callExpression) {
    // The call's full source text becomes the reference name, with an empty generics list.
    super(callExpression.getText(), Collections.emptyList());
    myCallExpression = callExpression;
  }

  @Override
  public boolean multiResolve(@Nullable String name, boolean incompleteCodeCheck,
                              @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor)
  {
    // incompleteCodeCheck false gives upToArgument -1 and calculates expected types; true gives
    // upToArgument 0 and skips them.
    return doMultiResolve(incompleteCodeCheck ? 0 : -1, !incompleteCodeCheck, resultProcessor);
  }

  /**
   * An upToArgument of -1 takes the symbol-manager path for callable references; any other value
   * is passed on unchanged. Returns the processor's answer, or true when neither path applies.
   */
  public boolean doMultiResolve(int upToArgument, boolean calculateExpectedTypes,
                                @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor)
  {
    SwiftExpression invokedExpression = myCallExpression.getInvokedExpression();
    if (invokedExpression instanceof SwiftReferenceElement) {
      SwiftReference<? extends SwiftSymbol> leftEmbeddedReference =
        ((SwiftReferenceElement)invokedExpression).getSwiftReference();

      if (leftEmbeddedReference instanceof SwiftCallableReference) {
        // Worked path: multiResolve(name, false, p) becomes doMultiResolve(-1, true, p), which
        // reaches this point and calls the symbol manager with false as its second argument. It
        // then hands that whole list to the processor in one call.
        if (upToArgument == -1) {
          return resultProcessor.process(SwiftSymbolsManager.getInstance(getProject()).multiResolve(
            leftEmbeddedReference, !calculateExpectedTypes));
        }
        // For a bounded position, the callable reference resolves under its own text and sends its
        // results straight to the processor.
        return
          ((SwiftCallableReference)leftEmbeddedReference).multiResolve(leftEmbeddedReference.getText(), upToArgument,
                                                                       calculateExpectedTypes, resultProcessor);
      }
    }

    SwiftType arrayOrDictionaryInitializerType = SwiftCallExpressionImpl.getArrayOrDictionaryInitializerType(invokedExpression);
    if (arrayOrDictionaryInitializerType instanceof SwiftClassType) {
      SwiftSymbolResult<? extends SwiftTypeSymbol> swiftTypeSymbolSwiftSymbolResult = ((SwiftClassType)arrayOrDictionaryInitializerType)
        .advancedResolve();
      // An unresolved class type yields no results, and control falls through to return true.
      if (swiftTypeSymbolSwiftSymbolResult.isValidResult()) {
        List<? extends SwiftSymbolResult<? extends SwiftInitializerSymbol>> initializerResults =
          processArrayDictionaryInitializers(swiftTypeSymbolSwiftSymbolResult, upToArgument, calculateExpectedTypes);

        // A single fully substituted initializer result is passed on as is; otherwise the
        // initializer lookup runs again with the same arguments and that list is passed on.
        if (SwiftSubstitutionUtil.isSingleFullySubstitutedResult(initializerResults, false)) {
          return resultProcessor.process(initializerResults);
        }
        else {
          return resultProcessor.process(processArrayDictionaryInitializers(swiftTypeSymbolSwiftSymbolResult, upToArgument,
                                                                            calculateExpectedTypes));
        }
      }
    }

    // Neither path applied, so the processor is not called.
    return true;
  }

  @NotNull
  private List<? extends SwiftSymbolResult<? extends SwiftInitializerSymbol>> processArrayDictionaryInitializers(
    @NotNull SwiftSymbolResult<? extends SwiftTypeSymbol> classTypeSymbolResult, int upToArgument, boolean calculateExpectedTypes) {
    SwiftTypeSymbol classSymbol = classTypeSymbolResult.getSymbol();
    SwiftInitializerResolverProcessor processor = buildInitializerProcessor(upToArgument, calculateExpectedTypes);

    // Walks the type's members with the result's substitutor, after the type itself is set as
    // Self, so the initializer processor can match them against this call.
    SwiftResolveUtil.processClassSymbolMembers(classSymbol, classTypeSymbolResult.getSubstitutor().setSelf(classSymbol), processor);

    return processor.getResults();
  }

  @NotNull
  private SwiftInitializerResolverProcessor buildInitializerProcessor(int upToArgument, boolean calculateExpectedTypes) {
    // Call info for an initializer call: never qualified, always a call, no explicit generics, and
    // arguments and expected types taken from the held call expression.
    SwiftCallableReferenceInfo callInfo = new SwiftCallableReferenceInfo() {

      @Override
      public boolean isQualified() {
        return false;
      }

      @NotNull
      @Override
      public PsiElement getPlace() {
        return myCallExpression;
      }

      @NotNull
      @Override
      public SwiftReference<SwiftSymbol> getCacheKey() {
        return SwiftCallExpressionReference.this;
      }

      @NotNull
      @Override
      public SwiftTupleType getCallArguments(int upToArgument, boolean inferTypes) {
        return myCallExpression.getArgumentType(upToArgument, inferTypes);
      }

      @NotNull
      @Override
      public List<SwiftExpectedTypeInfo> getExpectedTypes(boolean includeFutureArguments) {
        return SwiftExpectedTypeProvider.getExpectedTypes(myCallExpression, includeFutureArguments);
      }

      @Override
      public boolean isCall() {
        return true;
      }

      @NotNull
      @Override
      public List<SwiftType> getGenerics() {
        return Collections.emptyList();
      }
    };

    return new SwiftInitializerResolverProcessor(getContext(), callInfo, upToArgument, calculateExpectedTypes);
  }

  @Override
  public Project getProject() {
    return myCallExpression.getProject();
  }

  @Nullable
  @Override
  public PsiElement getContext() {
    return myCallExpression;
  }

  @NotNull
  @Override
  public SwiftAccessControlContext getAccessControlContext() {
    // Access rules come from the call's enclosing context, not from the call itself as returned by
    // getContext.
    return SwiftAccessControlContext.create(myCallExpression.getContext());
  }
}
