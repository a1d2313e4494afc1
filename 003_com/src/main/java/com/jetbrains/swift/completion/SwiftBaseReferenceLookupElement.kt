/*
 * Builds the completion-list row for a resolved Swift symbol in two passes. The cheap pass sets
 * the icon, bolds direct members and, for calls, appends the function signature to the name. The
 * expensive pass adds a short initializer-value tail and the result type. Both passes read a
 * lazily computed type and direct-member flag, and the same values also feed the ML ranking
 * features. Subclasses supply the reference, place, lookup string, call flag, icon and displayed
 * name.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftSuperExpression
import com.jetbrains.swift.psi.impl.types.adjustOptionalLevelForContext
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftInitializerOwnerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftThrowKind

import javax.swing.Icon

abstract class SwiftBaseReferenceLookupElement<T : SwiftSymbol>(symbolResult: SwiftSymbolResult<out T>) :
    SwiftLazyLookupElement<SwiftSymbolResult<out T>>(symbolResult) {

    /**
     * Computed once through prepareType; PUBLICATION mode lets concurrent threads race to compute
     * it, and every reader then sees the first published value.
     */
    private val type by lazy(LazyThreadSafetyMode.PUBLICATION) { prepareType() }

    private val isDirectMember by lazy(LazyThreadSafetyMode.PUBLICATION) { checkDirectMember() }

    protected val symbolResult: SwiftSymbolResult<out T> get() = `object`

    protected val symbol: T get() = symbolResult.symbol

    protected val substitutor: SwiftSubstitutor get() = symbolResult.substitutor

    protected abstract fun getReference(): SwiftReferenceElement<*>?

    protected abstract fun getPlace(): SwiftPlace

    protected abstract fun getLookup(): String

    protected abstract fun isCall(): Boolean

    protected abstract fun getIcon(): Icon?

    protected abstract fun renderName(): String

    override fun getLookupString(): String = getLookup()

    override fun renderElementForCache(presentation: LookupElementPresentation) {
        val symbol = symbol
        presentation.setIcon(getIcon())
        // Bold marks members declared in the completed type itself, as decided by
        // checkDirectMember.
        if (isDirectMember) {
            presentation.setItemTextBold(true)
        }
        var presentableText = renderName()
        // The signature is appended only when the element is a call, the symbol is callable, and
        // the prepared type turned out to be a function type. Otherwise just the name is shown.
        if (isCall() && symbol.isCallable) {
            val type = type
            if (type is SwiftFunctionType) {
                // The subscript flag is passed so that subscript symbols get their own form of the
                // parameter list.
                presentableText += SwiftCompletionUtil.printFunctionSignature(type.domain, symbol is SwiftSubscriptSymbol)
            }
        }
        presentation.setItemText(presentableText)
    }

    override fun updateExpensivePresentation(presentation: LookupElementPresentation) {
        renderTailText()?.let { presentation.setTailText(it, true) }

        var type = type
        // For a call, the type column shows the function's result (image), not the whole function
        // type.
        if (isCall() && type is SwiftFunctionType) {
            type = type.image
        }
        getReference()?.let { reference ->
            type = type?.adjustOptionalLevelForContext(symbol, reference) ?: type
        }
        presentation.setTypeText(type?.getPresentableText())
    }

    /**
     * Open, so subclasses can change how the type is derived. The default passes the subclass's
     * place.
     */
    protected open fun prepareType(): SwiftType? = SwiftTypeUtil.prepareType(symbolResult, null, true, getPlace())

    // A property or method declared directly in the type the completion is performed on (not reached via `super`)
    private fun checkDirectMember(): Boolean {
        val symbol = symbol
        // Only properties and methods can be direct members. Any other declaration kind is never
        // bolded.
        if (symbol.declarationKind !== SwiftDeclarationKind.property && symbol.declarationKind !== SwiftDeclarationKind.method) {
            return false
        }

        val reference = getReference()
        if (reference is SwiftReferenceExpression && reference.qualifier is SwiftSuperExpression) {
            return false
        }

        // This is an identity check. It is true only when the substitutor's Self is the very class
        // object that contains the member, so inherited members give false.
        val type = substitutor.self
        return type === SwiftResolveUtil.findContainingClass(symbol as SwiftMemberSymbol)
    }

    private fun renderTailText(): String? {
        val symbol = symbol
        if (symbol is SwiftInitializerOwnerSymbol) {
            val text = symbol.getStaticInitializerText()
            if (text != null) {
                // Long initializers are cut to at most 25 characters with an ellipsis, so a long
                // initial value shows as a tail like " (= someLongExpressio…)".
                return " (= " + StringUtil.shortenTextWithEllipsis(text, VALUE_TAIL_TEXT_MAX_LENGTH, 0, true) + ")"
            }
        }
        return null
    }

    /**
     * Only call elements are kept in the automatic popup.
     */
    override fun isWorthShowingInAutoPopup(): Boolean = isCall()

    override fun getCompletionFeatures(): Map<String, MLFeatureValue> {
        val symbol = symbol
        val asCallable = symbol as? SwiftCallableSymbol
        val asMember = symbol as? SwiftMemberSymbol
        val features = mutableMapOf<String, MLFeatureValue>()
        features["lookup_element"] = MLFeatureValue.className(javaClass)
        features["call"] = MLFeatureValue.binary(isCall())
        features["callable"] = MLFeatureValue.binary(symbol.isCallable)
        features["declaration_kind"] = MLFeatureValue.categorical(symbol.declarationKind)
        // For symbols that are not members or not callable, the features fall back to false, NONE
        // or 0.
        features["member"] = MLFeatureValue.binary(asMember?.containingTypeSymbol != null)
        features["direct_member"] = MLFeatureValue.binary(isDirectMember)
        features["static"] = MLFeatureValue.binary(asMember?.isStatic ?: false)
        features["throws"] = MLFeatureValue.categorical(asCallable?.throwKind ?: SwiftThrowKind.NONE)
        features["async"] = MLFeatureValue.binary(asCallable?.isAsync ?: false)
        // The count comes from the declared function type's parameter list, not from the
        // substituted type used for display.
        features["parameter_count"] = MLFeatureValue.numerical(asCallable?.swiftDeclaredType?.domain?.itemCount() ?: 0)
        // This compares by identity with the shared VOID instance.
        features["void_image"] = MLFeatureValue.binary(asCallable?.swiftDeclaredType?.image === SwiftType.VOID)

        return features
    }

    companion object {

        private const val VALUE_TAIL_TEXT_MAX_LENGTH = 25
    }
}
