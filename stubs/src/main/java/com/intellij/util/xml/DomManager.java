// Stand-in for the IDE platform: the manager of typed (DOM) views over XML files. The platform builds DOM elements from
// the DOM file description registered for a file (the root element class) by generating implementations of the
// abstract element classes. The program registers no DOM file description for Interface Builder files (none is in it)
// and that generation is not stood in for, so no tag has a DOM element here.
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
