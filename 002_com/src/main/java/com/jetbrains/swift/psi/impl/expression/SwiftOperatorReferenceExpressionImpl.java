/*
 * Gives an operator used as a reference expression a type by resolving its sign and taking the
 * function type of the single match, after substitution.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftOperatorReferenceExpression;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftOperatorReferenceExpressionImpl extends SwiftExpressionImpl implements SwiftOperatorReferenceExpression {

    public SwiftOperatorReferenceExpressionImpl(ASTNode node) {
        super(node);
    }

    /**
     * Resolves with false passed to doMultiResolve, and a type is given only when exactly one
     * symbol matches; two overloads, no match or a symbol without a type all yield UNKNOWN.
     */
    @Override
    @NotNull
    public SwiftType getType() {
        SwiftOperatorSign sign = getOperatorSign();
        List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = sign.doMultiResolve(false);
        if (results.size()==1) {
            SwiftSymbolResult<? extends SwiftSymbol> result = results.get(0);
            SwiftType type = result.getSymbol().getSwiftType();
            if (type != null) {
                // Applies the result's substitutor so that generic parameters in the function type
                // are replaced by the types bound during resolution.
                type = result.getSubstitutor().substitute(type);
                return type;
            }
        }
        return SwiftType.UNKNOWN;
    }
}
