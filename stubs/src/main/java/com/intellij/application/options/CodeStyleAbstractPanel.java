// Stand-in for the IDE platform: a panel of a code style page (settings it edits, a sample text).
package com.intellij.application.options;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class CodeStyleAbstractPanel {
  private final CodeStyleSettings currentSettings;
  private final CodeStyleSettings settings;

  protected CodeStyleAbstractPanel(CodeStyleSettings settings) {
    this(settings, settings);
  }

  protected CodeStyleAbstractPanel(CodeStyleSettings currentSettings, CodeStyleSettings settings) {
    this.currentSettings = currentSettings;
    this.settings = settings;
  }

  protected CodeStyleSettings getSettings() { return settings; }
  public CodeStyleSettings getCurrentSettings() { return currentSettings; }

  public JComponent getPanel() { return new JPanel(); }
  public void apply(CodeStyleSettings settings) throws com.intellij.openapi.options.ConfigurationException { }
  public boolean isModified(CodeStyleSettings settings) { return false; }
  public void reset(CodeStyleSettings settings) { }
  public void dispose() { }

  /** The text of a resource next to the class, or an empty text. */
  protected static String readFromFile(Class<?> resourceContainerClass, String fileName) {
    try (java.io.InputStream in = resourceContainerClass.getResourceAsStream(fileName)) {
      return in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).replace("\r\n", "\n");
    }
    catch (java.io.IOException e) {
      return "";
    }
  }
}
