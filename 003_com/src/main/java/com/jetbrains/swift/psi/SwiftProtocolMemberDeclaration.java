package com.jetbrains.swift.psi;

/**
 * A requirement declared inside a protocol body.
 */
public interface SwiftProtocolMemberDeclaration extends SwiftMemberDeclaration {
}
