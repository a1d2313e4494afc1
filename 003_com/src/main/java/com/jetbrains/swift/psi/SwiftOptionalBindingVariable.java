package com.jetbrains.swift.psi;

/**
 * A marker type that adds nothing to SwiftDeclarationOwner.
 */
public interface SwiftOptionalBindingVariable extends SwiftDeclarationOwner
{
}
