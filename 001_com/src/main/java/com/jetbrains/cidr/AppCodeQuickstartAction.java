/*
 * Menu action titled "Quickstart Guide" that opens the quickstart page in the system browser each
 * time it runs.
 */
package com.jetbrains.cidr;

import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class AppCodeQuickstartAction extends AnAction {
  public AppCodeQuickstartAction() {
    super("Quickstart Guide");
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    BrowserUtil.browse("http://www.ide-vendor.example/objc/quickstart/index.html");
  }
}
