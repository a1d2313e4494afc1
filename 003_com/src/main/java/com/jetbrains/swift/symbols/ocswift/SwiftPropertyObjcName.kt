package com.jetbrains.swift.symbols.ocswift

import com.intellij.openapi.util.NlsSafe

/**
 * Holds a Swift property's Objective-C name with getter and setter name parts; isCustomName,
 * isCustomGetter and isCustomSetter each default to false.
 */
class SwiftPropertyObjcName(@NlsSafe val name: String,
                            @NlsSafe val getter: List<String>,
                            @NlsSafe val setter: List<String>,
                            val isCustomName: Boolean = false,
                            val isCustomGetter: Boolean = false,
                            val isCustomSetter: Boolean = false) : OCSwiftObjcNameInfo()
