/*
 * Control-transfer statement for fallthrough; it adds no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftFallthroughStatement extends SwiftControlTransferStatement {
}
