/*
 * Shows an action only when the event's file is an OCFile whose language kind conforms to the
 * given kind, and otherwise hides and disables it.
 */
package com.jetbrains.objc;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.OCLanguageKind;

import org.jetbrains.annotations.NotNull;

public class OCActionUtil {

  public static void validateLanguageKind(AnActionEvent e, @NotNull OCLanguageKind kind) {
    // Visibility is set to true first because a presentation can carry state from an earlier
    // update; each failing path hides it again.
    e.getPresentation().setVisible(true);
    final PsiFile file = CommonDataKeys.PSI_FILE.getData(e.getDataContext());
    if (file instanceof OCFile) {
      if (!((OCFile)file).getKind().conforms(kind)) {
        hideAction(e);
      }
    }
    else {
      // A missing PSI file, or one that is not an OCFile, hides the action as well.
      hideAction(e);
    }
  }

  private static void hideAction(AnActionEvent e) {
    // Hidden actions are also disabled.
    e.getPresentation().setEnabled(false);
    e.getPresentation().setVisible(false);
  }

}
