/*
 * Member-less element for the call-signature part of a DocC symbol identifier.
 */
package com.jetbrains.swift.psi;

public interface SwiftDoccSymbolIdentifierCallSignature extends SwiftPsiElement {
}
