// Stand-in for the IDE platform: a panel that shows a loading text over its content while loading.
package com.intellij.ui.components;

import com.intellij.openapi.Disposable;

import java.awt.LayoutManager;
import javax.swing.JPanel;

public class JBLoadingPanel extends JPanel {
  private String myLoadingText;
  private boolean myLoading;

  public JBLoadingPanel(LayoutManager manager, Disposable parent) {
    super(manager);
  }

  public void setLoadingText(String text) {
    myLoadingText = text;
  }

  public void startLoading() {
    myLoading = true;
  }

  public void stopLoading() {
    myLoading = false;
  }

  public boolean isLoading() {
    return myLoading;
  }
}
