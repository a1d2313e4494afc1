/*
 * Resolves localized UML diagram texts from one resource bundle, either at once with format
 * parameters or lazily.
 */
package com.jetbrains.cidr.uml.util

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

private const val BUNDLE = "messages.UmlDiagramBundle"

object UmlDiagramBundle : DynamicBundle(BUNDLE) {
    @Nls
    fun message(
        @PropertyKey(resourceBundle = BUNDLE) key: String,
        vararg params: Any,
    ): String = getMessage(key, *params)

    /**
     * The returned lambda looks the key up again each time it is called.
     */
    fun messagePointer(
        @PropertyKey(resourceBundle = BUNDLE) key: String,
    ): () -> String = { getMessage(key) }
}
