/*
 * Decides whether `Self` may stand in for the enclosing type at a given place, and whether an
 * explicit `self` qualifier on a reference is redundant. The first check has two forms: one walks
 * PSI ancestors and one works from member symbols, and both share the same rules for each
 * declaration kind. `isRedundant` first looks at the shape of the parent expression and at what
 * `self` resolves to. It then scans enclosing closures and arguments to see whether the reference
 * escapes and whether `self` is captured. It asks `isSelfQualifierNeeded`, and last checks that a
 * copy without the qualifier still resolves to the same symbol.
 */
@file:JvmName("SwiftSelfUtil")

package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.symbols.SwiftPropertySymbol
import com.intellij.psi.PsiElement
import com.intellij.psi.util.parents
import com.intellij.psi.util.parentsOfType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeSelfReference
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftCapture
import com.jetbrains.swift.psi.SwiftCaptureExpression
import com.jetbrains.swift.psi.SwiftCaptureVariable
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftImplicitlyUnwrappedOptionalTypeElement
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftInstanceSelfExpression
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftOptionalTypeElement
import com.jetbrains.swift.psi.SwiftQualifiedSelfExpression
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftOptionalType
import com.jetbrains.swift.psi.types.SwiftReferenceClassType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.codeinsight.resolve.unwrapExtension

/**
 * The nearest ancestor member that has a containing class decides the class and actor cases.
 * Extensions and protocols always allow `Self`. Classes and actors allow it only when that member
 * is declared to yield `Self` or is a convenience initializer.
 */
fun canSubstituteSelfInPlace(context: PsiElement): Boolean {
    val containingMember = context.parents(false)
        .firstOrNull { it is SwiftMemberDeclaration && it.containingClass != null }
    // Returns false when there is no containing class, or when it cannot be unwrapped to a
    // declaration.
    val containingClass = SwiftResolveUtil.getContainingClass(context) ?: return false
    val containingDeclaration = containingClass.unwrapExtension() ?: return false

    return when (containingDeclaration.declarationKind) {
        SwiftDeclarationKind.extensionDeclaration,
        SwiftDeclarationKind.protocolDeclaration ->
            true
        SwiftDeclarationKind.classDeclaration,
        SwiftDeclarationKind.actorDeclaration ->
            containingMember?.containingMemberReturnsSelf() == true ||
            (containingMember as? SwiftInitializerDeclaration)?.attributes?.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE) == true
        else ->
            false
    }
}

private fun PsiElement.containingMemberReturnsSelf(): Boolean {
    fun SwiftTypeElement.unwrapOptional(): SwiftTypeElement? {
        return when (this) {
            is SwiftOptionalTypeElement ->
                component.unwrapOptional()
            is SwiftImplicitlyUnwrappedOptionalTypeElement ->
                component.unwrapOptional()
            else ->
                this
        }
    }

    // The type comes from a function or subscript result, or from a variable with exactly one
    // pattern that carries a type annotation; other members give null and so false.
    val type = when (this) {
        is SwiftFunctionDeclaration ->
            functionResult?.typeElement
        is SwiftSubscriptDeclaration ->
            functionResult?.typeElement
        is SwiftVariableDeclaration ->
            patternInitializerList
                .singleOrNull()
                ?.pattern
                ?.let { it as? SwiftTypeAnnotatedPattern }
                ?.typeAnnotation
                ?.typeElement
        else ->
            null
    }?.unwrapOptional()

    // This is a text comparison, so only the literal spelling `Self` matches, after `Self?` or
    // `Self!` has been peeled.
    return type?.textMatches("Self") == true
}

fun canSubstituteSelfInPlace(memberContext: SwiftMemberSymbol): Boolean {
    // A type symbol is its own container; any other member uses its surrounding type symbol.
    val containingDeclaration = (memberContext as? SwiftTypeSymbol ?: memberContext.surroundingTypeSymbol)

    return when (containingDeclaration?.declarationKind) {
        SwiftDeclarationKind.extensionDeclaration,
        SwiftDeclarationKind.protocolDeclaration ->
            true
        SwiftDeclarationKind.classDeclaration,
        SwiftDeclarationKind.actorDeclaration ->
            memberContext.returnsSelf() || memberContext.swiftAttributes.contains(SwiftDeclarationSpecifiers.CONVENIENCE)
        else ->
            false
    }
}

/**
 * For variables, only computed properties whose declared type is `Self` count; stored properties
 * never do.
 */
private fun SwiftMemberSymbol.returnsSelf() = when(this) {
        is SwiftCallableSymbol ->
            swiftDeclaredType.image.isSelf()
        is SwiftVariableSymbol ->
            (this as? SwiftPropertySymbol)?.isComputed == true && swiftDeclaredType?.isSelf() ?: false
        else ->
            false
}

private fun SwiftType.isSelf(): Boolean {
    fun SwiftType.unwrapOptional(): SwiftType {
        // Recurses through nested optionals, so `Self??` unwraps to `Self`.
        return if (this is SwiftOptionalType) component.unwrapOptional() else this
    }

    return (unwrapOptional() as? SwiftReferenceClassType)?.reference is SwiftTypeSelfReference
}


fun SwiftInstanceSelfExpression.isRedundant(): Boolean {
    // `self` used as the qualifier of a qualified self expression is always reported as redundant.
    if (parent is SwiftQualifiedSelfExpression) return true

    val ref = parent as? SwiftReferenceExpression ?: return false

    if (ref is SwiftInstanceSelfExpression) return true

    val resolved = (this as SwiftReferenceElement<*>).resolveToSymbol()
    // Only an unresolved `self`, or one bound to a local variable, is checked further; any other
    // resolved declaration means the qualifier is kept.
    if (resolved != null && resolved.declarationKind != SwiftDeclarationKind.localVariable) return false

    val definition = resolved
        ?.locateDefinition(project)
        ?.parent

    var isEscaping = false
    // A local definition of `self` counts as a rebinding unless some enclosing closure's capture
    // is that very definition.
    var isReassignedSelf = definition != null

    // The capture found in the outermost enclosing closure wins
    val captureSymbol = ref.parentsOfType<SwiftClosureExpression>(true).fold<SwiftClosureExpression, SwiftCapture?>(null) { _, closure ->
        val type = closure.type
        // The escaping flag accumulates over all enclosing closures; a closure whose type is not a
        // function type counts as escaping.
        isEscaping = isEscaping || (type as? SwiftFunctionType)?.isEscaping ?: true
        (closure.closureSignature?.captureList?.captureList?.firstOrNull { capture ->
            isCaptureSelfExpression(capture) || isCaptureVariableSelfToSelf(capture)
        }).also { capture ->
            isReassignedSelf = if (definition == capture) false else isReassignedSelf
        }
    }
    ref.parentsOfType<SwiftArgument>(true).forEach {
        // Being inside an escaping autoclosure argument also marks the reference as escaping, even
        // outside any closure expression.
        isEscaping = if (it.isEscapingAutoclosureArgument()) true else isEscaping
    }

    if (isReassignedSelf) {
        return false
    }

    // The symbol the qualified reference resolves to now; if resolution fails the qualifier is
    // treated as not redundant.
    val resultVerifier = ref.advancedResolve().asValidSymbolResult()?.symbol ?: return false

    if (isSelfQualifierNeeded(isEscaping, captureSymbol != null, resultVerifier)) return false

    return withoutQualifierResolvesTo(ref, resultVerifier)
}

private fun isCaptureSelfExpression(capture: SwiftCapture): Boolean {
    // Matches a plain capture-list entry of `self` that is not weak.
    if (capture is SwiftCaptureExpression && isSelfExpression(capture)) {
        return true
    }
    return false
}


private fun isCaptureVariableSelfToSelf(capture: SwiftCapture): Boolean {
    // Matches an entry that binds the name `self` to the expression `self` and is not weak.
    if (capture is SwiftCaptureVariable) {
        val elementType = capture.captureIdentifier.nameIdentifier?.node?.elementType
        if (elementType == SwiftParserTypes.INSTANCE_SELF) {
            if (isSelfExpression(capture)) {
                return true
            }
        }
    }
    return false
}

private fun isSelfExpression(capture: SwiftCapture): Boolean {
    val expression = capture.expression
    if (expression is SwiftInstanceSelfExpression) {
        // Weak captures are never counted as capturing `self`.
        if (capture.declarationSpecifier?.declarationSpecifier != SwiftDeclarationSpecifiers.WEAK) return true
    }
    return false
}

private fun withoutQualifierResolvesTo(ref: SwiftReferenceExpression, resultVerifier: SwiftSymbol): Boolean {
    // The copy keeps the deletion of the qualifier out of the real tree.
    val copy = ref.copy() as SwiftReferenceExpression
    copy.qualifier?.delete()
    val withoutSelf = copy.advancedResolve()
    // Identity comparison, so the result is true only when the very same symbol comes back.
    return withoutSelf.isValidResult && withoutSelf.symbol === resultVerifier
}

fun isSelfQualifierNeeded(isInEscapingClosure: Boolean, isSelfCaptured: Boolean, symbol: SwiftSymbol): Boolean {

    // A symbol itself named `self` always keeps the qualifier. Otherwise a non-static member
    // referenced in an escaping closure without a `self` capture needs it unless its type is a
    // value type. For example, a class instance method in such a closure gives true.
    if (symbol.name == "self") return true

    return !isSelfCaptured && isInEscapingClosure &&
            (symbol as? SwiftMemberSymbol)?.isStatic != true &&
            (symbol as? SwiftMemberSymbol)?.containingTypeSymbol
                ?.let { it.unwrapExtension() }?.declarationKind !in
                    SwiftDeclarationKind.VALUE_TYPES
}
