/*
 * Base type that the directive condition nodes extend; it adds no members to SwiftPsiElement.
 */
package com.jetbrains.swift.psi;

public interface SwiftDirectiveCondition extends SwiftPsiElement {
}
