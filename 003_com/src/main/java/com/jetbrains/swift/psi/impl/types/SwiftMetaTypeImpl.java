/*
 * Base for metatypes that wrap a single component type and compare by that component together with
 * the protocol flag supplied by subclasses.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftMetaTypeImpl implements SwiftMetaType {

    @NotNull
    private SwiftType myComponent;

    public SwiftMetaTypeImpl(@NotNull SwiftType component) {
        myComponent = component;
    }

    /**
     * Required for decoding while de-serialization.
     */
    @SuppressWarnings("unused")
    public SwiftMetaTypeImpl() {
        // does nothing
    }

    @NotNull
    @Override
    public SwiftType resolveType() {
        // A metatype is already resolved, so it returns itself.
        return this;
    }

    @Override
    @NotNull
    public SwiftType getComponent() {
        return myComponent;
    }

    @Override
    public int hashCode() {
        // Mixes in isProtocol so that protocol and non-protocol metatypes of the same component
        // hash differently, in line with equals.
        return myComponent.hashCode() * 31 + (isProtocol() ? 1 : 0);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;

        if (obj instanceof SwiftType) {
            // Resolves the other side first, so a type that resolves to a metatype can compare
            // equal to this one.
            obj = ((SwiftType)obj).resolveType();
        }

        if (!(obj instanceof SwiftMetaType)) {
            return false;
        }


        final SwiftType component = ((SwiftMetaType)obj).getComponent();
        return isProtocol() == ((SwiftMetaType)obj).isProtocol() &&
               myComponent.equals(component);
    }
}
