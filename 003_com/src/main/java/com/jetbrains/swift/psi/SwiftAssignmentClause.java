/*
 * Marker node for an assignment clause, with no members beyond SwiftPsiElement.
 */
package com.jetbrains.swift.psi;

public interface SwiftAssignmentClause extends SwiftPsiElement {
}
