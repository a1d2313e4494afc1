package com.jetbrains.swift.symbols.ocswift

import com.jetbrains.cidr.lang.symbols.OCSymbol

/**
 * A C-family (Objective-C) symbol made from a Swift declaration, as Objective-C code sees it. Code that walks the
 * C-family symbols tells these apart to skip them or to go back to the Swift side.
 */
interface OCSwiftSymbol : OCSymbol
