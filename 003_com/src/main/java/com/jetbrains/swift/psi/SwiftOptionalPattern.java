package com.jetbrains.swift.psi;

public interface SwiftOptionalPattern extends SwiftPattern {
}
