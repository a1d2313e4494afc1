/*
 * PSI node for a generic parameter clause such as `<T, U>`, listing its generic parameters and its
 * primary associated types. The parameter list is read from direct children, while the primary
 * associated types are gathered by SwiftPsiImplUtil. Swift visitors are routed to
 * visitGenericParameterClause.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftGenericParameter;
import com.jetbrains.swift.psi.SwiftGenericParameterClause;
import com.jetbrains.swift.psi.SwiftPrimaryAssociatedType;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftGenericParameterClauseGenImpl extends SwiftPsiElementImpl implements SwiftGenericParameterClause {

    public SwiftGenericParameterClauseGenImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull SwiftVisitor visitor) {
        visitor.visitGenericParameterClause(this);
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof SwiftVisitor) accept((SwiftVisitor) visitor);
        else super.accept(visitor);
    }

    @Override
    public @NotNull List<SwiftGenericParameter> getGenericParameterList() {
        // This returns only direct SwiftGenericParameter children, in source order. For `<T, U>`
        // it gives two entries, and a clause with no parameter children gives an empty list.
        return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftGenericParameter.class);
    }

    @Override
    public @NotNull List<SwiftPrimaryAssociatedType> getPrimaryAssociatedTypeList() {
        // This is delegated to SwiftPsiImplUtil instead of being read from direct children here.
        // The result is declared non-null.
        return SwiftPsiImplUtil.getPrimaryAssociatedTypeList(this);
    }

}
