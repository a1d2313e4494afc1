package com.jetbrains.swift.symbols.swiftoc;

import com.jetbrains.swift.symbols.SwiftTypeSymbol;

/**
 * Marker: a Swift type standing for an Objective-C type declaration of its own (a class or protocol), as opposed to
 * a wrapper made up by the converter; listed by go-to-class.
 */
public interface SwiftObjcTypeDeclarationSymbol extends SwiftTypeSymbol {
}
