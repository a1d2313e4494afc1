/*
 * Base type that the condition nodes extend; it declares no members beyond SwiftPsiElement.
 */
package com.jetbrains.swift.psi;

public interface SwiftCondition extends SwiftPsiElement {
}
