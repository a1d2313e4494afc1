/*
 * Combines the enum case and property symbol contracts into one symbol type.
 */
package com.jetbrains.swift.symbols

interface SwiftRawEnumCaseSymbol : SwiftEnumCaseSymbol, SwiftPropertySymbol
