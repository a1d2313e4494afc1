// Stand-in for the C-family engine: a C function with its body.
package com.jetbrains.cidr.lang.psi;

public interface OCFunctionDefinition extends OCFunctionDeclaration {
}
