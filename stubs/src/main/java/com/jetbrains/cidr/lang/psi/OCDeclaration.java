// Stand-in for the C-family engine: a declaration statement of C-family code.
package com.jetbrains.cidr.lang.psi;


public interface OCDeclaration extends OCElement {
}
