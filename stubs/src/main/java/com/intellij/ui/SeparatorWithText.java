// Stand-in for the IDE platform: a separator line with a caption.
package com.intellij.ui;

import javax.swing.JComponent;

public class SeparatorWithText extends JComponent {
  private String myCaption;
  private boolean myCaptionCentered = true;

  public void setCaption(String caption) { myCaption = caption; }
  public String getCaption() { return myCaption; }
  public void setCaptionCentered(boolean captionCentered) { myCaptionCentered = captionCentered; }
}
