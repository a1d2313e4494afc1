// Stand-in for the C-family engine: a C enum declaration.
package com.jetbrains.cidr.lang.psi;


public interface OCEnum extends OCElement {
}
