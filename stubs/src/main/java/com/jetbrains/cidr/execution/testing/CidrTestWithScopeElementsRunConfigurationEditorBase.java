// Stand-in for the C-family engine: the test scope part (suite and test fields) of a test run configuration editor.
package com.jetbrains.cidr.execution.testing;

import javax.swing.JPanel;
import javax.swing.JTextField;
import java.util.Collections;
import java.util.Set;

public final class CidrTestWithScopeElementsRunConfigurationEditorBase {
  private CidrTestWithScopeElementsRunConfigurationEditorBase() {
  }

  public abstract static class CidrTestWithScopeElementsEditor extends JPanel {
    protected final CidrTestScopeHints myHints;
    private final JTextField mySuiteField = new JTextField();
    private final JTextField myTestField = new JTextField();

    protected CidrTestWithScopeElementsEditor(CidrTestScopeHints hints) {
      myHints = hints;
      add(mySuiteField);
      add(myTestField);
    }

    protected abstract CidrTestSuiteFieldAdapter createSuiteAdapter();

    protected Set<String> collectSuiteTests() {
      return Collections.emptySet();
    }

    public String getTestSuiteText() {
      String text = mySuiteField.getText().trim();
      return text.isEmpty() ? null : text;
    }

    public void setTestSuiteText(String text) {
      mySuiteField.setText(text == null ? "" : text);
    }

    public boolean isValidSuiteName() {
      return true;
    }
  }
}
