/*
 * Puts the two kinds of inlinable code, a function declaration and a closure expression, behind
 * one interface. The inlining steps query this interface for the body, parameters, function type
 * and enclosing class. Each variant locates a start anchor and the first and last elements inside
 * its braces. getStatementOwnerRange pairs those two elements into the range that is moved to the
 * call site. copied builds a subject over a PSI copy and passes along the function type already
 * held instead of resolving it again.
 */
package com.jetbrains.swift.refactoring.inline.function

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType

sealed class SwiftInlineFunctionSubject {
  abstract val controlFlowOwner: SwiftControlFlowOwner
  abstract val statementOwner: SwiftStatementOwner?
  abstract val containingClass: SwiftTypeDeclaration?

  abstract val parameterList: List<SwiftParameter>?

  abstract val functionType: SwiftFunctionType?

  abstract fun copied(): SwiftInlineFunctionSubject

  abstract val startAnchor: PsiElement?

  protected abstract val firstStatementOwnerElement: PsiElement?
  protected abstract val lastStatementOwnerElement: PsiElement?

  fun getStatementOwnerRange(): Pair<PsiElement?, PsiElement?> {
    val first = firstStatementOwnerElement
    val last = lastStatementOwnerElement
    // An empty body is a single whitespace element; treat it as no range.
    if (first is PsiWhiteSpace && last is PsiWhiteSpace && first == last) {
      return Pair(null, null)
    }

    return Pair(first, last)
  }

  val textOffset: Int
    get() = controlFlowOwner.textOffset

  val isVoid: Boolean
    get() {
      // A missing function type counts as void, and so does a type whose image is null.
      val functionType = functionType ?: return true

      // The comparison with Void is made in the context of the control flow owner, not as a plain
      // equality.
      return functionType.image?.equalsInContext(SwiftType.VOID, SwiftContext.of(controlFlowOwner)) ?: true
    }

  class Function private constructor(override val controlFlowOwner: SwiftFunctionDeclaration,
                                     override val containingClass: SwiftTypeDeclaration?,
                                     override val functionType: SwiftFunctionType?) : SwiftInlineFunctionSubject() {

    /**
     * An explicitly given function type takes precedence. Otherwise the declared type of the
     * declaration's symbol is used, which may also be null.
     */
    constructor(declaration: SwiftFunctionDeclaration, functionType: SwiftFunctionType?) : this(
      declaration,
      declaration.containingClass,
      functionType ?: declaration.swiftSymbol?.swiftDeclaredType
    )

    /**
     * This is null when the declaration has no code block, and then the anchor and both range ends
     * are null as well.
     */
    override val statementOwner: SwiftCodeBlock? = controlFlowOwner.codeBlock

    override val parameterList: List<SwiftParameter>? = controlFlowOwner.parameterClause?.parameterList

    override fun copied(): SwiftInlineFunctionSubject {
      val copiedFun = controlFlowOwner.copy() as SwiftFunctionDeclaration
      // The containing class and function type are taken from this subject rather than read again
      // from the copy.
      return Function(copiedFun, containingClass, functionType)
    }

    override val startAnchor: PsiElement?
      get() {
        return statementOwner?.firstChild
      }

    override val firstStatementOwnerElement: PsiElement?
      get() {
        return statementOwner?.let { SwiftPsiUtil.findElementAfterOpeningBracket(it) }
      }

    override val lastStatementOwnerElement: PsiElement?
      get() {
        return statementOwner?.let { SwiftPsiUtil.findElementBeforeClosingBracket(it) }
      }
  }

  class Closure private constructor(override val controlFlowOwner: SwiftClosureExpression,
                                    override val functionType: SwiftFunctionType? = controlFlowOwner.type.asFunctionType()) : SwiftInlineFunctionSubject() {
    /**
     * The type is resolved here from the closure. copied bypasses this by passing the original's
     * type to the private constructor.
     */
    constructor(closure: SwiftClosureExpression) : this(closure, closure.type.asFunctionType())

    override val containingClass: SwiftTypeDeclaration? = null

    override val statementOwner: SwiftClosureExpression = controlFlowOwner

    override val parameterList: List<SwiftParameter>? = controlFlowOwner.parameterList

    override fun copied(): SwiftInlineFunctionSubject {
      val copiedClosure = controlFlowOwner.copy() as SwiftClosureExpression
      return Closure(copiedClosure, functionType)
    }

    override val startAnchor: PsiElement?
      get() {
        val signature = statementOwner.closureSignature
        // With a signature such as `{ x in ... }`, the anchor is the signature itself, so inserted
        // elements follow it. Without one, the anchor is the first child.
        return if (signature != null) signature else statementOwner.firstChild
      }

    override val firstStatementOwnerElement: PsiElement?
      get() {
        val signature = statementOwner.closureSignature
        // The body starts right after the signature. If the signature has no next sibling, the
        // element after the opening bracket is used instead.
        if (signature != null) {
          val siblingAfterSignature = signature.nextSibling
          if (siblingAfterSignature != null) {
            return siblingAfterSignature
          }
        }
        return SwiftPsiUtil.findElementAfterOpeningBracket(statementOwner)
      }

    override val lastStatementOwnerElement: PsiElement?
      get() {
        // The end of the range is found the same way as for functions: the element before the
        // closing bracket.
        return SwiftPsiUtil.findElementBeforeClosingBracket(statementOwner)
      }
  }
}
