package com.jetbrains.swift.psi;

public interface SwiftLabelReference extends SwiftReferenceElement {
}
