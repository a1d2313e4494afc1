// Stand-in for the IDE platform: the first-run wizard's page of UI themes; the themes are the ones initThemes adds,
// choosing one applies it.
package com.intellij.ide.customize;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class CustomizeUIThemeStepPanel extends AbstractCustomizeWizardStep {
  /** A theme: its name, its preview image's name and its look and feel. */
  protected static class ThemeInfo {
    public final String name;
    public final String previewFileName;
    public final String laf;

    public ThemeInfo(String name, String previewFileName, String laf) {
      this.name = name;
      this.previewFileName = previewFileName;
      this.laf = laf;
    }

    /** Applies the theme's look and feel (no look and feel is shown here). */
    public void apply() {
    }
  }

  protected static final ThemeInfo AQUA = new ThemeInfo("Aqua", "Aqua", "com.apple.laf.AquaLookAndFeel");
  protected static final ThemeInfo DARCULA = new ThemeInfo("Darcula", "Darcula", "com.intellij.ide.ui.laf.darcula.DarculaLaf");

  private final Set<ThemeInfo> myThemes = new LinkedHashSet<>();

  public CustomizeUIThemeStepPanel() {
    initThemes(myThemes);
  }

  protected void initThemes(Collection<ThemeInfo> themes) {
    themes.add(AQUA);
    themes.add(DARCULA);
  }

  @Override
  public String getTitle() {
    return "UI Themes";
  }

  @Override
  public String getHTMLHeader() {
    return "<html><body><h2>Set UI theme</h2>&nbsp;</body></html>";
  }
}
