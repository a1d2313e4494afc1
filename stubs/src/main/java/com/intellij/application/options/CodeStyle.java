// Stand-in for the IDE platform: the code style settings that apply to a file.
package com.intellij.application.options;

import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;

public final class CodeStyle {
  private static final CommonCodeStyleSettings DEFAULT_LANGUAGE_SETTINGS = new CommonCodeStyleSettings();

  private CodeStyle() {
  }

  /** The language settings of the file's language in the shared settings. */
  public static CommonCodeStyleSettings getLanguageSettings(PsiFile file) {
    return file == null ? DEFAULT_LANGUAGE_SETTINGS : getSettings(file).getCommonSettings(file.getLanguage());
  }

  /** The language settings of the file shown in the editor. */
  public static CommonCodeStyleSettings getLanguageSettings(com.intellij.openapi.editor.Editor editor) {
    return DEFAULT_LANGUAGE_SETTINGS;
  }

  /** The settings of the editor's project. */
  public static com.intellij.psi.codeStyle.CodeStyleSettings getSettings(com.intellij.openapi.editor.Editor editor) {
    return DEFAULT_SETTINGS;
  }

  private static final com.intellij.psi.codeStyle.CodeStyleSettings DEFAULT_SETTINGS = new com.intellij.psi.codeStyle.CodeStyleSettings();

  /** The settings of the file's project; here one shared set. */
  public static com.intellij.psi.codeStyle.CodeStyleSettings getSettings(PsiFile file) {
    return DEFAULT_SETTINGS;
  }

  public static com.intellij.psi.codeStyle.CodeStyleSettings getSettings(com.intellij.openapi.project.Project project) {
    return DEFAULT_SETTINGS;
  }

  public static com.intellij.psi.codeStyle.CodeStyleSettings getProjectSettings(com.intellij.openapi.project.Project project) {
    return DEFAULT_SETTINGS;
  }

  public static <T extends com.intellij.psi.codeStyle.CustomCodeStyleSettings> T getCustomSettings(PsiFile file, Class<T> customSettingsClass) {
    return getSettings(file).getCustomSettings(customSettingsClass);
  }

  public static CommonCodeStyleSettings getLanguageSettings(PsiFile file, com.intellij.lang.Language language) {
    return language == null ? DEFAULT_LANGUAGE_SETTINGS : getSettings(file).getCommonSettings(language);
  }

  public static CommonCodeStyleSettings.IndentOptions getIndentOptions(PsiFile file) {
    // a copy (completion's, typing's) takes the indent options of its original's file type
    com.intellij.openapi.vfs.VirtualFile vFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    return getSettings(file).getIndentOptions(vFile == null ? null : vFile.getFileType());
  }
}
