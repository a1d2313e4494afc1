// Stand-in for the C-family engine: the instance variable block of an Objective-C class.
package com.jetbrains.cidr.lang.psi;

import java.util.List;

public interface OCInstanceVariablesList extends OCElement {
  List<OCDeclaration> getDeclarations();
}
