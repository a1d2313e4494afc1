/*
 * Root of the Swift type model. Each type accepts a visitor, resolves to a non-null type, and
 * tests assignability from another type within an optional PSI context.
 */
package com.jetbrains.swift.psi.types;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.psi.impl.types.SwiftAnyTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftNilTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftSoftTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftUnknownTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftVoidTypeImpl;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftType extends SwiftPresentableType {
    SwiftType[] EMPTY_ARRAY = new SwiftType[0];
    /**
     * Shared singleton instances for the special types, created once when the interface is
     * initialized.
     */
    SwiftType UNKNOWN = new SwiftUnknownTypeImpl();
    SwiftVoidType VOID = new SwiftVoidTypeImpl();
    SwiftSoftType SOFT = new SwiftSoftTypeImpl();
    SwiftType NIL = new SwiftNilTypeImpl();
    SwiftProtocolCompositionType ANY = new SwiftAnyTypeImpl();
    /**
     * new String makes objects distinct from equal literals, so a reference comparison matches
     * only these two constants.
     */
    String SOFT_LABEL = new String("<soft_label>");
    String SOFT_CLOSURE_LABEL = new String("<soft_closure_label>");

    <T> T accept(@NotNull SwiftTypeVisitor<T> visitor);

    @NotNull
    SwiftType resolveType();

    boolean isAssignableFrom(@NotNull SwiftType type, @Nullable PsiElement context);

    /**
     * By default a type is not inout and has empty attributes.
     */
    default boolean isInout() {
        return false;
    }

    @NotNull
    default SwiftAttributesInfo getAttributes() {
        return SwiftAttributesInfo.EMPTY;
    }
}
