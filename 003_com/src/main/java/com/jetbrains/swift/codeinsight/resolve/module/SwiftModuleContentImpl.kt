/*
 * Stores module content as optional ungrouped text plus named group texts.
 */
package com.jetbrains.swift.codeinsight.resolve.module

internal class SwiftModuleContentImpl @JvmOverloads constructor(
    override val text: CharSequence? = null,
    override val groups: Map<String, CharSequence> = emptyMap(),
    val isCustom: Boolean = false
) : SwiftModuleContent {
    /**
     * Whitespace-only text counts as empty; any group entry makes it non-empty.
     */
    override fun isEmpty(): Boolean = text.isNullOrBlank() && groups.isEmpty()

    override fun get(groupName: String?): CharSequence? {
        return when (groupName) {
            // Null selects the ungrouped text.
            null -> text
            else -> groups[groupName]
        }
    }
}
