/*
 * Marker PSI interface for a switch label; it adds no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftSwitchLabel extends SwiftPsiElement {
}
