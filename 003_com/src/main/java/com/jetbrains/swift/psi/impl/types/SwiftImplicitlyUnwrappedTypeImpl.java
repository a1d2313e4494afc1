/*
 * An implicitly unwrapped optional type that reuses the optional type implementation and differs
 * from it only in the visitor callback it dispatches to.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceFactory;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftImplicitlyUnwrappedType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftImplicitlyUnwrappedTypeImpl extends SwiftOptionalTypeImpl implements SwiftImplicitlyUnwrappedType {

    public SwiftImplicitlyUnwrappedTypeImpl(@NotNull SwiftType component, @NotNull SwiftContext context, @NotNull SwiftTypeReferenceFactory referenceFactory) {
        // Passes the same Optional class name that the optional base class takes for ordinary
        // optionals, so construction matches an ordinary optional of this component and accept is
        // what sets the two apart.
        super(component, context, SwiftCommonClassNames.swiftOptional, referenceFactory);
    }

    /**
     * Required for decoding while de-serialization.
     */
    @SuppressWarnings("unused")
    @Deprecated
    public SwiftImplicitlyUnwrappedTypeImpl() {
        // does nothing
    }

    @Override
    public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
        return visitor.visitImplicitlyUnwrappedType(this);
    }
}
