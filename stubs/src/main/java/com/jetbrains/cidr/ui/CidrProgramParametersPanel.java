// Stand-in for the C-family engine: the program parameters panel with the engine's own extra fields.
package com.jetbrains.cidr.ui;

import com.intellij.execution.ui.CommonProgramParametersPanel;

public class CidrProgramParametersPanel extends CommonProgramParametersPanel {
  private boolean myOwnComponentsVisible = true;

  public void setOwnComponentsVisibility(boolean visible) {
    myOwnComponentsVisible = visible;
  }

}
