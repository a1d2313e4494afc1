package com.jetbrains.swift.psi;

public interface SwiftEnumCaseClause extends SwiftMemberDeclaration {
}
