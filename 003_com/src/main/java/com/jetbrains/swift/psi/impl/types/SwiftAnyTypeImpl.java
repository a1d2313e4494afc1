/*
 * Represents Swift's `Any` as a protocol composition with no protocols; it resolves and simplifies
 * to itself, so it needs no context.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftProtocolCompositionType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftAnyTypeImpl implements SwiftProtocolCompositionType {
    @NotNull
    @Override
    public List<SwiftClassType> getProtocols() {
        return Collections.emptyList();
    }

    @Override
    public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
        return visitor.visitProtocolCompositionType(this);
    }

    @NotNull
    @Override
    public SwiftType resolveType() {
        return this;
    }

    @NotNull
    @Override
    public SwiftType simplify(@NotNull SwiftContext context) {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by identity after resolving the other side, so any type that resolves to
        // this exact instance counts as equal.
        return this == o || o instanceof SwiftType && this == ((SwiftType)o).resolveType();
    }
}
