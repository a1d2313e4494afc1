package com.jetbrains.swift.psi;

/**
 * An element whose children may declare names (declarations, closures, case items, catch
 * clauses, loops, parameters); resolution looks for declarations inside such owners.
 */
public interface SwiftDeclarationOwner extends SwiftPsiElement {
}
