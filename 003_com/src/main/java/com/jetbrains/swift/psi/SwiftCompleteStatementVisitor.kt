/*
 * Repairs incomplete Swift syntax trees by walking them recursively and appending whatever is
 * missing: closing braces, brackets, parentheses and string delimiters, empty patterns and
 * expressions, condition clauses, `()` parameter clauses and code blocks. Most visit methods call
 * super first, so children are repaired before their parent checks its own last child.
 * `visitCaseLabel` is the exception: it fixes the label before recursing. Before each insertion,
 * `clearError` removes a parse error element that sits as the target's deepest last leaf, so the
 * new token replaces the broken tail rather than following it.
 */
package com.jetbrains.swift.psi

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.TokenType
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftParserTypes.*
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.psi.impl.elementType
import com.jetbrains.swift.psi.impl.prevLeaf

/**
 * Holds only the project, which is used to look up the element factory on every access.
 */
internal class SwiftCompleteStatementVisitor(private val project: Project) : SwiftRecursiveVisitor() {
  private val factory
    get() = SwiftPsiElementFactory.getInstance(project)

  override fun visitTypeDeclaration(o: SwiftTypeDeclaration) {
    super.visitTypeDeclaration(o)
    
    // Looks for the brace only among direct children; for example, `class A` gains `{` here and
    // `}` from `ensureLastLeaf`.
    if (o.node.findChildByType(L_CURLY) == null) {
      addLeaf(o, L_CURLY)
    }
    ensureLastLeaf(o, R_CURLY)
  }

  override fun visitString(o: SwiftString) {
    super.visitString(o)

    if (o.isMultiline) {
      // The closing text is passed explicitly instead of relying on the element type's string
      // form.
      ensureLastLeaf(o, IMULTILINE_STRING_END, "\"\"\"")
    }
    else {
      ensureLastLeaf(o, ISTRING_END, "\"")
    }
  }

  override fun visitBracketArgumentList(o: SwiftBracketArgumentList) {
    super.visitBracketArgumentList(o)

    ensureLastLeaf(o, R_BRACKET)
  }

  override fun visitParenthesizedArgumentList(o: SwiftParenthesizedArgumentList) {
    super.visitParenthesizedArgumentList(o)

    ensureLastLeaf(o, R_PAREN)
  }

  override fun visitClosureExpression(o: SwiftClosureExpression) {
    super.visitClosureExpression(o)

    ensureLastLeaf(o, R_CURLY)
  }

  override fun visitFunctionDeclaration(o: SwiftFunctionDeclaration) {
    super.visitFunctionDeclaration(o)

    // Inserts `()` after the generic clause, else after the name, else after the func keyword, so
    // `func f<T>` becomes `func f<T>()`.
    if (o.findParameterClause() == null) {
      clearError(o)

      val parameterClause = factory.createParameterClause("()", o)
      val anchorPsi = o.genericParameterClause
                      ?: o.nameIdentifier
                      ?: o.childOfType(FUNC)
                      ?: run {
                        OCLog.LOG.error("anchor is expected to be non-null as func keyword always exists: ${o.text}")
                        null
                      }
      o.addAfter(parameterClause, anchorPsi)
    }

    ensureCodeBlock(o)
  }

  override fun visitInitializerDeclaration (o: SwiftInitializerDeclaration) {
    super.visitInitializerDeclaration(o)

    if (o.findParameterClause() == null) {
      clearError(o)

      val parameterClause = factory.createParameterClause("()", o)
      // A failable mark comes before the parameter list, so `init?` becomes `init?()`.
      val anchorPsi = o.genericParameterClause
                      ?:  o.node.findChildByType(QUESTION_MARK)?.psi
                      ?: o.node.findChildByType(EXCL)?.psi
                      ?: o.nameIdentifier
      o.addAfter(parameterClause, anchorPsi)
    }

    ensureCodeBlock(o)
  }

  override fun visitDeinitializerDeclaration(o: SwiftDeinitializerDeclaration) {
    super.visitDeinitializerDeclaration(o)

    ensureCodeBlock(o)
  }

  override fun visitParameterClause(o: SwiftParameterClause) {
    super.visitParameterClause(o)

    ensureLastLeaf(o, R_PAREN)
  }

  override fun visitGenericParameterClause(o: SwiftGenericParameterClause) {
    super.visitGenericParameterClause(o)
    
    ensureLastLeaf(o, MORE)
  }

  override fun visitIfStatement(o: SwiftIfStatement) {
    super.visitIfStatement(o)

    addConditionClauseIfMissing(o)
    ensureCodeBlock(o)
  }

  override fun visitElseClause(o: SwiftElseClause) {
    super.visitElseClause(o)

    // For `else if`, the nested if statement gets its own block when it is visited, so only a
    // plain `else` is given a block here.
    if (o.ifStatement == null) {
      ensureCodeBlock(o)
    }
  }

  override fun visitGuardStatement(o: SwiftGuardStatement) {
    super.visitGuardStatement(o)

    addConditionClauseIfMissing(o)
    ensureCodeBlock(o)
  }

  override fun visitForInStatement(o: SwiftForInStatement) {
    super.visitForInStatement(o)

    // Each addition is appended at the end in this order, so a bare `for x` becomes `for x in
    // <empty expression>` followed by a block.
    if (o.pattern == null) {
      addPattern(o)
    }
    if (o.node.findChildByType(IN) == null) {
      addLeaf(o, IN)
    }
    if (o.iteratedExpression == null) {
      addExpression(o)
    }

    ensureCodeBlock(o)
  }

  override fun visitSwitchStatement(o: SwiftSwitchStatement) {
    super.visitSwitchStatement(o)

    if (o.expression == null) {
      addExpression(o)
    }

    if (o.node.findChildByType(L_CURLY) == null) {
      addLeaf(o, L_CURLY)
    }
    ensureLastLeaf(o, R_CURLY)
  }

  override fun visitSwitchLabel(o: SwiftSwitchLabel) {
    super.visitSwitchLabel(o)

    ensureLastLeaf(o, COLON)
  }

  override fun visitCaseLabel(o: SwiftCaseLabel) {
    // drop a trailing colon that directly follows a parse error
    val lastLeaf = PsiTreeUtil.getDeepestLast(o)
    if (lastLeaf.elementType == COLON && lastLeaf.prevLeaf is PsiErrorElement) {
      lastLeaf.delete()
    }
    clearError(o)

    // A trailing comma means another case item is expected, and an empty list means `case` stands
    // alone; both get an empty pattern.
    if (o.caseItemList.isNotEmpty()) {
      if ((o.lastChild?.elementType) == COMMA) {
        addPattern(o)
      }
    }
    else {
      addPattern(o)
    }

    super.visitCaseLabel(o)
  }

  override fun visitWhileStatement(o: SwiftWhileStatement) {
    super.visitWhileStatement(o)

    addConditionClauseIfMissing(o)
    ensureCodeBlock(o)
  }

  override fun visitRepeatWhileStatement(o: SwiftRepeatWhileStatement) {
    super.visitRepeatWhileStatement(o)

    // The block is ensured before WHILE and the expression are appended, so the order is repeat,
    // block, while, expression.
    ensureCodeBlock(o)

    if (o.node.findChildByType(WHILE) == null) {
      addLeaf(o, WHILE)
    }
    if (o.expression == null) {
      addExpression(o)
    }
  }

  /**
   * The clause goes before the owner's second child, which is the one right after the keyword,
   * with spaces on both sides, so `if {` becomes `if <empty> {`.
   */
  private fun addConditionClauseIfMissing(owner: SwiftConditionClauseOwner) {
    if (owner.conditionClause == null) {
      clearError(owner)

      val factory = SwiftPsiElementFactory.getInstance(owner.project)

      val conditionClause = factory.createConditionClause(owner)
      conditionClause.add(factory.createExpressionCondition(factory.createEmptyExpression(owner)))
      val anchor = owner.firstChild.nextSibling

      owner.addSpaceAnd(conditionClause, anchor)
      owner.addSpace(anchor)
    }
  }

  /**
   * Appends a space, an empty pattern and a trailing space at the end of the target.
   */
  private fun addPattern(target: PsiElement) {
    clearError(target)

    target.addSpaceAnd(SwiftPsiElementFactory.getInstance(target.project).createEmptyPattern(target))
    target.addSpace()
  }

  /**
   * withSpace controls only the trailing space; the leading space is always added.
   */
  private fun addExpression(target: PsiElement, withSpace: Boolean = true) {
    clearError(target)

    target.addSpaceAnd(SwiftPsiElementFactory.getInstance(target.project).createEmptyExpression(target))
    if (withSpace) {
      target.addSpace()
    }
  }

  /**
   * Protocol members are skipped, so requirements stay without bodies. The block goes after the
   * token that follows REPEAT, or else before an else clause; when neither exists, the anchor is
   * null.
   */
  private fun ensureCodeBlock(target: PsiElement) {
    if (SwiftPsiImplUtil.getCodeBlock(target) == null) {
      if (!target.isProtocolMember()) {
        clearError(target)

        val anchor = target.node.findChildByType(REPEAT)?.treeNext?.psi
                     ?: target.node.findChildByType(ELSE_CLAUSE)?.psi

        target.addBefore(SwiftPsiElementFactory.getInstance(target.project).createCodeBlock(target), anchor)
      }
    }
  }

  /**
   * Checks only the direct last child's type. The default text is the element type's string form.
   */
  private fun ensureLastLeaf(target: PsiElement, elementType: IElementType, string: String = elementType.toString()) {
    if (target.lastChild?.elementType != elementType) {
      clearError(target)

      addLeaf(target, elementType, string)
    }
  }

  /**
   * An error element is removed only when it is the deepest last leaf; errors elsewhere in the
   * target remain.
   */
  private fun clearError(target: PsiElement) {
    (PsiTreeUtil.getDeepestLast(target) as? PsiErrorElement)?.delete()
  }

  private fun PsiElement.addSpace(anchorBefore: PsiElement? = null) {
    node.addLeaf(TokenType.WHITE_SPACE, " ", anchorBefore?.node)
  }

  private fun PsiElement.addSpaceAnd(element: PsiElement, anchorBefore: PsiElement? = null) {
    // The whitespace is inserted before the element that was just added, so the space comes first.
    node.addLeaf(TokenType.WHITE_SPACE, " ", addBefore(element, anchorBefore).node)
  }

  /**
   * The leaf is always appended as the last child, because the anchor is null.
   */
  private fun addLeaf(target: PsiElement, elementType: IElementType, string: String = elementType.toString()) {
    clearError(target)

    target.node.addLeaf(elementType, string, null)
  }

  /**
   * The anchor is computed only when a clause is actually missing.
   */
  private fun ensureParameterClause(target: PsiElement, anchor: () -> PsiElement) {
    if (target.findParameterClause() != null) return

    clearError(target)

    val parameterClause = factory.createParameterClause("()", target)
    val anchorPsi = anchor()
    target.addAfter(parameterClause, anchorPsi)
  }

  /**
   * Scans direct children only, not nested descendants.
   */
  private fun PsiElement.findParameterClause(): SwiftParameterClause? {
    var current: PsiElement? = firstChild
    while (current != null) {
      if (current is SwiftParameterClause) return current
      
      current = current.nextSibling
    }

    return null
  }
  
  private fun PsiElement.childOfType(type: IElementType): PsiElement? {
    return node.findChildByType(type)?.psi
  }

  /**
   * True only for member declarations whose containing class is a protocol.
   */
  private fun PsiElement.isProtocolMember(): Boolean {
    return this is SwiftMemberDeclaration && containingClass is SwiftProtocolDeclaration
  }
}
