/*
 * Supplies the shared base provider with Swift's code style behavior: the preview sample, Swift
 * defaults for common options, the indent editor, and which options each settings page shows.
 * customizeSettings reads a per-page SwiftCustomOptions description and applies it to the
 * customizable as show, rename, move and custom-option steps.
 */
package com.jetbrains.swift.settings;

import com.intellij.application.options.CodeStyleAbstractPanel;
import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.jetbrains.cidr.lang.settings.OCBaseLanguageCodeStyleSettingsProvider;
import com.jetbrains.cidr.lang.settings.OCCustomOption;
import com.jetbrains.swift.SwiftLanguage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftLanguageCodeStyleSettingsProvider extends OCBaseLanguageCodeStyleSettingsProvider {

  public SwiftLanguageCodeStyleSettingsProvider() {
    super(SwiftLanguage.INSTANCE);
  }

  @NotNull
  @Override
  protected String getCodeSampleContent(@NotNull final String fileNameWithoutExt) {
    // Reads the preview text from a resource found relative to this class, named by the given base
    // name with ".swift" appended.
    return CodeStyleAbstractPanel.readFromFile(getClass(), fileNameWithoutExt + ".swift");
  }

  @Override
  protected void customizeDefaults(@NotNull final CommonCodeStyleSettings commonSettings,
                                   @NotNull final CommonCodeStyleSettings.IndentOptions indentOptions) {
    // Changes the common defaults only for Swift: case labels are not indented inside switch,
    // multiline array initializers are aligned, no blank lines are forced around interface
    // methods, and spaces go inside braces.
    commonSettings.INDENT_CASE_FROM_SWITCH = false;
    commonSettings.ALIGN_MULTILINE_ARRAY_INITIALIZER_EXPRESSION = true;
    commonSettings.BLANK_LINES_AROUND_METHOD_IN_INTERFACE = 0;
    commonSettings.SPACE_WITHIN_BRACES = true;
  }

  @Nullable
  @Override
  public IndentOptionsEditor getIndentOptionsEditor() {
    return new SwiftIndentOptionsEditor();
  }

  @Override
  public void customizeSettings(@NotNull CodeStyleSettingsCustomizable c,
                                @NotNull LanguageCodeStyleSettingsProvider.SettingsType settingsType) {
    final SwiftCustomOptions.Options options = SwiftCustomOptions.get(settingsType);
    // A page type that has no Swift description falls back to showing every standard option.
    if (options == null) {
      c.showAllStandardOptions();
    }
    else {
      // Renames and moves are applied after the standard options they refer to have been chosen.
      c.showStandardOptions(options.getStandardOptions());
      for (OCCustomOption.RenameAction renameOption : options.getRenameStandardOptions()) {
        c.renameStandardOption(renameOption.getFrom(), renameOption.getTo());
      }

      for (OCCustomOption.MoveAction moveOption : options.getMoveStandardOptions()) {
        for (String option : moveOption.getOptions()) {
          c.moveStandardOption(option, moveOption.getGroup());
        }
      }

      // Each custom option is bound by field name to SwiftCodeStyleSettings, so its name must
      // match one of that class's public fields.
      for (OCCustomOption.CustomOption option : options.getCustomOptions()) {
        c.showCustomOption(SwiftCodeStyleSettings.class,
                           option.getFieldName(), option.getTitle(), option.getGroupName(), option.getAnchor(), option.getAnchorFieldName(),
                           option.getOptions());
      }
    }
  }
}
