package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.SystemInfo
import org.jetbrains.annotations.NonNls

object GlibcModulesUtil {
    @NlsSafe
    const val SWIFT_GLIBC_MODULE_NAME = "SwiftGlibc"

    /**
     * Only the exact name matches here: "Glibc.x" is not treated as Glibc, while "SwiftGlibc.x"
     * is.
     */
    @NlsSafe
    const val GLIBC_MODULE_NAME = "Glibc"

    // Only on Linux: matches "Glibc" itself and "SwiftGlibc" or any of its dotted submodules
    @JvmStatic
    fun isGlibcModuleName(@NonNls moduleName: String) =
        SystemInfo.isLinux && (moduleName == GLIBC_MODULE_NAME || moduleName.substringBefore(".") == SWIFT_GLIBC_MODULE_NAME)
}
