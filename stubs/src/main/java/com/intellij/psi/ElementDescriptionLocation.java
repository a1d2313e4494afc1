// Stand-in for the IDE platform: where an element's description is shown (usage view, rename dialog, ...).
package com.intellij.psi;

public abstract class ElementDescriptionLocation {
  public abstract ElementDescriptionProvider getDefaultProvider();
}
