// Stand-in for the IDE platform's UI designer: what a property table shows, a list of properties.
package com.intellij.designer.model;

import java.util.List;

public abstract class PropertiesContainer<P extends Property> {
  public abstract List<P> getProperties();
}
