/*
 * A literal-expression node that adds Swift visitor dispatch on top of the shared literal
 * implementation and exposes an optional string child.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftLiteralExpression;
import com.jetbrains.swift.psi.SwiftString;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.literal.SwiftLiteralExpressionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLiteralExpressionGenImpl extends SwiftLiteralExpressionImpl implements SwiftLiteralExpression {
    public SwiftLiteralExpressionGenImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull SwiftVisitor visitor) {
        visitor.visitLiteralExpression(this);
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        // A non-Swift visitor is handed to SwiftLiteralExpressionImpl's accept.
        if (visitor instanceof SwiftVisitor) accept((SwiftVisitor) visitor);
        else super.accept(visitor);
    }

    @Override
    @Nullable
    public SwiftString getString() {
        // This returns the first direct SwiftString child, or null when the literal has none, so
        // callers must check the result before using it.
        return findChildByClass(SwiftString.class);
    }
}
