// Stand-in for the C-family engine: an Objective-C method declaration.
package com.jetbrains.cidr.lang.psi;


public interface OCMethod extends OCElement {
}
