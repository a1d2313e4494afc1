/*
 * Marks an actor declaration as a Swift type declaration and adds no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftActorDeclaration extends SwiftTypeDeclaration {
}
