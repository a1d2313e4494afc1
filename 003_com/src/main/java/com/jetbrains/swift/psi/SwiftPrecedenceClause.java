/*
 * Marker interface for a precedence clause; it adds nothing to SwiftPsiElement.
 */
package com.jetbrains.swift.psi;

public interface SwiftPrecedenceClause extends SwiftPsiElement {
}
