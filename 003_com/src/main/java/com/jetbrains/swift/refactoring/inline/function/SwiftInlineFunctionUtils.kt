/*
 * Helpers for inlining a Swift function body at a call site. Copyable user data marks subtrees
 * whose names must stay unchanged, and visitors rewrite references and error propagation in the
 * inlined copy. Name helpers pick fresh identifiers, and other helpers build the result variable
 * and its assignment or add a temporary statement around an action. Two walkers collect the blocks
 * of if/else and #if/#elseif/#else chains, and a chain node with both an else block and an else-if
 * is logged with its PSI and aborts the refactoring.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.DebugUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.psi.SwiftConditionalDirective
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftIfDirective
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftLiteralExpression
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftRecursiveVisitor
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.types.isVoidType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.refactoring.inline.SwiftInlineError
import com.jetbrains.swift.refactoring.makeUniqueName

private val DEFAULT_SCOPE_NAME = "scope"

private val DEFAULT_RESULT_NAME = "result"

/**
 * Copyable user data is carried along when PSI is copied, so a mark set on the original reaches
 * the inlined copy. A Unit value means the element must not be renamed, and a missing value means
 * it may be.
 */
private val SWIFT_INLINE_FUNCTION_DONT_RENAME_ELEMENT_KEY =
  Key.create<Unit>("SWIFT_INLINE_FUNCTION_DONT_RENAME_KEY")

val PsiElement.canBeRenamedInSwiftInlineRefactoring: Boolean
  get() = getCopyableUserData(SWIFT_INLINE_FUNCTION_DONT_RENAME_ELEMENT_KEY) == null

fun PsiElement.markCannotBeRenamedInSwiftInlineRefactoring() {
  // The recursive visitor marks this element and every descendant, so the whole subtree is
  // protected, not just its root.
  accept(object : SwiftRecursiveVisitor() {
    override fun visitElement(element: PsiElement) {
      element.putCopyableUserData(SWIFT_INLINE_FUNCTION_DONT_RENAME_ELEMENT_KEY, Unit)
      super.visitElement(element)
    }
  })
}

fun PsiElement.unmarkCannotBeRenamedInSwiftInlineRefactoring() {
  accept(object : SwiftRecursiveVisitor() {
    override fun visitElement(element: PsiElement) {
      // Storing null removes the mark, so canBeRenamedInSwiftInlineRefactoring reads true again
      // across the subtree.
      element.putCopyableUserData(SWIFT_INLINE_FUNCTION_DONT_RENAME_ELEMENT_KEY, null)
      super.visitElement(element)
    }
  })
}

/**
 * Nothing happens when statementOwner is null. Reference expressions are renamed in one pass and
 * label references in a second, each with its own mapping taken from the renamings.
 */
fun SwiftInlineFunctionSubject.renameReferences(renamings: SwiftInlineFunctionRenamings) {
  statementOwner?.acceptChildren(
    SwiftInlineFunctionRecursiveVisitor.RenameReferenceExpressions(renamings.forReferenceExpressionBody)
  )
  statementOwner?.acceptChildren(
    SwiftInlineFunctionRecursiveVisitor.RenameLabelReferences(renamings.forLabelReference)
  )
}

fun SwiftInlineFunctionSubject.propagateDisabledErrorPropagation(
  refData: SwiftInlineFunctionReferenceData,
  psiFactory: SwiftPsiElementFactory,
) {
  // The controlFlowOwner walk runs only when the reference data asks for it.
  if (!refData.propagateDisabledErrorPropagation) {
    return
  }
  controlFlowOwner.acceptChildren(
    SwiftInlineFunctionRecursiveVisitor.PropagateDisabledErrorPropagation(psiFactory)
  )
}

/**
 * Tries the bare name, then the name with "1" appended, then falls back to makeUniqueName.
 * Example: with "result" used and "result1" free, "result1" is returned.
 */
fun makeSwiftInlineUniqueName(name: String, usedNames: Set<String>): String {
  if (!usedNames.contains(name)) {
    return name
  }
  val indexedName = "${name}1"
  if (!usedNames.contains(indexedName)) {
    return indexedName
  }
  return makeUniqueName(name, usedNames)
}

/**
 * The base name "scope" is handed to the renaming's declareNewName, whose return value is the name
 * to use.
 */
fun findUnusedScopeName(renaming: SwiftInlineFunctionRenaming): String {
  return renaming.declareNewName(DEFAULT_SCOPE_NAME)
}

fun findUnusedResultName(renaming: SwiftInlineFunctionRenaming): String {
  return renaming.declareNewName(DEFAULT_RESULT_NAME)
}

/**
 * A void expression is appended after the last statement (lastStmt is null for an empty owner) and
 * handed to action. The dummy is then deleted and the action's result returned, so callers always
 * have a trailing statement to anchor insertions.
 */
fun <T> SwiftStatementOwner.withDummyLastStatement(action: (SwiftStatement) -> T): T {
  val lastStmt = statements.lastOrNull()
  val statementOwner = this
  val psiFactory = SwiftPsiElementFactory.getInstance(statementOwner)
  val emptyStmt = psiFactory.createVoidExpression()
  val dummyStmt = statementOwner.addStatementAfter(emptyStmt, lastStmt)
  val result = action(dummyStmt as SwiftStatement)
  statementOwner.deleteStatement(dummyStmt)
  return result
}

fun SwiftPsiElementFactory.createLetVariable(
  name: String,
  type: SwiftType,
  context: PsiElement,
  isResultUsed: Boolean
): SwiftVariableDeclaration? {
  // An unused result needs no variable, so null is returned. A Void type gets a void expression as
  // initializer, and any other type is declared without one.
  if (!isResultUsed) return null
  val expression = if (type.isVoidType()) createVoidExpression() else null
  return createVariableDeclaration(true, name, type, expression, context)
}

fun SwiftExpression?.createResultAssignment(
  resultName: String,
  isResultUsed: Boolean
): SwiftStatement? {
  // Outcomes: a null receiver gives null; an unused literal gives null; any other unused
  // expression becomes its own statement; a used result gives "resultName = expression".
  if (this == null) {
    return null
  }
  if (!isResultUsed && this is SwiftLiteralExpression) {
    return null // an unused literal has no effect, so it is dropped
  }
  if (!isResultUsed) {
    return this // not '=', but just as a single expression
  }
  val psiFactory = SwiftPsiElementFactory.getInstance(this)
  val reference = psiFactory.createReferenceExpression(resultName, emptyList(), context)
  return psiFactory.createAssignment(reference, this, context) as SwiftStatement
}

/**
 * Blocks come in source order: the if block, each else-if block, then the final else block.
 */
fun SwiftIfStatement.collectStatementOwners(): List<SwiftStatementOwner> {
  val result = mutableListOf<SwiftStatementOwner>()
  collectIfOwners(result, this)
  return result
}

/**
 * The directive itself comes first, then each #elseif directive, then the #else directive.
 */
fun SwiftIfDirective.collectStatementOwners(): List<SwiftStatementOwner> {
  val result = mutableListOf<SwiftStatementOwner>()
  collectDirectiveOwners(result, this)
  return result
}

// Logs the unexpected element with its PSI dump and aborts the refactoring.
private fun PsiElement?.assertNullPsi(message: String) {
  if (this == null) return
  val error = SwiftInlineError.UnexpectedError
  val attachment = Attachment("invalid-psi.txt", DebugUtil.psiToString(this, true))
  OCLog.LOG.error(message, attachment)
  error.exit()
}

private fun collectIfOwners(result: MutableList<SwiftStatementOwner>, start: SwiftIfStatement) {
  var stmt: SwiftIfStatement? = start
  // Walks down the else-if chain. Example: "if a {} else if b {} else {}" gives [a's block, b's
  // block, else block]. A branch without a codeBlock is skipped.
  while (stmt != null) {
    stmt.codeBlock?.let {
      result += it
    }
    val elseClause = stmt.elseClause
    val elseBlock = elseClause?.codeBlock
    val elseIfStmt = elseClause?.ifStatement
    // An else clause should hold either a block or an else-if, never both; both present counts as
    // malformed PSI and aborts.
    if (elseBlock != null) {
      elseIfStmt.assertNullPsi("else if must be null when else block is not null")
    }
    if (elseIfStmt != null) {
      elseBlock.assertNullPsi("else block must be null when else if is not null")
    }
    // A plain else ends the chain, so the walk returns here instead of continuing.
    if (elseBlock != null) {
      result += elseBlock
      return
    }
    stmt = elseIfStmt
  }
}

private fun collectDirectiveOwners(
  result: MutableList<SwiftStatementOwner>,
  start: SwiftConditionalDirective
) {
  var directive: SwiftConditionalDirective? = start
  while (directive != null) {
    // Unlike the if chain, each directive node is itself the statement owner, so it is added with
    // no null check.
    result += directive
    val elseBlock = directive.elseDirective
    val elseIfStmt = directive.elseIfDirective
    if (elseBlock != null) {
      elseIfStmt.assertNullPsi("#elseif must be null when #else block is not null")
    }
    if (elseIfStmt != null) {
      elseBlock.assertNullPsi("#else block must be null when #elseif is not null")
    }
    if (elseBlock != null) {
      result += elseBlock
      return
    }
    directive = elseIfStmt
  }
}
