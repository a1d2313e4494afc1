/*
 * Exposes the strings of the messages.SwiftDocumentationBundle resource bundle, formatted with the
 * given arguments, either at once or as suppliers.
 */
package com.jetbrains.swift.lang.documentation

import com.intellij.DynamicBundle
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.PropertyKey
import java.util.function.Supplier

@NonNls
private const val BUNDLE: String = "messages.SwiftDocumentationBundle"

internal object SwiftDocumentationBundle : DynamicBundle(BUNDLE) {
    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
        getMessage(key, *params)

    /**
     * Returns a supplier that looks the message up only when it is called, not when the supplier
     * is created.
     */
    fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): Supplier<String> =
        getLazyMessage(key, *params)
}
