/*
 * Variable type for the implicit set parameter; it declares no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftImplicitParameterSet extends SwiftVariable {
}
