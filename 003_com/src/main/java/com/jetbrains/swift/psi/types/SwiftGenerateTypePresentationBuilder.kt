/*
 * Renders Swift types as source text for code generated at a given PSI place. build resets the
 * output through init and then dispatches the type to this visitor. Type names are shortened by
 * calculateAdjustedName to the shortest name that still resolves at place to the same symbol.
 * Void-like types follow the PREFER_VOID code style setting and the canonical flag. Nil, unknown
 * and soft types print as Any.
 */
package com.jetbrains.swift.psi.types

import com.intellij.application.options.CodeStyle
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftModuleTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReferenceFactory
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeSelfReference
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.impl.types.SwiftImmediateClassType
import com.jetbrains.swift.settings.SwiftCodeStyleSettings
import com.jetbrains.swift.symbols.SwiftTypeSymbol

open class SwiftGenerateTypePresentationBuilder(
        private val place: PsiElement,
        private val canonical: Boolean = true,
        private val allowSome: Boolean = true) : SwiftCanonicalPresentationBuilder(place.project) {
    /**
     * Read lazily from place's containing file on first use; with LazyThreadSafetyMode.NONE the
     * initialization is unsynchronized.
     */
    private val swiftSettings: SwiftCodeStyleSettings by lazy(LazyThreadSafetyMode.NONE) {
        CodeStyle.getCustomSettings(place.containingFile, SwiftCodeStyleSettings::class.java)
    }

    /**
     * Only computed when PREFER_VOID is on and the builder is canonical, so its resolution cost is
     * paid at most once and only when needed.
     */
    private val canonicalVoid: QualifiedName by lazy(LazyThreadSafetyMode.NONE) {
        adjustFullyQualifiedName(SwiftCommonClassNames.`void`)
    }

    override val isCanonical: Boolean
        get() = canonical

    override fun build(type: SwiftTypeObject, stringBuilder: StringBuilder): StringBuilder {
        init(stringBuilder)
        // Only a top-level opaque type with allowSome set goes to the base rendering; otherwise
        // accept reaches the override below, which prints just the component.
        if (allowSome && type is SwiftOpaqueType) super.visitOpaqueType(type)
        else type.accept(this)
        return stringBuilder
    }

    override fun visitClassType(type: SwiftClassType): SwiftTypePresentationBuilder {
        return handleVoid(type) ?: super.visitClassType(type)
    }

    override fun visitReferenceClassType(type: SwiftReferenceClassType): SwiftTypePresentationBuilder {
        return handleVoid(type) ?: super.visitReferenceClassType(type)
    }

    override fun appendReference(reference: SwiftTypeReference, isQualifier: Boolean) {
        // Module and Self references skip name adjustment and always use the base rendering.
        if (reference !is SwiftModuleTypeReference && reference !is SwiftTypeSelfReference) {
            val symbol = reference.resolve()
            // On success the short name plus the reference's generic arguments replace the base
            // output, and isQualifier is not consulted; if nothing resolves, the base rendering is
            // used.
            if (symbol is SwiftTypeSymbol && symbol.appendAdjustedName()) {
                appendReferenceGenericArguments(reference)
                return
            }
        }
        return super.appendReference(reference, isQualifier)
    }

    override fun appendQualifiedTypeSymbolName(symbol: SwiftTypeSymbol) {
        // When no shortened name resolves back to the symbol, the base prints the qualified name.
        if (!symbol.appendAdjustedName()) {
            return super.appendQualifiedTypeSymbolName(symbol)
        }
    }

    private fun SwiftTypeSymbol.appendAdjustedName(): Boolean {
        val adjustedName = calculateAdjustedName(this) ?: return false
        append(adjustedName)
        return true
    }

    /**
     * Unlike the private helper this never returns null: it falls back to the escaped full
     * qualified name of the symbol.
     */
    fun buildAdjustedName(symbol: SwiftTypeSymbol): QualifiedName =
            calculateAdjustedName(symbol)
              ?: QualifiedName.asQualifiedName(SwiftNameUtil.escapeQualifiedTypeName(symbol.getQualifiedName(place.project).toString()))

    /**
     * Resolves the name as a global type reference inside the member enclosing place. It returns
     * the input unchanged when it is not a type symbol or no shorter form resolves back to it.
     */
    fun adjustFullyQualifiedName(fullyQualifiedName: QualifiedName): QualifiedName {
        val memberContext = SwiftResolveService.getInstance(place.project).getContainingMemberSymbol(place)
        val reference = SwiftTypeReferenceFactory.getInstance().createGlobalTypeReference(fullyQualifiedName, listOf(), memberContext, SwiftContext.of(place))
        val symbol = reference.resolve() as? SwiftTypeSymbol ?: return fullyQualifiedName
        return calculateAdjustedName(symbol, fullyQualifiedName) ?: return fullyQualifiedName
    }

    // Finds the shortest suffix of the qualified name that still resolves to the symbol at this place
    private fun calculateAdjustedName(symbol: SwiftTypeSymbol, fullyQualifiedName: QualifiedName = symbol.getQualifiedName(place.project)): QualifiedName? {
        val factory = SwiftPsiElementFactory.getInstance(place)

        val current = mutableListOf<String>()
        // Parts arrive innermost first and are reversed when joined, so for Foo.Bar.Baz the
        // candidates are Baz, then Bar.Baz, then Foo.Bar.Baz, each part escaped.
        fullyQualifiedName.sequenceOfQualifiers()
                .map { it.name }
                .forEach { part ->
                    current.add(SwiftNameUtil.escapeName(part))
                    val escaped = QualifiedName.of(current.asReversed())
                    // Parsed as an expression at place, so resolution sees the imports and scope
                    // visible there.
                    val referenceWithoutQualifier = factory.createReferenceExpressionFromText(escaped.toString(), place, false)
                    if (referenceWithoutQualifier.resolveToSymbol() == symbol) {
                        return escaped
                    }
                }

        // Reached when even the full name resolves to a different symbol or to nothing at place.
        return null
    }

    override fun visitImmediateClassType(type: SwiftImmediateClassType): SwiftTypePresentationBuilder {
        return handleVoid(type) ?: super.visitImmediateClassType(type)
    }

    private fun handleVoid(type: SwiftClassType): SwiftTypePresentationBuilder? {
        // Any class type whose symbol is named void is printed exactly like the void type;
        // unresolved types return null and fall through to the base.
        val isVoid = type.resolveToSymbol()?.hasQualifiedName(SwiftCommonClassNames.`void`, place.project) == true
        if (isVoid) {
            appendVoid()
            return this
        }

        return null
    }

    override fun visitVoidType(type: SwiftVoidType): SwiftTypePresentationBuilder {
        appendVoid()
        return this
    }

    private fun appendVoid() {
        val name = when {
            // With PREFER_VOID off the output is "()". With it on, a canonical builder writes the
            // adjusted void name and a non-canonical one writes "Void".
            !swiftSettings.PREFER_VOID -> "()"
            isCanonical -> canonicalVoid.toString()
            else -> "Void"
        }
        append(name)
    }

    /**
     * Nil, unknown and soft types all print as Any so the generated code still has a type.
     */
    override fun visitNil(type: SwiftType): SwiftTypePresentationBuilder = appendAny()

    override fun visitUnknown(unknown: SwiftType): SwiftTypePresentationBuilder = appendAny()

    override fun visitSoftType(type: SwiftSoftType): SwiftTypePresentationBuilder = appendAny()

    private fun appendAny(): SwiftGenerateTypePresentationBuilder {
        append("Any")
        return this
    }

    override fun visitOpaqueType(type: SwiftOpaqueType): SwiftTypePresentationBuilder {
        // Also reached for opaque types nested inside other types, whatever allowSome is set to.
        return type.component.accept(this)
    }
}
