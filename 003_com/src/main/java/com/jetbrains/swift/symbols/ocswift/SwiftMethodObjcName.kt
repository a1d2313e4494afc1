package com.jetbrains.swift.symbols.ocswift

import com.intellij.openapi.util.NlsSafe

/**
 * Holds a Swift method's Objective-C name with its selector pieces and an optional errorIndex,
 * null when absent.
 */
class SwiftMethodObjcName(@NlsSafe val name: String,
                          @NlsSafe val selectors: List<String>,
                          val errorIndex: Int?) : OCSwiftObjcNameInfo()
