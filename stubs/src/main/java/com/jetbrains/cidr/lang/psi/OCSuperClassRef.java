// Stand-in for the C-family engine: the reference to an Objective-C class's superclass.
package com.jetbrains.cidr.lang.psi;

public interface OCSuperClassRef extends OCElement {
  OCReferenceElement getReferenceElement();
}
