// Stand-in for the IDE platform: a page of the first-run wizard (its title, the HTML above and below it).
package com.intellij.ide.customize;

import javax.swing.JPanel;

public abstract class AbstractCustomizeWizardStep extends JPanel {
  public abstract String getTitle();

  public abstract String getHTMLHeader();

  public String getHTMLFooter() {
    return null;
  }
}
