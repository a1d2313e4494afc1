/*
 * Precedence-group attribute kind with no members beyond SwiftPrecedenceGroupAttribute.
 */
package com.jetbrains.swift.psi;

public interface SwiftPrecedenceGroupAssociativity extends SwiftPrecedenceGroupAttribute {
}
