// Stand-in for the IDE platform: a label with a link in its text (before, link, after) and the link's target.
package com.intellij.ui;

import javax.swing.JLabel;

public class HyperlinkLabel extends JLabel {
  private String myTarget;

  public void setHyperlinkTarget(String url) {
    myTarget = url;
  }

  public String getHyperlinkTarget() {
    return myTarget;
  }

  public void setHyperlinkText(String beforeLinkText, String linkText, String afterLinkText) {
    setText(beforeLinkText + linkText + afterLinkText);
  }
}
