package com.jetbrains.swift.psi.types;

/**
 * {@code inout T}: the type of an inout parameter; its component is T.
 */
public interface SwiftInoutType extends SwiftComponentHolderType {
}
