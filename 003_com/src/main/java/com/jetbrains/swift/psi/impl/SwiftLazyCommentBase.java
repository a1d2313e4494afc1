/*
 * A base class for Swift comments whose content is parsed lazily and which present themselves to
 * the platform as PsiComment. Subclasses supply the Swift visitor callback and the element a
 * comment documents. getContext uses that element only for doc comments, so a doc comment is tied
 * to what it describes, while a plain comment keeps its tree parent.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.source.tree.LazyParseablePsiElement;
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftLazyCommentBase extends LazyParseablePsiElement implements PsiComment {
    public SwiftLazyCommentBase(@NotNull IElementType type, @Nullable CharSequence buffer) {
        super(type, buffer);
    }

    public abstract void accept(@NotNull SwiftVisitor visitor);

    @Nullable
    public abstract PsiElement getContextElement();

    public String toString() {
        return this.getClass().getSimpleName() + "(" + this.getNode().getElementType() + ")";
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof SwiftVisitor) this.accept((SwiftVisitor) visitor);
        else visitor.visitComment(this);
    }

    @Override
    public PsiElement getContext() {
        // Only comments that CommentUtil judges to be doc comments get the substituted context,
        // and getContextElement is not called for any other comment.
        if (CommentUtil.isDocComment((PsiComment) this)) {
            final PsiElement contextElement = this.getContextElement();
            if (contextElement == null) return super.getContext();
            return contextElement;
        }
        return super.getContext();
    }
}
