/*
 * Resolves a call expression to the symbols it invokes. If the callee, with optional wrapping
 * removed, is a reference or implicit member expression, that element resolves itself. Otherwise
 * the callee's non-reference initializer type is resolved. For a class or tuple type, its
 * initializers are filtered through a SwiftInitializerResolverProcessor. The processor gets an
 * anonymous SwiftAbstractCallInfo that reads labels, arguments and expected types from the same
 * call expression.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.swift.codeinsight.asyncThrows.SwiftAsyncThrowsUtils;
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider;
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers;
import com.jetbrains.swift.codeinsight.resolve.SwiftProcessSymbols;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveStateUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftInitializerResolverProcessor;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftCallableReferenceElement;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftCallExpressionReference implements SwiftCallableReference<SwiftSymbol> {
    private final @NotNull SwiftCallExpression myCallExpression;

    public SwiftCallExpressionReference(@NotNull SwiftCallExpression callExpression) {
        myCallExpression = callExpression;
    }

    /**
     * Returns the result processor's verdict; the paths that find nothing to report return true
     * without calling the processor.
     */
    @Override
    public boolean doMultiResolve(@NotNull SwiftResultProcessor<? super SwiftSymbol> resultProcessor) {
        // Fails early if the PSI element is no longer valid, before any navigation of the tree.
        PsiUtilCore.ensureValid(myCallExpression);
        SwiftExpression expression = SwiftOptionalUtil.unwrapOptionalExpression(myCallExpression.getInvokedExpression());
        // These callee kinds resolve themselves, so the result processor is handed straight to
        // them and no initializer lookup happens here.
        if (expression instanceof SwiftReferenceExpression || expression instanceof SwiftImplicitMemberExpression) {
            return ((SwiftCallableReferenceElement) expression).multiResolveReference(resultProcessor);
        } else {
            SwiftType initializerType = SwiftTypeUtil.getNonReferenceInitializerType(expression);
            // A null initializer type means the callee is not treated as a type, so nothing is
            // reported.
            if (initializerType == null) {
                return true;
            }
            // The class and tuple checks below test the resolved type, not the type as first
            // obtained.
            final SwiftType resolvedType = initializerType.resolveType();
            if (resolvedType instanceof SwiftClassType) {
                SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult = ((SwiftClassType) resolvedType).advancedResolve().asValidSymbolResult();
                // A null symbol result means the class type has no valid symbol; control then
                // falls through to the tuple check and finally returns true.
                if (symbolResult != null) {
                    return resultProcessor.process(processArrayDictionaryInitializers(symbolResult, resultProcessor.getCheckUpToArgument(), resultProcessor.getCheckTypes()));
                }
            }
            // Tuple initializers come from the project-level SwiftInitializers service, not from
            // type members.
            if (resolvedType instanceof SwiftTupleType) {
                return resultProcessor.process(processTupleInitializers((SwiftTupleType) resolvedType, resultProcessor.getCheckUpToArgument(), resultProcessor.getCheckTypes()));
            }
            return true;
        }
    }

    /**
     * Collects the class symbol's initializers by walking its members with a static resolve state.
     * The state is built from the result's substitutor, extended by withSelves for the class
     * symbol.
     */
    private @NotNull List<? extends SwiftSymbolResult<? extends SwiftInitializerSymbol>> processArrayDictionaryInitializers(@NotNull SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult, int checkUpToArgument, boolean checkTypes) {
        SwiftTypeSymbol classSymbol = symbolResult.getSymbol();
        SwiftInitializerResolverProcessor initializerResolverProcessor = buildInitializerProcessor(checkUpToArgument, checkTypes);
        SwiftSubstitutor substitutor = symbolResult.getSubstitutor().withSelves(classSymbol);
        SwiftProcessSymbols.processClassSymbolMembers(classSymbol, SwiftResolveStateUtil.withStatic(substitutor.asResolveState()), initializerResolverProcessor);
        return initializerResolverProcessor.getResults();
    }

    /**
     * Lets the tuple initializer service feed candidates into a fresh processor, with null as its
     * second argument, and returns what the processor kept.
     */
    private @NotNull List<? extends SwiftSymbolResult<? extends SwiftInitializerSymbol>> processTupleInitializers(@NotNull SwiftTupleType tupleType, int checkUpToArgument, boolean checkTypes) {
        SwiftInitializerResolverProcessor initializerResolverProcessor = buildInitializerProcessor(checkUpToArgument, checkTypes);
        SwiftInitializers.getInstance(getProject())
            .processTupleInitializers(tupleType, null, initializerResolverProcessor);
        return initializerResolverProcessor.getResults();
    }

    /**
     * checkUpToArgument and checkTypes come unchanged from the caller's result processor.
     */
    private @NotNull SwiftInitializerResolverProcessor buildInitializerProcessor(int checkUpToArgument, boolean checkTypes) {
        // Every query reads the live call expression, so answers follow the current PSI and are
        // not fixed when the processor is built.
        SwiftCallableReferenceInfo info = new SwiftAbstractCallInfo() {
            @Override
            public @Nullable List<String> getArgumentLabels() {
                SwiftExpression psi = myCallExpression.getInvokedExpression();
                // Labels come only from a reference-expression callee, read without unwrapping
                // optionals; any other callee yields null.
                if (psi instanceof SwiftReferenceExpression) {
                    return ((SwiftReferenceExpression) psi).getLabelNames();
                }
                return null;
            }

            @Override
            public boolean isQualified() {
                return false;
            }

            @Override
            public @NotNull PsiElement getPlace() {
                return myCallExpression;
            }

            @Override
            public @NotNull SwiftReference<SwiftSymbol> getCacheKey() {
                // This reference itself serves as the cache key for work done on behalf of this
                // call.
                return SwiftCallExpressionReference.this;
            }

            @Override
            public @NotNull SwiftTupleType getCallArguments(int upToArgument, boolean inferTypes) {
                // Argument types come from the call expression up to the given argument index,
                // with inference switched by inferTypes.
                return myCallExpression.getArgumentType(upToArgument, inferTypes);
            }

            @Override
            public @NotNull List<SwiftExpectedTypeInfo> getExpectedTypes(boolean incomplete, @NotNull SwiftPartialSubstitutor substitutor) {
                return SwiftExpectedTypeProvider.getExpectedTypes(myCallExpression, incomplete, substitutor);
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
            public boolean isCall() {
                return true;
            }

            @Override
            public boolean isInAsyncContext() {
                // Async context is computed from the call expression each time it is asked.
                return SwiftAsyncThrowsUtils.isInAsyncContext(myCallExpression);
            }
        };
        return new SwiftInitializerResolverProcessor(SwiftPlace.of(myCallExpression), info, checkUpToArgument, checkTypes);
    }

    @Override
    public @NotNull Project getProject() {
        return myCallExpression.getProject();
    }

    @Override
    public @Nullable PsiElement getContext() {
        return myCallExpression;
    }

    @Override
    public @NotNull SwiftAccessControlContext getAccessControlContext() {
        // Access checks use the call's surrounding context, while getContext returns the call
        // expression itself.
        return SwiftAccessControlContext.create(myCallExpression.getContext());
    }

    @Override
    public @NotNull String getText() {
        return myCallExpression.getText();
    }
}
