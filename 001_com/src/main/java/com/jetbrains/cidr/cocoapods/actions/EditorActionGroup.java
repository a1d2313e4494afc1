/*
 * Shows and enables its child actions only when CocoaPodFileAction.isInsidePodFileEditor reports
 * that the event comes from a Podfile editor.
 */
package com.jetbrains.cidr.cocoapods.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

public class EditorActionGroup extends DefaultActionGroup {
  @Override
  public void update(AnActionEvent e) {
    boolean insidePodFileEditor = CocoaPodFileAction.isInsidePodFileEditor(e);
    e.getPresentation().setEnabledAndVisible(insidePodFileEditor);
  }
}
