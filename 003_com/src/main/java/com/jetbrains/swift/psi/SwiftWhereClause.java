/*
 * Marker PSI interface for a where clause; no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftWhereClause extends SwiftPsiElement {
}
