// Stand-in for the C-family engine: an attribute of an Objective-C property declaration (`getter=name`, `readonly`).
package com.jetbrains.cidr.lang.psi;

public interface OCPropertyAttribute extends OCElement {
}
