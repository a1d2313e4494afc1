package com.jetbrains.swift.psi;

public interface SwiftReturnStatement extends SwiftControlTransferStatement {
}
