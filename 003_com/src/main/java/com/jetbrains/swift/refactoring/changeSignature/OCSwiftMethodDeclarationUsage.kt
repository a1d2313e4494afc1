/*
 * Builds the text of an Objective-C method declaration for a changed signature and turns that text
 * into a new method. The append hooks write the pieces: a "-" or "+" marker and the return type,
 * then "(Type) name " for each selector part, and nothing at the end. createNewElement parses
 * signature text into an OCMethod, updates its Swift name attribute and moves the old body into
 * it.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.jetbrains.cidr.lang.psi.OCMethod
import com.jetbrains.cidr.lang.refactoring.util.OCChangeUtil
import com.jetbrains.cidr.lang.types.OCUnknownType
import com.jetbrains.cidr.lang.util.OCElementFactory
import com.jetbrains.swift.refactoring.changeInfo.OCSwiftChangeInfo
import com.jetbrains.swift.refactoring.changeInfo.OCSwiftSelectorInfo
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeInfo

internal class OCSwiftMethodDeclarationUsage(method: OCMethod, ocSwiftChangeInfo: OCSwiftChangeInfo) : OCSwiftUsageInfo<OCMethod>(method, ocSwiftChangeInfo, PRIORITY) {
    override fun StringBuilder.appendPrefix(changeInfo: OCSwiftChangeInfo, element: OCMethod) {
        // Instance methods get "- " and class methods get "+ ", as in Objective-C declarations.
        if (element.isInstanceMethod) {
            append("- ")
        } else {
            append("+ ")
        }
        append("(").append(
            changeInfo.returnType.getBestNameInContext(
                element
            )
        ).append(")")
    }

    override fun StringBuilder.appendSuffix(changeInfo: OCSwiftChangeInfo, element: OCMethod) {
    }

    /**
     * A selector part with no known type is written with OCUnknownType, so the type parentheses
     * are never left empty.
     */
    override fun StringBuilder.appendSelector(selectorInfo: OCSwiftSelectorInfo, element: OCMethod) {
        append("(").append(
            (selectorInfo.type ?: OCUnknownType.INSTANCE).getBestNameInContext(
                element
            )
        ).append(") ")
        val oldIndex = selectorInfo.oldIndex
        // The old name is kept only when oldIndex points at an existing parameter. For example,
        // oldIndex 1 on a method with one parameter gives null from getOrNull, so the default name
        // is used.
        val oldName = if (oldIndex != null) element.parameters.getOrNull(oldIndex)?.parameterName else null
        append(oldName ?: selectorInfo.defaultParameterName)
        append(" ")
    }

    override fun createNewElement(text: String, element: OCMethod, changeInfo: SwiftChangeInfo): OCMethod {
        // Passing whether the original has a body makes the parsed method match it.
        val newMethod = OCElementFactory.methodFromSignature(text, element, element.body != null, false)
        updateSwiftName(newMethod, changeInfo.newName, changeInfo.methodInfo.parameters, OCSwiftNameAttributeType.fromCallable(element))
        // carry the original body over to the new declaration
        if (element.body != null) {
            OCChangeUtil.replaceHandlingMacros(newMethod.body!!, element.body!!)
        }
        return newMethod
    }

    companion object {
        /**
         * This is 2, while the name, selector and message-send usages use 1.
         */
        const val PRIORITY = 2
    }
}
