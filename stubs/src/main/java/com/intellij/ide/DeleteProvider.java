// Stand-in for the IDE platform: deletes what a view's selection holds (the Delete action asks the selection's provider).
package com.intellij.ide;

import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.DataContext;

public interface DeleteProvider {
  default ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  void deleteElement(DataContext dataContext);

  boolean canDeleteElement(DataContext dataContext);
}
