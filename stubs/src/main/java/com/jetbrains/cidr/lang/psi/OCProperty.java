// Stand-in for the C-family engine: an Objective-C `@property` declaration.
package com.jetbrains.cidr.lang.psi;

public interface OCProperty extends OCElement {
}
