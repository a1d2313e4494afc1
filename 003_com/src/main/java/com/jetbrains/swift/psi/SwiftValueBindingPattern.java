package com.jetbrains.swift.psi;

public interface SwiftValueBindingPattern extends SwiftPattern {
}
