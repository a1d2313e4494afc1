package com.jetbrains.swift.symbols.ocswift

import com.intellij.openapi.util.NlsSafe

/**
 * Objective-C naming of a Swift symbol that has only a name (a type, an enum case, a member taken over from an
 * Objective-C symbol that is neither a method nor a property).
 */
class SwiftSimpleObjcName(@NlsSafe val name: String) : OCSwiftObjcNameInfo()
