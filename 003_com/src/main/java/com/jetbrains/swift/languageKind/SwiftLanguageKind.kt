/*
 * Singleton OCLanguageKind for Swift: not C++ or Objective-C, conforms to no other kind, has no
 * precompiled headers, and defaults to the swift extension.
 */
package com.jetbrains.swift.languageKind

import com.jetbrains.cidr.lang.OCLanguageKind
import java.io.Serializable

object SwiftLanguageKind:  OCLanguageKind, Serializable {

    override fun isCpp(): Boolean = false

    override fun isObjC(): Boolean = false

    override fun conforms(requiredKind: OCLanguageKind): Boolean = false

    override fun getDefaultSourceExtension(): String = "swift"

    override fun getDisplayName(): String = "Swift"

    override fun supportsPrecompiledHeaders(): Boolean = false

    /**
     * Prints the display name, Swift.
     */
    override fun toString(): String = displayName
}
