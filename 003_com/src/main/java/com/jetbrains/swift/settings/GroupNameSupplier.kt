/*
 * Supplies a String on demand by reading the wrapped property from
 * CodeStyleSettingsCustomizableOptions.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizableOptions
import java.util.function.Supplier
import kotlin.reflect.KProperty1

internal class GroupNameSupplier<T>(private val groupName: KProperty1<CodeStyleSettingsCustomizableOptions, T>) : Supplier<String> {
    /**
     * The instance is fetched on each call; a non-String result fails the cast.
     */
    override fun get(): String = groupName.get(CodeStyleSettingsCustomizableOptions.getInstance()) as String
}
