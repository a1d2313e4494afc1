/*
 * An abstract statement base shared by loop nodes. Swift visitors receive visitLoopStatement
 * unless a subclass overrides accept, and other visitors go through the generic statement
 * dispatch.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftLoopStatement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftLoopStatementGenImpl extends SwiftStatementGenImpl implements SwiftLoopStatement {
    public SwiftLoopStatementGenImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull SwiftVisitor visitor) {
        visitor.visitLoopStatement(this);
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        // Non-Swift visitors are forwarded to the statement superclass.
        if (visitor instanceof SwiftVisitor) accept((SwiftVisitor) visitor);
        else super.accept(visitor);
    }
}
