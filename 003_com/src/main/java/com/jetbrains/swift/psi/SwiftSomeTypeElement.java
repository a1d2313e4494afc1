package com.jetbrains.swift.psi;

public interface SwiftSomeTypeElement extends SwiftTypeElement {
}
