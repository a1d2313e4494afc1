/*
 * Base statement type for control transfers; it declares no members itself.
 */
package com.jetbrains.swift.psi;

public interface SwiftControlTransferStatement extends SwiftStatement {
}
