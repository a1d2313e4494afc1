/*
 * PSI node for a Swift function declaration. It wraps an AST node and exposes the declaration's
 * parts by looking up direct children of each PSI class: async/throws clause, attributes, result,
 * generic clause, operator sign, parameters and requirement clause. Swift visitors are routed to
 * visitFunctionDeclaration, and any other visitor gets the base element's handling. The containing
 * type and the body are computed by SwiftPsiImplUtil instead of by child lookup.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAsyncThrowsClause;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftFunctionDeclaration;
import com.jetbrains.swift.psi.SwiftFunctionResult;
import com.jetbrains.swift.psi.SwiftGenericParameterClause;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftRequirementClause;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftFunctionDeclarationImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftFunctionDeclarationGenImpl extends SwiftFunctionDeclarationImpl implements SwiftFunctionDeclaration {

    public SwiftFunctionDeclarationGenImpl(ASTNode node) {
        super(node);
    }

    public void accept(@NotNull SwiftVisitor visitor) {
        visitor.visitFunctionDeclaration(this);
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        // Only a SwiftVisitor gets the typed callback. Any other PsiElementVisitor falls through
        // to the superclass, so it still visits the element.
        if (visitor instanceof SwiftVisitor) accept((SwiftVisitor) visitor);
        else super.accept(visitor);
    }

    public @Nullable SwiftAsyncThrowsClause getAsyncThrowsClause() {
        return findChildByClass(SwiftAsyncThrowsClause.class);
    }

    @Override
    public @NotNull SwiftAttributes getAttributes() {
        // This is the only child getter here declared non-null. The not-null lookup expects an
        // attributes child to exist, and it fails instead of returning null when one is missing.
        return findNotNullChildByClass(SwiftAttributes.class);
    }

    public @Nullable SwiftFunctionResult getFunctionResult() {
        return findChildByClass(SwiftFunctionResult.class);
    }

    @Override
    public @Nullable SwiftGenericParameterClause getGenericParameterClause() {
        return findChildByClass(SwiftGenericParameterClause.class);
    }

    public @Nullable SwiftOperatorSign getOperatorSign() {
        return findChildByClass(SwiftOperatorSign.class);
    }

    public @Nullable SwiftParameterClause getParameterClause() {
        // Like the other nullable getters, this returns the first matching direct child, or null
        // when there is none.
        return findChildByClass(SwiftParameterClause.class);
    }

    public @Nullable SwiftRequirementClause getRequirementClause() {
        return findChildByClass(SwiftRequirementClause.class);
    }

    @Override
    public @Nullable SwiftTypeDeclaration getContainingClass() {
        // This delegates to SwiftPsiImplUtil instead of scanning children. The result is nullable,
        // so callers must handle a declaration with no enclosing type.
        return SwiftPsiImplUtil.getContainingClass(this);
    }

    @Override
    public @Nullable SwiftCodeBlock getCodeBlock() {
        // This is also delegated to SwiftPsiImplUtil. Null is allowed, so callers must cope with a
        // declaration that has no code block.
        return SwiftPsiImplUtil.getCodeBlock(this);
    }

}
