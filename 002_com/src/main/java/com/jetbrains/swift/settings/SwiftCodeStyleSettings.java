/*
 * Holds the Swift-only code style values inside a CodeStyleSettings container, under the tag name
 * "SwiftCodeStyleSettings". SwiftCustomOptions refers to these public fields by their exact names,
 * so renaming one breaks that link.
 */
package com.jetbrains.swift.settings;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

public class SwiftCodeStyleSettings extends CustomCodeStyleSettings {

  protected SwiftCodeStyleSettings(CodeStyleSettings container) {
    super("SwiftCodeStyleSettings", container);
  }

  public boolean SPACE_BEFORE_TYPE_COLON = false;
  public boolean SPACE_AFTER_TYPE_COLON = true;
  public boolean SPACE_BEFORE_DICTIONARY_TYPE_COLON = false;
  public boolean SPACE_AFTER_DICTIONARY_TYPE_COLON = true;
  public boolean SPACE_BEFORE_DICTIONARY_LITERAL_COLON = false;
  public boolean SPACE_AFTER_DICTIONARY_LITERAL_COLON = true;
  public boolean SPACE_AROUND_RANGE_OPERATORS = false;

  public boolean KEEP_SIMPLE_BLOCKS_IN_ONE_LINE_IF_ARGUMENT = true;
  public boolean CLOSURE_SIGNATURE_ON_NEXT_LINE_IF_MULTILINE = false;

  /**
   * Stores a wrap mode taken from the platform's WRAP_VALUES, where 0 is the platform's
   * do-not-wrap value.
   */
  public int CONDITION_CLAUSES_WRAP = 0;
  public boolean CONDITION_CLAUSES_ALIGN_MULTILINE = true;
  public boolean GUARD_ELSE_ON_NEW_LINE = false;
}
