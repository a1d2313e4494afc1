/*
 * Answers questions about Swift `return` statements in the PSI tree and rewrites them. It decides
 * whether a statement sits where its value is returned implicitly, whether a `return` is
 * redundant, and whether a function result is Void. It also collects or visits the return and
 * throw statements under a control-flow owner. The position checks go from a statement to its
 * parent statement owner and, for code blocks, to the nearest control-flow owner without crossing
 * another code block. The modifying helpers build statements with SwiftPsiElementFactory and
 * change the tree in place, and the SwiftReturnUtil object forwards to these extension functions
 * as static methods.
 */
package com.jetbrains.swift.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.isInPotentialResultBuilderPosition
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.statementCount
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftFailableStatus
import com.jetbrains.swift.symbols.SwiftFunctionSymbol

//------------------------------------------------------------------
// Implicit returns
//------------------------------------------------------------------

@JvmOverloads
fun SwiftExpression.isImplicitlyReturningExpression(strict: Boolean = true): Boolean =
  isImplicitlyReturnPosition(strict)

//------------------------------------------------------------------
// Helper functions
//------------------------------------------------------------------

val SwiftReturnStatement.isRedundant: Boolean
  get() = (isImplicitlyReturnPosition() && !this.isInPotentialResultBuilderPosition()) ||
          isRedundantVoidReturn()

/**
 * A bare `return` counts only when it is the last statement of its direct owner. In a closure, the
 * closure must hold exactly two statements and expect a Void-returning function type. In a code
 * block, the nearest control-flow owner must be a function declaration whose result isVoid;
 * initializers, getters and other owners give false.
 */
private fun SwiftReturnStatement.isRedundantVoidReturn(): Boolean {
  if (expression != null) return false

  val parent = this.parent as? SwiftStatementOwner ?: return false
  if (SwiftPsiUtil.statementSequence(parent)?.lastOrNull() != this) return false
  if (parent is SwiftClosureExpression) return (parent.statementCount == 2 && parent.expectsVoidReturn())

  if (parent !is SwiftCodeBlock) return false
  // The stop class SwiftCodeBlock makes the lookup yield null when another block lies in between,
  // so a `return` inside an if or loop body is never reported here.
  val controlFlowOwner = PsiTreeUtil.getParentOfType(parent, SwiftControlFlowOwner::class.java, true, SwiftCodeBlock::class.java)

  if (controlFlowOwner is SwiftFunctionDeclaration) {
    return controlFlowOwner.isVoid()
  }
  return false
}

/**
 * This is true only when exactly one expected type is found, that type is a SwiftFunctionType and
 * its image equals SwiftType.VOID; no expected type, several, or a non-function type give false.
 */
private fun SwiftClosureExpression.expectsVoidReturn(): Boolean =
  (SwiftExpectedTypeProvider.getExpectedTypes(this, false).singleOrNull()?.type as? SwiftFunctionType)?.image == SwiftType.VOID

/**
 * Returns true if this statement is located in return position, meaning that it is the only statement in function, initializer or closure
 * and its value can be implicitly returned without `return`.
 * If [strict] is `true`, return `true` only if return type is explicitly stated
 */
private fun SwiftStatement.isImplicitlyReturnPosition(strict: Boolean = true): Boolean {
  val parent = this.parent as? SwiftStatementOwner ?: return false
  // Only a sole statement qualifies, so for example `{ a; b }`, with two statements, is never a
  // return position.
  if (parent.statementCount != 1) return false

  // Closures qualify whatever the value of strict.
  if (parent is SwiftClosureExpression) return true

  if (parent !is SwiftCodeBlock) return false

  val controlFlowOwner = PsiTreeUtil.getParentOfType(parent, SwiftControlFlowOwner::class.java, true, SwiftCodeBlock::class.java)

  // With strict, a function needs an explicit result clause, so `func f() { x }` gives false,
  // while non-strict gives true.
  if (controlFlowOwner is SwiftFunctionDeclaration) {
    return !strict || controlFlowOwner.functionResult != null
  }

  // With strict, an initializer qualifies only when its failableStatus is not none.
  if (controlFlowOwner is SwiftInitializerDeclaration) {
    return !strict || controlFlowOwner.failableStatus != SwiftFailableStatus.none
  }

  // Other callables and both getter kinds qualify whatever the value of strict; a null owner gives
  // false.
  return controlFlowOwner is SwiftCallableDeclaration<*>
         || controlFlowOwner is SwiftImplicitGetterClause
         || controlFlowOwner is SwiftGetterClause
}

//------------------------------------------------------------------
// Is void
//------------------------------------------------------------------

fun SwiftCallableDeclaration<*>.isVoid(): Boolean = functionResult.isVoid()

/**
 * A missing result clause counts as Void, but a result whose type element or type cannot be
 * resolved counts as not Void.
 */
fun SwiftFunctionResult?.isVoid(): Boolean {
  if (this == null) return true
  val context = SwiftContext.of(this)

  return typeElement?.type?.equalsInContext(SwiftType.VOID, context) == true
}

//------------------------------------------------------------------
// Collect return statements
//------------------------------------------------------------------

fun SwiftControlFlowOwner.collectReturnStatements(onlyFirst: Boolean = false): Set<SwiftReturnStatement> = buildSet {
  // The processor returns !onlyFirst, so with onlyFirst the walk stops after the first hit and the
  // set holds at most one statement; buildSet keeps the order in which statements were found.
  processReturnStatements { add(it); !onlyFirst }
}

fun SwiftControlFlowOwner.collectThrowStatements(onlyFirst: Boolean = false): Set<SwiftThrowStatement> = buildSet {
  processThrowStatements { add(it); !onlyFirst }
}

/**
 * The `!!` requires statementSequence to give a value for this owner; the result is non-null only
 * when there is exactly one statement and that statement is an expression.
 */
fun SwiftStatementOwner.getImplicitReturnExpression(): SwiftExpression? = SwiftPsiUtil.statementSequence(this)!!.singleOrNull() as? SwiftExpression

/**
 * It takes the expression of the only `return`. With no return, several returns, or a bare
 * `return`, it falls back to a newly created void expression when the function isVoid, and
 * otherwise to null.
 */
fun SwiftFunctionDeclaration.getSingleExplicitReturnExpression(): SwiftExpression? =
  collectReturnStatements()
    .singleOrNull()
    ?.expression
    ?: if (isVoid()) SwiftPsiElementFactory.getInstance(this as PsiElement).createVoidExpression() else null

/**
 * Same as the declaration variant, but the caller decides whether the owner counts as Void.
 */
fun SwiftControlFlowOwner.getSingleExplicitReturnExpression(isVoid: Boolean): SwiftExpression? =
  collectReturnStatements()
    .singleOrNull()
    ?.expression
    ?: if (isVoid) SwiftPsiElementFactory.getInstance(this as PsiElement).createVoidExpression() else null

//------------------------------------------------------------------
// Modifying
//------------------------------------------------------------------

fun SwiftExpression.wrapInReturn(): SwiftReturnStatement {
  val project: Project = this.project

  // The factory builds the new `return` from this expression before the replacement runs, and the
  // result is cast on the assumption that replaceWithStatement hands back the created return
  // statement.
  return this
    .replaceWithStatement(SwiftPsiElementFactory.getInstance(project).createReturnStatement(this), false) as SwiftReturnStatement
}

/**
 * The loop walks backwards over direct children only, so it finds the last `return` among them and
 * skips any other elements; it never looks into nested blocks and gives null when there is none.
 */
fun SwiftStatementOwner.lastReturnStatement(): SwiftReturnStatement? {
  var current: PsiElement? = lastChild
  while (current != null && current !is SwiftReturnStatement)
    current = current.prevSibling

  return current as? SwiftReturnStatement
}

val SwiftFunctionDeclaration.isRecursive : Boolean get() {
  // A function without a resolved symbol is never called recursive.
  val symbol: SwiftFunctionSymbol = (swiftSymbol ?: return false)

  return object : SwiftRecursiveVisitorWithEarlyExit<Boolean>() {
    override fun visitCallExpression(o: SwiftCallExpression) {
      // The first call that resolves to this function's own symbol ends the walk with true; when
      // no call matches, doRun yields the default false.
      if (o.resolveToSymbol() == symbol) exit(true)
      super.visitCallExpression(o)
    }
  }.doRun(this, false)
}



//------------------------------------------------------------------
// Function add return void
//------------------------------------------------------------------

/**
 * @return void return statement
 */
fun SwiftStatementOwner.addVoidReturn(): SwiftStatement {
  val project: Project = this.project
  val voidStmt = SwiftPsiElementFactory.getInstance(project).createReturnVoidStatement(this)
  // The statement goes after the element that precedes the closing bracket, so it becomes the last
  // statement.
  return addStatementAfter(voidStmt, SwiftPsiUtil.findElementBeforeClosingBracket(this)) as SwiftStatement
}

fun SwiftStatementOwner.addExplicitReturnStatement(isVoid: Boolean) {
  // In the Void case, any trailing `return`, with or without a value, leaves the owner unchanged.
  if (isVoid) {
    val lastStmt = this.statements.lastOrNull()
    if (lastStmt is SwiftReturnStatement) return
    this.addVoidReturn()
  }
  else {
    // In the non-Void case, only a sole expression statement is turned into `return expr`;
    // anything else leaves the owner unchanged.
    val returnExpr = this.getImplicitReturnExpression() ?: return

    val returnStmt = SwiftPsiElementFactory.getInstance(this as PsiElement).createReturnStatement(returnExpr)
    returnExpr.replace(returnStmt)
  }

}

/**
 * @param processor - should return true to continue
 * @return true if fully processed, false otherwise
 */
fun SwiftControlFlowOwner.processReturnStatements(processor: (SwiftReturnStatement) -> Boolean): Boolean {
  // doRunOnChildren is given true as the default, so the result stays true unless the processor
  // rejects a statement and exit(false) ends the walk.
  return object : SwiftLocallyOptimizedRecursiveVisitorWithEarlyExit<Boolean>() {
    override fun visitReturnStatement(o: SwiftReturnStatement) {
      if (!processor(o)) exit(false)
    }
  }.doRunOnChildren(this, true)
}

/**
 * @param processor - should return true to continue
 * @return true if fully processed, false otherwise
 */
fun SwiftControlFlowOwner.processThrowStatements(processor: (SwiftThrowStatement) -> Boolean): Boolean {
  return object : SwiftLocallyOptimizedRecursiveVisitorWithEarlyExit<Boolean>() {
    override fun visitThrowStatement(o: SwiftThrowStatement) {
      if (!processor(o)) exit(false)
    }
  }.doRunOnChildren(this, true)
}

/**
 * The result is false only when a `return` with a value was reached and no bare `return` was
 * found; a closure with no returns gives true.
 */
fun SwiftClosureExpression.hasActiveVoidReturn(): Boolean {

  var returnWasReached = false

  val returnWasReachedVoid = object : SwiftLocallyOptimizedRecursiveVisitorWithEarlyExit<Boolean>() {
    override fun visitReturnStatement(o: SwiftReturnStatement) {
      // A bare `return` ends the walk with true, which makes the final result true whether or not
      // the flag below is set.
      if (o.expression == null) exit(true)
      returnWasReached = true
    }
    // Conditional-compilation blocks are handled by hand and super is not called. Starting at the
    // directive, the loop enters each #if through the first statement from
    // unwrapConditionalDirective, or else moves on with getSibling(true). It stops at the first
    // return statement it meets, and that return is judged by the same rule as above.
    override fun visitIfDirective(o: SwiftIfDirective) {

      var current: PsiElement? = o
      var ret: SwiftReturnStatement? = null

      while (current != null) {
        if (current is SwiftIfDirective) {
          current = (current as SwiftIfDirective).unwrapConditionalDirective()?.firstOrNull() as? SwiftStatement
                    ?: current.getSibling(true)
        }

        if (current is SwiftReturnStatement) {
          ret = (current as SwiftReturnStatement)
          break
        }

        current = current.getSibling(true)
      }

      if (ret != null) {
        if (ret.expression == null) exit(true)
        returnWasReached = true
      }
    }
  }.doRunOnChildren(this, false)

  // Worked cases: only `return x` seen gives true && false, which is false; a bare `return` found
  // gives true; no return at all gives !false, which is true.
  return (returnWasReached && returnWasReachedVoid) || !returnWasReached
}

/**
 * The return helpers of this file under the name their callers use
 * (`SwiftReturnUtil.collectReturnStatements(owner)` from Java and Kotlin alike).
 */
object SwiftReturnUtil {
  @JvmStatic
  @JvmOverloads
  fun isImplicitlyReturningExpression(expression: SwiftExpression, strict: Boolean = true): Boolean =
    expression.isImplicitlyReturningExpression(strict)

  @JvmStatic
  fun isRedundant(statement: SwiftReturnStatement): Boolean = statement.isRedundant

  @JvmStatic
  fun isVoid(declaration: SwiftCallableDeclaration<*>): Boolean = declaration.isVoid()

  @JvmStatic
  fun isVoid(result: SwiftFunctionResult?): Boolean = result.isVoid()

  @JvmStatic
  @JvmOverloads
  fun collectReturnStatements(owner: SwiftControlFlowOwner, onlyFirst: Boolean = false): Set<SwiftReturnStatement> =
    owner.collectReturnStatements(onlyFirst)

  @JvmStatic
  fun processReturnStatements(owner: SwiftControlFlowOwner, processor: (SwiftReturnStatement) -> Boolean): Boolean =
    owner.processReturnStatements(processor)

  @JvmStatic
  fun getImplicitReturnExpression(owner: SwiftStatementOwner): SwiftExpression? = owner.getImplicitReturnExpression()

  @JvmStatic
  fun getSingleExplicitReturnExpression(declaration: SwiftFunctionDeclaration): SwiftExpression? =
    declaration.getSingleExplicitReturnExpression()

  @JvmStatic
  fun getSingleExplicitReturnExpression(owner: SwiftControlFlowOwner, isVoid: Boolean): SwiftExpression? =
    owner.getSingleExplicitReturnExpression(isVoid)

  @JvmStatic
  fun hasActiveVoidReturn(closure: SwiftClosureExpression): Boolean = closure.hasActiveVoidReturn()

  @JvmStatic
  fun wrapInReturn(expression: SwiftExpression): SwiftReturnStatement = expression.wrapInReturn()

  @JvmStatic
  fun addVoidReturn(owner: SwiftStatementOwner): SwiftStatement = owner.addVoidReturn()

  @JvmStatic
  fun addExplicitReturnStatement(owner: SwiftStatementOwner, isVoid: Boolean) {
    owner.addExplicitReturnStatement(isVoid)
  }
}
