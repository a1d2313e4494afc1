/*
 * Renames a reference to a parameter to the name stored with this usage, for any kind of change,
 * at the lowest rank.
 */
package com.jetbrains.swift.refactoring.changeSignature

import com.intellij.refactoring.changeSignature.ChangeInfo
import com.jetbrains.swift.psi.SwiftReferenceExpression

class SwiftParameterUsage(ref: SwiftReferenceExpression, val name: String)
    : SwiftUsageInfo<ChangeInfo, SwiftReferenceExpression>(ref, rank = SIMPLE_EXPRESION_RANK) {
    /**
     * Accepts every change info, since the rename needs nothing from it.
     */
    override fun takeIfAccepts(changeInfo: ChangeInfo): ChangeInfo? = changeInfo

    override fun process(changeInfo: ChangeInfo, ref: SwiftReferenceExpression) {
        ref.handleElementRename(name)
    }
}
