/*
 * A quick fix that wraps an optional Swift expression in an optional-binding statement such as `if
 * let` or `guard let`; subclasses build the statement's shape and decide where it is inserted.
 * Both `apply` overloads narrow the caret element to an optional expression. `doApply` then fills
 * `suggestedNames`, adjusts optional chaining along the qualifier chain and inserts the new
 * statement, merging it into an enclosing `if` where possible. The editor path then unblocks the
 * document and starts an inline template for the bound name and, for `guard`, its exit statements.
 * `suggestedNames` is set in `doApply`, so everything that reads it must run after that call.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfTypes
import com.intellij.refactoring.rename.RenameUtil
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.actions.joinLines.SwiftOpenBraceJoinLinesHandler
import com.jetbrains.swift.codeinsight.highlighting.SwiftSourceKitFix
import com.jetbrains.swift.codeinsight.intention.SwiftOptionalBindingLookupExpression
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils
import com.jetbrains.swift.completion.SwiftKeywordCompletionContributor
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftConditionClauseOwner
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftForcedValueExpression
import com.jetbrains.swift.psi.SwiftGetterClause
import com.jetbrains.swift.psi.SwiftGuardStatement
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftImplicitGetterClause
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftOptionalBindingVariable
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReturnStatement
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftTrailingClosureUtils
import com.jetbrains.swift.psi.impl.isQualified
import com.jetbrains.swift.psi.impl.nonStrictParentOfType
import com.jetbrains.swift.psi.impl.statementCount
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil.isExplicitOptional
import com.jetbrains.swift.refactoring.SwiftRefactoringUtil
import org.jetbrains.annotations.Nls
import com.jetbrains.swift.lang.findTargetElement
import com.jetbrains.swift.psi.impl.types.fixOptionalChainingLevel
import com.jetbrains.swift.refactoring.suggestNames

/**
 * `description` is a message key resolved through `SwiftBundle`, not display text.
 */
abstract class SwiftUnwrapOptionalFix(fixGroup: SwiftSourceKitFix.FixGroup,
                                      description: String) : SwiftSourceKitFix(fixGroup) {
  /**
   * Returning null aborts the fix, so no template is started.
   */
  abstract fun insertOptionalBindingStatement(statement: SwiftConditionClauseOwner,
                                              targetExpression: SwiftExpression): SwiftConditionClauseOwner?
  abstract fun createClauseOwner(factory: SwiftPsiElementFactory,
                                 targetExpression: SwiftExpression): SwiftConditionClauseOwner

  /**
   * Resolved once at construction and returned as both the text and the family name.
   */
  private val familyName: @Nls(capitalization = Nls.Capitalization.Sentence) String = SwiftBundle.message(description)

  /**
   * `lateinit`, so reading it before `doApply` has run throws.
   */
  @FileModifier.SafeFieldForPreview
  protected lateinit var suggestedNames: LinkedHashSet<String>
  /**
   * A `LinkedHashSet` keeps insertion order, so this is the reference's own name when there is
   * one. It throws if the set is empty.
   */
  val firstSuggestedName get() = suggestedNames.first()

  override fun getText() = familyName

  override fun getFamilyName() = familyName

  /**
   * Shorthand `if let x` is used only for an unqualified reference such as `value` (not
   * `self.value`) and only when the compiler version check passes.
   */
  private fun shorthandAllowed(expression: SwiftExpression): Boolean {
    return expression is SwiftReferenceExpression && !expression.isQualified
           && SwiftCompilerSettings.isCompilerVersion(5, 7)
  }

  /**
   * No template for non-physical (preview) files, or for a shorthand `if let`, because then there
   * is neither a name to choose nor exit statements to fill.
   */
  private fun shouldStartTemplate(file: PsiFile, statement: SwiftConditionClauseOwner, shorthandAllowed: Boolean) =
    file.isPhysical && (!shorthandAllowed || statement is SwiftGuardStatement)

  /**
   * Path used without an editor; it edits the PSI only and never starts a template.
   */
  override fun apply(element: PsiElement) {
    val targetExpression = getRefinedTarget(element) ?: return
    doApply(targetExpression)
  }

  override fun apply(editor: Editor, file: PsiFile) {
    val targetElement = findTargetElement(editor, file) ?: return
    val targetExpression = getRefinedTarget(targetElement) ?: return
    val statement = doApply(targetExpression) ?: return
    val shorthandAllowed = shorthandAllowed(targetExpression)
    if (!shouldStartTemplate(file, statement, shorthandAllowed)) return

    val documentManager: PsiDocumentManager = PsiDocumentManager.getInstance(statement.project)
    val document: Document = documentManager.getDocument(statement.containingFile) ?: return
    // Pending PSI changes must be flushed into the unblocked document before the template edits it
    // through the editor.
    documentManager.doPostponedOperationsAndUnblockDocument(document)

    setupTemplate(statement, shorthandAllowed)
  }

  /**
   * Names come from the untouched target, before `prepareForUseInOptionalBindingCondition` may
   * rewrite its qualifier chain.
   */
  private fun doApply(targetExpression: SwiftExpression): SwiftConditionClauseOwner? {
    suggestedNames = getSuggestedNames(targetExpression)

    if (targetExpression is SwiftReferenceExpression || targetExpression is SwiftCallExpression) {
      prepareForUseInOptionalBindingCondition(targetExpression)
    }
    return unwrapOptional(targetExpression)
  }

  /**
   * If the inserted `if` is the only statement in an enclosing `if`'s block, the two are joined.
   * The outer statement is returned so that the template works on the merged statement.
   */
  private fun unwrapOptional(targetExpression: SwiftExpression): SwiftConditionClauseOwner? {
    val newStatement = createOptionalBindingStatement(targetExpression)
    var insertedStatement = insertOptionalBindingStatement(newStatement, targetExpression) ?: return null
    if (insertedStatement is SwiftIfStatement) {
      val outerIfStatement = findOuterIfStatement(insertedStatement)
      if (outerIfStatement != null) {
        SwiftOpenBraceJoinLinesHandler.tryJoinNestedIf(outerIfStatement, insertedStatement)
        insertedStatement = outerIfStatement
      }
    }
    return insertedStatement
  }

  /**
   * The factory's clause owner holds exactly one condition, which is swapped for the binding: `let
   * value` in shorthand form, otherwise `let <firstSuggestedName> = <expr>`. `single()` throws if
   * the list holds more than one condition.
   */
  private fun createOptionalBindingStatement(targetExpression: SwiftExpression): SwiftConditionClauseOwner {
    val factory = SwiftPsiElementFactory.getInstance(targetExpression)
    val clauseOwner = createClauseOwner(factory, targetExpression)
    // A copy is bound, so the original target stays in place for the insertion step.
    val expression = targetExpression.copy() as SwiftExpression
    val optionalBindingVariable =
      if (shorthandAllowed(targetExpression)) {
        factory.createVariableDeclaration(true, expression.text, null, null, targetExpression)
      }
      else {
        factory.createOptionalBindingVariable(firstSuggestedName, expression)
      }

    clauseOwner.conditionClause?.conditionList?.single()?.replace(optionalBindingVariable)
    return clauseOwner
  }

  /**
   * The reference's own name comes first, followed by suggestions without duplicates of it. For
   * example, target `user` with suggestions [user, value] gives {user, value}; a call gives only
   * the suggestions.
   */
  private fun getSuggestedNames(targetExpression: SwiftExpression): LinkedHashSet<String> {
    val actualName = (targetExpression as? SwiftReferenceExpression)?.name
    val suggested = suggestNames(targetExpression).filter { it != actualName }
    return if (actualName != null) LinkedHashSet(listOf(actualName) + suggested) else LinkedHashSet(suggested)
  }

  /**
   * Only the sole statement of a block whose parent is an `if` qualifies; any sibling statement
   * rules out joining.
   */
  private fun findOuterIfStatement(statement: SwiftStatement): SwiftIfStatement? {
    val block = statement.parent as? SwiftCodeBlock ?: return null
    return if (block.statementCount == 1) block.parent as? SwiftIfStatement else null
  }

  // Walks down the qualifier chain, fixing optional chaining levels of nested optional parts
  private fun prepareForUseInOptionalBindingCondition(target: SwiftExpression) {
    // Each step peels `?` and `!` wrappers or, for a reference or call, fixes its chaining level
    // and moves to its first child (the qualifier). The loop stops at any other expression kind or
    // when the first child is not an expression.
    var expression: SwiftExpression = target
    var isTopExpression = true

    while (true) {
      expression = when (expression) {
        is SwiftOptionalChainingExpression -> expression.expression
        is SwiftForcedValueExpression -> expression.expression
        is SwiftReferenceExpression -> fixOptionalChainingForExpression(expression, isTopExpression).firstChild as? SwiftExpression ?: return
        is SwiftCallExpression -> convertTrailingClosuresToArguments(expression).let {
          fixOptionalChainingForExpression(it, isTopExpression).firstChild as? SwiftExpression
        } ?: return
        else -> return
      }
      // Only the outermost expression is skipped when fixing, because the binding itself unwraps
      // it.
      isTopExpression = false
    }
  }

  private fun fixOptionalChainingForExpression(expression: SwiftExpression, isTopExpression: Boolean): SwiftExpression {
    // An explicitly optional qualifier nested inside the target gets its optional-chaining level
    // fixed; any other part is returned as is.
    return if (isExplicitOptional(expression.type) && !isTopExpression) {
      fixOptionalChainingLevel(expression)
    }
    else expression
  }

  /**
   * The last trailing closure becomes a parenthesized argument, and the call enclosing that
   * argument is returned. With no trailing closure, or if conversion yields null, the original
   * call is kept.
   */
  private fun convertTrailingClosuresToArguments(callExpression: SwiftCallExpression): SwiftCallExpression {
    return callExpression.trailingClosureArgumentList.lastOrNull()?.let {
      SwiftTrailingClosureUtils.convertToClosureArgument(it)
        ?.let { closureArgument -> PsiTreeUtil.getParentOfType(closureArgument, SwiftCallExpression::class.java) }
    } ?: callExpression
  }

  private fun setupTemplate(statement: SwiftConditionClauseOwner, shorthandAllowed: Boolean) {
    val context = statement.context ?: return
    // The cursor is placed at the statement's context, and the template is built over that same
    // context element.
    val newEditor = SwiftTemplateUtils.positionCursor(statement.project, statement.containingFile, context) ?: return
    val templateBuilder = TemplateBuilderImpl(context)

    if (!shorthandAllowed) {
      statement.getOptionalBindingVariableIdentifier()?.let { addUsagesToTemplate(it, templateBuilder) }
    }

    if (statement is SwiftGuardStatement) addExitStatementsToTemplate(statement, templateBuilder)

    TemplateManager.getInstance(statement.project).startTemplate(newEditor, templateBuilder.buildInlineTemplate())
  }

  /**
   * Exit points are found by text prefix for `fatalError(` calls and by node type for `return`.
   * Each one becomes a template field offering alternative exit statements.
   */
  private fun addExitStatementsToTemplate(statement: SwiftGuardStatement,
                                          templateBuilder: TemplateBuilderImpl) {
    val exitStatements = mutableListOf<SwiftStatement>()
    val visitor = object : SwiftRecursiveVisitor() {
      override fun visitCallExpression(o: SwiftCallExpression) {
        super.visitCallExpression(o)
        if (o.text.startsWith("fatalError(")) {
          exitStatements.add(o)
        }
      }

      override fun visitReturnStatement(o: SwiftReturnStatement) {
        super.visitReturnStatement(o)
        exitStatements.add(o)
      }
    }
    // A guard without an else block contributes no exit fields.
    statement.elseBlock?.accept(visitor)

    exitStatements.forEach {
      val expression = SwiftOptionalBindingLookupExpression(getLikelyExitStatements(statement, it), null, it, true, null)
      templateBuilder.replaceElement(it, expression)
    }
  }

  private fun SwiftConditionClauseOwner.getOptionalBindingVariableIdentifier(): SwiftNamedElement? {
    // Reads the last condition; returns null unless it is an optional-binding variable whose
    // pattern starts with a named element.
    val variable = conditionClause?.conditionList?.last() as? SwiftOptionalBindingVariable
    return variable?.patternInitializer?.firstChild as? SwiftNamedElement
  }

  /**
   * Ordered, de-duplicated choices: the existing statement text, then any break/continue keywords
   * valid at the guard, then `return` inside a getter, closure or callable. For example, `return
   * nil` in a loop inside a function gives {return nil, break, continue, return}.
   */
  private fun getLikelyExitStatements(guardStatement: SwiftGuardStatement, exitStatement: SwiftStatement): LinkedHashSet<String> {
    val likelyExitStatements = LinkedHashSet(listOf(exitStatement.text))
    SwiftKeywordCompletionContributor().getBreakContinue(guardStatement).forEach {
      likelyExitStatements.add(it.toString())
    }

    if (guardStatement.parentOfTypes(
        SwiftGetterClause::class,
        SwiftImplicitGetterClause::class,
        SwiftClosureExpression::class,
        SwiftCallableDeclaration::class
      ) != null) {
      likelyExitStatements.add("return")
    }

    return likelyExitStatements
  }

  private fun addUsagesToTemplate(identifier: SwiftNamedElement, templateBuilder: TemplateBuilderImpl) {
    // The binding's identifier becomes the primary field, offering `suggestedNames`. Every usage
    // becomes a dependent field mirroring "PrimaryVariable", so renaming updates all of them.
    val expression = SwiftOptionalBindingLookupExpression(suggestedNames, identifier, null, true, null)
    templateBuilder.replaceElement(identifier, TextRange(0, identifier.textLength), "PrimaryVariable", expression, true)
    RenameUtil.findUsages(identifier, identifier.text, false, false, emptyMap()).forEach {
      // Assumes every usage found has a non-null element.
      templateBuilder.replaceElement(it.element!!, "OtherVariable", "PrimaryVariable", false)
    }
  }

  /**
   * Takes the first extraction candidate whose type is explicitly optional; otherwise falls back
   * to the nearest `SwiftExpression` at or above the target, or null if there is none.
   */
  private fun getRefinedTarget(target: PsiElement): SwiftExpression? {
    val list = SwiftRefactoringUtil.collectExpressionsForExtractionChooser(target)
    val suggested: SwiftExpression? = list.firstOrNull {
      val e = it as SwiftExpression
      // The parent check skips an operand already followed by `?`, such as `a` in `a?.b`.
      isExplicitOptional(e.type) && e.parent !is SwiftOptionalChainingExpression} as SwiftExpression?
    return suggested ?: target.nonStrictParentOfType(SwiftExpression::class)
  }
}
