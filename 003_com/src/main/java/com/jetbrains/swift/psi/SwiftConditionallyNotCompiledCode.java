/*
 * Member-less element returned as optional content by the if, else-if and else directive types.
 */
package com.jetbrains.swift.psi;

public interface SwiftConditionallyNotCompiledCode extends SwiftPsiElement {
}
