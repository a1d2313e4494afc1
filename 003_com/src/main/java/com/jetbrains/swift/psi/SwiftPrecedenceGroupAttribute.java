/*
 * Common supertype of the precedence-group attribute interfaces; it declares no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftPrecedenceGroupAttribute extends SwiftPsiElement {
}
