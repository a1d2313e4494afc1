/*
 * Models a variadic parameter type that wraps one component type. It resolves to itself, and its
 * equality and hash depend only on the component, so two ellipsis types over equal components are
 * equal.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeObjectBase;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class SwiftEllipsisTypeImpl extends SwiftTypeObjectBase implements SwiftEllipsisType {
    @NotNull
    private SwiftType myComponentType;

    /**
     * Leaves the component null even though getComponent is declared non-null.
     */
    @Deprecated
    public SwiftEllipsisTypeImpl() {

    }

    public SwiftEllipsisTypeImpl(@NotNull SwiftType componentType) {
        myComponentType = componentType;
    }

    @NotNull
    @Override
    public SwiftType getComponent() {
        return myComponentType;
    }

    @NotNull
    @Override
    public SwiftType resolveType() {
        // Returns itself rather than resolving the component, so the variadic wrapper is kept.
        return this;
    }

    @Override
    public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
        return visitor.visitEllipsisType(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a subclass instance never equals this class, which keeps
        // equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        SwiftEllipsisTypeImpl otherType = (SwiftEllipsisTypeImpl)o;
        return myComponentType.equals(otherType.myComponentType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(myComponentType);
    }
}
