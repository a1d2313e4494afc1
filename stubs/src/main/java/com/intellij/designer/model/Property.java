// Stand-in for the IDE platform's UI designer: one row of a property table. The table reads a property's value, its
// children (shown below it) and its group, and writes a value through setValue; the rest is the property's own.
package com.intellij.designer.model;

import com.intellij.designer.propertyTable.PropertyEditor;
import com.intellij.designer.propertyTable.PropertyRenderer;

import java.util.Collections;
import java.util.List;

public abstract class Property<T extends PropertiesContainer> {
  private final Property myParent;
  private final String myName;

  public Property(Property parent, String name) {
    myParent = parent;
    myName = name;
  }

  public Property getParent() { return myParent; }

  public String getName() { return myName; }

  /** The group the table shows the property under; null for none. */
  public String getGroup() { return null; }

  public List<? extends Property<T>> getChildren(T container) { return Collections.emptyList(); }

  public Object getValue(T container) throws Exception { return null; }

  public void setValue(T container, Object value) throws Exception { }

  public boolean isDefaultValue(T container) throws Exception { return true; }

  public void setDefaultValue(T container) throws Exception { }

  public boolean needRefreshPropertyList() { return false; }

  public abstract PropertyRenderer getRenderer();

  public abstract PropertyEditor getEditor();
}
