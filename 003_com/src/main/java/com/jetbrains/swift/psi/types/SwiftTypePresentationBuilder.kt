/*
 * Renders Swift type objects and type references as source-like text by walking them with a
 * visitor that appends to one shared StringBuilder. Each public build call first runs init to
 * install the target builder, then dispatches to the type's accept or to appendReference. Visit
 * methods recurse through append(type) into component types, so all output for one call lands in
 * that builder. Subclasses set isCanonical, which turns unknown types into "Any" and routes named
 * types through appendQualifiedTypeSymbolName, and isAddContainingType, which prefixes enclosing
 * type names. Because the builder is a single mutable field, a nested or concurrent build on the
 * same instance would replace it mid-render.
 */
package com.jetbrains.swift.psi.types

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftLocalTypeReferenceImpl
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftModuleTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSubstitutedReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeSelfReference
import com.jetbrains.swift.presentation.SwiftPresentationUtil
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.impl.types.SwiftDynamicDomain
import com.jetbrains.swift.psi.impl.types.SwiftFakeRenamedType
import com.jetbrains.swift.psi.impl.types.SwiftImmediateClassType
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType
import com.jetbrains.swift.psi.impl.types.SwiftPlaceholderType
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType
import com.jetbrains.swift.symbols.SwiftTypeSymbol

abstract class SwiftTypePresentationBuilder : SwiftTypeVisitor<SwiftTypePresentationBuilder>() {
    /**
     * When true, placeholders print as "Any", and resolved type symbols go through
     * appendQualifiedTypeSymbolName, so a subclass returning true must override that method.
     */
    protected abstract val isCanonical: Boolean

    /**
     * Read only outside the canonical branches; when true, a resolved containing type and a '.'
     * are written before the type's own name.
     */
    protected open val isAddContainingType: Boolean = false

    @NlsSafe
    private lateinit var builder: StringBuilder

    fun build(type: SwiftTypeObject): String {
        return build(type, StringBuilder()).toString()
    }

    /**
     * Renders the reference as a top-level name (isQualifier false), so a containing-type prefix
     * may still be added.
     */
    fun build(reference: SwiftTypeReference): String {
        init(StringBuilder())
        appendReference(reference, false)
        return builder.toString()
    }

    /**
     * Appends after any text already in stringBuilder and returns that same builder, not a copy.
     */
    open fun build(type: SwiftTypeObject, stringBuilder: StringBuilder): StringBuilder {
        init(stringBuilder)
        type.accept(this)
        return stringBuilder
    }

    /**
     * Overrides must still assign builder, for example by calling super, or every later append
     * fails.
     */
    protected open fun init(stringBuilder: StringBuilder) {
        builder = stringBuilder
    }

    protected fun append(c: Char) {
        builder.append(c)
    }

    protected fun append(@NlsSafe string: String) {
        builder.append(string)
    }

    /**
     * The qualifier is rendered recursively before the '.', so a name with one qualifier prints as
     * "A.B" and a deeper chain as "A.B.C".
     */
    protected fun append(qualifiedName: QualifiedName) {
        qualifiedName.qualifier?.let {
            append(it)
            append('.')
        }
        append(qualifiedName.name)
    }

    protected fun append(type: SwiftTypeObject) {
        type.accept(this)
    }

    private fun appendWithParentheses(type: SwiftTypeObject) {
        val needParentheses = needsParentheses(type)
        if (needParentheses) append('(')
        append(type)
        if (needParentheses) append(')')
    }

    /**
     * Used before postfix '?', '!', ".Protocol" and ".Type", which would otherwise bind wrongly:
     * an optional function prints as "(() -> ())?" and an optional composition as "(A & B)?"; ANY
     * prints as plain "Any" and needs none.
     */
    protected open fun needsParentheses(type: SwiftTypeObject): Boolean {
        return type is SwiftFunctionType ||
               type is SwiftProtocolCompositionType && type != SwiftType.ANY
    }

    private fun appendAttributes(type: SwiftType) {
        SwiftPresentationUtil.appendAttributePresentation(builder, type.attributes.attributes)
    }

    private fun appendGenerics(type: SwiftImmediateClassType) {
        appendGenerics(type.genericArguments)
    }

    protected open fun appendComposition(list: List<SwiftClassType>) {
        appendList(list, " & ") { append(it) }
    }

    /**
     * Canonical output always uses "Any", whatever placeholder is passed; otherwise "<Unknown>" by
     * default, or "nil" from visitNil.
     */
    private fun appendPlaceholder(placeholder: String = "<Unknown>") {
        append(if (isCanonical) "Any" else placeholder)
    }

    /**
     * The separator goes only between elements, so an empty list appends nothing and a single
     * element gets no separator; inline lets the lambda call the protected append overloads.
     */
    protected inline fun <T> appendList(list: List<T>, separator: String, body: (T) -> Unit) {
        for (i in 0 until list.size) {
            if (i > 0) append(separator)
            body(list[i])
        }
    }

    /**
     * Non-generic types get no "<>"; arguments Int and String produce "<Int, String>".
     */
    private fun appendGenerics(generics: List<SwiftType>) {
        if (generics.isEmpty()) return
        append('<')
        appendList(generics, ", ") { append(it) }
        append('>')
    }

    /**
     * Fallback for any type without its own visit method: the error is logged and "?" keeps the
     * output going.
     */
    override fun visitType(type: SwiftType): SwiftTypePresentationBuilder {
        OCLog.LOG.error("Missing presentation for $type")
        append("?")
        return this
    }

    override fun visitUnknown(unknown: SwiftType): SwiftTypePresentationBuilder {
        appendPlaceholder()
        return this
    }

    override fun visitClassType(type: SwiftClassType): SwiftTypePresentationBuilder {
        append(type.referenceName)
        return this
    }

    /**
     * Attributes come first, then the name, then generic arguments in both modes; the !! throws if
     * the type does not resolve to a symbol. Outside canonical mode, the containing type is
     * rendered through its own swiftType visitor, so nesting repeats, e.g. Outer.Middle.Inner.
     */
    override fun visitImmediateClassType(type: SwiftImmediateClassType): SwiftTypePresentationBuilder {
        appendAttributes(type)
        val typeSymbol = type.resolveToSymbol()!!
        if (isCanonical) {
            appendQualifiedTypeSymbolName(typeSymbol)
        } else {
            if (isAddContainingType) {
                typeSymbol.containingTypeSymbol?.let {
                    it.swiftType.accept(this)
                    append('.')
                }
            }
            append(typeSymbol.name)
        }
        appendGenerics(type)
        return this
    }

    override fun visitReferenceClassType(type: SwiftReferenceClassType): SwiftTypePresentationBuilder {
        appendAttributes(type)
        appendReference(type.reference, false)
        return this
    }

    /**
     * isQualifier is true only when a global reference renders its own qualifier; it stops the
     * containing-type prefix there, so a qualifier chain prints as written.
     */
    protected open fun appendReference(reference: SwiftTypeReference, isQualifier: Boolean) {
        // This block applies only to unqualified references that are not module or Self
        // references; a canonical, resolvable type symbol returns early with its qualified name
        // and explicit generic arguments.
        if (reference !is SwiftModuleTypeReference &&
            reference !is SwiftTypeSelfReference &&
            reference.qualifier == null
        ) {
            if (isCanonical) {
                val symbol = reference.resolve()
                if (symbol is SwiftTypeSymbol) {
                    appendQualifiedTypeSymbolName(symbol)
                    appendReferenceGenericArguments(reference)
                    return
                }
            }
            // Uses the containing symbol's presentableText, unlike visitImmediateClassType, which
            // visits the containing type.
            if (isAddContainingType && !isQualifier) {
                (reference.resolve() as? SwiftTypeSymbol)?.containingTypeSymbol?.let {
                    append(it.presentableText)
                    append('.')
                }
            }
        }

        // Self and module references print only their own text, and local references print
        // themselves into the builder directly.
        if (reference is SwiftTypeSelfReference) {
            append("Self")
        } else if (reference is SwiftModuleTypeReference) {
            appendReferenceName(reference.text)
        } else if (reference is SwiftLocalTypeReferenceImpl) {
            reference.printReference(builder)
        } else if (reference is SwiftGlobalTypeReference) {
            // Outside canonical mode a module qualifier is dropped, so a type qualified by its
            // module prints as just the type name; canonical output keeps it.
            reference.qualifier?.let {
                if (isCanonical || it !is SwiftModuleTypeReference) {
                    // A substituted reference prints its qualifier's substituted type instead of
                    // the written qualifier, so bound generic arguments of the enclosing type
                    // appear.
                    if (reference is SwiftSubstitutedReference) {
                        reference.qualifierSubstitution.accept(this)
                    } else {
                        appendReference(it, true)
                    }
                    append(".")
                }
            }
            // The name passes through SwiftNameUtil.escapeName before being written, and is
            // followed by any explicit generic arguments.
            appendReferenceName(reference.text)
            appendReferenceGenericArguments(reference)
        } else {
            // Reference kinds not handled above are logged and rendered as a placeholder rather
            // than failing.
            OCLog.LOG.error("Unknown reference type ${reference.javaClass}")
            appendPlaceholder()
        }
    }

    /**
     * The base version appends nothing and only asserts that the builder is not canonical.
     */
    protected open fun appendQualifiedTypeSymbolName(symbol: SwiftTypeSymbol) {
        assert(!isCanonical) { "Override this for canonical presentations" }
    }

    private fun appendReferenceName(name: String) {
        append(SwiftNameUtil.escapeName(name))
    }

    protected fun appendReferenceGenericArguments(reference: SwiftTypeReference) {
        appendGenerics(reference.explicitGenericArguments)
    }

    override fun visitArrayType(type: SwiftArrayType): SwiftTypePresentationBuilder {
        append('[')
        val componentType = type.componentType
        append(componentType)
        append(']')
        return this
    }

    override fun visitEllipsisType(type: SwiftEllipsisType): SwiftTypePresentationBuilder {
        append(type.component)
        append("...")
        return this
    }

    override fun visitDictionaryType(type: SwiftDictionaryType): SwiftTypePresentationBuilder {
        append('[')
        append(type.keyType)
        append(": ")
        append(type.valueType)
        append(']')
        return this
    }

    /**
     * Order is attributes, domain, async, throws, then result, e.g. "(Int) async throws ->
     * String".
     */
    override fun visitFunctionType(type: SwiftFunctionType): SwiftTypePresentationBuilder {
        appendAttributes(type)
        append(type.domain)
        if (type.isAsync) {
            append(" async")
        }
        if (type.isThrows) {
            append(" throws")
        }
        append(" -> ")
        append(type.image)
        return this
    }

    /**
     * The parameter attribute is written before the type's own attributes, then the superclass
     * visit method continues.
     */
    override fun visitAttributedParameterFunctionType(type: SwiftAttributedParameterFunctionType): SwiftTypePresentationBuilder {
        SwiftPresentationUtil.appendAttributePresentation(builder, arrayOf(type.parameterAttribute))
        appendAttributes(type)
        return super.visitAttributedParameterFunctionType(type)
    }

    /**
     * Only the item types are printed; labels are left out, unlike tuple items.
     */
    override fun visitFunctionDomainType(type: SwiftFunctionDomainType): SwiftTypePresentationBuilder {
        append('(')
        appendList(type.items, ", ") {
            append(it.swiftType)
        }
        append(')')
        return this
    }

    /**
     * A variadic domain prints as "(Int...)" for parameter type Int.
     */
    override fun visitDynamicDomain(type: SwiftDynamicDomain): SwiftTypePresentationBuilder {
        append('(')
        append(type.parameterType)
        append("...")
        append(')')
        return this
    }

    override fun visitImplicitlyUnwrappedType(type: SwiftImplicitlyUnwrappedType): SwiftTypePresentationBuilder {
        appendWithParentheses(type.component)
        append('!')
        return this
    }

    override fun visitOptionalType(type: SwiftOptionalType): SwiftTypePresentationBuilder {
        appendWithParentheses(type.component)
        append('?')
        return this
    }

    /**
     * Items with an external name print as "x: Int"; others print only the type.
     */
    override fun visitTupleType(type: SwiftTupleType): SwiftTypePresentationBuilder {
        appendAttributes(type)
        append('(')
        appendList(type.items, ", ") {
            it.externalName?.let { externalName ->
                append(externalName)
                append(": ")
            }
            append(it.swiftType)
        }
        append(')')
        return this
    }

    /**
     * ANY is detected by equality; other compositions go through the overridable
     * appendComposition, which by default joins with " & ".
     */
    override fun visitProtocolCompositionType(type: SwiftProtocolCompositionType): SwiftTypePresentationBuilder {
        if (type == SwiftType.ANY) {
            append("Any")
        } else {
            appendComposition(type.protocols)
        }
        return this
    }

    /**
     * When both flags are set, "inout " is written before "isolated ".
     */
    override fun visitInoutIsolatedType(type: SwiftInoutIsolatedType): SwiftTypePresentationBuilder {
        if (type.isInout) {
            append("inout ")
        }
        if (type.isIsolated) {
            append("isolated ")
        }
        append(type.component)
        return this
    }

    override fun visitOpaqueType(type: SwiftOpaqueType): SwiftTypePresentationBuilder {
        append("some")
        append(" ")
        append(type.component)
        return this
    }

    override fun visitExistentialType(type: SwiftExistentialType): SwiftTypePresentationBuilder {
        append("any")
        append(" ")
        append(type.component)
        return this
    }

    /**
     * Only the generic variable's name is printed, with no constraints.
     */
    override fun visitPartialType(type: SwiftPartialType): SwiftTypePresentationBuilder {
        append(type.genericVariable.name)
        return this
    }

    override fun visitNil(type: SwiftType): SwiftTypePresentationBuilder {
        appendPlaceholder("nil")
        return this
    }

    override fun visitSoftType(type: SwiftSoftType): SwiftTypePresentationBuilder {
        appendPlaceholder()
        return this
    }

    override fun visitSelfType(type: SwiftSelfType): SwiftTypePresentationBuilder {
        append("Self")
        return this
    }

    /**
     * Void prints as an empty tuple, matching an empty function domain.
     */
    override fun visitVoidType(type: SwiftVoidType): SwiftTypePresentationBuilder {
        append("()")
        return this
    }

    override fun visitProtocolMetaType(type: SwiftProtocolMetaType): SwiftTypePresentationBuilder {
        appendWithParentheses(type.component)
        append('.')
        append("Protocol")
        return this
    }

    /**
     * A type(of:) result prints just "Metatype" without its component; otherwise e.g. "(A &
     * B).Type".
     */
    override fun visitImplementationMetaType(type: SwiftImplementationMetaType): SwiftTypePresentationBuilder {
        if (type.isTypeOfResult) {
            append("Metatype")
        } else {
            appendWithParentheses(type.component)
            append('.')
            append("Type")
        }
        return this
    }

    override fun visitFakeRenamedType(type: SwiftFakeRenamedType): SwiftTypePresentationBuilder {
        append(type.name)
        return this
    }

    /**
     * Placeholder types print as a single underscore.
     */
    override fun visitPlaceholderType(type: SwiftPlaceholderType): SwiftTypePresentationBuilder {
        append("_")
        return this
    }
}
