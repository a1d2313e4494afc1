/*
 * A statement node built on the generic statement implementation. Swift visitors are sent to
 * visitLineControlStatement, and the node exposes its direct child expressions.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftLineControlStatement;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftLineControlStatementGenImpl extends SwiftStatementGenImpl implements SwiftLineControlStatement {
    public SwiftLineControlStatementGenImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull SwiftVisitor visitor) {
        visitor.visitLineControlStatement(this);
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        // A non-Swift visitor takes the superclass statement dispatch, so platform visitors keep
        // working.
        if (visitor instanceof SwiftVisitor) accept((SwiftVisitor) visitor);
        else super.accept(visitor);
    }

    @Override
    @NotNull
    public List<SwiftExpression> getExpressionList() {
        // Expressions are returned in source order and include direct children only. The list is
        // empty when there are none, so callers should not assume a fixed count.
        return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftExpression.class);
    }
}
