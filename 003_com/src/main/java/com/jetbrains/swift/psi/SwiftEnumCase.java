/*
 * An enum case modelled as a named member declaration, so it inherits the nullable
 * containing-class accessor.
 */
package com.jetbrains.swift.psi;

public interface SwiftEnumCase extends SwiftNamedElement, SwiftMemberDeclaration {
}
