/*
 * Operator sign for the type-check keyword; it declares no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftIsSign extends SwiftOperatorSign {
}
