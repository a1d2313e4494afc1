/*
 * Marker node for an associativity clause, adding no members to SwiftPsiElement.
 */
package com.jetbrains.swift.psi;

public interface SwiftAssociativityClause extends SwiftPsiElement {
}
