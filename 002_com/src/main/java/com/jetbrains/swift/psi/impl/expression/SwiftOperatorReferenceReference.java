/*
 * Resolves an operator reference expression against prefix, infix and postfix operator functions
 * all at once, because the expression does not fix how the operator is applied. The sign is
 * captured at construction and supplies the text and the project. Both multiResolve overloads end
 * in a SwiftCallableResolverProcessor run over processGlobal, whose results go to the caller's
 * processor as one list.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceBase;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftOperatorReferenceExpression;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftOperatorReferenceReference extends SwiftCallableReferenceBase<SwiftOperatorReferenceExpression> {
    /**
     * All three operator-function kinds are accepted, unlike the per-kind choice made for an
     * operator sign inside an expression.
     */
    private static final EnumSet<SwiftDeclarationKind> KINDS = EnumSet.of(SwiftDeclarationKind.infixOperatorFunction,
                                                                          SwiftDeclarationKind.prefixOperatorFunction,
                                                                          SwiftDeclarationKind.postfixOperatorFunction);

    @NotNull
    private final SwiftOperatorSign mySign;

    public SwiftOperatorReferenceReference(@NotNull final SwiftOperatorReferenceExpression expr) {
        super(expr.getText(), Collections.emptyList(), expr);
        // Stores the operator sign so that getText and getProject come from it rather than from
        // the whole expression.
        mySign = expr.getOperatorSign();
    }

    @Override
    public boolean multiResolve(@Nullable final String selectedOverload, final boolean incompleteCode, @NotNull final Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor) {
        // Unfinished code checks arguments only up to index 0 and drops type checks; otherwise
        // every argument (-1) is checked with types.
        return multiResolve(selectedOverload, incompleteCode ? 0 : -1, !incompleteCode, resultProcessor);
    }

    @Override
    public boolean multiResolve(@Nullable final String selectedOverload,
                                final int checkUpToArgument,
                                final boolean checkTypes,
                                @NotNull final Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor) {
        // Uses myCallInfo, which this class does not declare, together with the reference's
        // context to judge candidates of any of the KINDS.
        final SwiftCallableResolverProcessor<SwiftFunctionSymbol> resolver = new SwiftCallableResolverProcessor<>(selectedOverload, getContext(), KINDS, myCallInfo, checkUpToArgument, checkTypes);
        processGlobal(resolver, true);
        // Candidates are collected by processGlobal before getResults is read, and the processor's
        // return value becomes the result.
        return resultProcessor.process(resolver.getResults());
    }

    @NotNull
    @Override
    public String getText() {
        // The name used is the sign's text, not the text of the whole reference expression.
        return mySign.getText();
    }

    @Override
    public Project getProject() {
        return mySign.getProject();
    }
}
