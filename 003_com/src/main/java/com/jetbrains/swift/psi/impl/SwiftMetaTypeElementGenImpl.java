/*
 * A type element that wraps one type component alongside an identifier child. getTypeElement and
 * getComponent both return that single wrapped type, and both lookups require the child to be
 * present.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftMetaTypeElement;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftMetaTypeElementGenImpl extends SwiftSingleComponentTypeElementImpl implements SwiftMetaTypeElement {
    public SwiftMetaTypeElementGenImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull SwiftVisitor visitor) {
        visitor.visitMetaTypeElement(this);
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof SwiftVisitor) accept((SwiftVisitor) visitor);
        else super.accept(visitor);
    }

    @Override
    @NotNull
    public SwiftTypeElement getTypeElement() {
        // This delegates so that the interface getter and the single-component base getter always
        // agree.
        return getComponent();
    }

    @Override
    @NotNull
    public SwiftTypeElement getComponent() {
        // This fails instead of returning null when the node has no type child, so it assumes a
        // well-formed tree. When there are several type children, the first is returned.
        return findNotNullChildByClass(SwiftTypeElement.class);
    }

    @Override
    @NotNull
    public PsiElement getNameElement() {
        // Likewise, this requires an IDENTIFIER token child and fails when there is none.
        return findNotNullChildByType(SwiftParserTypes.IDENTIFIER);
    }
}
