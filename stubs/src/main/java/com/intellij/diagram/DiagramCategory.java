// Stand-in for the IDE platform (diagram framework): a category of node content that can be shown or hidden.
package com.intellij.diagram;

import java.util.function.Supplier;
import javax.swing.Icon;

public class DiagramCategory {
  private final Supplier<String> myName;
  private final Icon myIcon;
  private final boolean myEnabledByDefault;

  public DiagramCategory(Supplier<String> name, Icon icon) {
    this(name, icon, true);
  }

  public DiagramCategory(Supplier<String> name, Icon icon, boolean enabledByDefault) {
    myName = name;
    myIcon = icon;
    myEnabledByDefault = enabledByDefault;
  }

  public String getName() {
    return myName.get();
  }

  public Icon getIcon() {
    return myIcon;
  }

  public boolean isEnabledByDefault() {
    return myEnabledByDefault;
  }

  @Override
  public String toString() {
    return getName();
  }
}
