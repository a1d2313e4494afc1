/*
 * Stands in for a spot where the parser expected an expression and found none. Its type is always
 * SOFT. getErrorDescription supplies the localized "expression.expected" message to report it.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.SwiftLanguageBundle;
import com.jetbrains.swift.psi.SwiftEmptyExpression;
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public class SwiftEmptyExpressionImpl extends SwiftExpressionGenImpl implements SwiftEmptyExpression {

    public SwiftEmptyExpressionImpl(ASTNode node) {
        super(node);
    }

    @Override
    public @NotNull SwiftType getType() {
        // Returning SOFT directly bypasses the inferType path used by other expressions.
        return SwiftType.SOFT;
    }

    @NotNull
    public String getErrorDescription() {
        return SwiftLanguageBundle.message("expression.expected");
    }
}
