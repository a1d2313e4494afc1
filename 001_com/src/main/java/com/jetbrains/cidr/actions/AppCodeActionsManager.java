/*
 * At application start, swaps some standard actions for this product's own versions. The new-file
 * and new-directory actions are replaced, the XML-creation action is removed, and Unscramble is
 * rebound to crash-report analysis.
 */
package com.jetbrains.cidr.actions;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.jetbrains.cidr.execution.symbolication.AnalyzeCrashReportAction;
import com.jetbrains.objc.actions.newFile.OCNewFileAction;

import org.jetbrains.annotations.NotNull;

public class AppCodeActionsManager implements ApplicationComponent {
  
  private static final String newFileActionId = "NewFile";
  private static final String newDirActionId = "NewDir";
  private static final String newXmlActionId = "NewXml";

  @Override
  public void initComponent() {

    ActionManager instance = ActionManager.getInstance();
    // Unregistering first frees each id, so the replacement can be registered under it.
    instance.unregisterAction(newFileActionId);
    // NewXml is removed and gets no replacement.
    instance.unregisterAction(newXmlActionId);

    instance.unregisterAction(newDirActionId);
    instance.registerAction(newFileActionId, new OCNewFileAction());
    instance.registerAction(newDirActionId, new OCNewDirAction());
    
    instance.unregisterAction("Unscramble");
    instance.registerAction("Unscramble", new AnalyzeCrashReportAction());
  }

  @Override
  public void disposeComponent() {
  }

  @NotNull
  @Override
  public String getComponentName() {
    return getClass().getSimpleName();
  }
}
