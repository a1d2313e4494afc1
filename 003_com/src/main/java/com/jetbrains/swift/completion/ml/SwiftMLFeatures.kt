/*
 * Defines the string keys under which Swift completion features are stored, and the
 * CodeBlockLocation categories for the code-block context feature. The string values, not the
 * constant names, become the map keys, so changing a value renames the feature.
 */
package com.jetbrains.swift.completion.ml

import org.jetbrains.annotations.NonNls

@Suppress("PropertyName")
object SwiftMLFeatures {
  @NonNls const val LOOKUP_ELEMENT = "lookup_element"

  @NonNls const val CALL = "call"
  @NonNls const val SYMBOL_CALLABLE = "callable"
  @NonNls const val SYMBOL_DECLARATION_KIND = "declaration_kind"
  @NonNls const val SYMBOL_MEMBER = "member"
  @NonNls const val SYMBOL_DIRECT_MEMBER = "direct_member"
  @NonNls const val SYMBOL_STATIC = "static"
  @NonNls const val SYMBOL_THROWS = "throws"
  @NonNls const val SYMBOL_ASYNC = "async"
  @NonNls const val PARAMETER_COUNT = "parameter_count"
  @NonNls const val VOID_IMAGE = "void_image"

  @NonNls const val SOURCEKIT_KIND = "sourcekit_kind"
  @NonNls const val SOURCEKIT_CONTEXT = "sourcekit_context"

  /**
   * Written only when the nearest enclosing block construct is a switch; otherwise the key is
   * absent.
   */
  @NonNls const val CASE_CLAUSE_INDEX = "case_clause_index"
  @NonNls const val CONTEXT_STATIC = "context_static"
  @NonNls const val CONTEXT_ASYNC = "context_async"
  @NonNls const val CONTEXT_THROWING = "context_throwing"
  /**
   * Its value is "qualified", without the "context_" prefix the other context keys carry.
   */
  @NonNls const val CONTEXT_QUALIFIED = "qualified"
  @NonNls const val CONTEXT_CONTROL_FLOW = "context_control_flow"
  @NonNls const val CONTEXT_KIND = "context_kind"
  @NonNls const val CONTEXT_DECLARATION_KIND = "context_declaration_kind"
  @NonNls const val CONTEXT_TYPE_DECLARATION_KIND = "context_type_declaration_kind"
  @NonNls const val CONTEXT_INSIDE_CONDITION = "context_inside_condition"
  @NonNls const val CONTEXT_INSIDE_TRY = "context_inside_try"
  @NonNls const val CONTEXT_INSIDE_AWAIT = "context_inside_await"
  @NonNls const val CONTEXT_INSIDE_RETURN = "context_inside_return"
  @NonNls const val CONTEXT_RETURN_POSITION = "context_return_position"
  @NonNls const val CONTEXT_ARGUMENT_INDEX = "context_argument_index"
  @NonNls const val CONTEXT_ATTRIBUTE_KIND = "context_attribute_kind"

  /**
   * Value of the context_kind feature; DEFAULT covers both a nearer control flow owner and no
   * matching ancestor at all.
   */
  enum class CodeBlockLocation {
    DEFAULT, GUARD, CATCH, IF, ELSE, ELSE_IF, DEFER, SWITCH, FOR_LOOP, WHILE_LOOP, REPEAT_LOOP
  }

}
