/*
 * Variable type for the implicit didSet parameter; it declares no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftImplicitParameterDidSet extends SwiftVariable {
}
