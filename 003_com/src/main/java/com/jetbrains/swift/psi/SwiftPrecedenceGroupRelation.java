/*
 * Another SwiftPrecedenceGroupAttribute subtype; it declares no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftPrecedenceGroupRelation extends SwiftPrecedenceGroupAttribute {
}
