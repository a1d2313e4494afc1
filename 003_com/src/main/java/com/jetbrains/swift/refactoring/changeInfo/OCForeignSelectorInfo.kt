/*
 * Holds one Objective-C selector part with its parameter name, old position and type.
 */
package com.jetbrains.swift.refactoring.changeInfo

import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.lang.types.OCType

class OCForeignSelectorInfo(val selector: @NlsSafe String, val defaultParameterName: @NlsSafe String, val oldIndex: Int?, val type: OCType?)
