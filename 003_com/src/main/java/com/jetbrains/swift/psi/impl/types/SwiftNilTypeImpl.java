/*
 * Represents nil as a type marked SwiftNotForSubstitution; it resolves to itself and accepts
 * assignment from any type.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftNotForSubstitution;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeObjectBase;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;

import org.jetbrains.annotations.NotNull;

@SwiftNotForSubstitution
public class SwiftNilTypeImpl extends SwiftTypeObjectBase implements SwiftType {

    @Override
    public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
        return visitor.visitNil(this);
    }

    @NotNull
    @Override
    public SwiftType resolveType() {
        return this;
    }

    @Override
    public boolean isAssignableFrom(@NotNull SwiftType type, @NotNull SwiftContext context) {
        // Accepts every source type without inspecting it or the context.
        return true;
    }
}
