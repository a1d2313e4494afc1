package com.jetbrains.swift.psi;

/**
 * Marker subtype of SwiftSwitchLabel with no members of its own.
 */
public interface SwiftDefaultLabel extends SwiftSwitchLabel {
}
