package com.jetbrains.swift.completion

import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import kotlin.jvm.JvmField

/**
 * Predefined completion locations
 */
object SwiftCompletionLocations {
  /**
   * Make sure there's a { among the previous siblings
   * of the completion location
   */
  @JvmField
  val AFTER_L_CURLY: PatternCondition<PsiElement> = object: PatternCondition<PsiElement>("after {") {
    override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
      // check there's a { token somewhere before us
      var e = element
      // Only siblings at this tree level are scanned, not parents, so a { anywhere earlier at this
      // level counts even if a later } closed it.
      while (e.prevSibling != null) {
        e = e.prevSibling!!
        if ((e.node.elementType === SwiftParserTypes.L_CURLY)) {
          return true
        }
      }
      // Also reached for a first child, which has no previous sibling.
      return false
    }
  }

  // matches positions right after a number literal
  @JvmField
  val AFTER_DECIMAL: PsiElementPattern.Capture<PsiElement> = PlatformPatterns
                      .psiElement()
                      .afterLeafSkipping(StandardPatterns.alwaysFalse(), PlatformPatterns.psiElement(SwiftParserTypes.DECIMAL_LITERAL))


  /**
   * Only allow completion of a declaration inside a type declaration while it can still be completed:
   *     not inside "var a = ..." or "var a: Int" - no point completing anything here
   *     not inside "func a(...)" - the parameter clause is already there
   */
  @JvmField
  val NOT_INSIDE_MEMBER_DECLARATION: PatternCondition<PsiElement> = object:PatternCondition<PsiElement>("completable declaration") {

    // A next visible leaf of one of these types is treated as the rest of a declaration already
    // typed after the caret.
    val tokensAfterIdentifier = TokenSet.create(SwiftParserTypes.L_CURLY, SwiftParserTypes.MINUS, SwiftParserTypes.COLON, SwiftParserTypes.COMMA, SwiftParserTypes.IDENTIFIER)
    val variableInitializers = TokenSet.create(SwiftParserTypes.INITIALIZER, SwiftParserTypes.TYPE_ANNOTATED_PATTERN)

    // Stopping at SwiftStatementOwner rejects positions below a statement owner nested inside the
    // type declaration.
    override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean {
      // check we're inside type declaration
      if (PsiTreeUtil.getParentOfType(t, SwiftTypeDeclaration::class.java, false, SwiftStatementOwner::class.java) == null) {
        return false
      }

      val vd = PsiTreeUtil.getParentOfType(t, SwiftVariableDeclaration::class.java, false, SwiftTypeDeclaration::class.java)
      if (vd != null) {
        // var declarations can't be initialized yet:
        // "var a" - should complete with initializer
        // "var a = ..." - no point completing
        // "var a: Int = ..." - no point completing
        val patternInitializer = vd.node.findChildByType(SwiftParserTypes.PATTERN_INITIALIZER)

        // With no PATTERN_INITIALIZER at all the safe call yields null, so a bare "var a" is
        // accepted.
        return patternInitializer?.findChildByType(variableInitializers) == null
            && !isFollowedByIncompleteDeclaration(t)
      }

      val fd = PsiTreeUtil.getParentOfType(t, SwiftCallableDeclaration::class.java, false, SwiftTypeDeclaration::class.java)
      if (fd != null) {
        // function or init
        // once it has a parameter clause - nothing to complete
        return fd.node.findChildByType(SwiftParserTypes.PARAMETER_CLAUSE) == null
               && !isFollowedByIncompleteDeclaration(t)
      }


      // otherwise allow completion directly inside a type declaration
      return PsiTreeUtil.getParentOfType(t, SwiftTypeDeclaration::class.java, false, SwiftTypeDeclaration::class.java) != null
             && !isFollowedByIncompleteDeclaration(t)
    }

    private fun isFollowedByIncompleteDeclaration(t: PsiElement): Boolean {
      val nextLeaf = PsiTreeUtil.nextVisibleLeaf(t)
      return when (nextLeaf?.node?.elementType) {
        in tokensAfterIdentifier ->
          // the next token continues a declaration within the same statement
          PsiTreeUtil.getParentOfType(t, SwiftStatement::class.java, false, SwiftTypeDeclaration::class.java) ===
          PsiTreeUtil.getParentOfType(nextLeaf, SwiftStatement::class.java, false, SwiftTypeDeclaration::class.java)
        else -> false
      }
    }
  }

  /**
   * Excludes positions directly after a decimal literal; nothing is skipped, so whitespace in
   * between means the position is not excluded.
   */
  @JvmField
  val TYPE_BODY: PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement()
      .withParent(StandardPatterns.or(
          // class bodies
          PlatformPatterns.psiElement(PsiErrorElement::class.java).withParent(SwiftTypeDeclaration::class.java).with(AFTER_L_CURLY),
          PlatformPatterns.psiElement(PsiErrorElement::class.java)
              .withParent(PlatformPatterns.psiElement(SwiftClassDeclaration::class.java).withParent(SwiftTypeDeclaration::class.java).with(AFTER_L_CURLY)),
          PlatformPatterns.psiElement(SwiftClassDeclaration::class.java).withParent(SwiftTypeDeclaration::class.java).with(AFTER_L_CURLY)
      ))
      .with(NOT_INSIDE_MEMBER_DECLARATION)
      .andNot(AFTER_DECIMAL)
}
