// Stand-in for the C-family engine: one keyword part of an Objective-C selector in a message send (`name:`).
package com.jetbrains.cidr.lang.psi;

public interface OCArgumentSelector extends OCElement {
}
