// Stand-in for the C-family engine: a C-family attribute list (`__attribute__((...))`), its attributes as children.
package com.jetbrains.cidr.lang.psi;

public interface OCAttributesList extends OCElement {
}
