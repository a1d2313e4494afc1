/*
 * Holds the Swift-specific code style options as public fields with defaults, attached to the
 * CodeStyleSettings container given to the constructor. After loading, afterLoaded converts the
 * deprecated guard-else boolean into the three-valued GUARD_ELSE_WRAP field.
 */
package com.jetbrains.swift.settings;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;
import com.jetbrains.swift.codeinsight.documentation.SwiftDocCommentListItemDelimiter;
import com.jetbrains.swift.lang.parser.SwiftFileType;

public class SwiftCodeStyleSettings extends CustomCodeStyleSettings {
  public SwiftCodeStyleSettings(CodeStyleSettings container) {
    super("SwiftCodeStyleSettings", container);
  }

  public boolean PREFER_VOID = false;
  public boolean PREFER_EXPLICIT_RETURN = false;
  public SwiftDocCommentListItemDelimiter DOC_COMMENT_LIST_ITEM_DELIMITER = SwiftDocCommentListItemDelimiter.HYPHEN;
  public boolean PREFER_BLOCK_DOC_COMMENTS = false;
  public boolean SPACE_BEFORE_TYPE_COLON = false;
  public boolean SPACE_AFTER_TYPE_COLON = true;
  public boolean SPACE_BEFORE_SUPERCLASS_COLON = false;
  public boolean SPACE_AFTER_SUPERCLASS_COLON = true;
  public boolean SPACE_BEFORE_DICTIONARY_TYPE_COLON = false;
  public boolean SPACE_AFTER_DICTIONARY_TYPE_COLON = true;
  public boolean SPACE_BEFORE_DICTIONARY_LITERAL_COLON = false;
  public boolean SPACE_AFTER_DICTIONARY_LITERAL_COLON = true;
  public boolean SPACE_WITHIN_STRING_INTERPOLATIONS = false;
  public boolean SPACE_AROUND_RANGE_OPERATORS = false;
  public boolean SPACE_AFTER_OPERATOR_IN_FUNCTION_DECLARATIONS = false;
  public boolean INDENT_MULTILINE_STRINGS = true;
  public boolean INDENT_DIRECTIVE_AS_CODE = true;
  public boolean INDENT_DIRECTIVE_CHILDREN = false;
  /**
   * Field initializers run after the super constructor, so getContainer() already works here. The
   * Swift continuation indent is copied once at construction, so later changes to that indent do
   * not update this field.
   */
  public int METHOD_CHAIN_INDENT = getContainer().getIndentOptions(SwiftFileType.INSTANCE).CONTINUATION_INDENT_SIZE;
  public boolean KEEP_SIMPLE_BLOCKS_IN_ONE_LINE_IF_ARGUMENT = true;
  public boolean CLOSURE_SIGNATURE_ON_NEXT_LINE_IF_MULTILINE = false;
  /**
   * Holds one of the CommonCodeStyleSettings wrap constants, and 0 is the do-not-wrap value.
   */
  @CommonCodeStyleSettings.WrapConstant public int CONDITION_CLAUSES_WRAP = 0;
  public boolean CONDITION_CLAUSES_ALIGN_MULTILINE = true;
  /**
   * @deprecated use {@link SwiftCodeStyleSettings#GUARD_ELSE_WRAP}
   */
  @Deprecated public boolean GUARD_ELSE_ON_NEW_LINE = false;
  /**
   * Starts at 1, which wraps else only when the guard conditions were wrapped.
   */
  public int GUARD_ELSE_WRAP = GUARD_ELSE_WRAP_IF_CONDITIONS_WRAPPED;
  public static final int GUARD_ELSE_WRAP_NEVER = 0;
  public static final int GUARD_ELSE_WRAP_IF_CONDITIONS_WRAPPED = 1;
  public static final int GUARD_ELSE_WRAP_ALWAYS = 2;
  public boolean SPACE_BEFORE_ARGUMENT_COLON = false;
  public boolean SPACE_AFTER_ARGUMENT_COLON = true;
  public boolean CHAINED_CALL_DOT_ON_NEW_LINE = true;

  @Override
  protected void afterLoaded() {
    // Migrates the old flag only while GUARD_ELSE_WRAP still has its default. A saved true flag
    // with the default wrap becomes 2 (always), and the flag is reset so the step does not repeat.
    // An explicitly chosen wrap value wins, and the flag stays as loaded.
    if (GUARD_ELSE_ON_NEW_LINE && GUARD_ELSE_WRAP == GUARD_ELSE_WRAP_IF_CONDITIONS_WRAPPED) {
      GUARD_ELSE_WRAP = GUARD_ELSE_WRAP_ALWAYS;
      GUARD_ELSE_ON_NEW_LINE = false;
    }
  }
}
