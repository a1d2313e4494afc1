/*
 * Builds IntelliJ element patterns that tell where the completion position sits in a Swift PSI
 * tree: in a type body, at an unqualified reference or expression, at the start of a statement, in
 * a switch case, or as the only argument of a call or subscript. Small conditions such as "after
 * {", "after a decimal literal", "after #", "inside an operator" and "after a statement on the
 * same line" are joined by and, andNot, withParent and withSuperParent into larger patterns.
 * Object properties are initialised in textual order, so a pattern may only use properties
 * declared above it. The only outside state read while matching is the compiler version in
 * SwiftCompilerSettings.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionUtil
import com.intellij.lang.ASTNode
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.impl.source.tree.LeafElement
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ProcessingContext
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.formatting.isOnSameLineAs
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftArgumentList
import com.jetbrains.swift.psi.SwiftBracketArgumentList
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftClassDeclaration
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftImportPath
import com.jetbrains.swift.psi.SwiftOptionalBindingVariable
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList
import com.jetbrains.swift.psi.SwiftQualifiedReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftValueBindingPattern
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.Result
import com.jetbrains.swift.psi.impl.containsLineFeeds
import com.jetbrains.swift.psi.impl.elementType
import com.jetbrains.swift.psi.impl.SwiftPsiUtil.getNextNonWhitespaceOrCommentLeaf
import com.jetbrains.swift.psi.impl.SwiftPsiUtil.getPrevNonWhitespaceCommentErrorLeaf
import com.jetbrains.swift.psi.impl.isFirstTokenOfStatement
import com.jetbrains.swift.psi.impl.scanSiblings
import org.jetbrains.annotations.NonNls
import kotlin.jvm.JvmField
import kotlin.jvm.JvmName
import kotlin.jvm.JvmStatic

@Suppress("RemoveExplicitTypeArguments", "UsePropertyAccessSyntax")
object SwiftCompletionLocations {
  /**
   * Wraps a plain lambda in a PatternCondition so that ad-hoc checks can join pattern chains;
   * debugName only labels the condition, and the ProcessingContext is ignored.
   */
  fun psiElement(
    @NonNls debugName: String? = null,
    accepts: (element: PsiElement) -> Boolean,
  ): PsiElementPattern.Capture<PsiElement> {
    return PlatformPatterns.psiElement().with(object : PatternCondition<PsiElement>(debugName) {
      override fun accepts(element: PsiElement, context: ProcessingContext?): Boolean {
        return accepts(element)
      }

    })
  }


  /**
   * Ignores the element entirely and asks SwiftCompilerSettings at match time, so the same pattern
   * can give different answers as the configured compiler changes.
   */
  fun swiftVersion(major: Int, minor: Int): PsiElementPattern.Capture<PsiElement> {
    return PlatformPatterns.psiElement().with(object : PatternCondition<PsiElement>("swift$major.$minor") {
      override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
        return SwiftCompilerSettings.isCompilerVersion(major, minor)
      }
    })
  }

  /**
   * Built the same way as swiftVersion(5, 6), with its own debug name.
   */
  val SWIFT_56: PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement().with(object : PatternCondition<PsiElement>("Swift 5.6") {
    override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
      return SwiftCompilerSettings.isCompilerVersion(5, 6)
    }
  })
  val SWIFT_57: PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement().with(object : PatternCondition<PsiElement>("Swift 5.7") {
    override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
      return SwiftCompilerSettings.isCompilerVersion(5, 7)
    }
  })

  /**
   * Walks back through the element's earlier siblings under the same parent and accepts if any of
   * them is an L_CURLY token, so an element anywhere after the opening brace of a body matches,
   * however many siblings lie between.
   */
  @JvmField
  val AFTER_L_CURLY: PatternCondition<PsiElement> = object : PatternCondition<PsiElement>("after {") {
    override fun accepts(element: PsiElement, context: ProcessingContext): Boolean {
      var element: PsiElement = element
      while (element.prevSibling != null) {
        element = element.prevSibling
        if (element.elementType === SwiftParserTypes.L_CURLY) {
          return true
        }
      }
      return false
    }
  }
  /**
   * With alwaysFalse as the skip pattern no leaf is skipped, so this matches only when the leaf
   * directly before the element is a decimal literal.
   */
  private val AFTER_DECIMAL =
      PlatformPatterns.psiElement()
        .afterLeafSkipping(StandardPatterns.alwaysFalse(), PlatformPatterns.psiElement(SwiftParserTypes.DECIMAL_LITERAL))

  private val IN_IMPORT = PlatformPatterns.psiElement().withParent(SwiftImportPath::class.java)
  @JvmField
  val INSIDE_OPERATOR: PsiElementPattern.Capture<PsiElement> =
      PlatformPatterns.psiElement()
        .with(object : PatternCondition<PsiElement>("inside operator") {
          // prevLeaf with true skips empty leaves; a null previous leaf yields a null type, which
          // the operator set does not contain.
          override fun accepts(o: PsiElement, context: ProcessingContext): Boolean {
            return SwiftTokenTypes.OPERATORS.contains(PsiTreeUtil.prevLeaf(o, true)?.node?.elementType)
          }
        })

  @JvmField
  val NOT_INSIDE_MEMBER_DECLARATION: PatternCondition<PsiElement> = object : PatternCondition<PsiElement>("completable declaration") {
    private val tokensAfterIdentifier = TokenSet.create(
      SwiftParserTypes.L_CURLY, SwiftParserTypes.MINUS, SwiftParserTypes.COLON, SwiftParserTypes.COMMA, SwiftParserTypes.IDENTIFIER
    )
    private val variableInitializers = TokenSet.create(SwiftParserTypes.INITIALIZER, SwiftParserTypes.TYPE_ANNOTATED_PATTERN)

    // The element must lie inside a type declaration without passing a statement owner on the way
    // up, so positions in bodies nested within the type are rejected here.
    override fun accepts(t: PsiElement, context: ProcessingContext?): Boolean {
      if (PsiTreeUtil.getParentOfType(t, SwiftTypeDeclaration::class.java, false, SwiftStatementOwner::class.java) == null) {
        return false
      }
      // The search stops at the enclosing type, so only a variable declared directly in that type
      // counts, not one in an outer type.
      val variableDeclaration =
        PsiTreeUtil.getParentOfType(t, SwiftVariableDeclaration::class.java, false, SwiftTypeDeclaration::class.java)
      if (variableDeclaration != null) {
        val initializer: ASTNode? =
          variableDeclaration.node.findChildByType(SwiftParserTypes.PATTERN_INITIALIZER)
        // Accepts when the variable has no pattern initializer, or when that initializer holds
        // neither an INITIALIZER nor a TYPE_ANNOTATED_PATTERN child; in both cases the position
        // must not be followed by more of the same declaration.
        return initializer?.findChildByType(variableInitializers) == null && !isFollowedByIncompleteDeclaration(t)
      }
      val callableDeclaration =
        PsiTreeUtil.getParentOfType(t, SwiftCallableDeclaration::class.java, false, SwiftTypeDeclaration::class.java)
      if (callableDeclaration != null) {
        // A callable that already has a parameter clause rejects the position.
        return callableDeclaration.node.findChildByType(SwiftParserTypes.PARAMETER_CLAUSE) == null && !isFollowedByIncompleteDeclaration(t)
      }
      // The first check already found this nearest type declaration, so in practice the result
      // depends on isFollowedByIncompleteDeclaration alone.
      val typeDeclaration =
        PsiTreeUtil.getParentOfType(t, SwiftTypeDeclaration::class.java, false, SwiftTypeDeclaration::class.java)
      return typeDeclaration != null && !isFollowedByIncompleteDeclaration(t)
    }

    // True when the next visible leaf is one of tokensAfterIdentifier and both leaves belong to
    // the same statement within the type; for example, a position followed by ": Int" in the same
    // declaration counts as followed.
    private fun isFollowedByIncompleteDeclaration(t: PsiElement): Boolean {
      val nextLeaf = PsiTreeUtil.nextVisibleLeaf(t)
      if (tokensAfterIdentifier.contains(nextLeaf?.node?.elementType)) {
        val statement = PsiTreeUtil.getParentOfType(t, SwiftStatement::class.java, false, SwiftTypeDeclaration::class.java)
        if (statement === PsiTreeUtil.getParentOfType(nextLeaf, SwiftStatement::class.java, false, SwiftTypeDeclaration::class.java)) {
          return true
        }
      }
      return false
    }
  }

  @JvmField
  val AFTER_HASH = PlatformPatterns.psiElement(SwiftParserTypes.IDENTIFIER).afterLeaf("#")

  /**
   * Three ways to be in a type body: inside or after an error element whose parent is a type
   * declaration and which comes after "{"; right after a leaf whose parent is a class declaration,
   * under a type declaration and after "{"; or directly under a class declaration nested in a type
   * body. Every alternative then has to pass the member-declaration check and must not be a
   * comment, after a decimal, after "#" or inside an operator.
   */
  @JvmField
  val TYPE_BODY: PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement().andOr(
    inOrAfterError(
      PlatformPatterns.psiElement().withParent(PlatformPatterns.psiElement(SwiftTypeDeclaration::class.java)).with(AFTER_L_CURLY)
    ),
    PlatformPatterns.psiElement().afterLeaf(
      PlatformPatterns.psiElement().withParent(SwiftClassDeclaration::class.java)
    ).withParent(PlatformPatterns.psiElement(SwiftTypeDeclaration::class.java)).with(AFTER_L_CURLY).andNot(
      INSIDE_OPERATOR
    ),
    PlatformPatterns.psiElement().withParent(
      PlatformPatterns.psiElement(SwiftClassDeclaration::class.java).withParent(SwiftTypeDeclaration::class.java).with(AFTER_L_CURLY)
    )
  ).with(NOT_INSIDE_MEMBER_DECLARATION).andNot(AFTER_DECIMAL).andNot(PlatformPatterns.psiElement(PsiComment::class.java)).andNot(
    AFTER_HASH
  ).andNot(INSIDE_OPERATOR)

  @JvmField
  val REFERENCE_UNQUALIFIED =
      PlatformPatterns.psiElement().withParent(
        PlatformPatterns.psiElement(SwiftQualifiedReferenceElement::class.java).with(
          object : PatternCondition<SwiftQualifiedReferenceElement<*, *>>("reference-without-qualifier") {
            // Matches only a reference with no qualifier, such as "foo", not "a.foo".
            override fun accepts(expression: SwiftQualifiedReferenceElement<*, *>, context: ProcessingContext): Boolean {
              return expression.qualifier == null
            }
          })
      )

  /**
   * Adds a second parent condition, so the parent must be an unqualified qualified reference that
   * is also a SwiftReferenceTypeElement.
   */
  @JvmField
  val TYPE_REFERENCE_UNQUALIFIED = REFERENCE_UNQUALIFIED.withParent(PlatformPatterns.psiElement(SwiftReferenceTypeElement::class.java))

  private val INSIDE_AVAILABILITY =
      PlatformPatterns.psiElement(SwiftParserTypes.IDENTIFIER).inside(PlatformPatterns.psiElement(SwiftParserTypes.AVAILABILITY_ARGUMENT))

  /**
   * A semicolon, or a comment or whitespace leaf containing a line feed, separates statements.
   */
  private fun PsiElement.isDelimiter(): Boolean {
    return elementType == SwiftParserTypes.SEMICOLON ||
           (SwiftTokenTypes.COMMENT_LEAVES_WHITESPACES.contains(elementType) && containsLineFeeds())
  }

  // An element on the same line right after a finished statement, with no delimiter in between
  @JvmField
  val AFTER_STATEMENT_SAME_LINE = psiElement { element ->
    val prevLeaf = getPrevNonWhitespaceCommentErrorLeaf(element)
    // Example "foo() bar": the previous leaf is ")" on the same line, its enclosing statement ends
    // before "bar" begins, and no delimiter lies between them, so the pattern matches. A preceding
    // newline or ";" makes isDelimiter true and the pattern fails.
    prevLeaf != null && !prevLeaf.isDelimiter() && prevLeaf.node.isOnSameLineAs(element.node) &&
    (PsiTreeUtil.getParentOfType(prevLeaf, SwiftStatement::class.java, true)?.let { prevStatement ->
      prevStatement.textRange.endOffset <= element.textRange.startOffset
    } ?: false)
  }

  /**
   * A plain identifier token, rejected when it follows "#" or comes straight after a decimal
   * literal.
   */
  @JvmField
  val IDENTIFIER = PlatformPatterns.psiElement(SwiftParserTypes.IDENTIFIER).andNot(AFTER_HASH).andNot(AFTER_DECIMAL)

  /**
   * Narrows IDENTIFIER to identifiers under a reference element, excluding import paths,
   * availability arguments, positions after a same-line statement and inPostfixIfConfigExpression.
   */
  @JvmField
  val REFERENCE =
      IDENTIFIER.withParent(SwiftReferenceElement::class.java).andNot(IN_IMPORT).andNot(AFTER_HASH).andNot(AFTER_DECIMAL).andNot(
        INSIDE_AVAILABILITY
      ).andNot(AFTER_STATEMENT_SAME_LINE).andNot(inPostfixIfConfigExpression())

  @JvmField
  val EXPRESSION = REFERENCE.withParent(SwiftReferenceExpression::class.java)

  /**
   * The grandparent must be an optional binding variable; EXPRESSION_UNQUALIFIED excludes these
   * positions.
   */
  @JvmField
  val INSIDE_OPTIONAL_BINDING_VAR =
      PlatformPatterns.psiElement().withSuperParent(2, SwiftOptionalBindingVariable::class.java)

  @JvmField
  val EXPRESSION_UNQUALIFIED = EXPRESSION.and(REFERENCE_UNQUALIFIED).andNot(INSIDE_OPTIONAL_BINDING_VAR)

  /**
   * An unqualified expression anywhere inside a type declaration, at any depth.
   */
  val INSTANCE_SELF_PLACE = EXPRESSION_UNQUALIFIED.inside(SwiftTypeDeclaration::class.java)

  private val IS_MISSING_SEPARATOR_AFTER_STATEMENT =
    object : PatternCondition<PsiElement>("is-missing-separator-after-statement") {
      // Scans the node's siblings in the direction selected by false: a statement ends the scan
      // with success, while any sibling containing a line feed or a semicolon ends it with
      // failure. A non-null result means a statement shares the line with no separator between.
      override fun accepts(expression: PsiElement, context: ProcessingContext): Boolean {
        return expression.node.scanSiblings(false) {
          val element = it.psi
          when (element) {
            is SwiftStatement -> Result.Accept
            else ->
              if (element.containsLineFeeds() || element.elementType == SwiftParserTypes.SEMICOLON) Result.Fail
              else Result.Continue
          }
        } != null
      }
    }

  /**
   * The grandparent is the file itself, so the element's parent sits directly under the file.
   */
  @JvmField
  val TOP_LEVEL = PlatformPatterns.psiElement().withSuperParent(2, PlatformPatterns.psiFile())

  @JvmField
  val TOP_LEVEL_UNQUALIFIED = TOP_LEVEL.and(EXPRESSION_UNQUALIFIED)

  @JvmField
  val IN_STATEMENT: PsiElementPattern.Capture<PsiElement> =
      PlatformPatterns.psiElement(SwiftParserTypes.IDENTIFIER).withParent(
        PlatformPatterns.psiElement().with(object : PatternCondition<PsiElement>("is-first-child") {
          // The parent of the identifier must pass isFirstTokenOfStatement, and no statement may
          // sit beside it on the same line without a separator.
          override fun accepts(expression: PsiElement, context: ProcessingContext): Boolean {
            return isFirstTokenOfStatement(expression)
          }
        }).andNot(PlatformPatterns.psiElement().with(IS_MISSING_SEPARATOR_AFTER_STATEMENT))
      )

  /**
   * The grandparent is a SWITCH_CASE node, and the position is not right after a statement on the
   * same line.
   */
  @JvmField
  val SWITCH_CASE_BODY: PsiElementPattern.Capture<PsiElement> =
      PlatformPatterns.psiElement().withSuperParent(2, PlatformPatterns.psiElement(SwiftParserTypes.SWITCH_CASE))
        .andNot(AFTER_STATEMENT_SAME_LINE)

  private val ONLY_ONE_ARGUMENT: PatternCondition<SwiftArgumentList> = object : PatternCondition<SwiftArgumentList>("only one argument label") {
    override fun accepts(element: SwiftArgumentList, context: ProcessingContext?): Boolean {
      // Requires exactly one argument; with zero or several, singleOrNull gives null and the
      // condition is false.
      return element.argumentList.singleOrNull()?.let { argument ->
        isSingleElement(argument) && !joinedWithExistingArgument(element.argumentList) && !isIncompleteBeforeExpression(element)
      } ?: false
    }

    // Text that starts with the dummy identifier but goes on past it means the identifier was
    // inserted directly before existing text, so the argument is not empty.
    private fun joinedWithExistingArgument(argumentList: List<SwiftArgument>): Boolean {
      val text = argumentList.first().text
      return text.startsWith(CompletionUtil.DUMMY_IDENTIFIER_TRIMMED) && text != CompletionUtil.DUMMY_IDENTIFIER_TRIMMED
    }

    // The argument consists of a single token when its deepest first visible leaf spans the
    // argument's whole range.
    private fun isSingleElement(argument: SwiftArgument): Boolean {
      val deepestVisibleFirst = PsiTreeUtil.getDeepestVisibleFirst(argument)
      return deepestVisibleFirst?.textRange == argument.textRange
    }

    // A list closed by ")" or "]" is complete; otherwise the list is incomplete when the next leaf
    // belongs to an expression starting at or after the list's end, as with an unclosed "("
    // followed by code on the next line.
    private fun isIncompleteBeforeExpression(argumentList: SwiftArgumentList): Boolean {
      val lastChild = argumentList.lastChild
      if (lastChild?.elementType == SwiftParserTypes.R_PAREN || lastChild?.elementType == SwiftParserTypes.R_BRACKET) {
        return false
      }
      val nextStatement = getNextNonWhitespaceOrCommentLeaf(argumentList)
      val expression = PsiTreeUtil.getParentOfType(nextStatement, SwiftExpression::class.java, true)
      return expression != null && expression.textOffset >= argumentList.textRange.endOffset
    }
  }

  /**
   * Chain from the element upward: reference, argument, parenthesized list holding one lone token,
   * call.
   */
  @JvmField
  val IN_EMPTY_CALL_ARGUMENT_LIST =
      PlatformPatterns.psiElement().withParent(
        PlatformPatterns.psiElement(SwiftReferenceElement::class.java).withParent(
          PlatformPatterns.psiElement(SwiftArgument::class.java).withParent(
            PlatformPatterns.psiElement(SwiftParenthesizedArgumentList::class.java).with(ONLY_ONE_ARGUMENT)
              .withParent(SwiftCall::class.java)
          )
        )
      )

  /**
   * Same chain as the call case, but through a bracket list to a subscript expression.
   */
  @JvmField
  val IN_EMPTY_SUBSCRIPT_ARGUMENT_LIST: PsiElementPattern.Capture<PsiElement> =
      PlatformPatterns.psiElement().withParent(
        PlatformPatterns.psiElement(SwiftReferenceElement::class.java).withParent(
          PlatformPatterns.psiElement(SwiftArgument::class.java).withParent(
            PlatformPatterns.psiElement(SwiftBracketArgumentList::class.java).with(ONLY_ONE_ARGUMENT)
              .withParent(SwiftSubscriptExpression::class.java)
          )
        )
      )

  @JvmField
  val INSIDE_VALUE_BINDING = object : PatternCondition<PsiElement>("inside value binding pattern") {
    // The search is strict, so only an ancestor above the element counts.
    override fun accepts(element: PsiElement, context: ProcessingContext): Boolean =
      PsiTreeUtil.getParentOfType(element, SwiftValueBindingPattern::class.java, true) != null

  }

  /**
   * An identifier pattern's child somewhere inside a value binding pattern, as in a let or var
   * binding.
   */
  @JvmField
  val VALUE_BINDING_ID: ElementPattern<PsiElement> = PlatformPatterns.psiElement()
    .withParent(
      SwiftIdentifierPattern::class.java,
    ).with(INSIDE_VALUE_BINDING)


  @JvmStatic
  @JvmName("inOrAfterError")
  fun inOrAfterError(pattern: ElementPattern<in PsiElement>? = null): PsiElementPattern.Capture<PsiElement> {
    return psiElement("after error") { element ->
      var t: PsiElement = element
      while (true) {
        // Non-strict, so t itself counts when it is an error element.
        val ancestor = PsiTreeUtil.getNonStrictParentOfType(t, PsiErrorElement::class.java)
        if (ancestor != null) {
          return@psiElement pattern == null || pattern.accepts(ancestor)
        }
        // Only leaves and comment or whitespace nodes are stepped over; any other composite
        // sibling, or running out of siblings, ends the search with false.
        if (t is LeafElement || SwiftTokenTypes.COMMENTS_WHITESPACES.contains(
            t.elementType
          )
        ) {
          t = t.prevSibling ?: return@psiElement false
        }
        else return@psiElement false
      }
      @Suppress("UNREACHABLE_CODE") false
    }
  }
}
