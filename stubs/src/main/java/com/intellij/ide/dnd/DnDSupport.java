// Stand-in for the IDE platform: installs drag-and-drop on a component. The installed target (checker and drop
// handler) is kept on the component (client property DnDSupport.class) for whoever drops there.
package com.intellij.ide.dnd;

import javax.swing.JComponent;

public final class DnDSupport {
  private final JComponent myComponent;
  private DnDTargetChecker myTargetChecker;
  private DnDDropHandler myDropHandler;

  private DnDSupport(JComponent component) {
    myComponent = component;
  }

  public static DnDSupport createBuilder(JComponent component) {
    return new DnDSupport(component);
  }

  public DnDSupport disableAsSource() { return this; }

  public DnDSupport setTargetChecker(DnDTargetChecker checker) { myTargetChecker = checker; return this; }

  public DnDSupport setDropHandler(DnDDropHandler handler) { myDropHandler = handler; return this; }

  public DnDTargetChecker getTargetChecker() { return myTargetChecker; }

  public DnDDropHandler getDropHandler() { return myDropHandler; }

  public void install() {
    myComponent.putClientProperty(DnDSupport.class, this);
  }
}
