/*
 * Supplies the Swift code-style defaults and decides which formatter options the settings UI shows
 * for each settings type. getDefaultCommonSettings starts from the base provider's defaults and
 * overrides four of them. customizeSettings looks up a descriptor in
 * SwiftCustomOptions.ourSettings and applies it in a fixed order: show standard options, rename
 * them, move them between groups, then add custom options bound to SwiftCodeStyleSettings fields.
 * Preview samples are read as .swift resources under formatter/.
 */
package com.jetbrains.swift.settings;

import com.intellij.application.options.IndentOptionsEditor;
import com.intellij.application.options.SmartIndentOptionsEditor;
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

  /**
   * Resolves the sample relative to this class, so a name such as "spaces" becomes
   * "formatter/spaces.swift"; the suppression silences a nullness warning on the reader's result
   * under the NotNull contract.
   */
  @Override
  @NotNull
  protected String getCodeSampleContent(@NotNull String fileNameWithoutExt) {
    //noinspection ConstantConditions
    return OCCustomOption.ResourceReader.readExampleString(getClass(), "formatter/" + fileNameWithoutExt + ".swift");
  }

  @NotNull
  @Override
  public CommonCodeStyleSettings getDefaultCommonSettings() {
    // Adjusts the object the base provider returns before handing it back, so Swift inherits the
    // shared defaults and differs only in these four values.
    final CommonCodeStyleSettings settings = super.getDefaultCommonSettings();
    settings.INDENT_CASE_FROM_SWITCH = false;
    settings.ALIGN_MULTILINE_ARRAY_INITIALIZER_EXPRESSION = true;
    settings.BLANK_LINES_AROUND_METHOD_IN_INTERFACE = 0;
    settings.SPACE_WITHIN_BRACES = true;
    return settings;
  }

  @Nullable
  @Override
  public IndentOptionsEditor getIndentOptionsEditor() {
    return new SmartIndentOptionsEditor();
  }

  @Override
  public void customizeSettings(@NotNull CodeStyleSettingsCustomizable c, @NotNull LanguageCodeStyleSettingsProvider.SettingsType settingsType) {
    // A settings type with no entry in the map falls back to showing every standard option;
    // otherwise only the descriptor fields that are non-null are applied.
    SwiftCustomOptions options = SwiftCustomOptions.ourSettings.get(settingsType);
    if (options == null) {
      c.showAllStandardOptions();
    }
    else {
      if (options.standardOptions != null) {
        c.showStandardOptions(options.standardOptions);
      }

      if (options.renameStandardOptions != null) {
        for (OCCustomOption.RenameAction renameAction : options.renameStandardOptions) {
          c.renameStandardOption(renameAction.from, renameAction.to);
        }
      }

      if (options.moveStandardOptions != null) {
        for (OCCustomOption.MoveAction moveAction : options.moveStandardOptions) {
          // Each move action pairs one target group with a list of option names, and every name is
          // moved into that group separately.
          for (String option : moveAction.options) {
            c.moveStandardOption(option, moveAction.group);
          }
        }
      }

      if (options.customOptions != null) {
        for (OCCustomOption.CustomOption option : options.customOptions) {
          // Custom options are bound by field name to SwiftCodeStyleSettings, so fieldName must
          // name a field of that class.
          c.showCustomOption(SwiftCodeStyleSettings.class, option.fieldName, option.title, option.groupName, option.anchor, option.anchorFieldName, option.options);
        }
      }
    }
  }
}
