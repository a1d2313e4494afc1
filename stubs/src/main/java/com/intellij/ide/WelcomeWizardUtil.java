// Stand-in for the IDE platform: what the first-run wizard chose (editor scheme, keymap, auto-scroll to source), kept
// for the IDE to apply once it starts.
package com.intellij.ide;

public final class WelcomeWizardUtil {
  private static volatile String ourWizardEditorScheme;
  private static volatile String ourWizardKeymap;
  private static volatile Boolean ourAutoScrollToSource;

  private WelcomeWizardUtil() {
  }

  public static void setWizardEditorScheme(String scheme) {
    ourWizardEditorScheme = scheme;
  }

  public static void setWizardKeymap(String keymap) {
    ourWizardKeymap = keymap;
  }

  public static void setAutoScrollToSource(Boolean autoScrollToSource) {
    ourAutoScrollToSource = autoScrollToSource;
  }
}
