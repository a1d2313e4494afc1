// Stand-in for the IDE platform: a group whose children are added to it.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myActions = new ArrayList<>();

  public DefaultActionGroup() {
  }

  public DefaultActionGroup(AnAction... actions) {
    for (AnAction action : actions) add(action);
  }

  public DefaultActionGroup(String name, boolean popup) {
    super(name, popup);
  }

  public DefaultActionGroup(String name, List<? extends AnAction> actions) {
    super(name, false);
    myActions.addAll(actions);
  }

  /**
   * Adds with no check here, while the platform rejects adding a group to itself.
   */
  public final void add(AnAction action) {
    myActions.add(action);
  }

  public final void addAll(AnAction... actions) {
    for (AnAction action : actions) add(action);
  }

  public final void addAll(List<? extends AnAction> actions) {
    myActions.addAll(actions);
  }

  public final void addSeparator() {
    add(Separator.getInstance());
  }

  public final void addAction(AnAction action) {
    add(action);
  }

  public final void remove(AnAction action) {
    myActions.remove(action);
  }

  public final void removeAll() {
    myActions.clear();
  }

  public final int getChildrenCount() {
    return myActions.size();
  }

  @Override
  public AnAction[] getChildren(AnActionEvent e) {
    return myActions.toArray(new AnAction[0]);
  }
}
