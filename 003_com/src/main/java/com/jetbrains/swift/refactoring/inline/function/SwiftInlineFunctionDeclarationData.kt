/*
 * Collects what the Swift inline refactoring needs to know about one function declaration or
 * closure, and then inlines that body at each call site it is given. The companion `invoke`
 * overloads build the data. For a declaration, they also gather the doc comment, recursion and
 * override relations. For a closure, they use fixed defaults. They also build a map of the
 * references inside the body, keyed by range. `inline` runs once per call site: it derives
 * renamings and transforms, builds a transformed declaration and jump data, and optionally
 * rewrites the declaration. It then replaces the call and clears the reference context. The PSI
 * and type factories are created once per instance and shared by `inline`,
 * `createClosureExpression` and the jump data.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.openapi.util.TextRange
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftVirtualDocComment
import com.jetbrains.swift.psi.isRecursive
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.refactoring.inline.SwiftInlineDeclarationData
import com.jetbrains.swift.refactoring.inline.SwiftInlineError
import com.jetbrains.swift.refactoring.inline.hasConditionallyNotCompiledCode
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol

class SwiftInlineFunctionDeclarationData private constructor(
  val originalSubject: SwiftInlineFunctionSubject,
  name: String?,
  private val docComment: SwiftVirtualDocComment?,
  val isRecursive: Boolean,
  val overrides: Set<SwiftCallableSymbol>,
  val overriddenIn: Set<SwiftMemberSymbol>,
  val referencesSymbolsByTextRanges: Map<TextRange, SwiftInlineFunctionCollectedReferenceData>,
) : SwiftInlineDeclarationData(name) {

  companion object {
    /**
     * Resolves the declaration's symbol first; if it cannot be resolved, the refactoring exits
     * with CannotResolveSymbol before any hierarchy search runs.
     */
    operator fun invoke(declaration: SwiftFunctionDeclaration, functionType: SwiftFunctionType?): SwiftInlineFunctionDeclarationData {
      val project = declaration.project
      val symbol = declaration.swiftSymbol ?: SwiftInlineError.CannotResolveSymbol.exit()

      // Keys are relative to the declaration's text offset. This map is captured at construction,
      // whereas `inline` collects a fresh one from the current body.
      val referencesSymbolsByTextRanges = declaration.collectReferencesSymbolsByOffsets()

      val originalSubject = SwiftInlineFunctionSubject.Function(declaration, functionType)
      val docComment = declaration.docComment
      val isRecursive = declaration.isRecursive
      val overrides = symbol.findOverrides(project)
      val overriddenIn = symbol.findOverriddenIn(project)

      return SwiftInlineFunctionDeclarationData(originalSubject, declaration.name, docComment, isRecursive,
                                                overrides, overriddenIn, referencesSymbolsByTextRanges)
    }

    /**
     * A closure gets the name "<closure>", no doc comment, isRecursive false and empty override
     * and inheritor sets.
     */
    operator fun invoke(closure: SwiftClosureExpression): SwiftInlineFunctionDeclarationData {
      val referencesSymbolsByTextRanges = closure.collectReferencesSymbolsByOffsets()

      val originalSubject = SwiftInlineFunctionSubject.Closure(closure)

      return SwiftInlineFunctionDeclarationData(originalSubject, "<closure>", null,
                                                false, emptySet(), emptySet(), referencesSymbolsByTextRanges)
    }
  }

  /**
   * Shared by `inline`, `createClosureExpression` and every jump data object this instance
   * creates.
   */
  private val psiFactory = SwiftPsiElementFactory.getInstance(originalSubject.controlFlowOwner)
  private val typeFactory = SwiftTypeFactory.getInstance()

  /**
   * Exposed to the base class as the subject's control flow owner, which is the function
   * declaration or the closure.
   */
  override val declaration = originalSubject.controlFlowOwner

  val hasDocComment: Boolean = docComment != null
  val hasConditionallyNotCompiledCode = originalSubject.controlFlowOwner.hasConditionallyNotCompiledCode()

  /**
   * Returns a new copy on each call, so the stored comment itself is never inserted anywhere;
   * returns null when the declaration had none.
   */
  fun createDocComment(): SwiftVirtualDocComment? {
    return docComment?.let { it.copy() as SwiftVirtualDocComment }
  }

  /**
   * Order matters: renamings, transforms, transformed declaration, jump data, optional declaration
   * rewrite, call-site replacement, then clearing the context. A subject without a statement owner
   * exits with NoBody before anything is touched.
   */
  fun inline(refData: SwiftInlineFunctionReferenceData) {
    if (originalSubject.statementOwner == null) {
      SwiftInlineError.NoBody.exit()
    }

    val renamings = refData.withDummyLastStatement { stmt -> originalSubject.createRenamings(stmt) }
    // The references' offsets are taken from the body as it is now: reformatting after an earlier call can have moved them.
    val transforms = originalSubject.collectTransforms(originalSubject.controlFlowOwner.collectReferencesSymbolsByOffsets())
    // The transformed declaration and its jump data are built from the same renamings, so the
    // later rename and jump rewrites stay consistent.
    val declaration = transforms.createTransformedDeclaration(refData, renamings)
    val jumpData = declaration.createJumpData(refData, renamings)

    // Only when the reference data asks for it: jumps are rewritten first, then references are
    // renamed, then disabled error propagation is carried over from the call site.
    if (refData.modifyDeclaration) {
      jumpData.transformDeclaration(declaration)
      declaration.renameReferences(renamings)
      declaration.propagateDisabledErrorPropagation(refData, psiFactory)
    }

    val statements = jumpData.createStatementsData(declaration, this)
    statements.replace(refData)

    // Runs only after the call site has been replaced.
    refData.clearContext()
  }

  /**
   * Builds a closure of the given type in the call site's context. It then copies the subject's
   * statement range in after the closure signature. If either end of the range is missing, the
   * closure is returned with its signature only.
   */
  fun createClosureExpression(subject: SwiftInlineFunctionSubject,
                              type: SwiftFunctionType,
                              refData: SwiftInlineFunctionReferenceData): SwiftClosureExpression {
    val closure = psiFactory.createClosureExpression(type, refData.context)

    val (statementOwnerRangeFirst, statementOwnerRangeLast) = subject.getStatementOwnerRange()
    if (statementOwnerRangeFirst == null || statementOwnerRangeLast == null) return closure

    closure.addStatementRangeAfter(statementOwnerRangeFirst, statementOwnerRangeLast, closure.closureSignature)
    return closure
  }

  /**
   * Combines the renamings and call-site data with four facts computed by the subject helpers: a
   * statement starting with a closure, early returns, top-level defers and the exit kind.
   */
  private fun SwiftInlineFunctionSubject.createJumpData(refData: SwiftInlineFunctionReferenceData,
                                                        renamings: SwiftInlineFunctionRenamings): SwiftInlineFunctionJumpData {
    return SwiftInlineFunctionJumpData(renamings,
                                       refData,
                                       hasStatementStartingWithClosure(),
                                       hasEarlyReturns(),
                                       hasDeferStatements(),
                                       toExplicitExitStatement(refData),
                                       psiFactory,
                                       typeFactory)
  }
}
