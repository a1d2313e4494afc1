/*
 * Rewrites the @objc(...) attribute on a Swift declaration so it carries the new Objective-C
 * selectors. It is ranked as a call usage and accepts only SwiftChangeInfo.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.refactoring.changeInfo.OCSwiftChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo
import com.jetbrains.swift.refactoring.rename.objcName.SwiftObjcNameRenameUtils

class SwiftObjcNameUsage(element: SwiftCallableDeclaration<*>, val ocSwiftChangeInfo: OCSwiftChangeInfo)
    : SwiftUsageInfo<SwiftChangeInfo, SwiftCallableDeclaration<*>>(element, rank = CALL_RANK) {
    override fun takeIfAccepts(changeInfo: ChangeInfo): SwiftChangeInfo? = changeInfo as? SwiftChangeInfo

    override fun process(changeInfo: SwiftChangeInfo, element: SwiftCallableDeclaration<*>) {
        // Only the first attribute that SwiftObjcNameRenameUtils recognises as @objc is replaced.
        val objcAttribute = element.attributes.attributeList.find { SwiftObjcNameRenameUtils.isObjcAttribute(it) }
        // Declarations without such an attribute are left unchanged.
        objcAttribute ?: return
        // Selectors are joined with no separator, so "initWith:" and "count:" give
        // "@objc(initWith:count:)". That text is parsed and its first attribute replaces the old
        // one.
        objcAttribute.replace(SwiftPsiElementFactory.getInstance(element).createAttributes(
            ocSwiftChangeInfo.selectors.joinToString(separator = "", prefix = "@objc(", postfix = ")") { it.selector }).attributeList.first())
    }
}
