package com.jetbrains.swift.psi;

public interface SwiftBreakOutStatement extends SwiftControlTransferStatement {
}
