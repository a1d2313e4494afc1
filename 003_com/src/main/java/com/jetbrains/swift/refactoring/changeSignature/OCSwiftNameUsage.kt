/*
 * Rewrites the Swift name attribute of an Objective-C callable. It accepts only OCChangeInfo, and
 * the new name and parameters come from the SwiftObjcChangeInfo given at construction.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.cidr.lang.psi.OCCallable
import com.jetbrains.cidr.lang.refactoring.changeSignature.OCChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftObjcChangeInfo

internal class OCSwiftNameUsage(
    element: OCCallable<*>,
    val swiftObjcChangeInfo: SwiftObjcChangeInfo
) :
    SwiftUsageInfo<OCChangeInfo, OCCallable<*>>(element, PRIORITY) {
    /**
     * This is worked out once, from the element as it was when the usage was created.
     */
    val nameType = OCSwiftNameAttributeType.fromCallable(element)

    override fun takeIfAccepts(changeInfo: ChangeInfo): OCChangeInfo? {
      // Any other kind of ChangeInfo gives null.
      return changeInfo as? OCChangeInfo
    }

    override fun process(changeInfo: OCChangeInfo, element: OCCallable<*>) {
        updateSwiftName(element, swiftObjcChangeInfo.name, swiftObjcChangeInfo.parameters, nameType)
    }

    companion object {
        const val PRIORITY = 1
    }

}
