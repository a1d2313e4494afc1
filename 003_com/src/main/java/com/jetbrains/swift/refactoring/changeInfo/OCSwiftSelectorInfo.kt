/*
 * Holds one selector part together with its parameter name, old position and Objective-C type.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.lang.types.OCType

class OCSwiftSelectorInfo(@NlsSafe val selector: String, @NlsSafe val defaultParameterName: String, val oldIndex: Int?, val type: OCType?)
