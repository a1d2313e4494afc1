/*
 * Defines reusable IntelliJ PSI patterns that decide where each Swift keyword completion applies,
 * by combining platform pattern builders with custom PatternCondition checks on the PSI tree.
 * Several conditions resolve types or symbols but accept at once while DumbService reports dumb
 * mode. In dumb mode resolution is skipped, so those keywords are offered rather than hidden. The
 * private helpers near the end skip whitespace, comments, empty and error nodes, so half-typed
 * code still matches. Top-level vals are initialized in declaration order, so earlier vals may
 * only use later declarations that are getters or functions, such as afterDot and inKeyPath.
 */
package com.jetbrains.swift.completion

import com.intellij.openapi.project.DumbService
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.PsiElementPattern
import com.intellij.patterns.StandardPatterns.not
import com.intellij.patterns.StandardPatterns.or
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.SwiftParserTypes.*
import com.jetbrains.swift.completion.SwiftCompletionLocations.AFTER_HASH
import com.jetbrains.swift.completion.SwiftCompletionLocations.AFTER_L_CURLY
import com.jetbrains.swift.completion.SwiftCompletionLocations.IDENTIFIER
import com.jetbrains.swift.completion.SwiftCompletionLocations.REFERENCE_UNQUALIFIED
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration
import com.jetbrains.swift.psi.SwiftAttributesHolder
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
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
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftRootPostfixIfConfigExpression
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftSwitchStatement
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeSelfExpression
import com.jetbrains.swift.psi.SwiftValueBindingPattern
import com.jetbrains.swift.psi.SwiftWhereClause
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.asMetaType
import com.jetbrains.swift.psi.impl.types.resolveClassTypeSymbol
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import org.jetbrains.annotations.NonNls

/**
 * Accepts a position whose parent is an error node that is the last child of a precedence group
 * attribute. The nearest sibling before that error node, skipping whitespace and comments, must
 * exist and must not be a colon.
 */
val AFTER_PRECEDENCE_GROUP_ATTRIBUTE_VALUE: PatternCondition<PsiElement> =
  object : PatternCondition<PsiElement>("precedence_group_assignment_value") {
    override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
      val parent = element.parent
      if (parent is PsiErrorElement) {
        val grandParent = parent.parent
        if (grandParent is SwiftPrecedenceGroupAttribute) {
          if (grandParent.lastChild === parent) {
            val prevToken = PsiTreeUtil.skipWhitespacesAndCommentsBackward(parent)
            // A null prevToken means the error node is the attribute's first significant child,
            // which is rejected. A colon just before the error means the position is right after
            // the colon, which is also rejected.
            if (prevToken != null && prevToken.node.elementType !== COLON) {
              return true
            }
          }
        }
      }
      return false
    }
  }

/**
 * Matches a leaf directly after a dot whose parent is a reference type element or a metatype
 * element, the member part of a qualified type.
 */
val IN_QUALIFIED_TYPE_REFERENCE_ELEMENT_AND_NOT_AFTER_TYPE: PsiElementPattern.Capture<PsiElement> =
  psiElement()
    .withParent(psiElement().withElementType(TokenSet.create(REFERENCE_TYPE_ELEMENT, META_TYPE_ELEMENT)))
    .and(afterDot)

/**
 * Matches only the name after the dot of a qualified reference expression whose qualifier refers
 * to a metatype; type-self qualifiers are rejected, and positions inside a key path are excluded.
 */
val QUALIFIED_SELF_CONDITION: PsiElementPattern.Capture<PsiElement> =
  psiElement()
    .with(object : PatternCondition<PsiElement>("in_qualified_reference_and_not_after_self") {
      override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
        val parent = element.parent ?: return false
        val e = parent as? SwiftReferenceExpression ?: return false
        // The element must be the name after the dot, not a leaf inside the qualifier.
        if (e.nameElement !== element) return false
        val qualifier = e.qualifier ?: return false
        if (qualifier is SwiftTypeSelfExpression) return false
        // In dumb mode the metatype check below is skipped and the condition accepts.
        if (DumbService.getInstance(element.project).isDumb) return true
        return qualifier.isMetaTypeReference()
      }
    })
    .andNot(inKeyPath)

/**
 * Same shape as QUALIFIED_SELF_CONDITION, but the qualifier's metatype must also be a protocol;
 * this one does not reject a type-self qualifier.
 */
val PROTOCOL_IN_REFERENCE: PsiElementPattern.Capture<PsiElement> =
  psiElement()
    .with(object : PatternCondition<PsiElement>("type_in_reference") {
      override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
        val parent = element.parent ?: return false
        val e = parent as? SwiftReferenceExpression ?: return false
        if (e.nameElement !== element) return false
        val qualifier = e.qualifier ?: return false
        if (DumbService.getInstance(e.project).isDumb) return true
        // asMetaType may return null, and comparing with true turns that case into false.
        return qualifier.isMetaTypeReference() && qualifier.type.asMetaType()?.isProtocol == true
      }
    })
    .andNot(inKeyPath)

/**
 * Accepts any position inside a type member declaration whose attributes carry the override
 * specifier.
 */
val IN_OVERRIDE_METHOD: ElementPattern<out PsiElement> =
  psiElement()
    .with(object : PatternCondition<PsiElement>("in-override-method") {
      override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
        val declaration = SwiftPsiUtil.getSurroundingTypeMemberDeclaration(element)
        if (declaration is SwiftAttributesHolder) {
          val attributes = declaration.attributes
          if (attributes != null && attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.OVERRIDE)) {
            return true
          }
        }
        return false
      }
    })

/**
 * Either the position is inside an override member, or the surrounding type's first inherited type
 * resolves to a class symbol. Only the first listed type is checked, because Swift requires a
 * superclass to be listed first.
 */
val SUPER_AVAILABLE: ElementPattern<out PsiElement> =
  or(
    IN_OVERRIDE_METHOD,
    psiElement()
      .with(object : PatternCondition<PsiElement>("super-available") {
        override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
          if (DumbService.getInstance(element.project).isDumb) return true
          val declaration = SwiftPsiUtil.getSurroundingTypeDeclaration(element)
          // No surrounding type declaration, or a null supertype list, means the second branch
          // rejects.
          val superTypes = declaration?.getSuperTypes() ?: return false
          return superTypes.firstOrNull()?.resolveClassTypeSymbol() is SwiftClassSymbol
        }

        // A class uses its own inheritance clause. An extension resolves the extended type to a
        // class symbol and takes that symbol's supertypes. Any other declaration, or an extension
        // of a non-class, yields null.
        private fun SwiftTypeDeclaration.getSuperTypes(): List<SwiftType>? {
          return when (this) {
            is SwiftClassDeclaration -> typeInheritanceClause?.types
            is SwiftExtensionDeclaration -> (baseClassReference?.type?.resolveClassTypeSymbol() as? SwiftClassSymbol)?.getSuperTypes(project)
            else -> null
          }
        }
      })
  )

/**
 * Matches a leaf after a dot inside a reference type element. The qualifier must be Any or must
 * resolve to a protocol declaration. A missing qualifier rejects, and dumb mode accepts.
 */
val META_PROTOCOL_CONDITION: PsiElementPattern.Capture<PsiElement> =
  psiElement()
    .and(afterDot)
    .withParent(
      psiElement(SwiftReferenceTypeElement::class.java)
        .with(object : PatternCondition<SwiftReferenceTypeElement>("qualified-with-protocol-type-element") {
          override fun accepts(element: SwiftReferenceTypeElement, context: ProcessingContext): Boolean {
            val qualifier = element.qualifier ?: return false
            if (DumbService.getInstance(element.project).isDumb) return true
            // An Any qualifier is accepted without resolving; any other qualifier must resolve to
            // a protocol declaration.
            if (!qualifier.isAny) {
              val qualifierSymbol = (qualifier as SwiftReferenceElement<*>).resolveToSymbol()
              if (qualifierSymbol?.declarationKind !== SwiftDeclarationKind.protocolDeclaration) return false
            }
            return true
          }
        })
    )

/**
 * Matches a leaf placed directly in a switch statement. It also matches a leaf inside an error
 * node that is a child of a switch and also matches AFTER_L_CURLY.
 */
val SWITCH_BODY: PsiElementPattern.Capture<PsiElement> =
  psiElement()
    .andOr(
      psiElement()
        .withParent(
          psiElement(PsiErrorElement::class.java)
            .withParent(SwiftSwitchStatement::class.java)
            .with(AFTER_L_CURLY)
        ),
      psiElement()
        .withParent(psiElement(SwiftSwitchStatement::class.java))
    )

/**
 * Only the error-node form is checked here: a leaf inside an error node that is a child of a
 * precedence group declaration and also matches AFTER_L_CURLY.
 */
val PRECEDENCE_GROUP_BODY: PsiElementPattern.Capture<PsiElement> =
  psiElement()
    .withParent(
      psiElement(PsiErrorElement::class.java)
        .withParent(SwiftPrecedenceGroupDeclaration::class.java)
        .with(AFTER_L_CURLY)
    )

/**
 * Matches an identifier whose parent is a child of a switch case. That parent must follow a case
 * label, skipping insignificant siblings. The label's last significant child must be a case item
 * that does not already end in a where clause, so a case item gets at most one match.
 */
val WHERE_IN_SWITCH: PsiElementPattern.Capture<PsiElement> =
  IDENTIFIER.withParent(
    psiElement().withParent(psiElement(SWITCH_CASE)).afterSiblingSkippingInsignificant(
      psiElement(CASE_LABEL).withLastChildSkippingInsignificant(
        psiElement(SwiftCaseItem::class.java)
          .andNot(psiElement().withLastChildSkippingInsignificant(psiElement(SwiftWhereClause::class.java)))
      )
    )
  )

/**
 * Matches after an if statement, or a labelled one, when some if in its else-if chain has no else.
 * For `if a {} else if b {}`, the outer if has an else, so the loop moves to `if b`; that if has
 * no else, so the condition accepts. For `if a {} else {}`, the else holds no if, so the loop ends
 * and rejects.
 */
val AFTER_IF_BLOCK: PsiElementPattern.Capture<PsiElement> =
  afterStatement(
    psiElement(IF_STATEMENT)
      .with(object : PatternCondition<PsiElement>("If without else") {
        override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
          var ifStatement: PsiElement? = element
          while (ifStatement is SwiftIfStatement) {
            if (ifStatement.elseClause == null) return true
            ifStatement = ifStatement.elseClause?.ifStatement
          }
          return false
        }
      })
  )
    .andNot(AFTER_HASH)

/**
 * Accepts when the chain ends in an else that has neither a nested if nor a code block. `if a {}
 * else` with nothing after it accepts, and `if a {} else {}` rejects. An if with no else returns
 * false at once.
 */
val AFTER_EMPTY_IF_ELSE_CLAUSE: PsiElementPattern.Capture<PsiElement> =
  afterStatement(
    psiElement(IF_STATEMENT)
      .with(object : PatternCondition<PsiElement>("If with empty else") {
        override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
          var ifStatement: PsiElement? = element
          while (ifStatement is SwiftIfStatement) {
            val elseClause = ifStatement.elseClause ?: return false
            if (elseClause.ifStatement == null && elseClause.codeBlock == null) return true
            ifStatement = elseClause.ifStatement
          }
          return false
        }
      })
  )
    .andNot(AFTER_HASH)

/**
 * Matches the name of a directive call when an opening paren follows, skipping whitespace. It also
 * matches any leaf whose parent is a directive flag.
 */
val DIRECTIVE_CALL_NAME: ElementPattern<PsiElement> =
  or(
    psiElement()
      .withParent(psiElement(SwiftParserTypes.DIRECTIVE_CALL))
      .beforeLeafSkipping(psiElement(PsiWhiteSpace::class.java), psiElement(L_PAREN)),
    psiElement()
      .withParent(psiElement(SwiftParserTypes.DIRECTIVE_FLAG))
  )

/**
 * The first branch searches ancestors for a condition clause but stops at an availability
 * condition, so leaves inside an availability condition do not match. The leaf before must be
 * while, if, comma, or have the text "guard". The second branch matches an identifier right after
 * `for` inside a for-in statement.
 */
val atStartOfConditionClause: ElementPattern<PsiElement> =
  or(
    IDENTIFIER
      .inside(true, psiElement(CONDITION_CLAUSE), psiElement(AVAILABILITY_CONDITION))
      .afterLeaf(or(psiElement().withElementType(TokenSet.create(WHILE, IF, COMMA)), psiElement().withText("guard"))),
    IDENTIFIER
      .inside(psiElement(FOR_IN_STATEMENT))
      .afterLeaf(psiElement(FOR))
  )

/**
 * Looks for a value binding pattern within five ancestor levels.
 */
private val hasValueBindingAncestor: ElementPattern<PsiElement> =
  psiElement().withAncestor(5, psiElement(SwiftValueBindingPattern::class.java))

/**
 * Matches the start of a Swift pattern that is outside a parameter, outside a value binding, and
 * not right after for, let, var or is. A bare `case |` can match, while `case let |` cannot.
 */
val atStartOfPattern: ElementPattern<PsiElement> =
  psiElement()
    .atStartOf(psiElement(SwiftPattern::class.java))
    .andNot(psiElement().inside(SwiftParameter::class.java))
    .andNot(
      psiElement().afterLeafSkipping(
        psiElement(PsiWhiteSpace::class.java),
        or(
          psiElement(FOR),
          psiElement(LET),
          psiElement(VAR),
          psiElement(IS)
        )
      )
    )
    .andNot(hasValueBindingAncestor)

/**
 * Tests the leaf before the identifier. That leaf must lie inside a guard statement's condition
 * clause and must not itself match atStartOfConditionClause.
 */
val afterConditionClauseInGuardBlock: ElementPattern<PsiElement> =
  IDENTIFIER
    .afterLeaf(
      not(atStartOfConditionClause)
        .and(
          psiElement().inside(
            psiElement(CONDITION_CLAUSE)
              .withParent(SwiftGuardStatement::class.java)
          )
        )
    )
    .andNot(AFTER_HASH)

/**
 * An expression pattern whose previous leaf is the `case` keyword.
 */
val isForCaseItemExpression: ElementPattern<SwiftExpressionPattern> =
  psiElement(SwiftExpressionPattern::class.java)
    .afterLeaf(psiElement(CASE))

/**
 * An identifier two levels below an argument, with no value binding within five levels. It must
 * have, within seven levels, a case item, a case condition or an expression pattern after `case`.
 * Example: the argument position in `case .some(x)` without let.
 */
val insideCaseArgumentWithoutValueBinding: ElementPattern<PsiElement> =
  IDENTIFIER
    .withSuperParent(2, SwiftArgument::class.java)
    .andNot(hasValueBindingAncestor)
    .withAncestor(
      7,
      or(
        psiElement(SwiftCaseItem::class.java),
        psiElement(SwiftCaseCondition::class.java),
        isForCaseItemExpression
      )
    )

/**
 * Matches a leaf whose grandparent is a modifier block. It also matches an unqualified reference
 * whose parents, going up, are a reference expression, a code block and an implicit getter clause.
 */
val IN_MODIFIERS: ElementPattern<PsiElement> =
  or(
    psiElement().withSuperParent(2, SwiftModifierBlock::class.java),
    REFERENCE_UNQUALIFIED.withParents(
      SwiftReferenceExpression::class.java,
      SwiftCodeBlock::class.java,
      SwiftImplicitGetterClause::class.java
    )
  )

/**
 * The first branch needs a preceding for-in with neither a where clause nor a code block. The
 * second branch is a call expression following a for-in that only lacks a where clause, so a code
 * block is allowed there.
 */
val afterForInStatementWithoutWhere: ElementPattern<out PsiElement> =
  afterElementInsideReferenceErrorOrCallExpression(
    psiElement(SwiftForInStatement::class.java)
      .withoutChild(psiElementSet(SwiftParserTypes.WHERE_CLAUSE, SwiftParserTypes.CODE_BLOCK)),
    psiElement(SwiftForInStatement::class.java)
      .withoutChild(psiElement(SwiftParserTypes.WHERE_CLAUSE))
  )

/**
 * Matches a callable declaration whose parameter clause ends in an error node. As a getter, it
 * builds a new pattern on each access.
 */
private val callableDeclarationWithIncompleteParameterClause
  get() = SwiftCompletionLocations.psiElement("callable-with-incomplete-parameterc-clause") {
    val declaration = it as? SwiftCallableDeclaration<*>
    val parameterClause = declaration?.parameterClause
    parameterClause?.lastChild is PsiErrorElement
  }

/**
 * The reference or error form needs a generic owner lacking a requirement clause, braces, code
 * block and lazy code block, and not stuck in an unfinished parameter clause. The call-expression
 * form only requires that the requirement clause be missing.
 */
val afterGenericOwnerDeclarationWithoutWhere: ElementPattern<out PsiElement> =
  afterElementInsideReferenceErrorOrCallExpression(
    psiElement(SwiftGenericOwnerDeclaration::class.java)
      .withoutChild(
        psiElementSet(
          SwiftParserTypes.REQUIREMENT_CLAUSE,
          SwiftParserTypes.L_CURLY,
          SwiftParserTypes.CODE_BLOCK,
          SwiftParserTypes.LAZY_CODE_BLOCK
        )
      ).andNot(callableDeclarationWithIncompleteParameterClause),
    psiElement(SwiftGenericOwnerDeclaration::class.java)
      .withoutChild(psiElement(SwiftParserTypes.REQUIREMENT_CLAUSE))
  )

/**
 * An associated type declaration with no requirement clause as a direct child.
 */
private val isAssociatedTypeDeclarationWithoutWhere: ElementPattern<out PsiElement> =
  psiElement(SwiftAssociatedTypeDeclaration::class.java)
    .withoutChild(REQUIREMENT_CLAUSE)

/**
 * The position follows such a declaration, skipping insignificant siblings, wrapped by
 * inOrAfterError.
 */
val afterAssociatedTypeDeclarationWithoutWhere: ElementPattern<out PsiElement> =
  SwiftCompletionLocations.inOrAfterError(
    psiElement().afterSiblingSkippingInsignificant(isAssociatedTypeDeclarationWithoutWhere)
  )

/**
 * The parent is a reference expression or error node that is itself a direct child of such a
 * declaration.
 */
val insideAssociatedTypeDeclarationWithoutWhere: ElementPattern<out PsiElement> =
  inReferenceOrErrorWith(psiElement().withParent(isAssociatedTypeDeclarationWithoutWhere))

/**
 * The first branch is an identifier inside a pattern but not at its start. The second is an
 * identifier outside any pattern whose previous leaf lies inside one, that is, right after a
 * pattern ends.
 */
val inTheCenterOfPattern: ElementPattern<PsiElement> =
  or(
    IDENTIFIER.inside(
      psiElement(SwiftPattern::class.java)
        .andNot(psiElement().atStartOf(psiElement(SwiftPattern::class.java)))
    ),
    IDENTIFIER
      .afterLeaf(psiElement().inside(psiElement(SwiftPattern::class.java)))
      .andNot(psiElement().inside(psiElement(SwiftPattern::class.java)))
  )

/**
 * A postfix #if configuration expression that has no else branch as a direct child.
 */
val inPostfixIfConfigExpressionWithoutElse: PsiElementPattern.Capture<PsiElement> =
  inPostfixIfConfigExpression(
    psiElement().withoutChild(psiElement(SwiftParserTypes.POSTFIX_IF_CONFIG_ELSE))
  )

/**
 * Shorthand overload that wraps a bare element type in a pattern.
 */
fun <Self : PsiElementPattern<out PsiElement, Self>> Self.withoutChild(type: IElementType): Self {
  return withoutChild(psiElement(type))
}

// Rejects elements having any direct child accepted by the capture
fun <Self : PsiElementPattern<out PsiElement, Self>> Self.withoutChild(
  capture: PsiElementPattern.Capture<out PsiElement>
): Self {
  // `without` inverts the condition, so one matching child is enough to reject; an element with no
  // children always passes.
  return without(object : PatternCondition<PsiElement>("without-child") {
    override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
      return SwiftPsiUtil.getChildSequence(element).any { capture.accepts(it) }
    }
  })
}

/**
 * Skips whitespace, comments, empty and error siblings before testing the previous sibling against
 * the condition.
 */
private fun <Self : PsiElementPattern<out PsiElement, Self>> Self.afterSiblingSkippingInsignificant(
  condition: ElementPattern<out PsiElement>
): Self {
  return afterSiblingSkipping(
    psiElement().whitespaceCommentEmptyOrError(),
    condition
  )
}

/**
 * Tests the last child after skipping trailing whitespace, comments, empty and error children.
 */
private fun <Self : PsiElementPattern<out PsiElement, Self>> Self.withLastChildSkippingInsignificant(
  condition: ElementPattern<out PsiElement>
): Self {
  return withLastChildSkipping(
    psiElement().whitespaceCommentEmptyOrError(),
    condition
  )
}

/**
 * One pattern that matches any of the given element types through a TokenSet.
 */
private fun psiElementSet(vararg types: IElementType): PsiElementPattern.Capture<PsiElement> {
  return psiElement().withElementType(TokenSet.create(*types))
}

/**
 * A getter has no backing field, so vals declared earlier in the file can use it during
 * initialization.
 */
private val afterDot
  get() = psiElement().afterLeaf(psiElement(DOT))

/**
 * Looks strictly upward for a key path expression but stops at the nearest statement owner, so a
 * key path outside that owner does not count.
 */
private val inKeyPath
  get() = psiElement().inside(true, psiElement(SwiftKeyPathExpression::class.java), psiElement(SwiftStatementOwner::class.java))

/**
 * Accepts when the previous leaf is an error element.
 */
private fun getAfterError(): PsiElementPattern.Capture<PsiElement> {
  return SwiftCompletionLocations.psiElement("after-error") {
    SwiftPsiUtil.getPrevLeaf(it) is PsiErrorElement
  }
}

/**
 * The element's parent must follow, skipping insignificant siblings, either the statement or a
 * labelled statement ending in it. The parent is rejected when its own previous leaf is an error
 * element.
 */
fun afterStatement(statementPattern: PsiElementPattern.Capture<out PsiElement>): PsiElementPattern.Capture<PsiElement> {
  val brokenStatement = psiElement().andNot(getAfterError())
  // A label such as `outer: if ...` wraps the statement in a labelled statement whose last child
  // is the statement itself.
  val statement = or(statementPattern, psiElement(SwiftParserTypes.LABELED_STATEMENT).withLastChild(statementPattern))
  return psiElement().withParent(
    brokenStatement.afterSiblingSkippingInsignificant(
      statement
    )
  )
}

/**
 * Matches inside a directive call, right after an opening paren whose previous leaf has one of the
 * given texts. For example, the name "os" accepts the position after `os(`.
 */
fun inDirectiveCall(@NonNls vararg name: String): PsiElementPattern.Capture<PsiElement> {
  return psiElement().withParent(psiElement(SwiftParserTypes.DIRECTIVE_CALL)).afterLeaf(
    psiElement(L_PAREN).afterLeaf(*name)
  )
}

/**
 * Accepts when the parent's element type is in SwiftTokenTypes.DIRECTIVES; the getter builds a
 * fresh pattern on each use.
 */
val inConditionalDirective: PsiElementPattern.Capture<PsiElement> get() = SwiftCompletionLocations.psiElement {
  SwiftTokenTypes.DIRECTIVES.contains(it.parent.elementType)
}

/**
 * Accepts when the parent's element type is ELSE_DIRECTIVE.
 */
val inConditionalElseDirective: PsiElementPattern.Capture<PsiElement> get() = SwiftCompletionLocations.psiElement {
  it.parent.elementType == ELSE_DIRECTIVE
}

/**
 * Both alternatives are tested against the element's parent, which must be a reference expression
 * or error node. Either that parent follows a sibling matching referenceAfterElement, or that
 * parent is inside a call expression following a sibling matching callAfterElement.
 */
private fun afterElementInsideReferenceErrorOrCallExpression(
  referenceAfterElement: ElementPattern<out PsiElement>,
  callAfterElement: ElementPattern<out PsiElement>
): ElementPattern<out PsiElement> {
  val pattern = psiElement().andOr(
    psiElement().afterSiblingSkippingInsignificant(
      referenceAfterElement
    ),
    psiElement().withParent(
      psiElement(SwiftCallExpression::class.java).afterSiblingSkippingInsignificant(
        callAfterElement
      )
    )
  )
  return inReferenceOrErrorWith(pattern)
}

/**
 * The condition is applied to the parent, not to the element itself.
 */
private fun inReferenceOrErrorWith(condition: ElementPattern<out PsiElement>): ElementPattern<out PsiElement> {
  return psiElement().withParent(
    psiElement().andOr(
      psiElement(REFERENCE_EXPRESSION),
      psiElement(PsiErrorElement::class.java)
    ).and(condition)
  )
}

/**
 * The optional pattern is tested against the call expression, not the element, and null accepts
 * any call.
 */
fun invokedExpressionOfCallExpression(
  pattern: ElementPattern<in PsiElement>? = null
): PsiElementPattern.Capture<PsiElement> {
  return psiElement().with(
    object : PatternCondition<PsiElement>("invoked-expression") {
      override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
        val expression = element.parent
        // The element's parent must be the invoked expression of a call, not one of the call's
        // arguments, and that call must match the pattern.
        val callExpression = expression.parent as? SwiftCallExpression ?: return false
        return expression === callExpression.invokedExpression && (pattern == null || pattern.accepts(callExpression, context))
      }
    }
  )
}

/**
 * Looks back to the previous leaf, skipping whitespace and comments, which must be an error
 * element. Its nearest strict ancestor that is a root postfix if-config expression must exist, and
 * the condition must accept that expression.
 */
fun inPostfixIfConfigExpression(
  condition: PsiElementPattern.Capture<PsiElement> = psiElement()
): PsiElementPattern.Capture<PsiElement> {
  return SwiftCompletionLocations.psiElement("inPostfixIfConfigExpression") { element ->
    val prevLeaf = SwiftPsiUtil.getPrevNonWhitespaceOrCommentLeaf(element) as? PsiErrorElement
    val postfixExpression = prevLeaf?.let {
      PsiTreeUtil.getParentOfType(it, SwiftRootPostfixIfConfigExpression::class.java, true)
    }
    // The deepest-last check requires the error to be the final leaf of the expression, so an
    // error in its middle does not match.
    postfixExpression != null &&
            PsiTreeUtil.getDeepestLast(postfixExpression) == prevLeaf &&
            condition.accepts(postfixExpression)
  }
}
