// Stand-in for the C-family engine: one attribute of an attribute list (`swift_name("...")`), its name an identifier
// token and its parameters (OCAttributeParameters) children.
package com.jetbrains.cidr.lang.psi;

public interface OCAttribute extends OCElement {
}
