package com.jetbrains.swift.psi;

public interface SwiftConformanceRequirement extends SwiftRequirement {
}
