/*
 * Builds parameter symbols for the parameters of a parameter clause or a closure parameter clause.
 * processParameterClause keeps the clause's children whose type is parameterType and maps each
 * through buildParameter, dropping any null result. For each parameter, up to two name elements
 * are read and paired with whether the declaration kind makes names external by default; this
 * becomes the name info. Its type info combines any initializer with the declared type annotation.
 * forLocalScope decides between a local symbol bound to scope and a global symbol bound to
 * parentSymbol.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.psi.tree.IElementType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftParameterNameInfo
import com.jetbrains.swift.symbols.SwiftParameterSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo
import com.jetbrains.swift.symbols.impl.parameter.SwiftGlobalParameterSymbol
import com.jetbrains.swift.symbols.impl.parameter.SwiftLocalParameterSymbol
import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationInfo

/**
 * parentSymbol may be null; getDeclarationKind then returns null unless a subclass overrides it.
 */
internal open class ParameterBuilder<T>(
        delegate: SwiftSymbolBuilderState<T>,
        private val parentSymbol: SwiftCallableSymbol?,
        private val forLocalScope: Boolean,
        protected val parameterType: IElementType
): SwiftSymbolBuilderBase<T>(delegate) {

    fun processParameterClause(parameterClause: T): Sequence<SwiftParameterSymbol> {
        assertType(parameterClause, SwiftParserTypes.PARAMETER_CLAUSE, SwiftParserTypes.CLOSURE_PARAMETER_CLAUSE)

        // The result is a lazy sequence, so buildParameter runs only as the caller iterates it.
        return parameterClause.childrenSequence
                .filter(parameterType)
                .mapNotNull(this::buildParameter)
    }

    @Suppress("MemberVisibilityCanPrivate")
    private fun buildParameter(element: T): SwiftParameterSymbol? {
        assertType(element, parameterType)

        // The declaration kind is looked up again for each parameter, and a subclass may change
        // what it returns.
        val isExternalByDefault = isParameterExternalByDefault(getDeclarationKind())

        val names = getParameterNameElements(element, isExternalByDefault)
        val typeInfo = getTypeInfo(element)
        val nameInfo = buildParameterNameInfo(names)

        val symbol = when {
            this.forLocalScope -> {
                // A local parameter needs an internal name element that is an identifier pattern.
                // If it is missing or of another type, the method returns null and the parameter
                // is left out of the clause's sequence.
                val nameElement = names
                        ?.internalNameElement
                        ?.takeIf { this.type(it) == SwiftParserTypes.IDENTIFIER_PATTERN }
                        ?: return null

                SwiftLocalParameterSymbol(
                        SwiftAttributesInfo.EMPTY.props(nameElement),
                        typeInfo,
                        nameInfo,
                        this.scope
                )
            }
            else -> {
                // This branch always yields a symbol. When the external name is absent or is not
                // an identifier pattern, the props come from propsForUnnamedTupleItemOrParameter
                // on the whole parameter element.
                val nameElement = names?.externalNameElement

                SwiftGlobalParameterSymbol(
                        if (nameElement != null && this.type(nameElement) == SwiftParserTypes.IDENTIFIER_PATTERN)
                            SwiftAttributesInfo.EMPTY.props(nameElement)
                        else
                            propsForUnnamedTupleItemOrParameter(element),
                        this.parentSymbol,
                        typeInfo,
                        nameInfo
                )
            }
        }

        return symbol
    }

    @Suppress("MemberVisibilityCanPrivate")
    private fun getParameterNameElements(element: T, isExternalByDefault: Boolean): ParameterNames<T>? {
        assertType(element, parameterType)

        // Only the first two name-pattern children are used, in source order; any further ones are
        // ignored. One name leaves second null. With no name at all, the return inside the inline
        // let exits this method with null.
        val (firstElement, secondElement) = element.childrenSequence
                .filter(SwiftTokenTypes.NAME_PATTERNS)
                .take(2)
                .toList()
                .let {
                    val first = it.getOrNull(0) ?: return null
                    val second = it.getOrNull(1)
                    first to second
                }

        return ParameterNames(firstElement, secondElement, isExternalByDefault)
    }

    @Suppress("MemberVisibilityCanPrivate")
    private fun buildParameterNameInfo(names: ParameterNames<T>?): SwiftParameterNameInfo {
        // A parameter without any name element gets empty name info.
        if (names == null) {
            return SwiftParameterNameInfo.EMPTY
        }

        // first is always present here; second exists only when the parameter has two name
        // elements.
        val first = names.first.unescapedNodeText()
        val second = names.second?.unescapedNodeText()
        return SwiftParameterNameInfo.create(first, second, names.isExternalByDefault)
    }

    /**
     * A parameter counts as optional exactly when it has an initializer child.
     */
    protected fun isOptional(element: T): Boolean {
        assertType(element, parameterType)
        val initializer = element.getChildByType(SwiftParserTypes.INITIALIZER)
        return initializer != null
    }


    /**
     * The initializer may be null and is passed on unchanged; the declared type from getType is
     * attached on top of whatever the initializer yields.
     */
    protected open fun getTypeInfo(element: T): SwiftVariableTypeInfo {
        assertType(element, parameterType)
        val initializer = element.getChildByType(SwiftParserTypes.INITIALIZER)
        return TypeAnnotationInfo.attachDeclaredType(
                createVariableTypeInfoFromInitializer(initializer),
                getType(element))
    }

    /**
     * Open so that a subclass can supply a declaration kind when there is no parent symbol, or a
     * different one.
     */
    protected open fun getDeclarationKind(): SwiftDeclarationKind? = parentSymbol?.declarationKind

    /**
     * Falls back to SwiftType.UNKNOWN when no type can be built from an annotation, so callers
     * always receive a non-null type.
     */
    protected fun getType(element: T): SwiftType {
        assertType(element, parameterType)
        return with(SwiftTypeBuilder(this)) {
            element.buildTypeFromTypeAnnotationContainer()
                    ?: SwiftType.UNKNOWN
        }
    }
}
