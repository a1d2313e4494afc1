/*
 * True only on Linux, for "Glibc" or any name whose first dot-separated segment is "SwiftGlibc",
 * such as "SwiftGlibc.x".
 */
@file:JvmName("GlibcModulesUtil")

package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.util.SystemInfo

fun isGlibcModuleName(moduleName: String): Boolean =
    SystemInfo.isLinux && (moduleName == "Glibc" || moduleName.split(".").first() == "SwiftGlibc")
