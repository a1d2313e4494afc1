/*
 * Variable type for the implicit willSet parameter; it declares no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftImplicitParameterWillSet extends SwiftVariable {
}
