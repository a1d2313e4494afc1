package com.jetbrains.swift.psi;

public interface SwiftArgumentName extends SwiftReferenceElement {
}
