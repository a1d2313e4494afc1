// Stand-in for the IDE platform: what a language shows on its code style pages (standard options, custom options).
package com.intellij.psi.codeStyle;

public interface CodeStyleSettingsCustomizable {
  String SPACES_AROUND_OPERATORS = "Around operators";
  String SPACES_BEFORE_PARENTHESES = "Before parentheses";
  String SPACES_BEFORE_LEFT_BRACE = "Before left brace";
  String SPACES_BEFORE_KEYWORD = "Before keywords";
  String SPACES_WITHIN = "Within";
  String SPACES_IN_TERNARY_OPERATOR = "In ternary operator (?:)";
  String SPACES_WITHIN_TYPE_ARGUMENTS = "Within type arguments";
  String SPACES_OTHER = "Other";
  String WRAPPING_KEEP = "Keep when reformatting";
  String WRAPPING_BRACES = "Braces placement";
  String WRAPPING_IF_STATEMENT = "'if()' statement";
  String WRAPPING_FOR_STATEMENT = "'for()' statement";
  String WRAPPING_DOWHILE_STATEMENT = "'do ... while()' statement";
  String WRAPPING_TRY_STATEMENT = "'try' statement";
  String WRAPPING_FIELDS_VARIABLES_GROUPS = "Field groups";
  String WRAPPING_ARRAY_INITIALIZER = "Array initializer";
  String WRAPPING_METHOD_PARAMETERS = "Method declaration parameters";
  String WRAPPING_METHOD_ARGUMENTS_WRAPPING = "Method call arguments";
  String BLANK_LINES = "Blank Lines";
  String BLANK_LINES_KEEP = "Keep maximum blank lines";

  String[] WRAP_OPTIONS = {"Do not wrap", "Wrap if long", "Chop down if long", "Wrap always"};
  int[] WRAP_VALUES = {CommonCodeStyleSettings.DO_NOT_WRAP, CommonCodeStyleSettings.WRAP_AS_NEEDED,
    CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM | CommonCodeStyleSettings.WRAP_AS_NEEDED, CommonCodeStyleSettings.WRAP_ALWAYS};
  String[] BRACE_PLACEMENT_OPTIONS = {"End of line", "Next line if wrapped", "Next line", "Next line shifted", "Next line, each shifted"};
  int[] BRACE_PLACEMENT_VALUES = {CommonCodeStyleSettings.END_OF_LINE, CommonCodeStyleSettings.NEXT_LINE_IF_WRAPPED, CommonCodeStyleSettings.NEXT_LINE,
    CommonCodeStyleSettings.NEXT_LINE_SHIFTED, CommonCodeStyleSettings.NEXT_LINE_SHIFTED2};

  enum OptionAnchor { NONE, BEFORE, AFTER }

  default void showAllStandardOptions() {
  }

  default void showStandardOptions(String... optionNames) {
  }

  default void showCustomOption(Class<? extends CustomCodeStyleSettings> settingsClass, String fieldName, String title, String groupName, Object... options) {
  }

  default void showCustomOption(Class<? extends CustomCodeStyleSettings> settingsClass, String fieldName, String title, String groupName,
                                OptionAnchor anchor, String anchorFieldName, Object... options) {
  }

  default void renameStandardOption(String fieldName, String newTitle) {
  }

  default void moveStandardOption(String fieldName, String newGroup) {
  }
}
