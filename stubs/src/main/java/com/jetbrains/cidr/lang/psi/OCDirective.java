// Stand-in for the C-family engine: a preprocessor directive.
package com.jetbrains.cidr.lang.psi;

public interface OCDirective extends OCElement {
}
