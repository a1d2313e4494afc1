// Stand-in for the IDE platform: offers an automatic renamer for elements it applies to (an option of Rename).
package com.intellij.refactoring.rename.naming;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import java.util.Collection;

public interface AutomaticRenamerFactory {
  com.intellij.openapi.extensions.ExtensionPointName<AutomaticRenamerFactory> EP_NAME =
    com.intellij.openapi.extensions.ExtensionPointName.create("com.intellij.automaticRenamerFactory");

  boolean isApplicable(PsiElement element);

  String getOptionName();

  boolean isEnabled();

  void setEnabled(boolean enabled);

  AutomaticRenamer createRenamer(PsiElement element, String newName, Collection<UsageInfo> usages);
}
