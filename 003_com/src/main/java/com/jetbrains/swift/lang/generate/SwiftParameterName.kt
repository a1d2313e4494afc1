/*
 * Pairs a parameter's external and internal names.
 */
package com.jetbrains.swift.lang.generate

data class SwiftParameterName(val externalName: String?, val internalName: String?) {
    val effectiveInternalName: String
        get() {
            // Falls back to the external name and throws if both names are null.
            return internalName ?: externalName!!
        }
}
