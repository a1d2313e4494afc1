/*
 * Generated PSI for a subscript declaration that adds visitor dispatch and typed child accessors
 * on top of SwiftSubscriptDeclarationImpl. Each accessor returns the first direct child of the
 * requested PSI class.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftFunctionResult;
import com.jetbrains.swift.psi.SwiftImplicitGetterClause;
import com.jetbrains.swift.psi.SwiftModifierBlock;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration;
import com.jetbrains.swift.psi.SwiftThrowsClause;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftSubscriptDeclarationImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSubscriptDeclarationGenImpl extends SwiftSubscriptDeclarationImpl implements SwiftSubscriptDeclaration {
    public SwiftSubscriptDeclarationGenImpl(ASTNode node) {
        super(node);
    }

    @Override
    public void accept(@NotNull SwiftVisitor visitor) {
        visitor.visitSubscriptDeclaration(this);
    }

    @Override
    public void accept(@NotNull PsiElementVisitor visitor) {
        // Double dispatch: a SwiftVisitor gets the subscript-specific callback, while any other
        // visitor is handled by the superclass accept.
        if (visitor instanceof SwiftVisitor) {
            this.accept((SwiftVisitor) visitor);
        } else {
            super.accept(visitor);
        }
    }

    @Override
    @NotNull
    public SwiftAttributes getAttributes() {
        // Attributes are the only child fetched with findNotNullChildByClass, so the grammar is
        // expected to always produce an attributes node, even an empty one.
        SwiftAttributes attributes = (SwiftAttributes) this.findNotNullChildByClass(SwiftAttributes.class);

        return attributes;
    }

    @Override
    @Nullable
    public SwiftFunctionResult getFunctionResult() {
        // The result clause, like the getter, modifier, parameter and throws clauses below, is
        // optional, and each accessor returns null when the child is absent.
        return (SwiftFunctionResult) this.findChildByClass(SwiftFunctionResult.class);
    }

    @Override
    @Nullable
    public SwiftImplicitGetterClause getImplicitGetterClause() {
        return (SwiftImplicitGetterClause) this.findChildByClass(SwiftImplicitGetterClause.class);
    }

    @Override
    @Nullable
    public SwiftModifierBlock getModifierBlock() {
        return (SwiftModifierBlock) this.findChildByClass(SwiftModifierBlock.class);
    }

    @Override
    @Nullable
    public SwiftParameterClause getParameterClause() {
        return (SwiftParameterClause) this.findChildByClass(SwiftParameterClause.class);
    }

    @Override
    @Nullable
    public SwiftThrowsClause getThrowsClause() {
        return (SwiftThrowsClause) this.findChildByClass(SwiftThrowsClause.class);
    }

    @Override
    @Nullable
    public SwiftTypeDeclaration getContainingClass() {
        // Finding the enclosing type declaration is delegated to the shared helper rather than
        // done by walking children here.
        return SwiftPsiImplUtil.getContainingClass(this);
    }
}
