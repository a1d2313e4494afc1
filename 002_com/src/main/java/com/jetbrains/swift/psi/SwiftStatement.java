/*
 * Marker type shared by every Swift statement element; it declares no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftStatement extends SwiftPsiElement {}
