/*
 * Applies an Objective-C signature change to a Swift callable declaration. `process` first derives
 * the new parameters, return type and throw kind from `info`, keeping old values wherever the
 * change leaves them unspecified. It also prepares a replacement `@objc(...)` attribute. If the
 * declaration switches between initializer and method, a fresh declaration is generated by
 * `createNewCallableElement` and swapped in. Otherwise the existing element is edited in place.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.application.options.CodeStyle
import com.intellij.psi.PsiElement
import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeInfo
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.changeInfo.SwiftCallableBodyBuilder
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeMethodInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeParameterInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftObjcChangeInfo
import com.jetbrains.swift.refactoring.rename.objcName.SwiftObjcNameRenameUtils
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getAccessLevel

class SwiftObjcMethodDeclarationUsage(val info: SwiftObjcChangeInfo, element: SwiftCallableDeclaration<*>) : SwiftUsageInfo<OCChangeInfo, SwiftCallableDeclaration<*>>(element) {
    override fun process(changeInfo: OCChangeInfo, element: SwiftCallableDeclaration<*>) {
        // Without a resolved symbol there is nothing to compare against, so the declaration is
        // left untouched.
        val symbol = element.swiftSymbol ?: return

        val newParameters = info.parameters.map { parameterInfo ->
            val oldParameter = symbol.swiftDeclaredType.domain.items.getOrNull(parameterInfo.index)

            if (oldParameter != null) {
                val parameterName = oldParameter.internalName ?: ""
                // The `SOFT` marker, compared by identity, means no type was given, so the
                // parameter's current type is kept.
                val type = if (parameterInfo.type === SwiftType.SOFT) oldParameter.swiftType else parameterInfo.type
                SwiftObjcChangeSignatureUtils.copy(parameterInfo, parameterName, type)
            } else parameterInfo
        }

        // The same `SOFT` rule applies to the return type, falling back to the declared type's
        // image.
        val returnType = if (info.returnType === SwiftType.SOFT) symbol.swiftDeclaredType.image else info.returnType
        val throwKind = if (info.throws) SwiftCallableSymbol.ThrowKind.THROWS else SwiftCallableSymbol.ThrowKind.NONE

        val psiElementFactory = SwiftPsiElementFactory.getInstance(element)
        val oldObjcAttribute = element.attributes.attributeList.firstOrNull(SwiftObjcNameRenameUtils::isObjcAttribute)
        // This attribute is only built when the element already carries an `@objc` attribute.
        // Selectors are joined with colons, so selectors `foo` and `bar` give `@objc(foo:bar:)`. A
        // single parameter with a null name and selector `foo` gives `@objc(foo)`.
        val newObjcAttribute = oldObjcAttribute?.run {
            // A single unnamed parameter produces a selector without a trailing colon
            val last = if (changeInfo.newParameters.size == 1) if (changeInfo.newParameters.first().name == null) ")" else ":)" else ":)"
            psiElementFactory.createAttributes(changeInfo.newParameters.joinToString(":", "@objc(", postfix = last) { it.selector }).attributeList.first()
        }

        // An initializer cannot be turned into a method, or the reverse, by editing, so the whole
        // declaration is regenerated.
        if (info.isInitializer != info.wasInitializer) {
            val newDeclaration = createNewCallableElement(element, symbol, returnType, newParameters, throwKind)

            newObjcAttribute?.let {
                newDeclaration.addBefore(newObjcAttribute, null)
            }

            // The old body replaces the generated one. This relies on the generated declaration
            // having a flow element whenever the old one does.
            element.flowElement?.let {
                newDeclaration.flowElement!!.replace(it)
            }

            element.replace(newDeclaration)
        }
        else {
            // Initializers have no result type or name to update.
            if (element.declarationKind != SwiftDeclarationKind.initializer) {
                element.updateResultType(returnType)
                element.setName(info.name)
            }

            element.setThrowKind(throwKind)

            val parameterClauseText = SwiftCallableBodyBuilder.createParameterClauseText(newParameters, element, false)
            element.updateParameterClause(psiElementFactory.createParameterClause(parameterClauseText, element))

            // The attribute is swapped only when one existed; no attribute is added to a
            // declaration that had none.
            oldObjcAttribute?.let {
                newObjcAttribute?.let {
                    oldObjcAttribute.replace(newObjcAttribute)
                }
            }
        }
    }

    /**
     * Builds declaration text from the change and parses it as an initializer or a function,
     * depending on `info.isInitializer`.
     */
    private fun createNewCallableElement(element: SwiftCallableDeclaration<*>,
                                         symbol: SwiftCallableSymbol,
                                         returnType: SwiftType,
                                         newParameters: List<SwiftChangeParameterInfo>,
                                         throwKind: SwiftCallableSymbol.ThrowKind) : SwiftCallableDeclaration<*> {
        val declarationKind = if (info.isInitializer) SwiftDeclarationKind.initializer else SwiftDeclarationKind.method

        // A cloned specifier set gets `CLASS` added or removed to match `info.isStatic`.
        val oldSpecifiers = element.attributes.getDeclarationSpecifiers().clone()

        if (info.isStatic) {
            oldSpecifiers.add(SwiftDeclarationSpecifiers.CLASS)
        }
        else {
            oldSpecifiers.remove(SwiftDeclarationSpecifiers.CLASS)
        }

        val containingTypeSymbol = symbol.containingTypeSymbol

        // Generic information is taken from the existing symbol rather than computed from the
        // change.
        val bodyBuilder = object : SwiftCallableBodyBuilder(false, declarationKind, containingTypeSymbol, oldSpecifiers, CodeStyle.getLanguageSettings(element.containingFile)) {
            override fun getGenericInfo(context: PsiElement, changeInfo: SwiftChangeMethodInfo): SwiftGenericParametersInfo {
                return symbol.genericParametersInfo
            }
        }

        val swiftInfo = SwiftChangeMethodInfo(info.name, returnType, getAccessLevel(symbol), newParameters, throwKind)
        val bodyText = bodyBuilder.createBody(swiftInfo, element, false)

        return if (info.isInitializer) {
            SwiftPsiElementFactory.getInstance(element).createInitializerDeclaration(bodyText, element)
        }
        else {
            SwiftPsiElementFactory.getInstance(element).createFunction(bodyText, element)
        }
    }

    /**
     * Other kinds of change info are rejected by returning null.
     */
    override fun takeIfAccepts(changeInfo: ChangeInfo): OCChangeInfo? = changeInfo as? OCChangeInfo
}
