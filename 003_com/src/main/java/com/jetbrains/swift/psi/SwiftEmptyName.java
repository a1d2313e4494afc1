/*
 * Swift element that declares no members beyond the base element contract.
 */
package com.jetbrains.swift.psi;

public interface SwiftEmptyName extends SwiftPsiElement {
}
