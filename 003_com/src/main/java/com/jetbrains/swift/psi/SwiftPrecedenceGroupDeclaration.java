/*
 * Statement subtype for a precedence group declaration, adding no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftPrecedenceGroupDeclaration extends SwiftStatement {
}
