/*
 * Rewrites a Swift callable declaration to match a signature change that comes from the foreign
 * side, described by a SwiftForeignChangeInfo. process first builds the new parameter list and
 * return type, keeping the old values wherever the change marks a type as SOFT. It then either
 * edits the declaration in place or, when the change turns a method into an initializer or back,
 * generates a whole new declaration and swaps it in. An explicit @objc(name) attribute is written
 * using the selector that subclasses supply through newObjcName.
 */
package com.jetbrains.swift.refactoring.changeSignature.usages.foreign

import com.intellij.application.options.CodeStyle
import com.intellij.psi.PsiElement
import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.changeInfo.OCForeignChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftCallableBodyBuilder
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeMethodInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeParameterInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftForeignChangeInfo
import com.jetbrains.swift.refactoring.changeSignature.SwiftObjcChangeSignatureUtils
import com.jetbrains.swift.refactoring.changeSignature.usages.SwiftUsageInfo
import com.jetbrains.swift.refactoring.rename.objcName.isObjcNameAttribute
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getAccessLevel

abstract class SwiftForeignMethodDeclarationUsage<Info : ChangeInfo>(
        val info: SwiftForeignChangeInfo,
        element: SwiftCallableDeclaration<*>,
       val isAncestor: Boolean
) : SwiftUsageInfo<Info, SwiftCallableDeclaration<*>>(element, SwiftUsageInfo.DECLARATION_RANK) {
    override fun process(changeInfo: Info, element: SwiftCallableDeclaration<*>) {
        val symbol = element.getSwiftSymbol() as? SwiftCallableSymbol ?: return
        // Each new parameter borrows the internal name of the old parameter at the same index;
        // with no old parameter item there, the change's parameter is used as is.
        val newParameters = this.info.parameters.map { param ->
            val oldParameter = symbol.swiftDeclaredType.domain.items.getOrNull(param.index) as? SwiftFunctionDomainType.ParameterItem ?: return@map param
            val internalName = oldParameter.internalName ?: ""
            // A SOFT type is replaced by the old parameter's Swift type, so index 1 on a
            // two-parameter function keeps the second old parameter's type.
            val type = if (param.type === SwiftType.SOFT) oldParameter.swiftType else param.type
            SwiftObjcChangeSignatureUtils.copy(param, internalName, type)
        }
        // The return type follows the same rule: SOFT keeps the currently declared type image.
        val newType = if (this.info.returnType === SwiftType.SOFT) symbol.swiftDeclaredType.image else this.info.returnType

        val newThrowKind = SwiftAsyncThrowsKind.create(this.info.isAsync, this.info.throws)
        val psiElementFactory = SwiftPsiElementFactory.getInstance(element)
        val oldObjcAttribute = element.attributes.getAttributeList().firstOrNull { it.name == "objc" }
        val newObjcName = newObjcName(changeInfo)
        // The attribute is needed when the old @objc already names a selector, or for an ancestor
        // whose requested selector differs from the one the new Swift signature would translate
        // to; a null translation always counts as different.
        val newObjcAttribute = if (oldObjcAttribute != null && oldObjcAttribute.isObjcNameAttribute() ||
                this.isAncestor && newObjcName != newTranslatedObjcName(element, symbol, newType, newThrowKind, newParameters))
            psiElementFactory.createAttributes("@objc($newObjcName)").attributeList.first()
        else
            null
        // Same kind before and after, so the declaration is patched in place.
        if (this.info.isInitializer == this.info.wasInitializer) {

            // Initializers carry no name or result type, so only other kinds get these updated.
            if (element.declarationKind != SwiftDeclarationKind.initializer) {
                element.updateResultType(newType)
                element.name = this.info.name
            }
            element.asyncThrowsKind = newThrowKind
            val newParameterList = psiElementFactory.createParameterClause(SwiftCallableBodyBuilder.createParameterClauseText(newParameters, element, false), element)
            element.updateParameterClause(newParameterList)

            // An existing @objc attribute is replaced; otherwise the new one is added to the
            // attribute list.
            newObjcAttribute?.let { attribute ->
                oldObjcAttribute?.replace(attribute) ?: run {
                    element.attributes.addBefore(attribute, null)
                }
            }
        } else {
            // The kind changes, so a fresh declaration is generated and the old one is replaced
            // entirely.
            val newElement = createNewCallableElement(element, symbol, newType, newParameters, newThrowKind)
            newObjcAttribute?.let { newElement.attributes.addBefore(it, null) }
            val newBody = newElement.flowElement
            val oldBody = element.flowElement
            if (oldBody != null) {
                // The old body replaces the generated one so the existing implementation is
                // carried over.
                newBody!!.replace(oldBody)
            }
            element.replace(newElement)
        }
    }

    abstract fun newObjcName(changeInfo: Info): String

    /**
     * Builds declaration text from the change with a body builder and parses it as an initializer
     * or a function depending on isInitializer.
     */
    private fun createNewCallableElement(oldElement: SwiftCallableDeclaration<*>, symbol: SwiftCallableSymbol, returnType: SwiftType, newParameters: List<SwiftChangeParameterInfo>,
                                         newThrowKind: SwiftAsyncThrowsKind): SwiftCallableDeclaration<*> {
        val declarationKind = if (this.info.isInitializer) SwiftDeclarationKind.initializer else SwiftDeclarationKind.method
        val declarationSpecifiers = oldElement.attributes.getDeclarationSpecifiers().clone() as EnumSet<SwiftDeclarationSpecifiers>
        // CLASS follows the change's isStatic flag, whatever the old declaration had.
        if (this.info.isStatic) {
            declarationSpecifiers.add(SwiftDeclarationSpecifiers.CLASS)
        } else {
            declarationSpecifiers.remove(SwiftDeclarationSpecifiers.CLASS)
        }

        val containingTypeSymbol = symbol.containingTypeSymbol
        val settings = CodeStyle.getLanguageSettings(oldElement.getContainingFile())
        val bodyBuilder = object : SwiftCallableBodyBuilder(false, declarationKind, containingTypeSymbol, declarationSpecifiers, settings) {
            // Generic parameters are taken from the old symbol so the regenerated declaration
            // keeps them.
            override fun getGenericInfo(context: PsiElement, changeInfo: SwiftChangeMethodInfo): SwiftGenericParametersInfo {
                return symbol.genericParametersInfo
            }
        }
        val swiftMethodInfo = SwiftChangeMethodInfo(this.info.name, returnType, getAccessLevel(symbol), newParameters, newThrowKind, null)
        val newFunctionText = bodyBuilder.createDeclaration(swiftMethodInfo, oldElement, false)
        return if (this.info.isInitializer) SwiftPsiElementFactory.getInstance(oldElement).createInitializerDeclaration(newFunctionText, oldElement) else SwiftPsiElementFactory.getInstance(oldElement).createFunction(newFunctionText, oldElement)
    }

    /**
     * Computes the selector the new Swift signature would translate to, by joining all selector
     * parts, e.g. "foo:" and "bar:" give "foo:bar:"; null when no OCForeignChangeInfo can be
     * built.
     */
    private fun newTranslatedObjcName(element: SwiftCallableDeclaration<*>, symbol: SwiftCallableSymbol, returnType: SwiftType, newThrowKind: SwiftAsyncThrowsKind, newParameters: List<SwiftChangeParameterInfo>): String? {
        val methodInfo = SwiftChangeMethodInfo(info.name, returnType, getAccessLevel(symbol), newParameters, newThrowKind, null, false)

        val ocInfo = OCForeignChangeInfo.create(symbol, SwiftChangeInfo(methodInfo, element, symbol)) ?: return null

        return ocInfo.selectors.map { it.selector }.joinToString("")
    }

}
