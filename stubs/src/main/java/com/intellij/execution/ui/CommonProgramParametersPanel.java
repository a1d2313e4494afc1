// Stand-in for the IDE platform: the program arguments and working directory fields of a run configuration editor.
package com.intellij.execution.ui;

import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.GridLayout;

public class CommonProgramParametersPanel extends JPanel {
  /**
   * Only two bare fields here; the platform's panel also labels them and has an environment
   * variables field.
   */
  protected final JTextField myProgramParametersField = new JTextField();
  protected final JTextField myWorkingDirectoryField = new JTextField();

  public CommonProgramParametersPanel() {
    super(new GridLayout(0, 1));
    add(myProgramParametersField);
    add(myWorkingDirectoryField);
  }

  public String getProgramParameters() {
    return myProgramParametersField.getText();
  }

  public void setProgramParameters(String value) {
    myProgramParametersField.setText(value == null ? "" : value);
  }

  public String getWorkingDirectory() {
    return myWorkingDirectoryField.getText();
  }

  public void setWorkingDirectory(String value) {
    myWorkingDirectoryField.setText(value == null ? "" : value);
  }
}
