/*
 * PSI node for a single generic parameter, exposing its optional attributes and optional type
 * element as first-matching direct children. Swift visitors are dispatched to
 * visitGenericParameter, and other visitors reach the superclass accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftGenericParameter;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftGenericParameterImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftGenericParameterGenImpl extends SwiftGenericParameterImpl implements SwiftGenericParameter {

    public SwiftGenericParameterGenImpl(@NotNull ASTNode node) {
        super(node);
    }

    public void accept(@NotNull SwiftVisitor visitor) {
        visitor.visitGenericParameter(this);
    }

    public void accept(@NotNull PsiElementVisitor visitor) {
        if (visitor instanceof SwiftVisitor) accept((SwiftVisitor) visitor);
        else super.accept(visitor);
    }

    public @Nullable SwiftAttributes getAttributes() {
        // This returns null when the parameter has no attributes child.
        return findChildByClass(SwiftAttributes.class);
    }

    public @Nullable SwiftTypeElement getTypeElement() {
        // This returns null when the parameter has no type child, as for a bare parameter with
        // nothing written after its name. Only the first type child is returned.
        return findChildByClass(SwiftTypeElement.class);
    }

}
