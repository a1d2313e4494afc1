/*
 * A metatype over a component type that never counts as a protocol metatype. It carries a boolean
 * flag exposed by isTypeOfResult, and it gets equality and hashing from the base metatype class.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftImplementationMetaType extends SwiftMetaTypeImpl implements SwiftMetaType {

    private boolean myTypeOfResult;

    public SwiftImplementationMetaType(@NotNull SwiftType component) {
        // The flag defaults to false.
        this(component, false);
    }

    public SwiftImplementationMetaType(@NotNull SwiftType component, boolean isTypeOfResult) {
        super(component);
        myTypeOfResult = isTypeOfResult;
    }


    /**
     * Required for decoding while de-serialization.
     */
    @SuppressWarnings("unused")
    @Deprecated
    public SwiftImplementationMetaType() {
        // does nothing
    }

    @Override
    public boolean isProtocol() {
        // This is fixed at false, so under the base equals an instance never matches a metatype
        // whose isProtocol is true.
        return false;
    }

    @Override
    public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
        return visitor.visitImplementationMetaType(this);
    }

    public boolean isTypeOfResult() {
        return myTypeOfResult;
    }
}
