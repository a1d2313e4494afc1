/*
 * Pairs a module's qualified name with optional SDK info as a value-equality key.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

internal data class ModuleId(val name: @NlsSafe QualifiedName, val sdkInfo: SdkInfo?)
