/*
 * Marker subtype of SwiftPrecedenceGroupAttribute that declares no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftPrecedenceGroupAssignment extends SwiftPrecedenceGroupAttribute {
}
