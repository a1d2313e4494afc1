// Stand-in for the C-family engine: an Objective-C class declaration.
package com.jetbrains.cidr.lang.psi;


public interface OCClassDeclaration extends OCClassDeclarationBase {
  /** The class's name. */
  String getName();
}
