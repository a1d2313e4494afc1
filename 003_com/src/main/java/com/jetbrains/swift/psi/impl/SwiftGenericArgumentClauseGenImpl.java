/*
 * PSI node for a generic argument list. It offers the written type elements, taken from its direct
 * children, and also a list of SwiftType values computed by SwiftPsiImplUtil. Swift visitors are
 * routed to visitGenericArgumentClause.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftGenericArgumentClause;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.types.SwiftType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftGenericArgumentClauseGenImpl extends SwiftPsiElementImpl implements SwiftGenericArgumentClause {

    public SwiftGenericArgumentClauseGenImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull SwiftVisitor visitor) {
        visitor.visitGenericArgumentClause(this);
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof SwiftVisitor) accept((SwiftVisitor) visitor);
        else super.accept(visitor);
    }

    public @NotNull List<SwiftTypeElement> getTypeElementList() {
        // This collects every direct SwiftTypeElement child in source order. For `<Int, String>`
        // the list has two entries, and a clause with no type children gives an empty list, not
        // null.
        return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftTypeElement.class);
    }

    @Override
    public @NotNull List<SwiftType> getTypes() {
        // This delegates to SwiftPsiImplUtil instead of scanning children itself. The result is
        // declared non-null.
        return SwiftPsiImplUtil.getTypes(this);
    }

}
