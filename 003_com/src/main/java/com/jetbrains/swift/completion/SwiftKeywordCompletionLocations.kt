/*
 * Builds the IntelliJ element patterns that decide where Swift keyword completion applies, by
 * matching the PSI position of the completion leaf against the surrounding syntax tree. Most
 * values are composed from PlatformPatterns and StandardPatterns, and several use private helpers
 * that skip whitespace, comments, empty and error elements when looking at siblings or last
 * children. Custom PatternCondition objects inspect specific PSI types such as if statements,
 * reference expressions and type declarations. Conditions that need type resolution return true
 * while the project is in dumb mode, so completion stays permissive while indexes are unavailable.
 */
package com.jetbrains.swift.completion

import com.intellij.openapi.project.DumbService
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration
import com.jetbrains.swift.psi.SwiftAttributesHolder
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCaseCondition
import com.jetbrains.swift.psi.SwiftCaseItem
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftExpressionPattern
import com.jetbrains.swift.psi.SwiftExtensionDeclaration
import com.jetbrains.swift.psi.SwiftForInStatement
import com.jetbrains.swift.psi.SwiftGenericOwnerDeclaration
import com.jetbrains.swift.psi.SwiftGuardStatement
import com.jetbrains.swift.psi.SwiftIfStatement
import com.jetbrains.swift.psi.SwiftImplicitGetterClause
import com.jetbrains.swift.psi.SwiftKeyPathExpression
import com.jetbrains.swift.psi.SwiftModifierBlock
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftPattern
import com.jetbrains.swift.psi.SwiftPrecedenceGroupAttribute
import com.jetbrains.swift.psi.SwiftPrecedenceGroupDeclaration
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftSwitchStatement
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeSelfExpression
import com.jetbrains.swift.psi.SwiftValueBindingPattern
import com.jetbrains.swift.psi.SwiftWhereClause
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.SwiftProtocolMetaType
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftSymbol
import org.jetbrains.annotations.NonNls

/**
 * Overload that wraps a single element type into a pattern and delegates to the pattern-based
 * withoutChild below.
 */
fun PsiElementPattern.Capture<out PsiElement>.withoutChild(type: IElementType): PsiElementPattern.Capture<out PsiElement>
  = this.withoutChild(PlatformPatterns.psiElement(type))

// Rejects elements that have a direct child accepted by [capture]
fun PsiElementPattern.Capture<out PsiElement>.withoutChild(capture: PsiElementPattern.Capture<out PsiElement>): PsiElementPattern.Capture<out PsiElement> =
  this.without(object : PatternCondition<PsiElement>("without-child") {
    // The condition is true when some child in SwiftPsiUtil.getChildSequence matches; passing it
    // to without() turns that into rejection.
    override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean =
      SwiftPsiUtil.getChildSequence(element).any { capture.accepts(it) }
  })

/**
 * Looks back through previous siblings, skipping whitespace, comments, empty and error elements,
 * and tests the first remaining sibling against condition.
 */
private fun PsiElementPattern.Capture<out PsiElement>.afterSiblingSkippingInsignificant(condition: ElementPattern<out PsiElement>): ElementPattern<out PsiElement>
  = this.afterSiblingSkipping(PlatformPatterns.psiElement().whitespaceCommentEmptyOrError(), condition)

/**
 * Tests the last child after skipping trailing whitespace, comments, empty and error elements, so
 * a trailing error node does not hide the real last child.
 */
private fun PsiElementPattern.Capture<out PsiElement>.withLastChildSkippingInsignificant(condition: ElementPattern<out PsiElement>): ElementPattern<out PsiElement>
  = this.withLastChildSkipping(PlatformPatterns.psiElement().whitespaceCommentEmptyOrError(), condition)

/**
 * Matches an element whose type is any of the given types, e.g. psiElementSet(WHERE_CLAUSE,
 * CODE_BLOCK) accepts either one.
 */
private fun psiElementSet(vararg types: IElementType) = PlatformPatterns.psiElement().withElementType(TokenSet.create(*types))

/**
 * Builds a new pattern that accepts an element whose previous leaf is a DOT token.
 */
private fun getAfterDot(): PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement().afterLeaf(PlatformPatterns.psiElement(SwiftParserTypes.DOT))

val AFTER_PRECEDENCE_GROUP_ATTRIBUTE_VALUE: PatternCondition<PsiElement> =
  object : PatternCondition<PsiElement>("precedence_group_assignment_value") {
    // Accepts only when the element's parent is an error element that is the last child of a
    // precedence group attribute.
    override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
      val errorElement = element.parent as? PsiErrorElement
      val attribute = errorElement?.parent
      if (attribute is SwiftPrecedenceGroupAttribute && attribute.lastChild == errorElement) {
        // Finds the nearest non-whitespace, non-comment element before the error; if none exists
        // the result is false, and if it is a COLON the position is rejected.
        val colon = PsiTreeUtil.skipWhitespacesAndCommentsBackward(errorElement)
        return colon != null && colon.node.elementType != SwiftParserTypes.COLON
      }
      return false
    }
  }

/**
 * Accepts a leaf directly inside a reference type element or meta type element whose previous leaf
 * is a dot.
 */
val IN_QUALIFIED_TYPE_REFERENCE_ELEMENT_AND_NOT_AFTER_TYPE: PsiElementPattern.Capture<PsiElement> = PlatformPatterns
  .psiElement()
  .withParent(PlatformPatterns.psiElement().withElementType(
    TokenSet.create(
      SwiftParserTypes.REFERENCE_TYPE_ELEMENT,
      SwiftParserTypes.META_TYPE_ELEMENT
    )))
  .and(getAfterDot())

val QUALIFIED_SELF_CONDITION: PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement()
  .with(
    object : PatternCondition<PsiElement>("in_qualified_reference_and_not_after_self") {
      // Accepts only the name part of a qualified reference expression; an unqualified reference
      // or one qualified by a SwiftTypeSelfExpression returns false.
      override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {

        val ref = element.parent as? SwiftReferenceExpression
        if (ref != null && ref.nameElement === element) {
          val qualifier = ref.qualifier
          if (qualifier != null && qualifier !is SwiftTypeSelfExpression) {
            // In dumb mode the qualifier cannot be resolved, so the check is skipped and the
            // position is accepted.
            if (DumbService.getInstance(element.project).isDumb) return true

            return qualifier.isMetaTypeReference
          }
        }
        return false
      }
    }
  )
  .andNot(getInKeyPath())

/**
 * Accepts elements strictly inside a key path expression; the ancestor search stops at the nearest
 * SwiftStatementOwner, so a key path outside that owner does not count.
 */
private fun getInKeyPath(): PsiElementPattern.Capture<PsiElement> {
  return PlatformPatterns.psiElement()
    .inside(true, PlatformPatterns.psiElement(SwiftKeyPathExpression::class.java),
            PlatformPatterns.psiElement(SwiftStatementOwner::class.java))
}

val PROTOCOL_IN_REFERENCE: PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement()
  .with(
    object : PatternCondition<PsiElement>("type_in_reference") {
      // Same shape as QUALIFIED_SELF_CONDITION, but also requires the qualifier's type to be a
      // protocol metatype, and it places no restriction on SwiftTypeSelfExpression qualifiers.
      override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
        val ref = element.parent as? SwiftReferenceExpression
        if (ref != null && ref.nameElement === element) {
          val qualifier = ref.qualifier
          if (qualifier != null) {
            if (DumbService.getInstance(ref.project).isDumb) return true
            return qualifier.isMetaTypeReference && qualifier.type is SwiftProtocolMetaType
          }
        }
        return false
      }
    }
  )
  .andNot(getInKeyPath())

val IN_OVERRIDE_METHOD :ElementPattern<out PsiElement> =
  PlatformPatterns.psiElement().with(object : com.intellij.patterns.PatternCondition<PsiElement>("in-override-method") {
    // Looks up the enclosing type member declaration; it matches only if that declaration holds
    // attributes and they carry the override specifier.
    override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
      val typeMemberDeclaration = SwiftPsiUtil.getSurroundingTypeMemberDeclaration(element)
      if (typeMemberDeclaration !is SwiftAttributesHolder) return false
      val attributes = typeMemberDeclaration.attributes ?: return false
      return attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.OVERRIDE)
    }
  })

/**
 * Accepts when either the enclosing member is an override or the enclosing type has a class as its
 * first supertype.
 */
val SUPER_AVAILABLE :ElementPattern<out PsiElement> =
  StandardPatterns.or(IN_OVERRIDE_METHOD,
                      PlatformPatterns.psiElement().with(object : com.intellij.patterns.PatternCondition<PsiElement>("super-available") {
  override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
    // Dumb mode prevents symbol resolution, so the position is accepted rather than hiding the
    // keyword.
    if (DumbService.getInstance(element.project).isDumb) return true
    val declaration = SwiftPsiUtil.getSurroundingTypeDeclaration(element)
    // Only the first supertype is examined; in Swift a superclass must be listed first in the
    // inheritance clause, and any remaining entries would be protocols.
    val superType = declaration?.getSuperTypes()?.firstOrNull()
    if (SwiftTypeUtil.resolveClassTypeSymbol(superType) !is SwiftClassSymbol) return false
    return true
  }

  // For a class, returns the types in its inheritance clause; for an extension, resolves the
  // extended type to a class symbol and takes that symbol's supertypes; any other declaration
  // gives null.
  private fun SwiftTypeDeclaration.getSuperTypes(): List<SwiftType>? =
    when  {
      this is SwiftClassDeclaration -> typeInheritanceClause?.types
      this is SwiftExtensionDeclaration -> (SwiftTypeUtil.resolveClassTypeSymbol(baseClassReference?.type) as? SwiftClassSymbol)?.superTypes
      else -> null

    }
})
  )

/**
 * Accepts a leaf after a dot whose parent is either a reference type element qualified by a
 * protocol, or a meta type element whose first child is an ANY_TYPE_ELEMENT.
 */
val META_PROTOCOL_CONDITION: PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement()
  .and(getAfterDot())
  .withParent(
    StandardPatterns.or(
      PlatformPatterns.psiElement(SwiftReferenceTypeElement::class.java).with(object : PatternCondition<SwiftReferenceTypeElement>("qualified-with-protocol-type-element") {
        override fun accepts(element: SwiftReferenceTypeElement, context: ProcessingContext): Boolean {
          // Resolving the qualifier needs indexes, so in dumb mode the element is accepted without
          // checking.
          if (DumbService.getInstance(element.project).isDumb) return true

          // A qualifier that does not resolve, or resolves to something other than a SwiftSymbol,
          // yields a null kind and so fails the comparison.
          return (element.qualifier?.resolveToSymbol() as? SwiftSymbol)?.declarationKind == SwiftDeclarationKind.protocolDeclaration
        }
      }),
      PlatformPatterns.psiElement(SwiftParserTypes.META_TYPE_ELEMENT).withFirstChild(PlatformPatterns.psiElement(SwiftParserTypes.ANY_TYPE_ELEMENT))
    )
  )

/**
 * Accepts a leaf inside an error element that is a direct child of a switch statement and matches
 * SwiftCompletionLocations.AFTER_L_CURLY.
 */
val SWITCH_BODY: PsiElementPattern.Capture<PsiElement> = PlatformPatterns
  .psiElement()
  .withParent(
    PlatformPatterns.psiElement(PsiErrorElement::class.java)
      .withParent(SwiftSwitchStatement::class.java)
      .with(SwiftCompletionLocations.AFTER_L_CURLY)
  )

/**
 * Same structure as SWITCH_BODY, applied to the body of a precedence group declaration.
 */
val PRECEDENCE_GROUP_BODY: PsiElementPattern.Capture<PsiElement> = PlatformPatterns
  .psiElement()
  .withParent(
    PlatformPatterns.psiElement(PsiErrorElement::class.java)
      .withParent(SwiftPrecedenceGroupDeclaration::class.java)
      .with(SwiftCompletionLocations.AFTER_L_CURLY)
  )

/**
 * The leaf's parent must sit inside a SWITCH_CASE right after a CASE_LABEL whose last case item
 * has no trailing where clause; so `case .a` followed by the caret matches, while `case .a where
 * x` does not.
 */
val WHERE_IN_SWITCH: PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement()
  .withParent(
    PlatformPatterns.psiElement()
      .withParent(PlatformPatterns.psiElement(SwiftParserTypes.SWITCH_CASE))
      .afterSiblingSkippingInsignificant(
        PlatformPatterns.psiElement(SwiftParserTypes.CASE_LABEL)
          .withLastChildSkippingInsignificant(
            PlatformPatterns.psiElement(SwiftCaseItem::class.java).andNot(
              PlatformPatterns.psiElement().withLastChildSkippingInsignificant(PlatformPatterns.psiElement(SwiftWhereClause::class.java)))
          )
      )
  )

/**
 * Matches a position right after an if statement (possibly labeled) whose else-chain ends without
 * an else clause.
 */
val AFTER_IF_BLOCK: PsiElementPattern.Capture<PsiElement> = afterStatement(
  PlatformPatterns.psiElement(SwiftParserTypes.IF_STATEMENT)
    .with(object : PatternCondition<PsiElement>("If without else") {
      override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
        // Walks the else-if chain: for `if a {} else if b {}` the first if has an else whose
        // ifStatement is the second, which has no else, so the result is true; for `if a {} else
        // {}` the else has no ifStatement, the loop ends and the result is false.
        var sibling: PsiElement? = element
        while (sibling is SwiftIfStatement) {
          if (sibling.elseClause == null) return true
          val elseCondition = (sibling as SwiftIfStatement).elseClause
          sibling = elseCondition?.ifStatement
        }
        return false
      }
    })
)
  .andNot(SwiftCompletionLocations.AFTER_HASH)

/**
 * Matches a position right after an if chain whose final else clause has neither a nested if nor a
 * code block, such as `if a {} else` with nothing following.
 */
val AFTER_EMPTY_IF_ELSE_CLAUSE: PsiElementPattern.Capture<PsiElement> = afterStatement(
  PlatformPatterns.psiElement(SwiftParserTypes.IF_STATEMENT)
    .with(object : PatternCondition<PsiElement>("If with empty else") {
      override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
        var sibling: PsiElement? = element
        while (sibling is SwiftIfStatement) {
          // An if with no else clause at all ends the walk with false, unlike AFTER_IF_BLOCK,
          // which accepts that case.
          val elseClause = sibling.elseClause ?: return false
          if (elseClause.ifStatement == null && elseClause.codeBlock == null) return true
          val elseCondition = (sibling as SwiftIfStatement).elseClause
          sibling = elseCondition?.ifStatement
        }
        return false
      }
    })
)
  .andNot(SwiftCompletionLocations.AFTER_HASH)

/**
 * Accepts either a leaf in a DIRECTIVE_CALL that is followed, skipping whitespace, by an opening
 * parenthesis, or any leaf directly inside a DIRECTIVE_FLAG.
 */
val DIRECTIVE_CALL_NAME: ElementPattern<PsiElement> = StandardPatterns.or(
  PlatformPatterns.psiElement()
    .withParent(PlatformPatterns.psiElement(SwiftParserTypes.DIRECTIVE_CALL))
    .beforeLeafSkipping(PlatformPatterns.psiElement(PsiWhiteSpace::class.java), PlatformPatterns.psiElement(SwiftParserTypes.L_PAREN)),
  PlatformPatterns.psiElement()
    .withParent(PlatformPatterns.psiElement(SwiftParserTypes.DIRECTIVE_FLAG))
)

/**
 * Matches when a SwiftValueBindingPattern is found within five levels above the element.
 */
private val hasValueBindingAncestor = PlatformPatterns
  .psiElement()
  .withAncestor(5, PlatformPatterns.psiElement(SwiftValueBindingPattern::class.java))

/**
 * Covers the first position of a condition: right after while, if, a comma or a leaf whose text is
 * "guard" inside a condition clause, or right after `for` in a for-in statement.
 */
val atStartOfConditionClause =
  StandardPatterns.or(
    PlatformPatterns
      .psiElement()
      .inside(true,
              PlatformPatterns.psiElement(SwiftParserTypes.CONDITION_CLAUSE),
              PlatformPatterns.psiElement(SwiftParserTypes.AVAILABILITY_CONDITION))
      .afterLeaf(
        StandardPatterns.or(
          PlatformPatterns.psiElement().withElementType(TokenSet.create(
            SwiftParserTypes.WHILE,
            SwiftParserTypes.IF,
            SwiftParserTypes.COMMA)),
          PlatformPatterns.psiElement().withText("guard")
        )
      ),
    PlatformPatterns
      .psiElement()
      .inside(PlatformPatterns.psiElement(SwiftParserTypes.FOR_IN_STATEMENT))
      .afterLeaf(PlatformPatterns.psiElement(SwiftParserTypes.FOR))
  )

/**
 * Accepts a leaf starting a SwiftPattern, unless it is inside a parameter, follows for/let/var/is
 * (skipping whitespace), or already sits under a value-binding pattern.
 */
val atStartOfPattern =
  PlatformPatterns.psiElement()
    .atStartOf(PlatformPatterns.psiElement(SwiftPattern::class.java))
    .andNot(PlatformPatterns.psiElement().inside(SwiftParameter::class.java))
    .andNot(PlatformPatterns.psiElement().afterLeafSkipping(
      PlatformPatterns.psiElement(PsiWhiteSpace::class.java),
      StandardPatterns.or(
        PlatformPatterns.psiElement(SwiftParserTypes.FOR),
        PlatformPatterns.psiElement(SwiftParserTypes.LET),
        PlatformPatterns.psiElement(SwiftParserTypes.VAR),
        PlatformPatterns.psiElement(SwiftParserTypes.IS)
      )
    ))
    .andNot(hasValueBindingAncestor)


/**
 * Tests the previous leaf rather than the element itself: for `guard x` followed by the caret, the
 * leaf `x` is inside the guard's condition clause and is not at its start, so the pattern matches.
 */
val afterConditionClauseInGuardBlock =
  PlatformPatterns
    .psiElement()
    .afterLeaf(
      StandardPatterns.not(atStartOfConditionClause)
        .and(PlatformPatterns
               .psiElement()
               .inside(
                 PlatformPatterns.psiElement(SwiftParserTypes.CONDITION_CLAUSE).withParent(SwiftGuardStatement::class.java)
               )
        )
    )
    .andNot(SwiftCompletionLocations.AFTER_HASH)

/**
 * Matches an expression pattern whose previous leaf is the `case` keyword.
 */
val isForCaseItemExpression = PlatformPatterns.psiElement(SwiftExpressionPattern::class.java).afterLeaf(PlatformPatterns.psiElement(SwiftParserTypes.CASE))

/**
 * Requires the leaf's grandparent to be an argument, no value binding nearby, and within seven
 * levels a case item, a case condition or an expression pattern that follows `case`.
 */
val insideCaseArgumentWithoutValueBinding =
  PlatformPatterns.psiElement()
    .withSuperParent(2, SwiftArgument::class.java)
    .andNot(hasValueBindingAncestor)
    .withAncestor(7,
                  StandardPatterns.or(
                    PlatformPatterns.psiElement(SwiftCaseItem::class.java),
                    PlatformPatterns.psiElement(SwiftCaseCondition::class.java),
                    isForCaseItemExpression
                  ))


/**
 * Accepts a leaf whose grandparent is a modifier block, or an unqualified reference whose parents
 * are, in order, a reference expression, a code block and an implicit getter clause.
 */
val IN_MODIFIERS =
  StandardPatterns.or(
    PlatformPatterns.psiElement().withSuperParent(2, SwiftModifierBlock::class.java),
    SwiftCompletionLocations.REFERENCE_UNQUALIFIED.withParents(SwiftReferenceExpression::class.java, SwiftCodeBlock::class.java, SwiftImplicitGetterClause::class.java)
  )

/**
 * Matches in a reference or error node that follows a for-in statement lacking both a where clause
 * and a body, or in a call expression that follows a for-in statement lacking a where clause.
 */
val afterForInStatementWithoutWhere = afterElementInsideReferenceErrorOrCallExpression(
  PlatformPatterns.psiElement(SwiftForInStatement::class.java).withoutChild(
    psiElementSet(SwiftParserTypes.WHERE_CLAUSE, SwiftParserTypes.CODE_BLOCK)),
  PlatformPatterns.psiElement(SwiftForInStatement::class.java).withoutChild(PlatformPatterns.psiElement(SwiftParserTypes.WHERE_CLAUSE)

  )
)

/**
 * Same scheme for generic owner declarations: the direct case requires no requirement clause,
 * opening brace or code block of either kind, and the call-expression case only requires no
 * requirement clause.
 */
val afterGenericOwnerDeclarationWithoutWhere = afterElementInsideReferenceErrorOrCallExpression(
  PlatformPatterns.psiElement(SwiftGenericOwnerDeclaration::class.java).withoutChild(
    psiElementSet(
      SwiftParserTypes.REQUIREMENT_CLAUSE,
      SwiftParserTypes.L_CURLY,
      SwiftParserTypes.CODE_BLOCK,
      SwiftParserTypes.LAZY_CODE_BLOCK
    )),
  PlatformPatterns.psiElement(SwiftGenericOwnerDeclaration::class.java).withoutChild(PlatformPatterns.psiElement(SwiftParserTypes.REQUIREMENT_CLAUSE))
)

/**
 * An associatedtype declaration that has no REQUIREMENT_CLAUSE child.
 */
private val isAssociatedTypeDeclarationWithoutWhere = PlatformPatterns.psiElement(SwiftAssociatedTypeDeclaration::class.java)
  .withoutChild(SwiftParserTypes.REQUIREMENT_CLAUSE)

/**
 * Applies SwiftCompletionLocations.inOrAfterError to a position whose previous sibling is an
 * associatedtype declaration lacking a requirement clause.
 */
val afterAssociatedTypeDeclarationWithoutWhere = SwiftCompletionLocations.inOrAfterError(
  PlatformPatterns.psiElement().afterSibling(isAssociatedTypeDeclarationWithoutWhere))

/**
 * Matches when the reference or error node holding the leaf is itself a direct child of an
 * associatedtype declaration lacking a requirement clause.
 */
val insideAssociatedTypeDeclarationWithoutWhere = inReferenceOrErrorWith(
  PlatformPatterns.psiElement().withParent(isAssociatedTypeDeclarationWithoutWhere)
)


/**
 * First branch: the leaf is inside a SwiftPattern ancestor that does not match
 * atStartOf(SwiftPattern); second branch: the leaf is outside any pattern but its previous leaf is
 * inside one.
 */
val inTheCenterOfPattern: ElementPattern<PsiElement> =
    StandardPatterns.or(
      PlatformPatterns.psiElement()
        .inside(
          PlatformPatterns.psiElement(SwiftPattern::class.java)
            .andNot(
              PlatformPatterns.psiElement().atStartOf(PlatformPatterns.psiElement(SwiftPattern::class.java))
            )
        ),
      PlatformPatterns.psiElement()
        .afterLeaf(
          PlatformPatterns.psiElement().inside(PlatformPatterns.psiElement(SwiftPattern::class.java))
        )
        .andNot(PlatformPatterns.psiElement().inside(PlatformPatterns.psiElement(SwiftPattern::class.java)))

    )

/**
 * A getter, so a fresh pattern is built on each access; the lambda checks that the element's
 * previous leaf is an error element.
 */
private val afterError: PsiElementPattern.Capture<PsiElement>
  get() = SwiftCompletionLocations.psiElement("after-error") { PsiTreeUtil.prevLeaf(it) is PsiErrorElement }

/**
 * The leaf's parent must not follow an error and must come right after, skipping insignificant
 * nodes, a statement matching statementPattern or a labeled statement ending with one.
 */
fun afterStatement(statementPattern: PsiElementPattern.Capture<out PsiElement>): PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement()
  .withParent(
    PlatformPatterns.psiElement()
      .andNot(afterError)
      .afterSiblingSkippingInsignificant(
        StandardPatterns.or(
          statementPattern,
          PlatformPatterns.psiElement(SwiftParserTypes.LABELED_STATEMENT)
            .withLastChild(statementPattern)
        )
      )
  )

/**
 * Accepts a leaf inside a directive call right after an opening parenthesis whose previous leaf
 * has the text name; for name "x", the position just after `x(` matches.
 */
fun inDirective(@NonNls name: String): PsiElementPattern.Capture<PsiElement> =
  PlatformPatterns.psiElement()
  .withParent(PlatformPatterns.psiElement(SwiftParserTypes.DIRECTIVE_CALL))
  .afterLeaf(
    PlatformPatterns.psiElement(SwiftParserTypes.L_PAREN)
      .afterLeaf(name)
  )

/**
 * The reference or error node holding the leaf must either follow referenceAfterElement directly,
 * or have a call expression parent that follows callAfterElement.
 */
private fun afterElementInsideReferenceErrorOrCallExpression(referenceAfterElement: ElementPattern<out PsiElement>,
                                                             callAfterElement: ElementPattern<out PsiElement>): ElementPattern<out PsiElement> {
  return inReferenceOrErrorWith(PlatformPatterns.psiElement()
    .andOr(
      PlatformPatterns.psiElement().afterSiblingSkippingInsignificant(referenceAfterElement),
      PlatformPatterns.psiElement().withParent(
        PlatformPatterns.psiElement(SwiftCallExpression::class.java).afterSiblingSkippingInsignificant(callAfterElement))
    )
  )
}

/**
 * Requires the leaf's parent to be a reference expression or an error element and also to satisfy
 * condition.
 */
private fun inReferenceOrErrorWith(condition: ElementPattern<out PsiElement>): ElementPattern<out PsiElement> {
  return PlatformPatterns.psiElement()
    .withParent(
      PlatformPatterns.psiElement()
        .andOr(
          PlatformPatterns.psiElement(SwiftParserTypes.REFERENCE_EXPRESSION),
          PlatformPatterns.psiElement(PsiErrorElement::class.java)
        )
        .and(condition)
    )
}

fun invokedExpressionOfCallExpression(pattern: ElementPattern<in PsiElement>? = null) =
  PlatformPatterns.psiElement()
    .with(object : PatternCondition<PsiElement>("invoked-expression") {
      // Accepts when the grandparent is a call expression and the parent is exactly its invoked
      // expression, as for `foo` in `foo(1)`.
      override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
        val expression = element.parent
        val callExpression = expression.parent as? SwiftCallExpression

        if (callExpression == null) return false

        return expression == callExpression.invokedExpression
      }
    })
