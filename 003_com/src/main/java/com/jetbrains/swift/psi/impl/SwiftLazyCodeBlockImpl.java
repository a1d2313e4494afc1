/*
 * A Swift code-block node whose children are parsed from the text buffer given at construction
 * only when first needed, as LazyParseablePsiElement provides. Swift visitors are sent to
 * visitLazyCodeBlock, and any other visitor goes to the platform default. The statement and
 * #if-directive getters scan only direct children and build a new list on each call.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftIfDirective;
import com.jetbrains.swift.psi.SwiftStatement;
import java.util.List;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.psi.SwiftLazyCodeBlock;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLazyCodeBlockImpl extends LazyParseablePsiElement implements SwiftLazyCodeBlock {
    public SwiftLazyCodeBlockImpl(@NotNull IElementType type, @Nullable CharSequence buffer) {
        super(type, buffer);
    }

    public void accept(@NotNull SwiftVisitor visitor) {
        visitor.visitLazyCodeBlock(this);
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        // A Swift visitor gets the typed callback, while any other visitor falls back to the
        // superclass accept so that generic platform visitors still reach this node.
        if (visitor instanceof SwiftVisitor) accept((SwiftVisitor) visitor);
        else super.accept(visitor);
    }

    public String toString() {
        return getClass().getSimpleName() + "(" + getNode().getElementType().toString() + ")";
    }

    @Override
    @NotNull
    public List<SwiftIfDirective> getIfDirectiveList() {
        // Only direct children are checked, so a directive nested inside a statement is not
        // included, and the result is an empty list rather than null when there are none.
        return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftIfDirective.class);
    }

    @Override
    @NotNull
    public List<SwiftStatement> getStatementList() {
        return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftStatement.class);
    }

    @Override
    public List<SwiftStatement> getStatements() {
        // This alias delegates so that both interface getters return the same direct-child list.
        return getStatementList();
    }
}
