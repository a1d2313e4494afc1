package com.jetbrains.swift.symbols.impl.typeDeclarations

import com.jetbrains.swift.symbols.SwiftExtensionSymbol

/**
 * Marker: an extension whose members apply to every type (the synthesized extension that carries the members all
 * types have, such as key-path subscripts); it is not unwrapped to a base type for `Self`.
 */
interface SwiftAnyExtensionSymbol : SwiftExtensionSymbol
