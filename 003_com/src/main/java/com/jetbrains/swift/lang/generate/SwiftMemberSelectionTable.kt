/*
 * Shows SwiftPropertyInfo rows for selection in a member table. The abstract column, visibility
 * icons and override icons are turned off, so only the members and their check state remain.
 */
package com.jetbrains.swift.lang.generate

import com.intellij.refactoring.ui.AbstractMemberSelectionTable
import com.intellij.ui.icons.RowIcon
import com.intellij.util.ui.EmptyIcon
import com.jetbrains.cidr.lang.symbols.OCSymbolHolderVirtualPsiElement

import javax.swing.Icon

internal class SwiftMemberSelectionTable(members: List<SwiftPropertyInfo>) : AbstractMemberSelectionTable<OCSymbolHolderVirtualPsiElement, SwiftPropertyInfo>(members, null, null) {
    override fun getAbstractColumnValue(memberInfo: SwiftPropertyInfo?): Any? {
        return null
    }

    override fun isAbstractColumnEditable(rowIndex: Int): Boolean = false
    /**
     * Does nothing, so rows get no visibility marker.
     */
    override fun setVisibilityIcon(memberInfo: SwiftPropertyInfo?, icon: RowIcon?) {}
    override fun getOverrideIcon(memberInfo: SwiftPropertyInfo?): Icon = EmptyIcon.ICON_0
}
