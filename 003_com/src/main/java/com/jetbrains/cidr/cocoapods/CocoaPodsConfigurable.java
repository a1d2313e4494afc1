/*
 * Provides a settings page where the user picks the SDK used for the CocoaPods gem, stored in
 * CocoaPodsSettings. createComponent builds the panel and holds it in myPanel. isModified, apply
 * and reset compare or copy the selected SDK between the panel and the stored settings, and each
 * does nothing while no panel exists. disposeUIResources disposes the panel and clears the field,
 * so a later createComponent builds a fresh one.
 */
package com.jetbrains.cidr.cocoapods;

import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public final class CocoaPodsConfigurable implements Configurable {
  private CocoaPodsSettingsPanel myPanel;

  @Override
  public @Nls String getDisplayName() {
    return "CocoaPods";
  }

  @Override
  public @Nullable String getHelpTopic() {
    return "CocoaPodsSettings";
  }

  @Override
  public @Nullable JComponent createComponent() {
    myPanel = new CocoaPodsSettingsPanel();
    return myPanel.getRoot();
  }

  @Override
  public boolean isModified() {
    if (myPanel == null) return false;

    // Comparing.equal treats two nulls as equal, so no selection with no stored SDK counts as
    // unchanged.
    return !Comparing.equal(myPanel.getSelectedSdk(), CocoaPodsSettings.getInstance().getGemSdk());
  }

  @Override
  public void apply() {
    if (myPanel != null) {
      CocoaPodsSettings.getInstance().setGemSdk(myPanel.getSelectedSdk());
    }
  }

  @Override
  public void reset() {
    if (myPanel != null) {
      myPanel.selectSdk(CocoaPodsSettings.getInstance().getGemSdk());
    }
  }

  @Override
  public void disposeUIResources() {
    if (myPanel != null) {
      Disposer.dispose(myPanel);
      myPanel = null;
    }
  }
}
