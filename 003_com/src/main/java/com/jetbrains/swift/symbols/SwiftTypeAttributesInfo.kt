package com.jetbrains.swift.symbols

/**
 * The attributes written on a type (`@escaping`, `@autoclosure`, `@Sendable`, implicit noescape) are held in the
 * same form as a declaration's attributes.
 */
typealias SwiftTypeAttributesInfo = SwiftAttributesInfo
