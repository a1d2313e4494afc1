/*
 * Represents an array type as a reference class type whose reference is a global reference to the
 * standard Array class, with the component type as its only generic argument. The component type
 * is also stored directly for quick access. The static factory falls back to a bare Array class
 * type when the element type is missing or unknown.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceFactory;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil;
import com.jetbrains.swift.psi.types.SwiftArrayType;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftArrayTypeImpl extends SwiftAbstractReferenceClassTypeImpl implements SwiftArrayType {
    /**
     * Stays unset when the deprecated no-argument constructor is used; otherwise it equals the
     * single generic argument given to the reference.
     */
    private SwiftType myComponentType;

    @Deprecated
    public SwiftArrayTypeImpl() {
    }

    public SwiftArrayTypeImpl(@NotNull SwiftType componentType, @NotNull SwiftContext context, @NotNull SwiftTypeReferenceFactory typeReferenceFactory) {
        // The component type becomes the only generic argument of the Array reference, resolved in
        // the given context.
        super(typeReferenceFactory.createGlobalTypeReference(SwiftCommonClassNames.swiftArray, Collections.singletonList(componentType), context));
        myComponentType = componentType;
    }

    @NotNull
    public static SwiftClassType createMaybeArrayType(@Nullable SwiftType itemType, @NotNull SwiftContext context) {
        // Null and `UNKNOWN` element types both produce an unparameterized Array class type rather
        // than an array of an unknown type; the assertion expects the factory to find that class.
        if (itemType == null || itemType == UNKNOWN) {
            SwiftClassType arrayType = SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.swiftArray, context);
            assert arrayType != null;
            return arrayType;
        }
        // The element type is first prepared for substitution, and the array wraps that prepared
        // form rather than the type as passed.
        itemType = SwiftSubstitutionUtil.prepareTypeToBeSubstitution(itemType);
        return new SwiftArrayTypeImpl(itemType, context, SwiftTypeReferenceFactory.getInstance());
    }

    @NotNull
    @Override
    public SwiftType getComponentType() {
        return myComponentType;
    }

    @Override
    public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
        return visitor.visitArrayType(this);
    }
}
