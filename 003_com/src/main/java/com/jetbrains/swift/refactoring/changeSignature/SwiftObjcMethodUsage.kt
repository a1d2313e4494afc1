/*
 * Rewrites a Swift call site of a method whose signature changes on the Objective-C side. The new
 * name, parameters, throwing kind and initializer status come from the SwiftObjcChangeInfo given
 * at construction, not from the OCChangeInfo passed to each hook. The base
 * SwiftCallableReferenceUsage drives the rewrite and asks these overrides for each piece of the
 * new call, which is always built fresh. The whole rewrite is skipped when the change turns the
 * method into a block.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeInfo
import com.jetbrains.swift.codeinsight.resolve.mapping.ArgumentResult
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.changeInfo.SwiftObjcChangeInfo

class SwiftObjcMethodUsage(private val swiftObjcChangeInfo: SwiftObjcChangeInfo, reference: SwiftReferenceExpression)
    : SwiftCallableReferenceUsage<OCChangeInfo>(reference) {
    override fun takeIfAccepts(changeInfo: ChangeInfo): OCChangeInfo? = changeInfo as? OCChangeInfo

    override fun process(changeInfo: OCChangeInfo, element: SwiftReferenceElement<*>) {
        // When the method becomes a block, the reference is left untouched and none of the hooks
        // below run.
        if (!changeInfo.willBeBlock()) super.process(changeInfo, element)
    }

    override fun shouldCreateNewCall(changeInfo: OCChangeInfo) = true
    override fun getNewCallReference(changeInfo: OCChangeInfo, oldRef: SwiftReferenceExpression?): String {
        return when {
            // A method that turns into an initializer is called as "init" from now on.
            swiftObjcChangeInfo.isInitializer && !swiftObjcChangeInfo.wasInitializer -> "init"
            // An initializer that stays one keeps whatever name the call site used, so a bare type
            // name stays a type name.
            swiftObjcChangeInfo.isInitializer && oldRef != null -> oldRef.name
            else -> swiftObjcChangeInfo.name
        }
    }

    override fun setQualifier(changeInfo: OCChangeInfo, oldRef: SwiftReferenceExpression, newRef: SwiftReferenceExpression) {
        // An initializer that turns into a method needs a receiver, so the old call's qualifier is
        // rebuilt here instead of being copied by the base class.
        if (swiftObjcChangeInfo.wasInitializer && !swiftObjcChangeInfo.isInitializer) {
            // A former initializer call becomes a call on a newly created instance
            if (!swiftObjcChangeInfo.isStatic && oldRef.qualifier?.text != "super") {
                // For an instance method, the old reference plus "()" builds a fresh instance: a
                // call through `Foo` becomes a call on `Foo()`.
                newRef.qualifier = SwiftPsiElementFactory.getInstance(project).createExpression("${oldRef.text}()", newRef)
            } else {
                // For static methods or calls through super, no instance is built. `Foo.init`
                // keeps `Foo` as the receiver, and a bare `Foo` becomes the receiver itself.
                if (oldRef.name == "init") {
                    newRef.qualifier = oldRef.qualifier
                } else {
                    newRef.qualifier = oldRef
                }
            }
        } else {
            super.setQualifier(changeInfo, oldRef, newRef)
        }
    }

    override fun hasParameters(changeInfo: OCChangeInfo) = swiftObjcChangeInfo.parameters.isNotEmpty()
    /**
     * Returns null when the index is past the new parameter list.
     */
    override fun getParameterName(changeInfo: OCChangeInfo, index: Int) = swiftObjcChangeInfo.parameters.getOrNull(index)?.externalName
    override fun getName(changeInfo: OCChangeInfo) = swiftObjcChangeInfo.name
    /**
     * Default text for an inserted argument is a template built from the parameter's type. It is
     * "nil" when the index is out of range, the type is missing, or the type is SwiftType.SOFT.
     */
    override fun getParameterDefaultValue(changeInfo: OCChangeInfo, i: Int) =
        swiftObjcChangeInfo.parameters.getOrNull(i)?.type?.takeIf { it != SwiftType.SOFT }?.let { SwiftNameUtil.createTemplateText(it) } ?: "nil"

    override fun getArgumentResult(changeInfo: OCChangeInfo, index: Int): ArgumentResult? {
        val parameter = changeInfo.newParameters[index]
        // New parameters map to null, so no old argument is reused. A kept parameter points at its
        // old position, so the existing argument moves there.
        return if (parameter.isNew) null else ArgumentResult.Argument(parameter.oldIndex, true)
    }

    /**
     * Initializers are never renamed at the call site; their name is chosen by
     * getNewCallReference.
     */
    override fun canRename(changeInfo: OCChangeInfo): Boolean = !(swiftObjcChangeInfo.isInitializer)
    override fun isSubscript(changeInfo: OCChangeInfo): Boolean = false
    override fun shouldPreserveReference(changeInfo: OCChangeInfo): Boolean = true
    override fun isThrows(changeInfo: OCChangeInfo): Boolean = swiftObjcChangeInfo.throws
    override fun isThrowKindChanged(changeInfo: OCChangeInfo): Boolean = swiftObjcChangeInfo.throwsChanged
}
