/*
 * Builds the tables that tell the code style settings screens which options to show for Swift,
 * grouped by settings category, and hands them out by category type. Standard options are listed
 * as property references and reduced to their names. Rename actions give existing options or group
 * titles Swift-specific labels from SwiftBundle. Custom options pair a SwiftCodeStyleSettings
 * property with a label, an optional group, an anchor and optional choice values. All arrays are
 * built once when the object is first initialized, and get then wraps the right set in an Options
 * holder.
 */
package com.jetbrains.swift.settings

import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable.OptionAnchor
import com.intellij.psi.codeStyle.CodeStyleSettingsCustomizableOptions
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.codeStyle.LanguageCodeStyleSettingsProvider.SettingsType
import com.jetbrains.cidr.lang.settings.OCCustomOption.CustomOption
import com.jetbrains.cidr.lang.settings.OCCustomOption.MoveAction
import com.jetbrains.cidr.lang.settings.OCCustomOption.RenameAction
import com.jetbrains.swift.SwiftBundle
import java.util.function.Supplier
import kotlin.jvm.JvmStatic
import kotlin.reflect.KProperty1
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey

object SwiftCustomOptions {

  private val CLOSURE_GROUP = SwiftBundle.messagePointer("code.style.wrapping.group.title.closure")
  private val CONDITION_CLAUSES_GROUP = SwiftBundle.messagePointer("code.style.wrapping.group.title.condition.clauses")
  private val GUARD_GROUP = SwiftBundle.messagePointer("code.style.wrapping.group.title.guard")
  private val COLON_GROUP = SwiftBundle.messagePointer("code.style.spaces.group.title.colon")


  // Spacing

  private val SPACING_OPTIONS: Array<KProperty1<CommonCodeStyleSettings, *>> = arrayOf(
    SpacingOptions1, SpacingOptions2,
    SpacingOptions3, SpacingOptions4, SpacingOptions5, SpacingOptions6,
    SpacingOptions7, SpacingOptions8, SpacingOptions9, SpacingOptions10,
    SpacingOptions11, SpacingOptions12, SpacingOptions13, SpacingOptions14,
    SpacingOptions15, SpacingOptions16, SpacingOptions17, SpacingOptions18,
    SpacingOptions19, SpacingOptions20, SpacingOptions21, SpacingOptions22,
    SpacingOptions23, SpacingOptions24, SpacingOptions25, SpacingOptions26,
    SpacingOptions27, SpacingOptions28, SpacingOptions29, SpacingOptions30,
    SpacingOptions31, SpacingOptions32, SpacingOptions33, SpacingOptions34,
    SpacingOptions35, SpacingOptions36, SpacingOptions37, SpacingOptions38,
    SpacingOptions39, SpacingOptions40, SpacingOptions41
  )

  /**
   * The first ten entries go through colonOption, so they all share the colon group and sit after
   * the same anchor option. The last three choose their own group and anchor.
   */
  private val SPACING_CUSTOM_OPTIONS: Array<CustomOption> = arrayOf(
    colonOption(SpacingCustomOptions1, "code.style.spaces.before.argument.colon"),
    colonOption(SpacingCustomOptions2, "code.style.spaces.after.argument.colon"),
    colonOption(SpacingCustomOptions3, "code.style.spaces.before.type.colon"),
    colonOption(SpacingCustomOptions4, "code.style.spaces.after.type.colon"),
    colonOption(SpacingCustomOptions5, "code.style.spaces.before.superclass.colon"),
    colonOption(SpacingCustomOptions6, "code.style.spaces.after.superclass.colon"),
    colonOption(SpacingCustomOptions7, "code.style.spaces.before.dictionary.type.colon"),
    colonOption(SpacingCustomOptions8, "code.style.spaces.after.dictionary.type.colon"),
    colonOption(SpacingCustomOptions9, "code.style.spaces.before.dictionary.literal.colon"),
    colonOption(SpacingCustomOptions10, "code.style.spaces.after.dictionary.literal.colon"),
    option(
      SpacingCustomOptions11, "code.style.spaces.within.string.interpolations",
      SpacingCustomOptions12, OptionAnchor.AFTER, SpacingCustomOptions13
    ),
    option(
      SpacingCustomOptions14, "code.style.spaces.after.operator.in.function.declarations",
      SpacingCustomOptions15, OptionAnchor.BEFORE, SpacingCustomOptions16
    ),
    option(
      SpacingCustomOptions17, "code.style.spaces.around.range.operators",
      SpacingCustomOptions18, OptionAnchor.AFTER, SpacingCustomOptions19
    )
  )

  /**
   * Plain rename entries relabel a standard option by its property name, with the label resolved
   * now. renameGroup entries relabel a group title whose name is read from the shared
   * CodeStyleSettingsCustomizableOptions instance when the action asks for it.
   */
  private val SPACING_RENAME_OPTIONS: Array<RenameAction> = arrayOf(
    rename(SpacingRenameOptions1, "code.style.spaces.before.method.call.parentheses"),
    rename(SpacingRenameOptions2, "code.style.spaces.before.method.parentheses"),
    rename(SpacingRenameOptions3, "code.style.spaces.attribute.parameters"),
    rename(SpacingRenameOptions4, "code.style.spaces.equality.operator"),
    rename(SpacingRenameOptions5, "code.style.spaces.shift.operators"),
    rename(SpacingRenameOptions6, "code.style.spaces.closure.arrow"),
    rename(SpacingRenameOptions7, "code.style.spaces.before.class.lbrace"),
    rename(SpacingRenameOptions8, "code.style.spaces.before.method.lbrace"),
    rename(SpacingRenameOptions9, "code.style.spaces.within.literal.brackets"),
    rename(SpacingRenameOptions10, "code.style.spaces.within.method.parentheses"),
    rename(SpacingRenameOptions11, "code.style.spaces.within.empty.method.parentheses"),
    rename(SpacingRenameOptions12, "code.style.spaces.within.method.call.parentheses"),
    rename(SpacingRenameOptions13, "code.style.spaces.within.empty.method.call.parentheses"),
    rename(SpacingRenameOptions14, "code.style.spaces.attribute.parentheses"),
    renameGroup(SpacingRenameOptions15, "code.style.spaces.group.title.in.ternary"),
    rename(SpacingRenameOptions16, "code.style.spaces.before.semicolon"),
    rename(SpacingRenameOptions17, "code.style.spaces.after.semicolon")
  )

  // Wrapping

  private val WRAPPING_OPTIONS: Array<KProperty1<CommonCodeStyleSettings, *>> = arrayOf(
    WrappingOptions1, WrappingOptions2, WrappingOptions3, WrappingOptions4, WrappingOptions5,
    WrappingOptions6, WrappingOptions7, WrappingOptions8, WrappingOptions9, WrappingOptions10,
    WrappingOptions11, WrappingOptions12, WrappingOptions13, WrappingOptions14, WrappingOptions15,
    WrappingOptions16, WrappingOptions17, WrappingOptions18, WrappingOptions19, WrappingOptions20,
    WrappingOptions21, WrappingOptions22, WrappingOptions23, WrappingOptions24, WrappingOptions25,
    WrappingOptions26, WrappingOptions27, WrappingOptions28, WrappingOptions29, WrappingOptions30,
    WrappingOptions31, WrappingOptions32, WrappingOptions33
  )

  /**
   * Only some entries give choice values. An entry with no wrapValues passes an empty vararg on to
   * CustomOption.
   */
  private val WRAPPING_CUSTOM_OPTIONS: Array<CustomOption> = arrayOf(
    option(
      WrappingCustomOptions1, "code.style.wrapping.keep.simple.argument.blocks.in.one.line",
      WrappingCustomOptions2
    ),
    option(
      WrappingCustomOptions3, "code.style.wrapping.closure.signature.on.next.line",
      CLOSURE_GROUP, OptionAnchor.AFTER, WrappingCustomOptions4
    ),
    option(
      WrappingCustomOptions5, "code.style.wrapping.group.title.condition.clauses", null,
      OptionAnchor.BEFORE, WrappingCustomOptions6,
      wrapValues = arrayOf(
        CodeStyleSettingsCustomizableOptions.getInstance().WRAP_OPTIONS,
        CodeStyleSettingsCustomizable.WRAP_VALUES
      )
    ),
    option(WrappingCustomOptions7, "code.style.wrapping.align.when.multiline", CONDITION_CLAUSES_GROUP),
    option(
      WrappingCustomOptions8, "code.style.wrapping.guard.else",
      GUARD_GROUP, OptionAnchor.BEFORE, WrappingCustomOptions9,
      arrayOf(
        SwiftBundle.message("code.style.wrapping.guard.else.never"),
        SwiftBundle.message("code.style.wrapping.guard.else.wrapped"),
        SwiftBundle.message("code.style.wrapping.guard.else.always")
      ),
      intArrayOf(0, 1, 2)
    ),
    option(
      WrappingCustomOptions10, "code.style.wrapping.method.chain.dot.on.new.line",
      WrappingCustomOptions11,
      OptionAnchor.AFTER, WrappingCustomOptions12
    )
  )

  /**
   * The array literal key is used twice: once by renameGroup for a group title and once by rename
   * for an option. The same text therefore appears in both places.
   */
  private val WRAPPING_RENAME_OPTIONS = arrayOf(
    rename(WrappingRenameOptions1, "code.style.wrapping.keep.control.statement.in.one.line"),
    rename(WrappingRenameOptions2, "code.style.wrapping.keep.simple.blocks.in.one.line"),
    rename(WrappingRenameOptions3, "code.style.wrapping.keep.simple.methods.in.one.line"),
    rename(WrappingRenameOptions4, "code.style.wrapping.structures.in.one.line"),
    rename(WrappingRenameOptions5, "code.style.wrapping.brace.placement.class.declaration"),
    rename(WrappingRenameOptions6, "code.style.wrapping.method.brace.placement"),
    rename(WrappingRenameOptions7, "code.style.wrapping.group.title.method.parameters"),
    rename(WrappingRenameOptions8, "code.style.wrapping.group.title.method.arguments"),
    renameGroup(WrappingRenameOptions9, "code.style.wrapping.group.title.if"),
    renameGroup(WrappingRenameOptions10, "code.style.wrapping.group.title.do.while"),
    renameGroup(WrappingRenameOptions11, "code.style.wrapping.group.title.try"),
    renameGroup(WrappingRenameOptions12, "code.style.wrapping.group.title.superclass.list"),
    renameGroup(WrappingRenameOptions13, "code.style.wrapping.group.title.variable.groups"),
    rename(WrappingRenameOptions14, "code.style.wrapping.align.in.columns"),
    renameGroup(WrappingRenameOptions15, "code.style.wrapping.group.title.ternary"),
    renameGroup(WrappingRenameOptions16, "code.style.wrapping.array.literal"),
    rename(WrappingRenameOptions17, "code.style.wrapping.array.literal"),
    rename(WrappingRenameOptions18, "code.style.wrapping.array.new.line.after.left.bracket"),
    rename(WrappingRenameOptions19, "code.style.wrapping.array.right.bracket.on.new.line"),
    rename(WrappingRenameOptions20, "code.style.wrapping.classes.annotation"),
    rename(WrappingRenameOptions21, "code.style.wrapping.methods.annotation"),
    rename(WrappingRenameOptions22, "code.style.wrapping.fields.annotation"),
    rename(WrappingRenameOptions23, "code.style.wrapping.parameters.annotation"),
    rename(WrappingRenameOptions24, "code.style.wrapping.local.variables.annotation")
  )

  // Blank Lines

  private val BLANK_LINES_SETTINGS: Array<KProperty1<CommonCodeStyleSettings, *>> = arrayOf(
    BlankLinesSettings1, BlankLinesSettings2, BlankLinesSettings3, BlankLinesSettings4,
    BlankLinesSettings5, BlankLinesSettings6, BlankLinesSettings7, BlankLinesSettings8,
    BlankLinesSettings9, BlankLinesSettings10, BlankLinesSettings11
  )

  /**
   * Only labels are changed here. The blank-line options themselves come from
   * BLANK_LINES_SETTINGS.
   */
  private val BLANK_LINES_RENAME_OPTIONS: Array<RenameAction> = arrayOf(
    rename(BlankLinesRenameOptions1, "code.style.blank.lines.around.class"),
    rename(BlankLinesRenameOptions2, "code.style.blank.lines.around.field.in.protocol"),
    rename(BlankLinesRenameOptions3, "code.style.blank.lines.around.field"),
    rename(BlankLinesRenameOptions4, "code.style.blank.lines.around.method.in.protocol"),
    rename(BlankLinesRenameOptions5, "code.style.blank.lines.around.method"),
    rename(BlankLinesRenameOptions6, "code.style.blank.lines.before.method.body")
  )

  /**
   * Every colon spacing option is placed in COLON_GROUP after ColonOptionAnchor. For example,
   * passing SpacingCustomOptions1 with the before-argument-colon key yields a CustomOption named
   * after that property, labelled by that key, grouped under the colon title and anchored AFTER
   * ColonOptionAnchor's name.
   */
  private fun colonOption(settings: KProperty1<SwiftCodeStyleSettings, *>, @PropertyKey(resourceBundle = "messages.SwiftBundle") messageId: String) =
    option(settings, messageId, COLON_GROUP, OptionAnchor.AFTER, ColonOptionAnchor)

  /**
   * The commenter category has only standard options. get supplies empty rename, move and custom
   * arrays for it.
   */
  private val COMMENTER_OPTIONS: Array<KProperty1<CommonCodeStyleSettings, *>> = arrayOf(
    CommenterOptions1, CommenterOptions2,
    CommenterOptions3, CommenterOptions4, CommenterOptions5
  )

  /**
   * Both the group name and the label are deferred. The lambda reads the setting from the shared
   * instance on each call, and messagePointer resolves the text when it is requested.
   */
  private fun renameGroup(setting: KProperty1<CodeStyleSettingsCustomizableOptions, String>, @PropertyKey(resourceBundle = "messages.SwiftBundle") messageId: String) =
    RenameAction({ setting.get(CodeStyleSettingsCustomizableOptions.getInstance()) }, SwiftBundle.messagePointer(messageId))

  /**
   * setting.name is the property's declared name and acts as the key of the option being
   * relabelled. The label is resolved once, at object initialization.
   */
  private fun rename(setting: KProperty1<CommonCodeStyleSettings, *>, @PropertyKey(resourceBundle = "messages.SwiftBundle") messageId: String) =
    RenameAction(setting.name, SwiftBundle.message(messageId))

  /**
   * Turns a group property into a Supplier that reads the group title from the shared instance
   * each time it is called, then delegates to the Supplier overload. The spread re-passes
   * wrapValues as separate elements instead of one nested array.
   */
  private fun option(setting: KProperty1<SwiftCodeStyleSettings, *>, @PropertyKey(resourceBundle = "messages.SwiftBundle") messageId: String,
                             groupId: KProperty1<CodeStyleSettingsCustomizableOptions, String>,
                             anchor: OptionAnchor? = null, anchorValue: KProperty1<CommonCodeStyleSettings, *>? = null, vararg wrapValues: Any?) =
    option(setting, messageId, { groupId.get(CodeStyleSettingsCustomizableOptions.getInstance()) }, anchor, anchorValue, *wrapValues)

  /**
   * Every option is identified to CustomOption by a property name string, not by the property
   * itself. With no anchorValue the anchor name passed on is null.
   */
  private fun option(setting: KProperty1<SwiftCodeStyleSettings, *>, @PropertyKey(resourceBundle = "messages.SwiftBundle") messageId: String, @Nls groupName: Supplier<String>?,
                             anchor: OptionAnchor? = null, anchorValue: KProperty1<CommonCodeStyleSettings, *>? = null, vararg wrapValues: Any?) =
    CustomOption(setting.name, SwiftBundle.messagePointer(messageId), groupName, anchor, anchorValue?.name, *wrapValues)

  @JvmStatic
  operator fun get(type: SettingsType): Options? =
    when (type) {
      // No category supplies move actions; moveStandardOptions is always an empty array.
      SettingsType.SPACING_SETTINGS ->
        Options(SPACING_OPTIONS, SPACING_RENAME_OPTIONS, arrayOf(), SPACING_CUSTOM_OPTIONS)
      SettingsType.WRAPPING_AND_BRACES_SETTINGS ->
        Options(WRAPPING_OPTIONS, WRAPPING_RENAME_OPTIONS, arrayOf(), WRAPPING_CUSTOM_OPTIONS)
      SettingsType.BLANK_LINES_SETTINGS ->
        Options(BLANK_LINES_SETTINGS, BLANK_LINES_RENAME_OPTIONS, arrayOf(), arrayOf())
      SettingsType.COMMENTER_SETTINGS ->
        Options(COMMENTER_OPTIONS, arrayOf(), arrayOf(), arrayOf())
      else -> null
    }

  /**
   * The constructor's standardOptions parameter is not stored. The property of the same name below
   * is its list of names, while the other three arrays are kept as given.
   */
  class Options(standardOptions: Array<KProperty1<CommonCodeStyleSettings, *>>,
                val renameStandardOptions: Array<RenameAction>,
                val moveStandardOptions: Array<MoveAction>,
                val customOptions: Array<CustomOption>) {
    /**
     * Maps each property reference to its declared name in the original order. A list of 41
     * references therefore yields 41 strings.
     */
    val standardOptions = standardOptions.map { it.name }.toTypedArray<String>()
  }
}
