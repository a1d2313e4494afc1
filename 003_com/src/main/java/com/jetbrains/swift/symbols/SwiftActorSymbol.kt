/*
 * Marks a type symbol as an actor; it adds nothing to SwiftTypeSymbol.
 */
package com.jetbrains.swift.symbols

interface SwiftActorSymbol : SwiftTypeSymbol
