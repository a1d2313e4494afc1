// Stand-in for the IDE platform: the manager of typed (DOM) views over XML files. The platform makes DOM elements by
// generating implementations of the abstract element classes registered for a file; that generation is not stood in
// for, so no tag has a DOM element here.
package com.intellij.util.xml;

import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlTag;

public final class DomManager {
  private static final DomManager INSTANCE = new DomManager();

  public static DomManager getDomManager(Project project) {
    return INSTANCE;
  }

  /** The DOM element of the tag: none, as no DOM file description builds elements here. */
  public DomElement getDomElement(XmlTag tag) {
    return null;
  }
}
