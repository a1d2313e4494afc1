/*
 * Describes what the Swift code style UI shows on three tabs: which standard platform options
 * appear, which of them get Swift-specific labels, and which Swift-only options are added. Private
 * static arrays hold the option names, rename actions and custom options. A static block pairs
 * each tab's arrays into an instance and stores it in the public ourSettings map under its
 * LanguageCodeStyleSettingsProvider.SettingsType. Custom option names match fields of
 * SwiftCodeStyleSettings, and each anchor names a standard option listed for the same tab. Labels
 * are read from the Swift, OC and platform message bundles during class initialization.
 */
package com.jetbrains.swift.settings;

import com.intellij.openapi.application.ApplicationBundle;
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable;
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider;
import com.jetbrains.cidr.lang.OCBundle;
import com.jetbrains.cidr.lang.settings.OCCustomOption;
import com.jetbrains.swift.SwiftBundle;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * One instance bundles the four option lists of one tab, and any of them may be null; the static
 * block leaves the move actions null for every tab.
 */
public class SwiftCustomOptions {

  /**
   * These are the group titles for the custom wrapping options, read from SwiftBundle once during
   * class initialization. They sit above WRAPPING_CUSTOM_OPTIONS because static fields initialize
   * in textual order, and a forward reference would not compile.
   */
  private static final String CLOSURE_GROUP = SwiftBundle.message("title.closure.group");
  /**
   * This title is used twice. In the CONDITION_CLAUSES_WRAP entry it fills the position where
   * other entries put their label, with null where they put a group. For
   * CONDITION_CLAUSES_ALIGN_MULTILINE it is the group, so both options carry the same title text.
   */
  private static final String CONDITION_CLAUSES_GROUP = SwiftBundle.message("title.condition.clauses.group");
  /**
   * Used only by the GUARD_ELSE_ON_NEW_LINE entry.
   */
  private static final String GUARD_GROUP = SwiftBundle.message("title.guard.group");

  /**
   * These are the field names of the standard spacing options the Spacing tab is to show. Each
   * must match a field of the platform's common code style settings exactly, including
   * SPACE_BEFORE_ANOTATION_PARAMETER_LIST, which SPACING_RENAME_OPTIONS repeats with the same
   * spelling. The blank lines only group the names by kind. SPACE_AROUND_SHIFT_OPERATORS must stay
   * listed, because the range operator custom option is anchored after it.
   */
  private static final String[] SPACING_OPTIONS = {
                                        "SPACE_BEFORE_METHOD_PARENTHESES",
                                        "SPACE_BEFORE_METHOD_CALL_PARENTHESES",
                                        "SPACE_BEFORE_ANOTATION_PARAMETER_LIST",
                                        "SPACE_BEFORE_IF_PARENTHESES",
                                        "SPACE_BEFORE_FOR_PARENTHESES",
                                        "SPACE_BEFORE_WHILE_PARENTHESES",
                                        "SPACE_BEFORE_SWITCH_PARENTHESES",
                                        "SPACE_BEFORE_CATCH_PARENTHESES",

                                        "SPACE_AROUND_ASSIGNMENT_OPERATORS",
                                        "SPACE_AROUND_LOGICAL_OPERATORS",
                                        "SPACE_AROUND_EQUALITY_OPERATORS",
                                        "SPACE_AROUND_RELATIONAL_OPERATORS",
                                        "SPACE_AROUND_BITWISE_OPERATORS",
                                        "SPACE_AROUND_ADDITIVE_OPERATORS",
                                        "SPACE_AROUND_MULTIPLICATIVE_OPERATORS",
                                        "SPACE_AROUND_SHIFT_OPERATORS",
                                        "SPACE_AROUND_LAMBDA_ARROW",

                                        "SPACE_BEFORE_CLASS_LBRACE",
                                        "SPACE_BEFORE_METHOD_LBRACE",
                                        "SPACE_BEFORE_IF_LBRACE",
                                        "SPACE_BEFORE_ELSE_LBRACE",
                                        "SPACE_BEFORE_FOR_LBRACE",
                                        "SPACE_BEFORE_WHILE_LBRACE",
                                        "SPACE_BEFORE_DO_LBRACE",
                                        "SPACE_BEFORE_SWITCH_LBRACE",
                                        "SPACE_BEFORE_CATCH_LBRACE",

                                        "SPACE_BEFORE_CATCH_KEYWORD",
                                        "SPACE_BEFORE_ELSE_KEYWORD",
                                        "SPACE_BEFORE_WHILE_KEYWORD",

                                        "SPACE_WITHIN_BRACES",
                                        "SPACE_WITHIN_BRACKETS",
                                        "SPACE_WITHIN_ARRAY_INITIALIZER_BRACES",
                                        
                                        "SPACE_WITHIN_PARENTHESES",
                                        "SPACE_WITHIN_METHOD_CALL_PARENTHESES",
                                        "SPACE_WITHIN_EMPTY_METHOD_CALL_PARENTHESES",
                                        "SPACE_WITHIN_METHOD_PARENTHESES",
                                        "SPACE_WITHIN_EMPTY_METHOD_PARENTHESES",
                                        "SPACE_WITHIN_IF_PARENTHESES",
                                        "SPACE_WITHIN_FOR_PARENTHESES",
                                        "SPACE_WITHIN_WHILE_PARENTHESES",
                                        "SPACE_WITHIN_SWITCH_PARENTHESES",
                                        "SPACE_WITHIN_CATCH_PARENTHESES",
                                        "SPACE_WITHIN_ANNOTATION_PARENTHESES",

                                        "SPACE_AFTER_QUEST",
                                        "SPACE_BEFORE_COLON",
                                        "SPACE_AFTER_COLON",

                                        "SPACE_AFTER_COMMA_IN_TYPE_ARGUMENTS",
                                        "SPACE_BEFORE_COMMA",
                                        "SPACE_AFTER_COMMA",

                                        "SPACE_BEFORE_SEMICOLON",
                                        "SPACE_AFTER_SEMICOLON"
                                      };

  /**
   * These are the Swift-only spacing checkboxes: each name is a boolean field of
   * SwiftCodeStyleSettings, and each label comes from SwiftBundle. The six colon options go into
   * the platform's SPACES_OTHER group in the listed order, with no anchor. The range operator
   * option goes into the SPACES_AROUND_OPERATORS group and is anchored after
   * SPACE_AROUND_SHIFT_OPERATORS.
   */
  private static final OCCustomOption.CustomOption[] SPACING_CUSTOM_OPTIONS = {
    new OCCustomOption.CustomOption("SPACE_BEFORE_TYPE_COLON",
                                    SwiftBundle.message("checkbox.spaces.before.type.colon"),
                                    CodeStyleSettingsCustomizable.SPACES_OTHER),
    new OCCustomOption.CustomOption("SPACE_AFTER_TYPE_COLON",
                                    SwiftBundle.message("checkbox.spaces.after.type.colon"),
                                    CodeStyleSettingsCustomizable.SPACES_OTHER),
    new OCCustomOption.CustomOption("SPACE_BEFORE_DICTIONARY_TYPE_COLON",
                                    SwiftBundle.message("checkbox.spaces.before.dictionary.type.colon"),
                                    CodeStyleSettingsCustomizable.SPACES_OTHER),
    new OCCustomOption.CustomOption("SPACE_AFTER_DICTIONARY_TYPE_COLON",
                                    SwiftBundle.message("checkbox.spaces.after.dictionary.type.colon"),
                                    CodeStyleSettingsCustomizable.SPACES_OTHER),
    new OCCustomOption.CustomOption("SPACE_BEFORE_DICTIONARY_LITERAL_COLON",
                                    SwiftBundle.message("checkbox.spaces.before.dictionary.literal.colon"),
                                    CodeStyleSettingsCustomizable.SPACES_OTHER),
    new OCCustomOption.CustomOption("SPACE_AFTER_DICTIONARY_LITERAL_COLON",
                                    SwiftBundle.message("checkbox.spaces.after.dictionary.literal.colon"),
                                    CodeStyleSettingsCustomizable.SPACES_OTHER),
    new OCCustomOption.CustomOption("SPACE_AROUND_RANGE_OPERATORS",
                                    SwiftBundle.message("checkbox.spaces.around.range.operators"),
                                    CodeStyleSettingsCustomizable.SPACES_AROUND_OPERATORS,
                                    CodeStyleSettingsCustomizable.OptionAnchor.AFTER, "SPACE_AROUND_SHIFT_OPERATORS")
  };

  /**
   * Gives standard spacing options Swift wording, and every name here is also listed in
   * SPACING_OPTIONS. The message keys pair the annotation options with attribute labels and
   * SPACE_AROUND_LAMBDA_ARROW with a closure arrow label. SPACE_BEFORE_METHOD_LBRACE instead takes
   * its label from OCBundle.
   */
  private static final OCCustomOption.RenameAction[] SPACING_RENAME_OPTIONS = {
    new OCCustomOption.RenameAction("SPACE_BEFORE_METHOD_CALL_PARENTHESES",
                                    SwiftBundle.message("checkbox.spaces.before.method.call.parentheses")),
    new OCCustomOption.RenameAction("SPACE_BEFORE_METHOD_PARENTHESES",
                                    SwiftBundle.message("checkbox.spaces.before.method.parentheses")),
    new OCCustomOption.RenameAction("SPACE_BEFORE_ANOTATION_PARAMETER_LIST",
                                    SwiftBundle.message("checkbox.spaces.attribute.parameters")),
    new OCCustomOption.RenameAction("SPACE_AROUND_EQUALITY_OPERATORS",
                                    SwiftBundle.message("checkbox.spaces.equality.operator")),
    new OCCustomOption.RenameAction("SPACE_AROUND_SHIFT_OPERATORS",
                                    SwiftBundle.message("checkbox.spaces.shift.operators")),
    new OCCustomOption.RenameAction("SPACE_AROUND_LAMBDA_ARROW",
                                    SwiftBundle.message("checkbox.spaces.closure.arrow")),
    new OCCustomOption.RenameAction("SPACE_BEFORE_CLASS_LBRACE",
                                    SwiftBundle.message("checkbox.spaces.before.class.lbrace")),
    new OCCustomOption.RenameAction("SPACE_BEFORE_METHOD_LBRACE", OCBundle.message("space.before.method.lbrace.oc")),
    new OCCustomOption.RenameAction("SPACE_WITHIN_ARRAY_INITIALIZER_BRACES",
                                    SwiftBundle.message("checkbox.spaces.within.literal.brackets")),
    new OCCustomOption.RenameAction("SPACE_WITHIN_METHOD_PARENTHESES",
                                    SwiftBundle.message("checkbox.spaces.within.method.parentheses")),
    new OCCustomOption.RenameAction("SPACE_WITHIN_EMPTY_METHOD_PARENTHESES",
                                    SwiftBundle.message("checkbox.spaces.within.empty.method.parentheses")),
    new OCCustomOption.RenameAction("SPACE_WITHIN_METHOD_CALL_PARENTHESES",
                                    SwiftBundle.message("checkbox.spaces.within.method.call.parentheses")),
    new OCCustomOption.RenameAction("SPACE_WITHIN_EMPTY_METHOD_CALL_PARENTHESES",
                                    SwiftBundle.message("checkbox.spaces.within.empty.method.call.parentheses")),
    new OCCustomOption.RenameAction("SPACE_WITHIN_ANNOTATION_PARENTHESES",
                                    SwiftBundle.message("checkbox.spaces.attribute.parentheses"))
  };

  /**
   * These are the standard options shown on the Wrapping and Braces tab. ELSE_ON_NEW_LINE,
   * SPECIAL_ELSE_IF_TREATMENT and ALIGN_MULTILINE_CHAINED_METHODS serve as anchors for entries in
   * WRAPPING_CUSTOM_OPTIONS. Removing one of them would leave a custom option pointing at an
   * option not in this list. The comma after the last element is legal Java and adds no element.
   */
  private static final String[] WRAPPING_OPTIONS = {
    "KEEP_LINE_BREAKS",
    "KEEP_FIRST_COLUMN_COMMENT",
    
    "KEEP_SIMPLE_BLOCKS_IN_ONE_LINE",
    "KEEP_SIMPLE_METHODS_IN_ONE_LINE",
    
    "CLASS_BRACE_STYLE",
    "METHOD_BRACE_STYLE",
    "BRACE_STYLE",

    "ALIGN_MULTILINE_EXTENDS_LIST",
    
    "METHOD_PARAMETERS_WRAP",
    "ALIGN_MULTILINE_PARAMETERS",
    "METHOD_PARAMETERS_LPAREN_ON_NEXT_LINE",
    "METHOD_PARAMETERS_RPAREN_ON_NEXT_LINE",

    "CALL_PARAMETERS_WRAP",
    "ALIGN_MULTILINE_PARAMETERS_IN_CALLS",
    "CALL_PARAMETERS_LPAREN_ON_NEXT_LINE",
    "CALL_PARAMETERS_RPAREN_ON_NEXT_LINE",
    "METHOD_CALL_CHAIN_WRAP",
    "WRAP_FIRST_METHOD_IN_CALL_CHAIN",
    "ALIGN_MULTILINE_CHAINED_METHODS",

    "ALIGN_GROUP_FIELD_DECLARATIONS",

    "ELSE_ON_NEW_LINE",
    "SPECIAL_ELSE_IF_TREATMENT",

    "ALIGN_MULTILINE_FOR",

    "WHILE_ON_NEW_LINE",

    "CATCH_ON_NEW_LINE",

    "INDENT_CASE_FROM_SWITCH",
    "ALIGN_MULTILINE_BINARY_OPERATION",
    "ALIGN_MULTILINE_PARENTHESIZED_EXPRESSION",
    "ALIGN_MULTILINE_ARRAY_INITIALIZER_EXPRESSION",

    "MODIFIER_LIST_WRAP",
  };

  /**
   * These are the Swift-only wrapping options, named after fields of SwiftCodeStyleSettings. The
   * argument-blocks checkbox joins the platform's WRAPPING_KEEP group. The closure signature
   * option goes under the CLOSURE_GROUP title, after ALIGN_MULTILINE_CHAINED_METHODS.
   * CONDITION_CLAUSES_WRAP is the only int option: its choices come from WRAP_OPTIONS paired with
   * WRAP_VALUES, and it is anchored before ELSE_ON_NEW_LINE. The align option joins the condition
   * clauses group with the platform's align-when-multiline label. The guard option reuses the
   * platform's else-on-new-line label and goes under GUARD_GROUP, after SPECIAL_ELSE_IF_TREATMENT.
   */
  private static final OCCustomOption.CustomOption[] WRAPPING_CUSTOM_OPTIONS = {
    new OCCustomOption.CustomOption("KEEP_SIMPLE_BLOCKS_IN_ONE_LINE_IF_ARGUMENT",
                                    SwiftBundle.message("wrapping.keep.simple.argument.blocks.in.one.line"),
                                    CodeStyleSettingsCustomizable.WRAPPING_KEEP),
    new OCCustomOption.CustomOption("CLOSURE_SIGNATURE_ON_NEXT_LINE_IF_MULTILINE",
                                    SwiftBundle.message("wrapping.closure.signature.on.next.line"),
                                    CLOSURE_GROUP, CodeStyleSettingsCustomizable.OptionAnchor.AFTER,
                                    "ALIGN_MULTILINE_CHAINED_METHODS"),
    new OCCustomOption.CustomOption("CONDITION_CLAUSES_WRAP", CONDITION_CLAUSES_GROUP, null,
                                    CodeStyleSettingsCustomizable.OptionAnchor.BEFORE,
                                    "ELSE_ON_NEW_LINE",
                                    CodeStyleSettingsCustomizable.WRAP_OPTIONS, CodeStyleSettingsCustomizable.WRAP_VALUES),
    new OCCustomOption.CustomOption("CONDITION_CLAUSES_ALIGN_MULTILINE",
                                    ApplicationBundle.message("wrapping.align.when.multiline"),
                                    CONDITION_CLAUSES_GROUP),
    new OCCustomOption.CustomOption("GUARD_ELSE_ON_NEW_LINE", ApplicationBundle.message("wrapping.else.on.new.line"),
                                    GUARD_GROUP, CodeStyleSettingsCustomizable.OptionAnchor.AFTER,
                                    "SPECIAL_ELSE_IF_TREATMENT")
  };
  
  /**
   * Gives Swift wording to standard wrapping options and to platform group headings. Some entries
   * are keyed by an option field name, others by a group title constant from
   * CodeStyleSettingsCustomizable, such as WRAPPING_IF_STATEMENT. WRAPPING_ARRAY_INITIALIZER and
   * ARRAY_INITIALIZER_WRAP both get the same message. Labels for KEEP_SIMPLE_METHODS_IN_ONE_LINE,
   * WRAPPING_FIELDS_VARIABLES_GROUPS and ALIGN_GROUP_FIELD_DECLARATIONS come from OCBundle, and
   * the rest come from SwiftBundle. The trailing comma adds no element.
   */
  private static final OCCustomOption.RenameAction[] WRAPPING_RENAME_OPTIONS = {
    new OCCustomOption.RenameAction("KEEP_CONTROL_STATEMENT_IN_ONE_LINE",
                                    SwiftBundle.message("wrapping.keep.control.statement.in.one.line")),
    new OCCustomOption.RenameAction("KEEP_SIMPLE_BLOCKS_IN_ONE_LINE",
                                    SwiftBundle.message("wrapping.keep.simple.blocks.in.one.line")),
    new OCCustomOption.RenameAction("KEEP_SIMPLE_METHODS_IN_ONE_LINE",
                                    OCBundle.message("wrapping.keep.simple.methods.in.one.line.oc")),
    new OCCustomOption.RenameAction("KEEP_SIMPLE_CLASSES_IN_ONE_LINE",
                                    SwiftBundle.message("wrapping.structures.in.one.line")),
    new OCCustomOption.RenameAction("CLASS_BRACE_STYLE",
                                    SwiftBundle.message("wrapping.brace.placement.class.declaration")),
    new OCCustomOption.RenameAction("METHOD_BRACE_STYLE",
                                    SwiftBundle.message("wrapping.method.brace.placement")),
    new OCCustomOption.RenameAction("METHOD_PARAMETERS_WRAP",
                                    SwiftBundle.message("title.method.parameters.group")),
    new OCCustomOption.RenameAction("CALL_PARAMETERS_WRAP",
                                    SwiftBundle.message("title.method.arguments.group")),
    new OCCustomOption.RenameAction(CodeStyleSettingsCustomizable.WRAPPING_IF_STATEMENT,
                                    SwiftBundle.message("title.if.group")),
    new OCCustomOption.RenameAction(CodeStyleSettingsCustomizable.WRAPPING_FOR_STATEMENT,
                                    SwiftBundle.message("title.for.group")),
    new OCCustomOption.RenameAction(CodeStyleSettingsCustomizable.WRAPPING_DOWHILE_STATEMENT,
                                    SwiftBundle.message("title.do.while.group")),
    new OCCustomOption.RenameAction(CodeStyleSettingsCustomizable.WRAPPING_TRY_STATEMENT,
                                    SwiftBundle.message("title.try.group")),
    new OCCustomOption.RenameAction("EXTENDS_LIST_WRAP",
                                    SwiftBundle.message("title.superclass.list.group")),
    new OCCustomOption.RenameAction(CodeStyleSettingsCustomizable.WRAPPING_FIELDS_VARIABLES_GROUPS,
                                    OCBundle.message("wrapping.align.multiline.fields.groups")),
    new OCCustomOption.RenameAction("ALIGN_GROUP_FIELD_DECLARATIONS",
                                    OCBundle.message("wrapping.align.in.columns")),
    new OCCustomOption.RenameAction(CodeStyleSettingsCustomizable.WRAPPING_ARRAY_INITIALIZER,
                                    SwiftBundle.message("wrapping.array.literal")),
    new OCCustomOption.RenameAction("ARRAY_INITIALIZER_WRAP",
                                    SwiftBundle.message("wrapping.array.literal")),
    new OCCustomOption.RenameAction("ARRAY_INITIALIZER_LBRACE_ON_NEXT_LINE",
                                    SwiftBundle.message("wrapping.array.new.line.after.left.bracket")),
    new OCCustomOption.RenameAction("ARRAY_INITIALIZER_RBRACE_ON_NEXT_LINE",
                                    SwiftBundle.message("wrapping.array.right.bracket.on.new.line")),
    new OCCustomOption.RenameAction("CLASS_ANNOTATION_WRAP",
                                    SwiftBundle.message("wrapping.classes.annotation")),
    new OCCustomOption.RenameAction("METHOD_ANNOTATION_WRAP",
                                    SwiftBundle.message("wrapping.methods.annotation")),
    new OCCustomOption.RenameAction("FIELD_ANNOTATION_WRAP",
                                    SwiftBundle.message("wrapping.fields.annotation")),
    new OCCustomOption.RenameAction("PARAMETER_ANNOTATION_WRAP",
                                    SwiftBundle.message("wrapping.parameters.annotation")),
    new OCCustomOption.RenameAction("VARIABLE_ANNOTATION_WRAP",
                                    SwiftBundle.message("wrapping.local.variables.annotation")),
  };

  /**
   * These are the standard Blank Lines options. The KEEP_ entries cap how many existing blank
   * lines survive reformatting, and the others set the minimum number of blank lines at each
   * place. No Swift-only blank line options exist, so the static block passes null custom options
   * for this tab.
   */
  private static final String[] BLANK_LINES_SETTINGS = {
                                        "KEEP_BLANK_LINES_IN_DECLARATIONS",
                                        "KEEP_BLANK_LINES_IN_CODE",
                                        "KEEP_BLANK_LINES_BEFORE_RBRACE",
                                        
                                        "BLANK_LINES_BEFORE_IMPORTS",
                                        "BLANK_LINES_AFTER_IMPORTS",
                                        "BLANK_LINES_AROUND_CLASS",
                                        "BLANK_LINES_AROUND_FIELD_IN_INTERFACE",
                                        "BLANK_LINES_AROUND_FIELD",
                                        "BLANK_LINES_AROUND_METHOD_IN_INTERFACE",
                                        "BLANK_LINES_AROUND_METHOD",
                                        "BLANK_LINES_BEFORE_METHOD_BODY"
                                      };

  /**
   * Relabels the declaration options for Swift, with the two _IN_INTERFACE options using protocol
   * message keys. Every name here is also in BLANK_LINES_SETTINGS, while the KEEP_ and import
   * options are not renamed here.
   */
  private static final OCCustomOption.RenameAction[] BLANK_LINES_RENAME_OPTIONS = {
    new OCCustomOption.RenameAction("BLANK_LINES_AROUND_CLASS", SwiftBundle.message("blank.lines.around.class")),
    new OCCustomOption.RenameAction("BLANK_LINES_AROUND_FIELD_IN_INTERFACE",
                                    SwiftBundle.message("blank.lines.around.field.in.protocol")),
    new OCCustomOption.RenameAction("BLANK_LINES_AROUND_FIELD", SwiftBundle.message("blank.lines.around.field")),
    new OCCustomOption.RenameAction("BLANK_LINES_AROUND_METHOD_IN_INTERFACE",
                                    SwiftBundle.message("blank.lines.around.method.in.protocol")),
    new OCCustomOption.RenameAction("BLANK_LINES_AROUND_METHOD", SwiftBundle.message("blank.lines.around.method")),
    new OCCustomOption.RenameAction("BLANK_LINES_BEFORE_METHOD_BODY", SwiftBundle.message("blank.lines.before.method.body"))
  };

  /**
   * Holds the per-tab option sets, filled once by the static block below and looked up by tab
   * type. As with any HashMap, a lookup for any other SettingsType, such as indentation, returns
   * null.
   */
  public static final Map<LanguageCodeStyleSettingsProvider.SettingsType, SwiftCustomOptions> ourSettings = new HashMap<>();
  static {
    // Static initializers run in textual order, so every array above is already set when this
    // block reads it. The spacing and wrapping entries pass null for the move actions.
    ourSettings.put(LanguageCodeStyleSettingsProvider.SettingsType.SPACING_SETTINGS,
                    new SwiftCustomOptions(SPACING_OPTIONS, SPACING_RENAME_OPTIONS, null, SPACING_CUSTOM_OPTIONS));
    ourSettings.put(LanguageCodeStyleSettingsProvider.SettingsType.WRAPPING_AND_BRACES_SETTINGS,
                    new SwiftCustomOptions(WRAPPING_OPTIONS, WRAPPING_RENAME_OPTIONS, null, WRAPPING_CUSTOM_OPTIONS));
    // The blank lines entry gets rename actions only, with both move actions and custom options
    // left null.
    ourSettings.put(LanguageCodeStyleSettingsProvider.SettingsType.BLANK_LINES_SETTINGS,
                    new SwiftCustomOptions(BLANK_LINES_SETTINGS, BLANK_LINES_RENAME_OPTIONS, null, null));
  }

  /**
   * Holds the standard option field names to show on the tab, and is non-null in every entry built
   * here.
   */
  @Nullable public final String[] standardOptions;
  /**
   * Holds label overrides for standard options or group headings, and is non-null in every entry
   * built here.
   */
  @Nullable public final OCCustomOption.RenameAction[] renameStandardOptions;
  /**
   * Holds move actions for standard options, and is null in every entry built here.
   */
  @Nullable public final OCCustomOption.MoveAction[] moveStandardOptions;
  /**
   * Holds the Swift-only options backed by SwiftCodeStyleSettings fields, and is null for the
   * blank lines entry.
   */
  @Nullable public final OCCustomOption.CustomOption[] customOptions;

  /**
   * Stores the four arrays as given, without copying, so each ourSettings entry shares the private
   * static arrays of this class. The fields are final, but the array elements are not.
   */
  public SwiftCustomOptions(@Nullable String[] standardOptions,
                           @Nullable OCCustomOption.RenameAction[] renameStandardOptions,
                           @Nullable OCCustomOption.MoveAction[] moveStandardOptions,
                           @Nullable OCCustomOption.CustomOption[] customOptions) {
    this.standardOptions = standardOptions;
    this.renameStandardOptions = renameStandardOptions;
    this.moveStandardOptions = moveStandardOptions;
    this.customOptions = customOptions;
  }
}
