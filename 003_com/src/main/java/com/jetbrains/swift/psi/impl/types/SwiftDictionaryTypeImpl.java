/*
 * Represents a Swift dictionary type as a global type reference to the class named by
 * SwiftCommonClassNames.swiftDictionary, with the key and value types as its two generic
 * arguments. The constructor builds that reference before storing the key and value.
 * createMaybeDictionaryType falls back to a plain dictionary class type with no arguments when
 * either side is missing or unknown. Visitors reach it through visitDictionaryType.
 */
package com.jetbrains.swift.psi.impl.types;

import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceFactory;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftDictionaryType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.psi.types.SwiftTypeVisitor;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftDictionaryTypeImpl extends SwiftAbstractReferenceClassTypeImpl implements SwiftDictionaryType {
    private SwiftType myKeyType;
    private SwiftType myValueType;

    /**
     * Leaves both fields null, while the getters are declared non-null, so they rely on the
     * three-argument constructor having been used.
     */
    @Deprecated
    public SwiftDictionaryTypeImpl() {

    }

    public SwiftDictionaryTypeImpl(@NotNull SwiftType keyType, @NotNull SwiftType valueType, @NotNull SwiftContext context) {
        super(createTypeReference(keyType, valueType, context));
        myKeyType = keyType;
        myValueType = valueType;
    }

    @NotNull
    private static SwiftTypeReference createTypeReference(@NotNull SwiftType keyType, @NotNull SwiftType valueType, @NotNull SwiftContext context) {
        // Order matters: the key becomes the first generic argument and the value the second.
        return SwiftTypeReferenceFactory.getInstance().createGlobalTypeReference(SwiftCommonClassNames.swiftDictionary, Arrays.asList(keyType, valueType), context);
    }

    @NotNull
    public static SwiftClassType createMaybeDictionaryType(@Nullable SwiftType keyType, @Nullable SwiftType valueType, @NotNull SwiftContext context) {
        // Both sides must be known. For example, key Int with value UNKNOWN yields the bare
        // dictionary type rather than a half-filled one. Known types are passed through
        // prepareTypeToBeSubstitution before they become arguments.
        if (keyType != null && valueType != null && keyType != UNKNOWN && valueType != UNKNOWN) {
            keyType = SwiftSubstitutionUtil.prepareTypeToBeSubstitution(keyType);
            valueType = SwiftSubstitutionUtil.prepareTypeToBeSubstitution(valueType);
            return new SwiftDictionaryTypeImpl(keyType, valueType, context);
        }

        return SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.swiftDictionary, context);
    }

    @NotNull
    @Override
    public SwiftType getValueType() {
        return myValueType;
    }

    @NotNull
    @Override
    public SwiftType getKeyType() {
        return myKeyType;
    }

    @Override
    public <T> T accept(@NotNull SwiftTypeVisitor<T> visitor) {
        return visitor.visitDictionaryType(this);
    }
}
