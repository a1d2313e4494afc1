package com.jetbrains.swift.psi;

public interface SwiftTuplePatternItemName extends SwiftReferenceElement {
}
