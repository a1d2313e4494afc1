/*
 * Operator sign for a colon, with no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftColonSign extends SwiftOperatorSign {
}
