/*
 * PSI element type that declares no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftExpressionList extends SwiftPsiElement {
}
