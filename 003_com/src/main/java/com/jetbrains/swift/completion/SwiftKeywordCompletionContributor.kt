/*
 * Registers Swift keyword completion for the editor. Every rule pairs a completion type (BASIC or
 * SMART) and a PSI position pattern with a provider, and all rules are set up once in the init
 * block. The keyword factory methods turn keywords into providers. Each keyword becomes a
 * SwiftKeywordLookupElement with an insert handler and a priority, and getSpacingInsertHandler
 * supplies the handler when no explicit one is given. The statement-position provider combines
 * fixed statement keywords with keywords that depend on context. addReturn and addGuardElse share
 * resolveTypeForReturn to build `return …` and `else { … }` snippets, and getBreakContinue feeds
 * both the statement and guard paths. Hash keywords are matched either by prepending '#' to the
 * typed prefix or by switching to a SwiftIgnoreFirstCharPrefixMatcher. Several providers return
 * early or fall back to UNKNOWN while the project is dumb (indexing).
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.AddSpaceInsertHandler
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType.BASIC
import com.intellij.codeInsight.completion.CompletionType.SMART
import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.util.NlsSafe
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PlatformPatterns.psiElement
import com.intellij.patterns.StandardPatterns.and
import com.intellij.patterns.StandardPatterns.or
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementType
import com.intellij.psi.util.parentOfTypes
import com.intellij.util.ProcessingContext
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.SwiftParserTypes.*
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.availability.SwiftAvailabilityPlatforms
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.isTransformedByResultBuilder
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils
import com.jetbrains.swift.completion.SwiftCompletionLocations.AFTER_HASH
import com.jetbrains.swift.completion.SwiftCompletionLocations.EXPRESSION_UNQUALIFIED
import com.jetbrains.swift.completion.SwiftCompletionLocations.IDENTIFIER
import com.jetbrains.swift.completion.SwiftCompletionLocations.INSTANCE_SELF_PLACE
import com.jetbrains.swift.completion.SwiftCompletionLocations.IN_STATEMENT
import com.jetbrains.swift.completion.SwiftCompletionLocations.REFERENCE_UNQUALIFIED
import com.jetbrains.swift.completion.SwiftCompletionLocations.SWIFT_56
import com.jetbrains.swift.completion.SwiftCompletionLocations.SWIFT_57
import com.jetbrains.swift.completion.SwiftCompletionLocations.SWITCH_CASE_BODY
import com.jetbrains.swift.completion.SwiftCompletionLocations.TOP_LEVEL_UNQUALIFIED
import com.jetbrains.swift.completion.SwiftCompletionLocations.TYPE_BODY
import com.jetbrains.swift.completion.SwiftCompletionLocations.TYPE_REFERENCE_UNQUALIFIED
import com.jetbrains.swift.completion.SwiftCompletionPriority.Companion.withKeywordPriority
import com.jetbrains.swift.completion.SwiftCompletionPriority.Companion.withPriority
import com.jetbrains.swift.completion.inserthandlers.SwiftAddSpaceAndIndentInsertHandler
import com.jetbrains.swift.completion.inserthandlers.SwiftDeclarationSpecifierInsertHandler
import com.jetbrains.swift.completion.inserthandlers.SwiftIndentingInsertHandler
import com.jetbrains.swift.completion.inserthandlers.SwiftOptionalSpaceInsertHandler
import com.jetbrains.swift.completion.inserthandlers.SwiftTypeAliasInsertHandler
import com.jetbrains.swift.lang.SwiftNames
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftConditionClause
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftEnumDeclaration
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftGetterClause
import com.jetbrains.swift.psi.SwiftImplicitGetterClause
import com.jetbrains.swift.psi.SwiftInoutIsolatedTypeElement
import com.jetbrains.swift.psi.SwiftLineControlStatement
import com.jetbrains.swift.psi.SwiftLoopStatement
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftPattern
import com.jetbrains.swift.psi.SwiftPrecedenceGroupAssignment
import com.jetbrains.swift.psi.SwiftPrecedenceGroupAssociativity
import com.jetbrains.swift.psi.SwiftProtocolDeclaration
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftSelectorExpression
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftSwitchCase
import com.jetbrains.swift.psi.SwiftSwitchStatement
import com.jetbrains.swift.psi.SwiftTupleTypeElement
import com.jetbrains.swift.psi.SwiftTupleTypeItem
import com.jetbrains.swift.psi.SwiftTypeAnnotation
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.isAssignableTo
import com.jetbrains.swift.psi.impl.types.resolvesToGenericValue
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers

/**
 * Being DumbAware lets the contributor run during indexing. Providers that need type resolution
 * therefore test isDumb themselves, or are registered through extendWithResolve.
 */
class SwiftKeywordCompletionContributor : SwiftCompletionContributor(), DumbAware {

  /**
   * Passing null priority means the default keyword priority is used. Passing a null handler means
   * getSpacingInsertHandler chooses the spacing for each keyword.
   */
  private fun keywords(@NlsSafe vararg keywords: Any): CompletionProvider<CompletionParameters> =
    keywords(null, null, *keywords)

  /**
   * Uses the default keyword priority. A non-null handler replaces the per-keyword spacing choice
   * for every keyword in the list.
   */
  private fun keywords(insertHandler: InsertHandler<in LookupElement>?, @NlsSafe vararg keywords: Any): CompletionProvider<CompletionParameters> =
    keywords(null, insertHandler, *keywords)

  /**
   * Raises every keyword to LIKELY_KEYWORD_PRIORITY and keeps the per-keyword spacing.
   */
  private fun likelyKeywords(@NlsSafe vararg keywords: Any): CompletionProvider<CompletionParameters> =
    keywords(SwiftCompletionPriority.LIKELY_KEYWORD_PRIORITY, null, *keywords)

  /**
   * Raises every keyword to MANDATORY_KEYWORD_PRIORITY and keeps the per-keyword spacing.
   */
  private fun mandatoryKeywords(@NlsSafe vararg keywords: Any): CompletionProvider<CompletionParameters> =
    keywords(SwiftCompletionPriority.MANDATORY_KEYWORD_PRIORITY, null, *keywords)

  /**
   * Lowers every keyword to LOW_KEYWORD_PRIORITY. A null handler falls back to the per-keyword
   * spacing.
   */
  private fun lowPrioKeywords(insertHandler: InsertHandler<in LookupElement>?, @NlsSafe vararg keywords: Any): CompletionProvider<CompletionParameters> =
    keywords(SwiftCompletionPriority.LOW_KEYWORD_PRIORITY, insertHandler, *keywords)

  /**
   * Core factory that all the Any-based overloads use. The keywords may be element types or
   * strings, and the lookup text is always keyword.toString(). Each call to addCompletions adds
   * one element per keyword, in the order given.
   */
  private fun keywords(
    priority: SwiftCompletionPriority?,
    insertHandler: InsertHandler<in LookupElement>?,
    vararg keywords: Any
  ): CompletionProvider<CompletionParameters> =
    object : CompletionProvider<CompletionParameters>() {
      override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        for (keyword in keywords) {
          // An explicit handler wins. Otherwise spacing depends on the keyword: TRUE is in
          // NO_TRAILING_SPACE_KEYWORDS, so it gets a null handler and no space, while EXTENSION
          // gets AddSpaceInsertHandler.
          val element = SwiftKeywordLookupElement(keyword.toString(), insertHandler ?: getSpacingInsertHandler(keyword))
          // A null priority falls back to withKeywordPriority, so only the likely, mandatory and
          // low variants (and explicit priorities) change ranking.
          result.addElement(if (priority != null) element.withPriority(priority) else element.withKeywordPriority())
        }
      }
    }

  /**
   * Overload for prebuilt lookup elements, such as those from colonKeyword. Their own insert
   * handlers are kept, and only the default keyword priority is applied.
   */
  private fun keywords(vararg keywords: LookupElement): CompletionProvider<CompletionParameters> =
    object : CompletionProvider<CompletionParameters>() {
      override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        for (keyword in keywords) {
          result.addElement(keyword.withKeywordPriority())
        }
      }
    }

  /**
   * Rules registered for the same pattern add up. A position matching several patterns receives
   * the union of all their keywords.
   */
  init {
    // Declaration keywords at file top level. Their spacing comes from getSpacingInsertHandler.
    extend(BASIC, TOP_LEVEL_UNQUALIFIED, keywords(
      EXTENSION,
      IMPORT,
      PROTOCOL,
      OPERATOR,
      PRECEDENCEGROUP
    ))

    // Modifiers share SwiftDeclarationSpecifierInsertHandler instead of the per-keyword spacing.
    // This includes the `(set)` forms, which are plain strings.
    extend(BASIC, TOP_LEVEL_UNQUALIFIED, keywords(
      insertHandler = SwiftDeclarationSpecifierInsertHandler,
      "infix",
      "prefix",
      "postfix",
      "open",
      "indirect",
      PUBLIC,
      INTERNAL,
      PRIVATE,
      FILEPRIVATE,
      "public(set)",
      "internal(set)",
      "private(set)",
      "fileprivate(set)"
    ))

    // "distributed" is offered only where the top-level pattern and SWIFT_57 both match.
    extend(BASIC, TOP_LEVEL_UNQUALIFIED.and(SWIFT_57), keywords(
      insertHandler = SwiftDeclarationSpecifierInsertHandler,
      "distributed"
    ))

    // Member declaration keywords inside a type body. "actor" is a raw string because it has no
    // element type here.
    extend(BASIC, TYPE_BODY, keywords(
      CLASS,
      ENUM,
      FUNC,
      LET,
      STRUCT,
      SUBSCRIPT,
      TYPEALIAS,
      VAR,
      STATIC,
      "actor"
    ))

    // init gets ParenthesesInsertHandler(true), so `()` is inserted with the caret between the
    // parentheses. This is why it is registered apart from the plain list.
    extend(BASIC, TYPE_BODY) { _, _, result ->
      result.addElement(SwiftKeywordLookupElement(INIT, ParenthesesInsertHandler.getInstance(true)).withKeywordPriority())
    }
    // deinit takes no parameter list, so it only gets a trailing space.
    extend(BASIC, TYPE_BODY) { _, _, result ->
      result.addElement(SwiftKeywordLookupElement(DEINIT, AddSpaceInsertHandler.INSTANCE).withKeywordPriority())
    }

    // Offers complete `typealias Name` entries, one per associated type that the enclosing type
    // must satisfy. The "typealias " prefix is part of the lookup string.
    extendWithResolve(BASIC, TYPE_BODY) { parameters, _, result ->
      addAssociatedTypesAliasDeclarations(result, parameters.position, "typealias ")
    }

    // The keyword has already been typed after a `typealias` leaf, so the empty prefix offers only
    // the associated type names.
    extendWithResolve(BASIC, PlatformPatterns.psiElement().afterLeaf("typealias")) { parameters, _, result ->
      addAssociatedTypesAliasDeclarations(result, parameters.position, "")
    }

    // Member modifiers inside a type body. Several of them repeat top-level ones, such as "open"
    // and the access levels, because the two patterns are separate.
    extend(BASIC, TYPE_BODY, keywords(
      insertHandler = SwiftDeclarationSpecifierInsertHandler,
      "override",
      "mutating",
      "nonmutating",
      "convenience",
      "required",
      "final",
      "optional",
      "dynamic",
      "lazy",
      "indirect",
      "isolated",
      "open",
      "infix",
      "nonisolated",
      "prefix",
      "postfix",
      PUBLIC,
      INTERNAL,
      PRIVATE,
      FILEPRIVATE,
      "public(set)",
      "internal(set)",
      "private(set)",
      "fileprivate(set)"
    ))

    // Same SWIFT_57 gating as the top-level "distributed" rule.
    extend(BASIC, TYPE_BODY.and(SWIFT_57), keywords(
      insertHandler = SwiftDeclarationSpecifierInsertHandler,
      "distributed"
    ))

    // Reference-ownership modifiers are withheld anywhere inside a protocol declaration.
    extend(BASIC, TYPE_BODY.andNot(PlatformPatterns.psiElement().inside(SwiftProtocolDeclaration::class.java)), keywords(
      "weak",
      "unowned"
    ))

    // associatedtype is offered only inside a protocol.
    extend(BASIC, TYPE_BODY.and(PlatformPatterns.psiElement().inside(SwiftProtocolDeclaration::class.java)), keywords(
      ASSOCIATEDTYPE
    ))

    // `case` inside an enum body, for enum cases. Switch cases are handled by the switch rules
    // further down.
    extend(BASIC, TYPE_BODY.and(PlatformPatterns.psiElement().inside(SwiftEnumDeclaration::class.java)), keywords(
      CASE
    ))

    // Main statement-position provider. It computes three context flags, then adds the fixed
    // keyword set followed by keywords that depend on the enclosing constructs.
    extend(BASIC, EXPRESSION_UNQUALIFIED.and(IN_STATEMENT)) { parameters, _, result ->
      val position = parameters.position

      // The result-builder check runs only when indexing has finished. In dumb mode the flag is
      // false, so the full statement set is offered.
      val inResultBuilder = !parameters.isDumb &&
        position.parent.let { it is SwiftStatement && it.isTransformedByResultBuilder() }

      // True when the statement's grandparent is a conditional-compilation directive. That enables
      // the #endif and #elseif/#else offers in addCommonStatementKeywords.
      val insideDirectiveTag = position.parent?.parent?.elementType in SwiftTokenTypes.DIRECTIVES
      // Inside an #else branch, #elseif and #else are suppressed, because another branch cannot
      // follow #else.
      val insideElseDirective = position.parent?.parent?.elementType == SwiftParserTypes.ELSE_DIRECTIVE

      addCommonStatementKeywords(result, inResultBuilder, insideDirectiveTag, insideElseDirective)
      addCommonMultiKeywords(result)

      // return and fallthrough are offered even inside result-builder bodies. Only the calls under
      // the !inResultBuilder branch are skipped there.
      addReturn(parameters, result)
      addFallThrough(parameters, result)

      // Inside a result-builder body, break, continue, catch and while are left out.
      if (!inResultBuilder) {
        addBreakContinue(parameters, result)
        addCatch(parameters, result)

        addWhile(parameters, result)
      }
    }

    // `else` is ranked high right after an if block, or after the condition of a guard.
    extend(BASIC, or(AFTER_IF_BLOCK, afterConditionClauseInGuardBlock), likelyKeywords(ELSE))

    // After a guard condition, full `else { … }` snippets are offered in addition to the bare
    // `else`.
    extend(BASIC, afterConditionClauseInGuardBlock) { parameters, _, result ->
      addGuardElse(parameters, result)
    }

    // `if` is ranked high after an else clause that is still empty, for `else if`.
    extend(BASIC, and(AFTER_EMPTY_IF_ELSE_CLAUSE), likelyKeywords(IF))

    // Offers `in` when the previous meaningful leaf lies inside a SwiftPattern, and the search for
    // that pattern stops at the nearest SwiftControlFlowOwner. A typical case is `for x |`.
    extend(BASIC, EXPRESSION_UNQUALIFIED.afterLeafSkipping(
      PlatformPatterns.psiElement().whitespaceCommentEmptyOrError(),
      PlatformPatterns.psiElement().inside(true,
                                           PlatformPatterns.psiElement(SwiftPattern::class.java),
                                           PlatformPatterns.psiElement(SwiftControlFlowOwner::class.java))
    ), keywords(
      IN
    ))
    // `self` after a qualifier in the QUALIFIED_SELF_CONDITION position.
    extend(BASIC, QUALIFIED_SELF_CONDITION, keywords(INSTANCE_SELF))

    // "Type" gets no trailing space, because it is listed in NO_TRAILING_SPACE_STRINGS.
    extend(BASIC, or(QUALIFIED_SELF_CONDITION, IN_QUALIFIED_TYPE_REFERENCE_ELEMENT_AND_NOT_AFTER_TYPE), keywords(
      "Type"
    ))

    // "Protocol", used as a metatype member. It also gets no trailing space.
    extend(BASIC, or(META_PROTOCOL_CONDITION, PROTOCOL_IN_REFERENCE), keywords(
      "Protocol"
    ))

    // Offers `Self` only inside a type declaration, and only in a position that is either an
    // unqualified type reference or an unqualified expression.
    extend(BASIC, IDENTIFIER.inside(SwiftTypeDeclaration::class.java)
                   .andOr(TYPE_REFERENCE_UNQUALIFIED, EXPRESSION_UNQUALIFIED), keywords(CLASS_SELF))

    // ANY in an expression position. It is in NO_TRAILING_SPACE_KEYWORDS, so no space is added.
    extend(BASIC, EXPRESSION_UNQUALIFIED, keywords(
      ANY
    ))

    // `some`/`any` in type positions. Neither is offered when the caret leaf touches an existing
    // "some" on either side, which avoids `some some`.
    extend(BASIC, TYPE_REFERENCE_UNQUALIFIED.andNot(PlatformPatterns.psiElement().beforeLeaf("some")).andNot(PlatformPatterns.psiElement().afterLeaf("some")), keywords(
      ANY,
      "some"
    ))

    // `self` wherever INSTANCE_SELF_PLACE matches.
    extend(BASIC, INSTANCE_SELF_PLACE, keywords(
      INSTANCE_SELF
    ))

    // `super` only where SUPER_AVAILABLE also matches.
    extend(BASIC, EXPRESSION_UNQUALIFIED.and(SUPER_AVAILABLE), keywords(
      SUPER
    ))

    // Full-word directive forms for postfix #if expressions. They are not offered right after a
    // typed '#', which the AFTER_HASH rules cover.
    extend(BASIC, inPostfixIfConfigExpression().andNot(AFTER_HASH), keywords(
      "#if",
      "#endif"
    ))
    // #elseif and #else are offered only while the postfix #if has no #else yet.
    extend(BASIC, inPostfixIfConfigExpressionWithoutElse.andNot(AFTER_HASH), keywords(
      "#elseif",
      "#else"
    ))

    // Smart completion of common literal values for each expected type. It needs resolution, so
    // nothing is offered while indexing.
    extendWithResolve(SMART, EXPRESSION_UNQUALIFIED) { parameters, _, result ->
      val position = parameters.position
      if (parameters.isDumb) return@extendWithResolve

      val placeContext = SwiftContext.of(position)

      val expectedTypes = SwiftExpectedTypeProvider.getExpectedTypes(position.parent, true)
      // linkedSetOf removes values that several expected types share, and keeps the order in which
      // they were first seen.
      val returnValues = linkedSetOf<String>()

      expectedTypes.forEach { expectedType ->
        returnValues.addAll(SwiftTemplateUtils.getCommonReturnValues(expectedType.type, placeContext))
      }

      returnValues.forEach { expected ->
        result.addElement(SwiftKeywordLookupElement(expected, null).withPriority(SwiftCompletionPriority.LITERAL_KEYWORD_PRIORITY))
      }
    }

    // Literal and effect keywords. true, false and nil get no trailing space, while try and await
    // get one.
    extend(BASIC, EXPRESSION_UNQUALIFIED, keywords(
      TRUE,
      FALSE,
      NIL,
      "try",
      "await"
    ))

    // The combined `try await` ranks below the separate keywords, and uses
    // SwiftOptionalSpaceInsertHandler.
    extend(BASIC, EXPRESSION_UNQUALIFIED, lowPrioKeywords(SwiftOptionalSpaceInsertHandler, "try await"))

    // Directly in a switch body, `case` is mandatory.
    extend(BASIC, SWITCH_BODY, mandatoryKeywords(CASE))

    // Inside a case body, another `case` is likely. `default` is offered at normal priority.
    extend(BASIC, SWITCH_CASE_BODY, likelyKeywords(CASE))
    extend(BASIC, SWITCH_CASE_BODY, keywords(
      DEFAULT
    ))

    // Effect specifiers right after a `get` accessor. The single words rank above the combined
    // `async throws` on the next line.
    extend(BASIC, psiElement().afterLeaf("get").and(IN_MODIFIERS), keywords(SwiftCompletionPriority.LIKELY_KEYWORD_PRIORITY, null, "async", "throws"))
    extend(BASIC, psiElement().afterLeaf("get").and(IN_MODIFIERS), keywords(SwiftCompletionPriority.NORMAL_KEYWORD_PRIORITY, null, "async throws"))
    // After `get async`, only `throws` can follow.
    extend(BASIC, psiElement().afterLeaf("async").and(IN_MODIFIERS), keywords(SwiftCompletionPriority.LIKELY_KEYWORD_PRIORITY, null, "throws"))
    // mutating/nonmutating are mandatory before a get/set accessor, unless one of them already
    // precedes the caret.
    extend(BASIC, psiElement().beforeLeaf("get", "set")
                   .andNot(psiElement().afterLeaf(SwiftDeclarationSpecifiers.MUTATING.text, SwiftDeclarationSpecifiers.NONMUTATING.text))
                   .and(IN_MODIFIERS), keywords(
      SwiftCompletionPriority.MANDATORY_KEYWORD_PRIORITY, null,
      SwiftDeclarationSpecifiers.MUTATING.text,
      SwiftDeclarationSpecifiers.NONMUTATING.text
    ))

    // Accessor names inside a modifiers context. The same applies when the caret sits in the
    // callee of a call expression there, which covers `get()`-like parses.
    extend(
      BASIC,
      or(invokedExpressionOfCallExpression(IN_MODIFIERS), IN_MODIFIERS)
    ) { _, _, result ->
      for (accessor in listOf("get", "set")) {
        result.addElement(SwiftKeywordLookupElement(accessor, AddSpaceInsertHandler.INSTANCE).withKeywordPriority())
      }
    }

    // `where` is likely after a switch pattern, after a for-in, after a generic declaration or
    // associatedtype, and inside an associatedtype. Each of these cases applies only while no
    // where clause exists yet.
    extend(BASIC, IDENTIFIER.andOr(
      WHERE_IN_SWITCH,
      afterForInStatementWithoutWhere,
      afterGenericOwnerDeclarationWithoutWhere,
      afterAssociatedTypeDeclarationWithoutWhere,
      insideAssociatedTypeDeclarationWithoutWhere
    ), likelyKeywords(
      WHERE
    ))

    // `is` at the start of a pattern, for type-casting patterns.
    extend(BASIC, atStartOfPattern, keywords(
      IS
    ))

    // `as` inside a pattern rather than at its start.
    extend(BASIC, inTheCenterOfPattern, keywords(
      AS
    ))

    // Value-binding keywords rank high at the start of a condition clause or a pattern.
    extend(BASIC, or(
      atStartOfConditionClause,
      atStartOfPattern
    ), likelyKeywords(
      LET,
      VAR
    ))

    // The same binding keywords apply inside case arguments that have no binding yet, for example
    // `case .some(|)`.
    extend(BASIC, insideCaseArgumentWithoutValueBinding, likelyKeywords(
      LET,
      VAR
    ))

    // `case` at the start of a condition clause, as in `if case`.
    extend(BASIC, atStartOfConditionClause, keywords(
      CASE
    ))

    // Caret in the first child of a tuple type element, inside a tuple item within a type
    // annotation, for example `(|Int)` in a closure type.
    val inInoutIsolatedTupleItem = IDENTIFIER
      .inside(SwiftTupleTypeItem::class.java)
      .inside(psiElement(SwiftTupleTypeElement::class.java).isFirstAcceptedChild(psiElement())) // first child
      .inside(SwiftTypeAnnotation::class.java)

    // Caret in a parameter's type annotation, directly after its colon.
    val inInoutIsolatedTypeAnnotation = and(IDENTIFIER
      .inside(SwiftTypeAnnotation::class.java)
      .inside(SwiftParameter::class.java), IDENTIFIER.afterLeafSkipping(
      psiElement().whitespaceCommentEmptyOrError(),
      psiElement(COLON)
    ))

    // Builds a pattern that rejects the caret when, within a SwiftInoutIsolatedTypeElement, the
    // nearest earlier leaf matching patternToAvoid is reached while skipping only the other leaves
    // of that element. This prevents a second `inout` or `isolated`.
    fun notInsideInoutIsolated(patternToAvoid: ElementPattern<PsiElement>): ElementPattern<PsiElement> {
      val insideInoutIsolated = psiElement().inside(psiElement(SwiftInoutIsolatedTypeElement::class.java))

      return psiElement().andNot(insideInoutIsolated.afterLeafSkipping(
        insideInoutIsolated.andNot(patternToAvoid),
        patternToAvoid
      ))
    }

    val inout = psiElement(INOUT)
    // In tuple items, inout is low priority. Directly after a parameter colon it is likely.
    extend(BASIC, and(inInoutIsolatedTupleItem, notInsideInoutIsolated(inout)), lowPrioKeywords(null, INOUT))
    extend(BASIC, and(inInoutIsolatedTypeAnnotation, notInsideInoutIsolated(inout)), likelyKeywords(INOUT))

    // isolated is matched as an identifier with that text, unlike INOUT, which has its own token
    // type.
    val isolated = IDENTIFIER.withText("isolated")
    extend(BASIC, and(inInoutIsolatedTupleItem, notInsideInoutIsolated(isolated)), lowPrioKeywords(null, "isolated"))
    extend(BASIC, and(inInoutIsolatedTypeAnnotation, notInsideInoutIsolated(isolated)), likelyKeywords("isolated"))

    // An identifier whose preceding leaf has a function or initializer declaration as its
    // grandparent.
    val throwsLocation = IDENTIFIER.afterLeaf(psiElement().withSuperParent(2, or(
      psiElement(FUNCTION_DECLARATION),
      psiElement(INITIALIZER_DECLARATION)
    )))

    // Adds to throwsLocation that the preceding leaf is the closing parenthesis, as in `func f()
    // |`. Both conditions apply to that same leaf.
    val locationAfterRightParen = throwsLocation.afterLeaf(psiElement(R_PAREN))

    // Ranking after the parameter list: throws and async are likely, rethrows and `async throws`
    // are normal, and `async rethrows` is low.
    extend(BASIC, locationAfterRightParen, likelyKeywords(THROWS, "async"))
    extend(BASIC, locationAfterRightParen, keywords(RETHROWS, "async throws"))
    extend(BASIC, locationAfterRightParen, keywords(SwiftCompletionPriority.LOW_KEYWORD_PRIORITY, null, "async rethrows"))
    // After `async`, only the second effect word is offered. `throws` is at normal priority and
    // `rethrows` is low.
    val locationAfterAsync = throwsLocation.afterLeaf("async")
    extend(BASIC, locationAfterAsync, keywords("throws"))
    extend(BASIC, locationAfterAsync, keywords(SwiftCompletionPriority.LOW_KEYWORD_PRIORITY, null, "rethrows"))


    // After the closing paren of a tuple type, such as the parameters of a function type `(Int)
    // |`. rethrows is not offered here.
    val locationAfterTupleType = IDENTIFIER.afterLeaf(psiElement(R_PAREN).withTreeParent(psiElement(TUPLE_TYPE_ELEMENT)))
    extend(BASIC, locationAfterTupleType, likelyKeywords(THROWS, "async"))
    extend(BASIC, locationAfterTupleType, keywords("async throws"))

    // everything before the caret inside the closure may precede `in`
    extend(BASIC, REFERENCE_UNQUALIFIED.withSuperParent(2, psiElement(SwiftClosureExpression::class.java).withoutChild(CLOSURE_SIGNATURE))
                     .and(SwiftCompletionLocations.psiElement { element ->
                       generateSequence(element.parent?.prevSibling) { it.prevSibling }.all { it.elementType in BEFORE_IN_TOKENS }
                     }), keywords(IN))

    // Reused by the #available/#unavailable rules, both after '#' and without it.
    val insideConditionClause = psiElement().inside(SwiftConditionClause::class.java)
    // In condition clauses, `#available` inserts parentheses with the caret inside them.
    extend(BASIC, AFTER_HASH.inside(insideConditionClause), afterHashKeywords(null,
                                                                              hashKeyword("#available", addParentheses = true,
                                                                                          addLeadingSpace = false)
    ))
    // #unavailable additionally requires the SWIFT_56 pattern.
    extend(BASIC, AFTER_HASH.and(SWIFT_56).inside(insideConditionClause)
      , afterHashKeywords(null,
                          hashKeyword("#unavailable", addParentheses = true,
                                      addLeadingSpace = false)
      ))
    // Statement-level directives after '#'. `#if` gets a leading-space handler because it takes a
    // condition.
    extend(BASIC, AFTER_HASH.and(IN_STATEMENT),
           afterHashKeywords(null,
                             hashKeyword("#if", addParentheses = false,
                                         addLeadingSpace = true),
                             hashKeyword("#sourceLocation", addParentheses = true,
                                         addLeadingSpace = false),
                             hashKeyword("#warning", addParentheses = true,
                                         addLeadingSpace = false),
                             hashKeyword("#error", addParentheses = true,
                                         addLeadingSpace = false)
           ))
    extend(BASIC, AFTER_HASH.and(inPostfixIfConfigExpression()), afterHashKeywords(null,
                                                                                   hashKeyword("#if", addParentheses = false,
                                                                                               addLeadingSpace = true)
    ))
    // #elseif/#else apply inside a directive that is not an #else, or inside a postfix #if that
    // has no #else.
    extend(BASIC, AFTER_HASH.andOr(psiElement().withParent(
      inConditionalDirective.andNot(inConditionalElseDirective)
    ), psiElement().withAncestor(2, inPostfixIfConfigExpressionWithoutElse)),
           afterHashKeywords(null,
                             hashKeyword("#elseif", addParentheses = false,
                                         addLeadingSpace = true),
                             hashKeyword("#else", addParentheses = false,
                                         addLeadingSpace = false)
           ))
    // #endif applies in any conditional directive or postfix #if.
    extend(BASIC, AFTER_HASH.andOr(psiElement().withParent(
      inConditionalDirective
    ), psiElement().withAncestor(2, inPostfixIfConfigExpression())),
           afterHashKeywords(null,
                             hashKeyword("#endif", addParentheses = false,
                                         addLeadingSpace = false)
           ))
    // Literal expressions after '#'. They have no expected-type filter, so they appear wherever
    // AFTER_HASH matches.
    extend(BASIC, AFTER_HASH,
           afterHashKeywords(null,
                             hashKeyword("#colorLiteral", addParentheses = true,
                                         addLeadingSpace = false),
                             hashKeyword("#fileLiteral", addParentheses = true,
                                         addLeadingSpace = false),
                             hashKeyword("#imageLiteral", addParentheses = true,
                                         addLeadingSpace = false)
           ))
    // Registered for both completion types. In SMART completion, afterHashKeywords drops this
    // whole group unless a String-assignable type is expected.
    extendSmartAndBasic(AFTER_HASH,
                        afterHashKeywords(SwiftCommonClassNames.swiftString,
                                          hashKeyword("#selector", addParentheses = true,
                                                      addLeadingSpace = false),
                                          hashKeyword("#keyPath", addParentheses = true,
                                                      addLeadingSpace = false),
                                          hashKeyword("#function", addParentheses = false,
                                                      addLeadingSpace = false),
                                          hashKeyword("#file", addParentheses = false,
                                                      addLeadingSpace = false),
                                          hashKeyword("#filePath", addParentheses = false,
                                                      addLeadingSpace = false),
                                          hashKeyword("#fileID", addParentheses = false,
                                                      addLeadingSpace = false)
                        ))
    // Int-valued source location literals. The same SMART filtering applies with Int.
    extendSmartAndBasic(AFTER_HASH, afterHashKeywords(SwiftCommonClassNames.swiftInt,
                                                      hashKeyword("#column", addParentheses = false,
                                                                  addLeadingSpace = false),
                                                      hashKeyword("#line", addParentheses = false,
                                                                  addLeadingSpace = false)
    ))
    // #dsohandle is offered when an UnsafeRawPointer-assignable type is expected.
    extendSmartAndBasic(AFTER_HASH, afterHashKeywords(SwiftCommonClassNames.swiftUnsafeRawPointer,
                                                      hashKeyword("#dsohandle", addParentheses = false,
                                                                  addLeadingSpace = false)))

    // The same availability keywords for when no '#' has been typed yet. addHashKeywords handles
    // the leading '#'.
    extend(BASIC, EXPRESSION_UNQUALIFIED.and(insideConditionClause)) { _, _, result ->
      val insertHandler = ParenthesesInsertHandler.getInstance(true)
      addHashKeywords(result, insertHandler, "#available")
    }

    extend(BASIC, EXPRESSION_UNQUALIFIED.and(insideConditionClause).and(SWIFT_56)) { _, _, result ->
      val insertHandler = ParenthesesInsertHandler.getInstance(true)
      addHashKeywords(result, insertHandler, "#unavailable")
    }

    // The no-'#' counterpart of the typed hash-literal rules. Each group is gated by
    // checkExpectedType, which always passes in BASIC completion.
    extendSmartAndBasic(EXPRESSION_UNQUALIFIED) { parameters, _, result ->
      val insertHandler = ParenthesesInsertHandler.getInstance(true)
      if (checkExpectedType(SwiftCommonClassNames.swiftString, parameters)) {
        addHashKeywords(result, insertHandler,
                        "#selector",
                        "#keyPath")
        addHashKeywords(result, null,
                        "#filePath",
                        "#fileID",
                        "#file",
                        "#function"
        )
      }
      if (checkExpectedType(SwiftCommonClassNames.swiftInt, parameters)) {
        addHashKeywords(result, null,
                        "#column",
                        "#line"
        )
      }
      if (checkExpectedType(SwiftCommonClassNames.swiftUnsafeRawPointer, parameters)) {
        addHashKeywords(result, null, "#dsohandle")
      }
      // Object literals have no single expected type, so they are offered only in BASIC
      // completion.
      if (parameters.completionType != SMART) {
        addHashKeywords(result, insertHandler,
                        "#colorLiteral", "#fileLiteral", "#imageLiteral")
      }
    }

    // Argument labels of a line-control statement: `file:` after the opening paren and `line:`
    // after the comma.
    extend(BASIC, IDENTIFIER.inside(SwiftLineControlStatement::class.java).afterLeaf("("), keywords(
      colonKeyword("file")
    ))
    extend(BASIC, IDENTIFIER.inside(SwiftLineControlStatement::class.java).afterLeaf(","), keywords(
      colonKeyword("line")
    ))
    // A bare directive flag accepts true or false.
    extend(BASIC, IDENTIFIER.withParent(psiElement(DIRECTIVE_FLAG)), keywords(
      TRUE,
      FALSE
    ))

    // os(OSX)
    val os = psiElement(SwiftParserTypes.IDENTIFIER)
      .withParent(psiElement(PLATFORM_NAME))
      .inside(psiElement(AVAILABILITY_CONDITION))

    // The spread passes the platform list as individual keywords, each checked against
    // NO_TRAILING_SPACE_STRINGS for spacing.
    extend(BASIC, os, keywords(
      *SwiftAvailabilityPlatforms.getAll().toTypedArray()
    ))

    // @available(iOS ...
    val available = psiElement(SwiftParserTypes.IDENTIFIER)
      .withParent(psiElement(PLATFORM_NAME))
      .inside(psiElement(ATTRIBUTE))

    extend(BASIC, available, keywords(
      *(SwiftAvailabilityPlatforms.getAll() + "swift").toTypedArray()
    ))


    // #selector(getter:
    extend(BASIC, IDENTIFIER.inside(SwiftSelectorExpression::class.java).afterLeaf("("), keywords(
      colonKeyword("getter"),
      colonKeyword("setter")
    ))

    // Precedence group attribute names, each with a trailing colon and space. They are offered in
    // the group body or after a previous attribute's value.
    extend(BASIC, or(
      PRECEDENCE_GROUP_BODY,
      // precedencegroup A {lowerThan: B}
      IDENTIFIER.with(AFTER_PRECEDENCE_GROUP_ATTRIBUTE_VALUE)
    ), keywords(
      colonKeyword("higherThan"),
      colonKeyword("lowerThan"),
      colonKeyword("assignment"),
      colonKeyword("associativity")
    ))

    // The assignment attribute value after its colon.
    extend(BASIC, IDENTIFIER.withParent(SwiftPrecedenceGroupAssignment::class.java).afterLeaf(psiElement(COLON)),
           keywords(TRUE, FALSE))

    // The associativity value after its colon.
    extend(BASIC, IDENTIFIER.withParent(SwiftPrecedenceGroupAssociativity::class.java).afterLeaf(psiElement(COLON)),
           keywords("left", "none", "right"))
  }

  /**
   * Builds a provider for positions right after a typed '#'. When expectedTypeName is non-null,
   * the whole group is skipped if checkExpectedType fails.
   */
  private fun afterHashKeywords(
    expectedTypeName: QualifiedName?,
    vararg keywords: LookupElement
  ): CompletionProvider<CompletionParameters> {
    return object : CompletionProvider<CompletionParameters>() {
      override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        if (expectedTypeName != null && !checkExpectedType(expectedTypeName, parameters)) return
        // The lookup strings begin with '#', so '#' is prepended to the current prefix for
        // matching: prefix "av" becomes "#av", which matches "#available".
        val hashResult = result.withPrefixMatcher("#" + result.prefixMatcher.prefix)
        for (keyword in keywords) {
          hashResult.addElement(keyword.withKeywordPriority())
        }
      }
    }
  }

  /**
   * Decides spacing per keyword. The keyword is checked against both the element-type set and the
   * string set, because callers pass either. For example, "Type" gets null (no space) and
   * EXTENSION gets AddSpaceInsertHandler.
   */
  internal fun getSpacingInsertHandler(keyword: Any): InsertHandler<LookupElement>? =
    if (keyword in NO_TRAILING_SPACE_KEYWORDS || keyword in NO_TRAILING_SPACE_STRINGS) null
    else AddSpaceInsertHandler.INSTANCE

  /**
   * `while` is always added. After a repeat statement that still lacks its while, it becomes
   * mandatory, for `repeat { } while`.
   */
  private fun addWhile(parameters: CompletionParameters, result: CompletionResultSet) {
    val afterMandatoryWhile =
      afterStatement(psiElement(REPEAT_WHILE_STATEMENT)
        .withoutChild(WHILE))

    val priority =
      if (afterMandatoryWhile.accepts(parameters.position)) SwiftCompletionPriority.MANDATORY_KEYWORD_PRIORITY
      else SwiftCompletionPriority.NORMAL_KEYWORD_PRIORITY

    result.addElement(SwiftKeywordLookupElement(WHILE, AddSpaceInsertHandler.INSTANCE).withPriority(priority))
  }

  /**
   * `catch` is offered only right after a do statement, and then ranked likely.
   */
  private fun addCatch(parameters: CompletionParameters, result: CompletionResultSet) {
    val position = parameters.position
    val afterDoStatement = afterStatement(psiElement(DO_CATCH_STATEMENT))

    if (afterDoStatement.accepts(position)) {
      result.addElement(SwiftKeywordLookupElement(CATCH, getSpacingInsertHandler(CATCH)).withPriority(SwiftCompletionPriority.LIKELY_KEYWORD_PRIORITY))
    }
  }

  /**
   * Adds whatever getBreakContinue allows for the caret. Nothing is added outside loops and
   * switches.
   */
  private fun addBreakContinue(parameters: CompletionParameters, result: CompletionResultSet) {
    val position = parameters.position
    val breakContinue = getBreakContinue(position)

    for (keyword in breakContinue) {
      result.addElement(SwiftKeywordLookupElement(keyword).withKeywordPriority())
    }
  }

  /**
   * Checks the nearest ancestor of the three types. A loop allows continue and break, and a switch
   * allows only break. If a control-flow owner comes first, the list is empty, so jumps are never
   * offered across it.
   */
  fun getBreakContinue(position: PsiElement): List<IElementType> {
    val element: SwiftPsiElement? = position.parentOfTypes(SwiftLoopStatement::class, SwiftSwitchStatement::class, SwiftControlFlowOwner::class)
    return when (element) {
      is SwiftLoopStatement -> listOf(CONTINUE, BREAK)
      is SwiftSwitchStatement -> listOf(BREAK)
      else -> emptyList()
    }
  }

  private fun addFallThrough(parameters: CompletionParameters, result: CompletionResultSet) {
    val position = parameters.position
    // Strict search for an enclosing switch case. It stops at a member declaration, so a case
    // outside the current member does not count.
    PsiTreeUtil.getParentOfType(position, SwiftSwitchCase::class.java, true, SwiftMemberDeclaration::class.java) ?: return
    result.addElement(SwiftKeywordLookupElement(FALLTHROUGH).withKeywordPriority())
  }

  /**
   * Adds bare `return` plus `return <value>` snippets. Nothing is added when resolveTypeForReturn
   * yields null.
   */
  private fun addReturn(parameters: CompletionParameters, result: CompletionResultSet) {
    val position = parameters.position

    val expectedType = resolveTypeForReturn(parameters) ?: return

    // When the function returns Void, a bare `return` gets no trailing space. Any other type,
    // including UNKNOWN, gets one.
    result.addElement(SwiftKeywordLookupElement(RETURN, if (expectedType !== SwiftType.VOID) AddSpaceInsertHandler.INSTANCE else null).withKeywordPriority())
    val placeContext = SwiftContext.of(position)

    // The value snippets rank at KEYWORD_PLUS_NAME_PRIORITY, separate from the keyword itself.
    val returnValues = SwiftTemplateUtils.getCommonReturnValues(expectedType, placeContext)

    returnValues.forEach { returnValue ->
      result.addElement(SwiftKeywordLookupElement("return " + returnValue, null).withPriority(SwiftCompletionPriority.KEYWORD_PLUS_NAME_PRIORITY))
    }
  }

  /**
   * Return type of the nearest control-flow owner. It returns null at file level or when there is
   * no owner, so no return is offered there. It returns UNKNOWN in dumb mode or when the type
   * cannot be resolved.
   */
  private fun resolveTypeForReturn(parameters: CompletionParameters): SwiftType? {
    val position = parameters.position

    // UNKNOWN still counts as a non-void type, so `return` stays available during indexing, with a
    // trailing space.
    if (parameters.isDumb) return SwiftType.UNKNOWN

    val owner = PsiTreeUtil.getContextOfType(position, SwiftControlFlowOwner::class.java)
    if (owner == null || owner is SwiftFile) return null
    when (owner) {
      is SwiftClosureExpression -> {
        // For a closure, the result type of its function type is used. Anything else becomes
        // UNKNOWN.
        return (owner.type.resolveType() as? SwiftFunctionType)?.image?.resolveType()
               ?: SwiftType.UNKNOWN
      }
      is SwiftCallableDeclaration<*> -> {
        // A callable without a declared result type returns VOID, so `func f() {` yields a bare
        // `return`.
        return owner.functionResult?.typeElement?.type?.resolveType() ?: SwiftType.VOID
      }
      is SwiftGetterClause, is SwiftImplicitGetterClause -> {
        // For getters, the first declared variable's type is tried first, then the subscript's
        // result, then UNKNOWN.
        val variable = PsiTreeUtil.getParentOfType(owner, SwiftVariableDeclaration::class.java, true)

        variable?.variables?.firstOrNull()?.swiftType?.resolveType()?.let { type ->
          return type
        }

        val subscriptDeclaration = PsiTreeUtil.getParentOfType(owner, SwiftSubscriptDeclaration::class.java, true)
        return subscriptDeclaration?.functionResult?.typeElement?.type?.resolveType() ?: SwiftType.UNKNOWN
      }
      else -> return null
    }
  }

  /**
   * Adds full `else { … }` completions. Inside a loop or switch, break/continue forms are
   * preferred and the return path is skipped.
   */
  private fun addGuardElse(parameters: CompletionParameters, result: CompletionResultSet) {
    val position = parameters.position

    val breakContinue = getBreakContinue(parameters.position)
    if (breakContinue.isNotEmpty()) {
      for (keyword in breakContinue) {
        result.addElement(SwiftKeywordLookupElement("else { $keyword }", null).withPriority(SwiftCompletionPriority.KEYWORD_PLUS_NAME_PRIORITY))
      }

      return
    }

    val returnType = resolveTypeForReturn(parameters)
    // Identity check against the VOID singleton, matching addReturn. A Void owner gets `else {
    // return }`, and a null type adds nothing.
    if (returnType === SwiftType.VOID) {
      result.addElement(SwiftKeywordLookupElement("else { return }", null).withPriority(SwiftCompletionPriority.KEYWORD_PLUS_NAME_PRIORITY))
    }
    else if (returnType != null) {
      val placeContext = SwiftContext.of(position)

      val returnValues = SwiftTemplateUtils.getCommonReturnValues(returnType, placeContext)

      returnValues.forEach { returnValue ->
        result.addElement(SwiftKeywordLookupElement("else { return $returnValue }", null).withPriority(SwiftCompletionPriority.KEYWORD_PLUS_NAME_PRIORITY))
      }
    }
  }

  /**
   * Statement keywords shared by every statement position. The flags computed by the statement
   * provider add or remove result-builder and directive keywords.
   */
  private fun addCommonStatementKeywords(
    result: CompletionResultSet,
    inResultBuilder: Boolean,
    insideDirectiveTag: Boolean,
    insideElseDirective: Boolean
  ) {
    // addKeywords always adds a trailing space, regardless of getSpacingInsertHandler.
    addKeywords(result, CLASS, ENUM, FUNC, LET, STRUCT, TYPEALIAS, VAR, DO, IF, FOR, SWITCH)

    result.addElement(SwiftKeywordLookupElement("actor", AddSpaceInsertHandler.INSTANCE).withKeywordPriority())

    // repeat, guard, defer and throw are omitted inside result-builder bodies.
    if (!inResultBuilder) {
      addKeywords(result, REPEAT, GUARD, DEFER, THROW)
    }

    if (insideDirectiveTag) {
      addHashKeywords(result, null, "#endif")
      if (!insideElseDirective) {
        addHashKeywords(result, null, "#elseif", "#else")
      }
    }
    // These four directives are offered at every statement position, whatever the flags.
    addHashKeywords(result, null, "#if", "#sourceLocation", "#warning", "#error")
  }

  private fun addCommonMultiKeywords(result: CompletionResultSet) {
    // Each combined form gets a trailing space and triggers the completion popup again, so the
    // bound name can follow at once.
    fun addKeywordPairRaw(first: String) {
      result.addElement(SwiftKeywordLookupElement(first, AddSpaceInsertHandler.INSTANCE_WITH_AUTO_POPUP).withPriority(SwiftCompletionPriority.LOW_KEYWORD_PRIORITY))
    }

    listOf("guard let",
           "if let").forEach { addKeywordPairRaw(it) }
  }

  /**
   * Adds hash keywords through a SwiftIgnoreFirstCharPrefixMatcher built from the current prefix.
   * This differs from afterHashKeywords, which prepends '#' to the prefix instead.
   */
  private fun addHashKeywords(originalResult: CompletionResultSet, insertHandler: InsertHandler<in SwiftLookupElement<in String>>?, @NlsSafe vararg keywords: String) {
    val prefix = originalResult.prefixMatcher.prefix
    val result = originalResult.withPrefixMatcher(SwiftIgnoreFirstCharPrefixMatcher(prefix))
    for (keyword in keywords) {
      result.addElement(SwiftKeywordLookupElement(keyword, insertHandler).withKeywordPriority())
    }
  }

  /**
   * Parentheses take precedence over the leading-space flag. ("#if", false, true) uses
   * SwiftAddSpaceAndIndentInsertHandler, and ("#else", false, false) uses
   * SwiftIndentingInsertHandler.
   */
  private fun hashKeyword(@NlsSafe keyword: String, addParentheses: Boolean, addLeadingSpace: Boolean): LookupElement {
    val insertHandler =
      if (addParentheses) {
        ParenthesesInsertHandler.getInstance(true)
      }
      else if (addLeadingSpace) {
        SwiftAddSpaceAndIndentInsertHandler
      }
      else {
        SwiftIndentingInsertHandler
      }

    return SwiftKeywordLookupElement(keyword, insertHandler)
  }

  /**
   * "file" becomes the lookup string "file:", followed by an inserted space.
   */
  private fun colonKeyword(@NlsSafe keyword: String): LookupElement {
    return SwiftKeywordLookupElement("$keyword:", AddSpaceInsertHandler.INSTANCE)
  }

  /**
   * Always true in dumb mode or in BASIC completion. In SMART completion it is true when some
   * expected type is known, not a generic value, and assignable to the named type. No expected
   * types means false.
   */
  internal fun checkExpectedType(expectedTypeName: QualifiedName, parameters: CompletionParameters): Boolean {
    val position = parameters.position

    if (parameters.isDumb || parameters.completionType != SMART) {
      return true
    }

    val context = SwiftContext.of(position)

    SwiftExpectedTypeProvider.getExpectedTypes(position.parent, true).forEach { expectedType ->
      val type = expectedType.type
      if (!type.equalsInContext(SwiftType.UNKNOWN, context) &&
          type.resolvesToGenericValue().not() &&
          type.isAssignableTo(expectedTypeName, context)) {
        return true
      }
    }

    return false
  }

  private fun addAssociatedTypesAliasDeclarations(result: CompletionResultSet, position: PsiElement, keyword: String) {
    val project = position.project
    // Collecting associated types needs indexes, so nothing is added while the project is dumb.
    if (DumbService.getInstance(project).isDumb) {
      return
    }

    val declaration = PsiTreeUtil.getParentOfType(position, SwiftTypeDeclaration::class.java, true) ?: return
    val symbol = declaration.swiftSymbol ?: return

    // Protocols and their extensions declare associated types rather than satisfying them, so no
    // aliases are offered there.
    if (SwiftTypeUtil.isProtocolOrProtocolExtension(symbol)) {
      return
    }

    // Duplicate names, for example from several protocols, are reduced to the first occurrence.
    val uniqueAssociatedTypes = SwiftSubstitutionUtil.collectAssociatedTypes(symbol, SwiftPlace.of(position)).distinctBy { it.name }

    result.addAllElements(uniqueAssociatedTypes.map { associatedType ->
      SwiftKeywordLookupElement(keyword + associatedType.name, SwiftTypeAliasInsertHandler(associatedType, symbol)
      ).withPriority(SwiftCompletionPriority.KEYWORD_PLUS_NAME_PRIORITY)
    })
  }

  private val CompletionParameters.isDumb: Boolean
    get() = DumbService.getInstance(position.project).isDumb

  private fun addKeywords(result: CompletionResultSet, vararg keywords: IElementType) {
    for (keyword in keywords) {
      result.addElement(SwiftKeywordLookupElement(keyword, AddSpaceInsertHandler.INSTANCE).withKeywordPriority())
    }
  }

  companion object {
    /**
     * Strings that must not get a trailing space. This covers value-like directives, metatype
     * members and all directive parameter lists from SwiftNames, such as the platform names used
     * as keywords.
     */
    @NlsSafe
    private val NO_TRAILING_SPACE_STRINGS = setOf(
      "#else",
      "#endif",

      "#file",
      "#filePath",
      "#fileID",
      "#column",
      "#line",
      "#function",

      "Type",
      "Protocol"
    ) + SwiftNames.OS_DIRECTIVE_PARAMETERS + SwiftNames.OS_ARCH_DIRECTIVE_PARAMETERS + SwiftNames.TARGET_ENVIRONMENT_DIRECTIVE_PARAMETERS


    /**
     * Element-type keywords completed without a trailing space. These are values, or keywords
     * usually followed by punctuation, such as `(` after init or subscript.
     */
    private val NO_TRAILING_SPACE_KEYWORDS = setOf(
      SUPER,
      INSTANCE_SELF,
      CLASS_SELF,
      TRUE,
      FALSE,
      NIL,
      SUBSCRIPT,
      INIT,
      BREAK,
      CONTINUE,
      DEFAULT,
      FALLTHROUGH,
      RETURN,
      ANY
    )

    /**
     * Token types allowed before the caret for the closure `in` rule. Every earlier sibling of the
     * caret's parent must be one of these, such as a reference, comma, brace or whitespace;
     * otherwise `in` is not offered.
     */
    internal val BEFORE_IN_TOKENS = TokenSet.orSet(
      SwiftTokenTypes.COMMENTS_WHITESPACES_ERRORS,
      TokenSet.create(REFERENCE_EXPRESSION,
                      FUNCTION_TYPE_EXPRESSION,
                      PARENTHESIZED_EXPRESSION,
                      COMMA,
                      L_CURLY,
                      WILDCARD_EXPRESSION)
    )
  }
}
