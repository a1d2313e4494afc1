// Stand-in for the C-family engine: the parenthesized parameters of an attribute (`("foo(bar:)")`).
package com.jetbrains.cidr.lang.psi;

public interface OCAttributeParameters extends OCElement {
}
