// Stand-in for the C-family engine: one argument of an Objective-C message send (`name:arg`), with its selector part.
package com.jetbrains.cidr.lang.psi;

public interface OCMessageArgument extends OCElement {
  /** The selector keyword of the argument (`name:`). */
  OCArgumentSelector getArgumentSelector();
}
