// Stand-in for the IDE platform: the tabbed code style page of a language (tabs: indents, spaces, wrapping, ...).
package com.intellij.application.options;

import com.intellij.lang.Language;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CodeStyleSettingsProvider;
import java.util.ArrayList;
import java.util.List;

public class TabbedLanguageCodeStylePanel extends CodeStyleAbstractPanel {
  private final Language language;
  private final List<Object> tabs = new ArrayList<>();
  private boolean initialized;

  protected TabbedLanguageCodeStylePanel(Language language, CodeStyleSettings currentSettings, CodeStyleSettings settings) {
    super(currentSettings, settings);
    this.language = language;
  }

  protected void initTabs(CodeStyleSettings settings) {
  }

  protected void createTab(CodeStyleSettingsProvider provider) {
    tabs.add(provider);
  }

  protected void addTab(CodeStyleAbstractPanel tab) {
    tabs.add(tab);
  }

  /** The tabs added (providers or panels); the tabs are built on first request. */
  public List<Object> getTabs() {
    if (!initialized) {
      initialized = true;
      initTabs(getSettings());
    }
    return tabs;
  }
}
