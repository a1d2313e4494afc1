package com.jetbrains.swift.psi;

public interface SwiftEnumCasePattern extends SwiftPattern {
}
