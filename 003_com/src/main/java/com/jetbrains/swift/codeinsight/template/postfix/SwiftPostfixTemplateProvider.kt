/*
 * Supplies the Swift language's postfix templates to the IDE's postfix completion. One provider
 * instance builds every template up front, handing each a reference to itself, and returns that
 * fixed set on every request. Expansion needs no extra preparation: the before and after hooks do
 * nothing, and the pre-check hands back the copied file untouched. The dot is the only character
 * that marks the boundary between an expression and a template key.
 */
package com.jetbrains.swift.codeinsight.template.postfix

import com.intellij.codeInsight.template.postfix.templates.PostfixTemplate
import com.intellij.codeInsight.template.postfix.templates.PostfixTemplateProvider
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftLanguage
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftAsyncLetStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftAwaitCallModifierPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftEscapingParameterPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftForAwaitInStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftForInStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftForToStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftGuardCaseLetStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftGuardCaseStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftGuardLetStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftGuardStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftIfCaseLetStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftIfCaseStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftIfLetStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftIfStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftLetStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftMultilineStringExpressionPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftNotExpressionPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftParenthesisExpressionPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftPrintStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftRepeatWhileStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftReturnStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftSetStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftStringInterpolationExpressionPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftSwitchCaseStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftTryAwaitCallModifierPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftTryCallModifierPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftVarStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftWhileCaseLetStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftWhileCaseStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftWhileLetStatementPostfixTemplate
import com.jetbrains.swift.codeinsight.template.postfix.templates.SwiftWhileStatementPostfixTemplate

/**
 * Holds no state apart from the template set, and nothing here depends on the file or editor
 * passed in, so the same instance answers every request alike.
 */
class SwiftPostfixTemplateProvider : PostfixTemplateProvider {
  /**
   * Built once when the provider is constructed, and Kotlin's setOf keeps insertion order, so
   * templates are held in the order written here. Several classes appear more than once, with the
   * later calls passing a string such as "not", "()" or "iter". Each such call adds a further
   * instance of the same template class under that string, so one transformation answers to
   * several spellings. The one-argument calls rely on whatever each class uses when no string is
   * given.
   */
  private val builtinTemplates = setOf(
    SwiftNotExpressionPostfixTemplate(this, "!"),
    SwiftNotExpressionPostfixTemplate(this, "not"),
    SwiftNotExpressionPostfixTemplate(this, "toggled"),

    SwiftParenthesisExpressionPostfixTemplate(this),
    SwiftParenthesisExpressionPostfixTemplate(this, "()"),

    SwiftStringInterpolationExpressionPostfixTemplate(this),
    SwiftStringInterpolationExpressionPostfixTemplate(this, "wrapInString"),
    SwiftStringInterpolationExpressionPostfixTemplate(this, "\"\\()\""),

    SwiftMultilineStringExpressionPostfixTemplate(this),
    SwiftMultilineStringExpressionPostfixTemplate(this, "expand"),

    SwiftLetStatementPostfixTemplate(this),
    SwiftVarStatementPostfixTemplate(this),
    SwiftSetStatementPostfixTemplate(this),
    SwiftAsyncLetStatementPostfixTemplate(this),
    SwiftReturnStatementPostfixTemplate(this),
    SwiftPrintStatementPostfixTemplate(this),
    SwiftIfStatementPostfixTemplate(this),
    SwiftGuardStatementPostfixTemplate(this),
    SwiftWhileStatementPostfixTemplate(this),
    SwiftRepeatWhileStatementPostfixTemplate(this),
    SwiftIfCaseStatementPostfixTemplate(this),
    SwiftGuardCaseStatementPostfixTemplate(this),
    SwiftSwitchCaseStatementPostfixTemplate(this),
    SwiftWhileCaseStatementPostfixTemplate(this),

    SwiftIfLetStatementPostfixTemplate(this),
    SwiftGuardLetStatementPostfixTemplate(this),
    SwiftWhileLetStatementPostfixTemplate(this),
    SwiftIfCaseLetStatementPostfixTemplate(this),
    SwiftGuardCaseLetStatementPostfixTemplate(this),
    SwiftWhileCaseLetStatementPostfixTemplate(this),

    SwiftAwaitCallModifierPostfixTemplate(this),
    SwiftTryCallModifierPostfixTemplate(this),
    SwiftTryAwaitCallModifierPostfixTemplate(this),

    SwiftEscapingParameterPostfixTemplate(this),

    SwiftForInStatementPostfixTemplate(this),
    SwiftForInStatementPostfixTemplate(this, "iter"),
    SwiftForAwaitInStatementPostfixTemplate(this),
    SwiftForToStatementPostfixTemplate(this)
  )

  /**
   * Both expansion hooks do nothing, so no editor or file state is set up before a template runs
   * or restored after it; any such work has to happen inside the templates themselves.
   */
  override fun preExpand(file: PsiFile, editor: Editor) {}
  override fun afterExpand(file: PsiFile, editor: Editor) {}

  /**
   * Returns the copied file as received, without editing text around currentOffset, so templates
   * judge whether they apply against the copy exactly as the user typed it.
   */
  override fun preCheck(copyFile: PsiFile,
                        realEditor: Editor,
                        currentOffset: Int): PsiFile = copyFile

  /**
   * Only '.' ends the expression part: in input like value.key, the text before the dot is the
   * expression and the text after it is matched against template keys.
   */
  override fun isTerminalSymbol(currentChar: Char): Boolean = currentChar == '.'
  /**
   * Labels this provider's templates with the Swift language's display name.
   */
  override fun getPresentableName(): String = SwiftLanguage.displayName
  /**
   * Returns the same set built at construction on every call, not a fresh copy.
   */
  override fun getTemplates(): Set<PostfixTemplate> = builtinTemplates
}
