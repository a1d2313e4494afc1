/*
 * Supplies a String lazily by reading the given property from the
 * CodeStyleSettingsCustomizableOptions instance.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizableOptions
import java.util.function.Supplier
import kotlin.reflect.KProperty1

internal class RenameGroupSupplier<T>(private val property: KProperty1<CodeStyleSettingsCustomizableOptions, T>): Supplier<String> {
    /**
     * getInstance runs on each call, and a non-String value makes the cast throw.
     */
    override fun get(): String = property.get(CodeStyleSettingsCustomizableOptions.getInstance()) as String
}
