/*
 * An end-of-line Swift comment built on the lazy comment base. Its doc context is the next element
 * that follows it, and its parsed children may include DocC symbol reference links.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftDoccSymbolReferenceLink;
import com.jetbrains.swift.psi.SwiftEolComment;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLazyEolCommentImpl extends SwiftLazyCommentBase implements SwiftEolComment {
    public SwiftLazyEolCommentImpl(@NotNull IElementType type, @Nullable CharSequence buffer) {
        super(type, buffer);
    }

    public void accept(@NotNull SwiftVisitor visitor) {
        visitor.visitEolComment(this);
    }

    @Nullable
    public PsiElement getContextElement() {
        // Whitespace and comments are skipped, so with two stacked comment lines above a
        // declaration, both lines get that declaration as their context. The result is null when
        // no later sibling exists.
        return PsiTreeUtil.skipWhitespacesAndCommentsForward(this);
    }

    @NotNull
    @Override
    public IElementType getTokenType() {
        // The token type is fixed to EOL_COMMENT whatever element type was passed to the
        // constructor.
        return SwiftParserTypes.EOL_COMMENT;
    }

    @Override
    @NotNull
    public List<SwiftDoccSymbolReferenceLink> getDoccSymbolReferenceLinkList() {
        // Only direct children are checked, and the result is an empty list when the comment holds
        // no links.
        return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftDoccSymbolReferenceLink.class);
    }
}
