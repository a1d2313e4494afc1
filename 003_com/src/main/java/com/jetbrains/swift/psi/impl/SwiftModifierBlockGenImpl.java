/*
 * A block of modifier clauses. It lists its direct clauses itself and leaves the observing check
 * and the code-block lookup to SwiftPsiImplUtil, so the rules for both live in that helper.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftModifierBlock;
import com.jetbrains.swift.psi.SwiftModifierClause;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftModifierBlockGenImpl extends SwiftPsiElementImpl implements SwiftModifierBlock {
    public SwiftModifierBlockGenImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull SwiftVisitor visitor) {
        visitor.visitModifierBlock(this);
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        // A non-Swift visitor takes the default dispatch from SwiftPsiElementImpl.
        if (visitor instanceof SwiftVisitor) accept((SwiftVisitor) visitor);
        else super.accept(visitor);
    }

    @Override
    @NotNull
    public List<SwiftModifierClause> getModifierClauseList() {
        // Only direct children are returned, in source order, and the list is empty when the block
        // has no clauses.
        return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftModifierClause.class);
    }

    @Override
    public boolean isObserving() {
        // The result is computed entirely by the helper from this block.
        return SwiftPsiImplUtil.isObserving(this);
    }

    @Override
    @Nullable
    public SwiftCodeBlock getCodeBlock() {
        // This may be null, and SwiftModifierClauseGenImpl calls a helper method of the same name
        // for its own code block.
        return SwiftPsiImplUtil.getCodeBlock(this);
    }
}
