/*
 * Maps an argument list item to its name; the result may be null.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.util.Function
import com.jetbrains.swift.psi.SwiftArgumentListItem

internal object ExternalArgumentNameFunction : Function<SwiftArgumentListItem, String?> {
    override fun `fun`(a: SwiftArgumentListItem): String? = a.name
}
