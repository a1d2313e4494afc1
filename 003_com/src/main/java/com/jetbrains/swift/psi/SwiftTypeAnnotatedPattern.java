package com.jetbrains.swift.psi;

public interface SwiftTypeAnnotatedPattern extends SwiftPattern {
}
