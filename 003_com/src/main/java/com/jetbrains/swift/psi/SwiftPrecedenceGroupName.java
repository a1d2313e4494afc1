package com.jetbrains.swift.psi;

public interface SwiftPrecedenceGroupName extends SwiftReferenceElement {
}
