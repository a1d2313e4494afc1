package com.jetbrains.swift.psi;

public interface SwiftSameTypeRequirement extends SwiftRequirement {
}
