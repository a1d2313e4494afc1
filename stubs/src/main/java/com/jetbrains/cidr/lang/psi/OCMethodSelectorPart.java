// Stand-in for the C-family engine: one part of an Objective-C method declaration's selector (`name:(Type)param`).
package com.jetbrains.cidr.lang.psi;

public interface OCMethodSelectorPart extends OCElement {
  /** The name of the part's parameter (`param` in `name:(Type)param`), or null for a part without one. */
  String getParameterName();
}
