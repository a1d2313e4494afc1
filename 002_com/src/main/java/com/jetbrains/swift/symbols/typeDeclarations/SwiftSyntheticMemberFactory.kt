/*
 * Builds synthetic member symbols for one Swift type symbol: an `==` operator function and a
 * `rawValue` property. Both public methods name the member, choose its declaration specifiers and
 * pass them to `createProps`, which attaches the type's project, file and offset. The function
 * symbol then receives its function type and empty generics, while the property gets its type
 * through a variable type info.
 */
package com.jetbrains.swift.symbols.typeDeclarations

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftFunctionTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAttributesInfoImpl
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftSyntheticFunctionSymbol
import com.jetbrains.swift.symbols.SwiftSyntheticPropertySymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SymbolProps
import com.jetbrains.swift.symbols.variable.SwiftPropertySymbol
import com.jetbrains.swift.symbols.variable.SwiftSyntheticVariableTypeInfo

import java.util.EnumSet

class SwiftSyntheticMemberFactory(
        val typeSymbol: SwiftTypeSymbol
) {
    /**
     * Both getters re-read the type symbol on each access, and `!!` makes any factory call throw
     * NullPointerException when the type has no project or containing file.
     */
    private val project: Project get() = typeSymbol.project!!

    private val file: VirtualFile get() = typeSymbol.containingFile!!

    /**
     * Produces a static public infix operator that does not throw, typed (Self, Self) -> Bool.
     */
    fun createSyntheticEquatableImplementation(): SwiftFunctionSymbol {
        val fname = "=="
        val props = createProps(
                fname,
                SwiftDeclarationSpecifiers.STATIC,
                SwiftDeclarationSpecifiers.PUBLIC
        )
        val functionImpl = SwiftSyntheticFunctionSymbol(
                props,
                SwiftCallableSymbol.ThrowKind.NONE,
                false,
                SwiftDeclarationKind.infixOperatorFunction,
                null
        )

        // Bool is looked up through the common class names for this type and built as a qualified
        // top-level type in the type's own file.
        val bool = SwiftCommonClassNames.getInstance(typeSymbol).swiftBool
        val boolType = SwiftReferenceClassTypeImpl.createQualifiedTopLevelType(bool, file, project)

        val selfType = typeSymbol.getSwiftType()
        // The self type is passed twice because both operands of `==` are values of the declaring
        // type.
        val domain = SwiftFunctionDomainTypeImpl.buildDomainType(selfType, selfType)
        val fnType = SwiftFunctionTypeImpl(domain, boolType, false)

        functionImpl.type = fnType
        functionImpl.generics = SwiftGenericParametersInfo.EMPTY

        return functionImpl
    }

    /**
     * The property is public but not static, and its type is whatever raw value type the caller
     * passes in.
     */
    fun createSyntheticRawRepresentableRawValue(rawValueType: SwiftType): SwiftPropertySymbol {
        val props = createProps("rawValue", SwiftDeclarationSpecifiers.PUBLIC)
        val typeInfo = SwiftSyntheticVariableTypeInfo(rawValueType)
        return SwiftSyntheticPropertySymbol(props, SwiftModifierInfo.EMPTY, emptyMap(), typeInfo)
    }

    private fun createProps(name: String, vararg attributes: SwiftDeclarationSpecifiers): SymbolProps {
        // The set starts empty and then receives the given specifiers, so a repeated specifier is
        // stored once.
        val declSpecs = EnumSet.noneOf(SwiftDeclarationSpecifiers::class.java).apply {
            addAll(attributes)
        }
        // The type's offset is reused, so each synthetic member reports the declaring type's
        // location, and that type is both its declaration context and access scope.
        return SymbolProps(
                project,
                file,
                name,
                typeSymbol.getComplexOffset(),
                SwiftAttributesInfoImpl.create(emptyList(), declSpecs),
                declarationContext = typeSymbol,
                accessScope = typeSymbol
        )
    }
}
