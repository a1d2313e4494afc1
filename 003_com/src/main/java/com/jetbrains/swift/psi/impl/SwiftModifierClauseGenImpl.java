/*
 * A single modifier clause built on SwiftModifierClauseImpl. It requires an attributes child and,
 * like the modifier block, gets its optional code block from SwiftPsiImplUtil.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftModifierClause;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftModifierClauseGenImpl extends SwiftModifierClauseImpl implements SwiftModifierClause {
    public SwiftModifierClauseGenImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull SwiftVisitor visitor) {
        visitor.visitModifierClause(this);
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof SwiftVisitor) accept((SwiftVisitor) visitor);
        else super.accept(visitor);
    }

    @Override
    @NotNull
    public SwiftAttributes getAttributes() {
        // This fails rather than returning null when there is no SwiftAttributes child, and
        // returns the first one when there are several.
        return findNotNullChildByClass(SwiftAttributes.class);
    }

    @Override
    @Nullable
    public SwiftCodeBlock getCodeBlock() {
        // This is nullable, so callers must handle a clause that has no code block.
        return SwiftPsiImplUtil.getCodeBlock(this);
    }
}
