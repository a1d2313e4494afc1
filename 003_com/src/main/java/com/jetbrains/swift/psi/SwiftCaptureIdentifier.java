/*
 * An identifier pattern used as the declared name inside a capture variable.
 */
package com.jetbrains.swift.psi;

public interface SwiftCaptureIdentifier extends SwiftIdentifierPattern
{
}
