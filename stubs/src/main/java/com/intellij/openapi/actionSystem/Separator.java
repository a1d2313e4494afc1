// Stand-in for the IDE platform: a separator between actions of a group.
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
  private static final Separator INSTANCE = new Separator();

  public static Separator getInstance() {
    return INSTANCE;
  }

  public static Separator create() {
    return INSTANCE;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
