package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftSymbol;

public interface SwiftCustomAttribute extends SwiftAttribute, SwiftQualifiedReferenceElement<SwiftAttributeQualifier, SwiftSymbol> {
}
