/*
 * Colors Swift code in the editor and reports unresolved references, inaccessible symbols and
 * invalid attribute arguments as annotations. For each PSI element, annotate first asks
 * getSyntaxInfo about purely syntactic cases such as wildcards, declaration names, attributes and
 * built-in operators. If that gives nothing, it falls back to getReferenceInfo, which resolves the
 * element's reference. Both produce a HighlightData holding a declaration kind, an extended kind
 * and optional reference data; that reference data drives checkAccessControl and the
 * unresolved-reference annotations, which attach create-from-usage or access-promotion quick
 * fixes. Last, the companion's getAttributesKey turns the two kinds into a color, applied over
 * every range from getRangesToHighlight, while keywords used as names have their keyword color
 * erased separately.
 */
package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.util.InspectionMessage
import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.Annotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.MultiRangeReference
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfTypes
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.attributes.SwiftBuiltInAttributes
import com.jetbrains.swift.codeinsight.allowSwiftCodeHighlighting
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.CreateGlobalSwiftFunctionFix
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.CreateGlobalSwiftVariableFix
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.CreateLocalSwiftVariableFix
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.CreateSwiftEnumCaseFix
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.CreateSwiftInitializerFix
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.CreateSwiftMethodFix
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.CreateSwiftPropertyFix
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftCreateFromUsageUtils
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftPromoteAccessModifiersQuickFix
import com.jetbrains.swift.codeinsight.highlighting.quickfixes.SwiftRemoveSetterAccessModifierQuickFix
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevels
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTuplePatternItemNameReference
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftArgumentLabel
import com.jetbrains.swift.psi.SwiftArgumentName
import com.jetbrains.swift.psi.SwiftAsSign
import com.jetbrains.swift.psi.SwiftAttribute
import com.jetbrains.swift.psi.SwiftAttributeArgument
import com.jetbrains.swift.psi.SwiftAttributeArgumentLabel
import com.jetbrains.swift.psi.SwiftAttributeArgumentValue
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftForcedValueExpression
import com.jetbrains.swift.psi.SwiftFunctionResult
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression
import com.jetbrains.swift.psi.SwiftImplicitlyUnwrappedOptionalTypeElement
import com.jetbrains.swift.psi.SwiftImportPath
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftInstanceSelfExpression
import com.jetbrains.swift.psi.SwiftKeyPathExpression
import com.jetbrains.swift.psi.SwiftModifierClause
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression
import com.jetbrains.swift.psi.SwiftOptionalTypeElement
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftProtocolCompositionTypeElement
import com.jetbrains.swift.psi.SwiftQualifiedReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftString
import com.jetbrains.swift.psi.SwiftTuplePatternItemName
import com.jetbrains.swift.psi.SwiftTupleTypeItem
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.CommentUtil
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.symbols.SwiftClassSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftParameterSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.impl.SwiftDynamicPropertySymbol
import com.jetbrains.swift.symbols.impl.parameter.SwiftAnonymousClosureParameterSymbol
import org.jetbrains.annotations.TestOnly
import com.jetbrains.swift.codeinsight.presentation
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getAccessLevelForSetter
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getAccessLevels
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.isSetterAccess
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.isAccessibleFromReference
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.promotedAccessLevelForAccessFromReference

/**
 * Holds no instance state, so each annotate call decides only from the given element, its
 * ancestors and its resolve result; the only shared values are the companion's flags.
 */
class SwiftColorAnnotator : Annotator {
  /**
   * The steps run in a fixed order: keyword erasing, then attribute validation and error
   * annotations, then the color. Erasing comes before the null check, so a keyword used as a name
   * loses its keyword color even when nothing else is classified.
   */
  override fun annotate(element: PsiElement, holder: AnnotationHolder) {
    // Files where Swift highlighting is disabled get no annotations at all, not even the keyword
    // erase marker.
    if (!element.containingFile.allowSwiftCodeHighlighting) return
    val highlightData = getHighlightData(element)

    // A keyword token acting as a name, for example one whose parent is an identifier pattern,
    // gets ERASE_MARKER so that the lexer's keyword color is dropped before any later color
    // annotation.
    if (isKeywordToErase(element)) {
      holder.newSilentAnnotation(HighlightSeverity.INFORMATION)
        .enforcedTextAttributes(TextAttributes.ERASE_MARKER)
        .create()
    }

    if (highlightData == null) return // No highlight data for `element`

    val declarationKind = highlightData.kind
    val extendedDeclarationKind = highlightData.extendedKind
    val referenceData = highlightData.referenceData
    // attributeArgumentValue triggers validation against the built-in attribute rules, and
    // unknown, which comes from an unrecognized directive expression, marks the whole element with
    // a silent error.
    when (extendedDeclarationKind) {
      ExtendedDeclarationKind.attributeArgumentValue -> validateAttributeArgument(element, holder)
      ExtendedDeclarationKind.unknown -> holder.newSilentAnnotation(HighlightSeverity.ERROR).range(element).create()
      else -> Unit
    }
    // Reference data is only set by getReferenceInfo; purely syntactic results leave it null, so
    // they skip access checks and unresolved errors.
    if (referenceData != null) {
      val ref = referenceData.ref
      val resolved = referenceData.resolved
      val result = referenceData.symbolResult
      val errorMessage = referenceData.errorMessage

      // symbolResult is passed on unfiltered, so a result that failed the validity filter in
      // getReferenceInfo still reaches checkAccessControl, which acts only when its validity is
      // inaccessible.
      if (result != null) {
        checkAccessControl(element, holder, result, ref)
      }

      // resolved is false only for getReferenceInfo's final fallback. Its special cases
      // (single-item tuple patterns, key path members, Any, operators in import paths, built-in
      // attributes, tuple argument names) set it to true to suppress this error.
      if (!resolved) {
        for (rangeToHighlight in getRangesToHighlight(element)) {
          // Unless isShowResolveErrors holds, the problem is downgraded to a silent INFORMATION
          // annotation: no red marker, but the create-from-usage fixes are still attached.
          val builder = when {
            !isShowResolveErrors() -> when {
              else -> holder.newSilentAnnotation(HighlightSeverity.INFORMATION) // make it subtle
            }
            // When the reference supplies a message, it becomes the annotation's tooltip;
            // otherwise the error is shown without text.
            errorMessage != null -> holder.newAnnotation(HighlightSeverity.ERROR, errorMessage).highlightType(ProblemHighlightType.ERROR)
            else -> holder.newSilentAnnotation(HighlightSeverity.ERROR).highlightType(ProblemHighlightType.ERROR)
          }
          // Each range gets its own annotation carrying the same set of fixes, each bounded to
          // that range.
          registerCreateFromUsageFixes(builder.range(rangeToHighlight), ref, rangeToHighlight).create()
        }
      }
    }
    // Unresolved references carry neither kind, so getAttributesKey returns null for them and they
    // get no color; resolved ones are colored even if an access error was reported above.
    val attributesKey = getAttributesKey(declarationKind, extendedDeclarationKind)
    if (attributesKey != null) {
      applyTextAttribute(element, holder, attributesKey)
    }
  }

  /**
   * True only in an internal IDE build with INTERNAL_IN_TEST set. Because the flag defaults to
   * true, internal builds show unresolved references as real errors, while other builds show them
   * only as silent hints.
   */
  private fun isShowResolveErrors() = IS_INTERNAL && INTERNAL_IN_TEST

  /**
   * Syntactic classification wins; getReferenceInfo, which may trigger resolve, runs only when
   * getSyntaxInfo returns null for the token.
   */
  private fun getHighlightData(element: PsiElement): HighlightData? {
    var highlightData = getSyntaxInfo(element)
    if (highlightData == null) {
      highlightData = getReferenceInfo(element)
    }
    return highlightData
  }

  /**
   * Handles only tokens in SYNTAX_INFO_TOKENS, and branch order decides conflicts: an identifier
   * spelled `_` is a wildcard even when its parent is a named element, and a named-element parent
   * wins over any attribute context.
   */
  private fun getSyntaxInfo(element: PsiElement): HighlightData? {
    val dataType = SwiftPsiUtil.getElementType(element)
    if (!SYNTAX_INFO_TOKENS.contains(dataType)) return null

    val parent = element.parent
    // Strict ancestor search, so an element that is itself an attribute is not counted; it is used
    // by the objc branch below.
    val attribute = PsiTreeUtil.getParentOfType(element, SwiftAttribute::class.java, true)
    return when {
      dataType == SwiftParserTypes.IDENTIFIER && element.textMatches("_") -> HighlightData.of(ExtendedDeclarationKind.wildCardIdentifier)
      dataType == SwiftParserTypes.UNKNOWN_DIRECTIVE_EXPRESSION -> HighlightData.of(ExtendedDeclarationKind.unknown)
      parent is SwiftNamedElement -> getNamedElementType(element)
      parent is SwiftAttribute -> HighlightData.of(ExtendedDeclarationKind.attributeName)
      // Inside @objc, argument tokens take the kind of the declaration the attribute decorates. A
      // method name there is marked callableDeclaration, so it gets the function-declaration
      // color; if no kind can be derived, the token falls back to the generic attribute-argument
      // color.
      attribute != null && attribute.name == "objc" -> {
        val declarationKind = getObjCAttributeArgumentType(attribute)
        when {
          declarationKind == null -> HighlightData.of(ExtendedDeclarationKind.attributeArgument)
          // A method kind alone would map to FUNCTION_CALL, so the extended kind is needed to pick
          // FUNCTION_DECLARATION.
          declarationKind == SwiftDeclarationKind.method -> HighlightData.of(declarationKind, ExtendedDeclarationKind.callableDeclaration)
          else -> HighlightData.of(declarationKind)
        }
      }
      // Because the objc branch comes first, objc arguments never reach the attributeArgumentValue
      // case below; validateAttributeArgument asserts exactly this.
      parent is SwiftAttributeArgument || parent is SwiftAttributeArgumentLabel -> HighlightData.of(ExtendedDeclarationKind.attributeArgument)
      parent is SwiftAttributeArgumentValue -> HighlightData.of(ExtendedDeclarationKind.attributeArgumentValue)
      // The three-level parent chain requires exact nesting under a parenthesized expression;
      // argument names nested any other way fall through to the later branches.
      parent is SwiftArgumentName && (parent.parent?.parent?.parent is SwiftParenthesizedExpression) ->
        return HighlightData.of(ExtendedDeclarationKind.tupleLabel) // a label in a tuple expression
      isOperator(dataType, parent) -> HighlightData.of(ExtendedDeclarationKind.builtInOperator)
      // A reference expression is classified here only inside a non-doc comment, where it is
      // marked as comment; in doc comments or plain code the result is null and reference
      // resolution takes over.
      dataType == SwiftParserTypes.REFERENCE_EXPRESSION -> { // might be comment's code
        val parentComment = PsiTreeUtil.getParentOfType(element, PsiComment::class.java, true)
        return if (parentComment != null && !CommentUtil.isDocComment(parentComment)) HighlightData.of(ExtendedDeclarationKind.comment) else null
      }
      else -> null
    }
  }

  /**
   * Recognizes punctuation tokens that act as built-in operators only under specific parents; the
   * same token under any other parent is not matched.
   */
  private fun isOperator(dataType: IElementType?, parent: PsiElement): Boolean {
    // Each clause pairs a token type with the parent it requires. `->` is matched piece by piece,
    // so MINUS and MORE each get operator color when their parent is a SwiftFunctionResult.
    return dataType == SwiftParserTypes.EQUAL && parent is SwiftInitializer // '=' of an initializer
           || dataType == SwiftParserTypes.AND && parent is SwiftProtocolCompositionTypeElement // & in : Equatable & Equatable
           || dataType == SwiftParserTypes.QUESTION_MARK && (
             parent is SwiftOptionalTypeElement          // : String?
             || parent is SwiftOptionalChainingExpression// x?.y
             || parent is SwiftAsSign                    // x as? String (part of the as operator)
           )
           || dataType == SwiftParserTypes.EXCL && (
             parent is SwiftForcedValueExpression                   // x!.y
             || parent is SwiftImplicitlyUnwrappedOptionalTypeElement // let x: String!
             || parent is SwiftAsSign                                 // x as! String  (part of the as operator)
           )
           || (dataType == SwiftParserTypes.MINUS || dataType == SwiftParserTypes.MORE)
           && parent is SwiftFunctionResult // return type "->"
  }

  /**
   * Works only for elements whose reference is a SwiftReferenceElement; any other reference, or
   * none, yields null and no color.
   */
  private fun getReferenceInfo(element: PsiElement): HighlightData? {
    val ref = element.reference as? SwiftReferenceElement<*> ?: return null

    if (element is SwiftInstanceSelfExpression) {
      // `self` expressions are not highlighted by reference
      return null
    }

    // Built-in operators get operator color without resolving. Inside an `as` or `is` operator,
    // null is returned instead, so the sign gets no color and no resolve check.
    if (isBuiltInBinaryOperator(element)) {
      val parent = element.parent
      val parentElementType = if (parent != null) SwiftPsiUtil.getElementType(parent) else null
      if (parentElementType != SwiftParserTypes.AS_OPERATOR && parentElementType != SwiftParserTypes.IS_OPERATOR) {
        return HighlightData.of(ExtendedDeclarationKind.builtInOperator)
      }
      return null
    }

    // Metatype suffixes such as the `Type` in `String.Type` are colored as keywords without being
    // resolved.
    if (isMetaTypeKeyword(element)) {
      return HighlightData.of(ExtendedDeclarationKind.metaTypeKeyword)
    }

    // symbolResult keeps the raw result for access checks, while result keeps it only when valid;
    // a symbol counts as resolved only through a valid result.
    val symbolResult = ref.advancedResolve().asSymbolResult()
    val result = symbolResult?.takeIf { it.isValidResult }
    val resolved = result?.symbol
    // Each early return below marks a reference that may legitimately fail to resolve as
    // resolved=true with no kind, so annotate reports no error and applies no color to it.
    if (resolved == null) {
      val unresolvedRef = ref
      if (isTuplePatternItemReferenceWithSingleItem(unresolvedRef)) {
        return HighlightData.of(null, null, ReferenceData(unresolvedRef, true, symbolResult))
      }

      // Key path members like `\.name` are left with their existing color even though they do not
      // resolve here.
      if (element is SwiftImplicitMemberExpression && element.parent is SwiftKeyPathExpression) {
        // Do not change color for implicit member expression within key path expression: "\.name"
        return HighlightData.of(null, null, ReferenceData(unresolvedRef, true, symbolResult))
      }

      if (isAnyType(element)) {
        return HighlightData.of(null, null, ReferenceData(unresolvedRef, true, symbolResult))
      }

      if (isOperatorInImportPath(element)) {
        return HighlightData.of(null, null, ReferenceData(unresolvedRef, true, symbolResult))
      }

      if (isBuiltinAttribute(element)) {
        return HighlightData.of(null, null, ReferenceData(unresolvedRef, true, symbolResult))
      }

      if (isArgumentNameInTupleTypeDefinition(element)) {
        return HighlightData.of(null, null, ReferenceData(unresolvedRef, true, symbolResult))
      }
      return HighlightData.of(null, null, ReferenceData(unresolvedRef, false, symbolResult)) // Unresolved
    }
    // An implicit initializer call such as `Foo()` is colored as its containing type. An explicit
    // init call, or one whose containing class is not found, falls through to the symbol's own
    // kind.
    if (resolved is SwiftInitializerSymbol && !SwiftPsiUtil.isExplicitInitCall(element)) {
      val containingClass = SwiftResolveUtil.findContainingClass(resolved)
      if (containingClass != null) {
        return HighlightData.of(containingClass.declarationKind, null, ReferenceData(ref, true, symbolResult))
      }
    }
    // Parameters get extended kinds for anonymous closure parameters and for argument names or
    // labels at use sites, which map to distinct colors in getAttributesKey. Other parameter
    // references fall through to the plain parameter kind.
    if (resolved is SwiftParameterSymbol) {
      if (resolved is SwiftAnonymousClosureParameterSymbol) {
        return HighlightData.of(
          SwiftDeclarationKind.parameter,
          ExtendedDeclarationKind.anonymousClosureParameter,
          ReferenceData(ref, true, symbolResult)
        )
      }
      else if (element is SwiftArgumentName || (element is SwiftArgumentLabel)) {
        return HighlightData.of(
          SwiftDeclarationKind.parameter,
          ExtendedDeclarationKind.argumentLabel,
          ReferenceData(ref, true, symbolResult)
        )
      }
    }

    return HighlightData.of(resolved.declarationKind, null, ReferenceData(ref, true, symbolResult))
  }

  /**
   * Reports only when the validity is inaccessible. Dynamic-member results are first unwrapped to
   * their backing property, so the message and fixes target a declaration that can be edited.
   */
  private fun checkAccessControl(
    element: PsiElement,
    holder: AnnotationHolder,
    symbolResult: SwiftSymbolResult<*>,
    ref: PsiReference
  ) {
    // validity may be rewritten below; the original is still available through symbolResult.
    var validity = symbolResult.validity
    if (validity.isInaccessible) {
      val origSymbol = symbolResult.symbol
      var resolved: SwiftSymbol = origSymbol
      // The dynamic-member validities are translated to INACCESSIBLE or INACCESSIBLE_SETTER so
      // that getAccessControlErrorMessage can detect the setter case. If the backing property is
      // missing, an error is logged and nothing is annotated.
      if (resolved is SwiftDynamicPropertySymbol) {
        when (validity) {
          SwiftResolveResult.Validity.INACCESSIBLE_DYNAMIC_PROPERTY -> {
            val propertySymbol = resolved.propertySymbol
            if (propertySymbol != null) {
              resolved = propertySymbol
              validity = SwiftResolveResult.Validity.INACCESSIBLE
            } else {
              OCLog.LOG.error("Property marked as inaccessible but not supplied")
              return
            }
          }
          SwiftResolveResult.Validity.INACCESSIBLE_DYNAMIC_PROPERTY_SETTER -> {
            val propertySymbol = resolved.propertySymbol
            if (propertySymbol != null) {
              resolved = propertySymbol
              validity = SwiftResolveResult.Validity.INACCESSIBLE_SETTER
            }else {
              OCLog.LOG.error("Property marked as inaccessible but not supplied")
              return
            }
          }
          else -> {}
        }
      }

      // The message is computed once and shared by the annotation for every range.
      val errorMessage: String = getAccessControlErrorMessage(element, resolved, validity)
      for (rangeToHighlight in getRangesToHighlight(element)) {
        var builder = when {
          else -> holder.newAnnotation(HighlightSeverity.ERROR, errorMessage)
        }
          .range(rangeToHighlight)
          .highlightType(ProblemHighlightType.ERROR)

        // Controls whether promotion fixes for the resolved symbol, and for any dynamic subscript,
        // are attached.
        var addFix = true

        // For implicit initializer calls, the initializer's own fix is added only if the
        // initializer itself is inaccessible, and the containing class gets a separate promote fix
        // when it blocks access. For example, an accessible init in an inaccessible class yields
        // only the class fix.
        if (resolved.declarationKind == SwiftDeclarationKind.initializer
            && !SwiftPsiUtil.isExplicitInitCall(element)) {
          // If reference is an initializer reference we check in order: 1. the initializer's access control 2.
          // the containing class's access control, since both can prevent the usage of the reference.
          addFix = !isAccessibleFromReference(resolved, element)
          val containingClass = SwiftResolveUtil.findContainingClass(resolved as SwiftMemberSymbol)
          if (containingClass != null
              && !isAccessibleFromReference(containingClass, element)) {
            builder = builder.withFix(
              SwiftPromoteAccessModifiersQuickFix(
                containingClass, element.project,
                promotedAccessLevelForAccessFromReference(containingClass, element), false)
            )
          }
        }

        // origSymbol is read here, not resolved, because resolved may already have been replaced
        // by the backing property; the subscript behind a dynamic member gets its own fix only
        // when it is inaccessible too.
        if (addFix) {
          // Synthetic symbols are skipped for the promotion fix.
          if (!resolved.isSynthetic) {
            builder = registerAccessControlFix(builder, element, resolved)
          }

          val dynamicSubscriptSymbol = (origSymbol as? SwiftDynamicPropertySymbol)?.subscriptSymbol
          if (dynamicSubscriptSymbol != null && !isAccessibleFromReference(dynamicSubscriptSymbol, element)) {
            builder = registerAccessControlFix(builder, element, dynamicSubscriptSymbol)
          }
        }

        // Create-from-usage fixes are attached here only when isShowResolveErrors is false, the
        // same mode in which unresolved references are downgraded.
        if (!isShowResolveErrors()) {
          builder = registerCreateFromUsageFixes(builder, ref, rangeToHighlight)
        }

        builder.create()
      }
    }
  }

  /**
   * Colors are silent INFORMATION annotations, so they add no problem markers; each range gets its
   * own annotation.
   */
  private fun applyTextAttribute(element: PsiElement, holder: AnnotationHolder, attribute: TextAttributesKey) {
    for (rangeToHighlight in this.getRangesToHighlight(element)) {
      holder.newSilentAnnotation(HighlightSeverity.INFORMATION)
        .range(rangeToHighlight)
        .textAttributes(attribute)
        .create()
    }
  }

  /**
   * accessLevels is the promoted level set needed for this reference. For a setter access, the
   * method offers to remove an existing custom setter modifier and, when the promoted set still
   * needs one, to promote with it. For other accesses it offers promotion, plus a variant without
   * a custom setter when the symbol had none.
   */
  private fun registerAccessControlFix(builder: AnnotationBuilder, element: PsiElement, symbol: SwiftSymbol): AnnotationBuilder {
    val project = element.project
    val accessLevels = promotedAccessLevelForAccessFromReference(symbol, element)
    var newBuilder = builder
    if (element.isSetterAccess) {
      if (getAccessLevels(symbol).hasCustomSetter) {
        newBuilder = newBuilder.withFix(SwiftRemoveSetterAccessModifierQuickFix(symbol, accessLevels))
      }
      if (accessLevels.hasCustomSetter) {
        newBuilder = newBuilder.withFix(SwiftPromoteAccessModifiersQuickFix(symbol, project, accessLevels, true))
      }
    }
    else {
      newBuilder = newBuilder.withFix(SwiftPromoteAccessModifiersQuickFix(symbol, project, accessLevels, false))

      // also offer promoting without a custom setter
      if (!getAccessLevels(symbol).hasCustomSetter && accessLevels.hasCustomSetter) {
        newBuilder = newBuilder.withFix(
          SwiftPromoteAccessModifiersQuickFix(symbol, project, accessLevels.removeCustomSetter(), false)
        )
      }
    }
    return newBuilder
  }

  /**
   * Builds the message from the symbol's presentable name, its current modifier text (the setter's
   * when forSetter is set) and the scope that level limits it to; dynamic-member symbols use a
   * separate bundle key.
   */
  @InspectionMessage
  private fun createAccessErrorMessage(symbol: SwiftSymbol, project: Project, forSetter: Boolean): String {
    val symbolName = symbol.presentableName
    val currentVisibility = when {
      forSetter -> getAccessLevelForSetter(symbol).accessModifierForSetter.text
      else -> getAccessLevel(symbol).accessModifier.text
    }
    val scope = describeAccessModifierScope(symbol, project, getAccessLevels(symbol), forSetter)

    return when (symbol) {
      is SwiftDynamicPropertySymbol -> SwiftBundle.message(
        "intention.access.control.error.access.dynamic",
        symbolName, currentVisibility, scope
      )
      else -> SwiftBundle.message(
        "intention.access.control.error.access",
        symbolName, currentVisibility, scope
      )
    }
  }

  /**
   * Used when a class is referenced from an inheritance clause. It shows all current modifiers
   * through presentation() and describes the getter-level scope.
   */
  @InspectionMessage
  private fun createOverrideErrorMessage(symbol: SwiftSymbol, project: Project): String {
    val symbolName = symbol.presentableName
    val accessLevels = getAccessLevels(symbol)
    val currentVisibility = accessLevels.accessModifiers.presentation()
    return SwiftBundle.message(
      "intention.access.control.error.override",
      symbolName,
      currentVisibility,
      describeAccessModifierScope(symbol, project, accessLevels, false)
    )
  }

  /**
   * Here `symbol` is the referencing element, not the resolved symbol. For implicit initializer
   * calls, the message names the containing type when that type is inaccessible, and otherwise
   * names the initializer.
   */
  @InspectionMessage
  private fun getAccessControlErrorMessage(symbol: PsiElement, resolved: SwiftSymbol, validity: SwiftResolveResult.Validity): String {
    val project = symbol.project
    return when {
      // A class referenced in an inheritance clause gets the override-style message instead of a
      // plain access message.
      resolved is SwiftClassSymbol && symbol.parent is SwiftTypeInheritanceClause -> createOverrideErrorMessage(resolved, project)
      resolved.declarationKind == SwiftDeclarationKind.initializer && !SwiftPsiUtil.isExplicitInitCall(symbol) ->
        (resolved as SwiftMemberSymbol).containingTypeSymbol?.takeIf {
          !isAccessibleFromReference(it, symbol)
        }?.let {
          createAccessErrorMessage(it, project, false)
        } ?: createAccessErrorMessage(resolved, project, validity == SwiftResolveResult.Validity.INACCESSIBLE_SETTER)
      else ->
        createAccessErrorMessage(resolved, project, validity == SwiftResolveResult.Validity.INACCESSIBLE_SETTER)
    }
  }

  /**
   * Matches an unqualified reference whose whole text is `Any`, written as an expression or a
   * type, so `Swift.Any` does not match.
   */
  private fun isAnyType(element: PsiElement): Boolean {
    return (element is SwiftReferenceExpression || element is SwiftReferenceTypeElement)
      && (element as SwiftQualifiedReferenceElement<*, *>).qualifier == null
      && "Any" == (element as SwiftQualifiedReferenceElement<*, *>).text
  }

  /**
   * Qualified references may get function, variable and type fixes, depending on whether they have
   * a qualifier and whether they sit inside a type declaration; every reference may get
   * initializer and enum case fixes. Other references take their name from the name element's
   * text, with the canonical text as fallback.
   */
  private fun registerCreateFromUsageFixes(builder: AnnotationBuilder, ref: PsiReference, range: TextRange): AnnotationBuilder {
    if (ref !is SwiftReferenceElement<*>) return builder
    var newBuilder = builder
    val specifiedReferenceName: String
    if (ref is SwiftQualifiedReferenceElement<*, *>) {
      val hasNoQualifier = ref.qualifier == null
      // hasDeclarationContext allows member fixes (property, method) even for unqualified names
      // written inside a type declaration.
      val hasDeclarationContext = PsiTreeUtil.getContextOfType(ref, SwiftTypeDeclaration::class.java, true) != null
      specifiedReferenceName = ref.name
      newBuilder = registerCreateFunctionFix(newBuilder, range, ref, hasNoQualifier, hasDeclarationContext, specifiedReferenceName)
      newBuilder = registerCreateVariableFix(newBuilder, range, ref, hasNoQualifier, hasDeclarationContext, specifiedReferenceName)
      newBuilder = registerCreateTypeFix(newBuilder, range, ref, specifiedReferenceName)
    }
    else {
      val nameElement = ref.nameElement
      specifiedReferenceName = if (nameElement != null) nameElement.text else ref.canonicalText
    }
    newBuilder = registerCreateInitializerFix(newBuilder, range, ref, specifiedReferenceName)
    return registerCreateEnumCaseFix(newBuilder, range, ref, specifiedReferenceName)
  }

  private fun registerCreateEnumCaseFix(
    builder: AnnotationBuilder,
    range: TextRange,
    qualified: SwiftReferenceElement<*>,
    name: String
  ): AnnotationBuilder {
    // Only names that are empty or start with a non-uppercase character are candidates for a new
    // enum case. Resolve is checked again here, and a valid result suppresses the fix.
    if (!name.isEmpty() && name[0].isUpperCase()) return builder
    val result = qualified.advancedResolve()
    if (result.isValidResult) return builder
    return builder
      .newFix(CreateSwiftEnumCaseFix(qualified, name))
      .range(range)
      .registerFix()
  }

  private fun registerCreateInitializerFix(
    builder: AnnotationBuilder,
    range: TextRange,
    qualified: SwiftReferenceElement<*>,
    name: String
  ): AnnotationBuilder {
    // Only for a reference that is the direct child of a call expression, such as `Foo(x)`. The
    // name must be `init`, or an uppercase-initial name on a qualified reference.
    if (qualified.parent !is SwiftCallExpression) return builder
    if ("init" == name || !name.isEmpty() && name[0].isUpperCase() && qualified is SwiftQualifiedReferenceElement<*, *>) {
      val call = qualified.parent as SwiftCallExpression
      val result = qualified.advancedResolve()
      // A valid resolve means a matching initializer already exists, so no fix is added.
      if (result.isValidResult) return builder

      return builder
        .newFix(CreateSwiftInitializerFix(call))
        .range(range)
        .registerFix()
    }
    return builder
  }

  private fun registerCreateVariableFix(
    builder: AnnotationBuilder,
    range: TextRange,
    qualified: SwiftQualifiedReferenceElement<*, *>,
    hasNoQualifier: Boolean,
    hasDeclarationContext: Boolean,
    name: String
  ): AnnotationBuilder {
    // Variables are offered only for expression references that are not part of a call and do not
    // start with an uppercase letter; an empty name passes this case check.
    if (qualified !is SwiftReferenceExpression) return builder
    if (qualified.context is SwiftCallExpression) return builder
    if (name.isNotEmpty() && name[0].isUpperCase()) return builder

    var newBuilder = builder
    // Unqualified names get a global variable fix. They also get a local one unless the nearest
    // control-flow owner is the file itself, that is, top-level code.
    if (hasNoQualifier) {
      val flowOwner = PsiTreeUtil.getContextOfType(qualified, SwiftControlFlowOwner::class.java, true)
      // Create global variable
      newBuilder = newBuilder
        .newFix(CreateGlobalSwiftVariableFix(qualified, name))
        .range(range)
        .registerFix()
      if (flowOwner !is SwiftFile) {
        // Create local variable
        newBuilder = newBuilder
          .newFix(CreateLocalSwiftVariableFix(qualified, name))
          .range(range)
          .registerFix()
      }
    }
    // A property fix is offered for qualified names like `obj.x`, or for unqualified ones written
    // inside a type declaration.
    if (!hasNoQualifier || hasDeclarationContext) {
      newBuilder= newBuilder
        .newFix(CreateSwiftPropertyFix(qualified, name))
        .range(range)
        .registerFix()
    }
    return newBuilder
  }

  private fun registerCreateFunctionFix(
    builder: AnnotationBuilder,
    range: TextRange,
    qualified: SwiftQualifiedReferenceElement<*, *>,
    hasNoQualifier: Boolean,
    hasDeclarationContext: Boolean,
    name: String
  ): AnnotationBuilder {
    // Requires the reference to be the callee of a call expression; unlike the variable case, an
    // empty name is rejected here.
    val call = qualified.parent as? SwiftCallExpression ?: return builder
    if (name.isEmpty() || name[0].isUpperCase()) return builder

    var newBuilder = builder
    // Same split as for variables: unqualified names get a global function, and qualified or
    // in-type names get a method.
    if (hasNoQualifier) {
      newBuilder = newBuilder
        .newFix(CreateGlobalSwiftFunctionFix(call, name))
        .range(range)
        .registerFix()
    }
    if (!hasNoQualifier || hasDeclarationContext) {
      newBuilder = newBuilder
        .newFix(CreateSwiftMethodFix(call, name))
        .range(range)
        .registerFix()
    }
    return newBuilder
  }

  private fun registerCreateTypeFix(
    builder: AnnotationBuilder,
    range: TextRange,
    typeRef: SwiftQualifiedReferenceElement<*, *>,
    name: String
  ): AnnotationBuilder {
    // A type fix is offered only when the reference is a type element, a call whose reference
    // starts a compound identifier, or a non-empty name that does not start lowercase. A lowercase
    // expression reference outside a call gets none.
    val isCall = typeRef.context is SwiftCallExpression

    if (typeRef !is SwiftReferenceTypeElement &&  // type reference
        (!isCall || !SwiftCreateFromUsageUtils.isCompoundIdentifierStart(typeRef)) &&  // constructor, only if valid identifier (A.b not B.C)
        (name.isEmpty() || name[0].isLowerCase())  // don't mistake functions or instances for types
    ) {
      return builder
    }
    // If any candidate is an initializer or a type symbol, the type already exists and no type fix
    // is added.
    for (result in typeRef.multiResolveReference(false)) {
      val symbol = result.symbol
      if (symbol is SwiftInitializerSymbol || symbol is SwiftTypeSymbol) {
        // symbols exist, aborting fix creation
        return builder
      }
    }
    return SwiftCreateFromUsageUtils.registerCreateTypeFixes(builder, typeRef, range, name)
  }

  private fun validateAttributeArgument(element: PsiElement, holder: AnnotationHolder) {
    val attribute = PsiTreeUtil.getParentOfType(element, SwiftAttribute::class.java, true) ?: return
    val attributeName = attribute.name ?: return
    assert(attributeName != "objc")
    val attributeArgument = PsiTreeUtil.getParentOfType(element, SwiftAttributeArgument::class.java, true) ?: return
    if (!SwiftBuiltInAttributes.isValidArgument(attributeName, attributeArgument)) {
      for (rangeToHighlight in this.getRangesToHighlight(element)) {
        holder.newSilentAnnotation(HighlightSeverity.ERROR)
          .range(rangeToHighlight)
          .highlightType(ProblemHighlightType.ERROR)
          .create()
      }
    }
  }

  /**
   * Derives the kind from the attribute's grandparent. A named declaration gives its own kind, a
   * variable declaration gives property only when its first pattern is a property, and a modifier
   * clause counts as a method; anything else gives null.
   */
  private fun getObjCAttributeArgumentType(attribute: SwiftAttribute): SwiftDeclarationKind? {
    val parent = attribute.parent
    if (parent != null) {
      val grandParent = parent.parent
      if (grandParent is SwiftNamedElement) {
        return grandParent.declarationKind
      }
      else if (grandParent is SwiftVariableDeclaration) {
        val identifierPattern = grandParent.variables.firstOrNull() as SwiftIdentifierPattern?
        val declarationKind = identifierPattern?.declarationKind
        return if (declarationKind == SwiftDeclarationKind.property) declarationKind else null
      }
      else if (grandParent is SwiftModifierClause) {
        return SwiftDeclarationKind.method
      }
    }
    return null
  }

  /**
   * True when the reference is a tuple pattern item name whose reference reports that it may be
   * unresolved; such names are exempt from the unresolved error.
   */
  private fun isTuplePatternItemReferenceWithSingleItem(ref: PsiReference): Boolean {
    return (ref as? SwiftTuplePatternItemName)?.swiftReference
             ?.let { it as? SwiftTuplePatternItemNameReference }
             ?.mayBeUnresolved() == true
  }

  /**
   * Recognizes the `Type` and `Protocol` suffixes, as in `String.Type`. Both the element and its
   * qualifier must be metatype references, and an unqualified `Type` returns false.
   */
  private fun isMetaTypeKeyword(element: PsiElement): Boolean {
    val name = (element as? SwiftReferenceExpression)?.name
    if (name != "Type" && name != "Protocol") {
      return false
    }

    val qualifier = (element as? SwiftReferenceExpression)?.qualifier ?: return false

    return (element as? SwiftReferenceExpression)?.isMetaTypeReference() ?: false
      && qualifier.isMetaTypeReference()
  }

  /**
   * Finds the nearest parenthesized expression unless a call is closer, so argument names in calls
   * are excluded. A name counts when its tuple is inside a string, or initializes a pattern
   * without a type annotation, as in `let t = (a: 1, b: 2)`.
   */
  private fun isArgumentNameInTupleTypeDefinition(element: PsiElement): Boolean {
    if (element !is SwiftArgumentName) return false
    val parenthesizedExpression = element.parentOfTypes(SwiftParenthesizedExpression::class, SwiftCall::class)
      .let { it as? SwiftParenthesizedExpression } ?: return false

    return when (val owner = parenthesizedExpression.parentOfTypes(SwiftPatternInitializer::class, SwiftComplexOperatorExpression::class, SwiftString::class)) {
      is SwiftString -> true // string interpolation
      is SwiftPatternInitializer -> owner.pattern !is SwiftTypeAnnotatedPattern // tuple expression
      else -> false
    }
  }

  private fun isBuiltinAttribute(element: PsiElement): Boolean {
    return element is SwiftAttribute && element.isBuiltIn
  }

  /**
   * MultiRangeReference ranges are relative to the element, so they are shifted by textOffset into
   * file coordinates; a range 0..3 on an element at offset 100 becomes 100..103.
   */
  private fun getRangesToHighlight(element: PsiElement): List<TextRange> {
    return if (element is MultiRangeReference) {
      element.ranges.map { it.shiftRight(element.textOffset) }
    }
    else {
      listOf(getSingleRangeToHighlight(element))
    }
  }

  /**
   * References are narrowed to their name element, so qualifiers stay uncovered; for `foo.bar`
   * only `bar` is marked. Attributes span from the element's textOffset to the end of the name,
   * and elements without a name element use their full text range.
   */
  private fun getSingleRangeToHighlight(element: PsiElement): TextRange {
    if (element is SwiftReferenceElement<*>) {
      val nameElement = element.nameElement
      if (nameElement != null) {
        return if (element is SwiftAttribute) TextRange.create(element.textOffset, nameElement.textRange.endOffset) else nameElement.textRange
      }
    }
    return element.textRange
  }

  /**
   * An operator sign is built in when its parent's element type is in BUILT_IN_OPERATORS, when it
   * is `=`, or when it is `&` and its grandparent is a metatype expression.
   */
  private fun isBuiltInBinaryOperator(element: PsiElement): Boolean {
    if (element !is SwiftOperatorSign) return false
    val type = element.parent
    if (SwiftTokenTypes.BUILT_IN_OPERATORS.contains(SwiftPsiUtil.getElementType(type))) return true
    return when (element.getText()) {
      "=" -> return true
      "&" -> {
        // '&' sign is built-in operator in only meta type references context: ex. String.self & String
        val expression = type.parent as? SwiftExpression
        expression != null && expression.isMetaTypeReference()
      }
      else -> false
    }
  }

  /**
   * Operator signs in an import path are exempt from the unresolved error.
   */
  private fun isOperatorInImportPath(element: PsiElement): Boolean {
    return element is SwiftOperatorSign && element.parent is SwiftImportPath
  }

  companion object {
    /**
     * Token types that getSyntaxInfo classifies; any other token goes straight to reference
     * resolution.
     */
    private val SYNTAX_INFO_TOKENS =
      TokenSet.orSet(
        SwiftTokenTypes.PARAMETER_NAMES_WITH_INOUT, // parameter names
        TokenSet.create(
          SwiftParserTypes.IDENTIFIER,
          SwiftParserTypes.AT, SwiftParserTypes.OPERATOR_SIGN, SwiftParserTypes.COLON, SwiftParserTypes.EQUAL,  // operators
          SwiftParserTypes.AND, SwiftParserTypes.QUESTION_MARK, // operators
          SwiftParserTypes.EXCL, SwiftParserTypes.MINUS, SwiftParserTypes.MORE,  // operators
          SwiftParserTypes.UNKNOWN_DIRECTIVE_EXPRESSION, SwiftParserTypes.REFERENCE_EXPRESSION)) // comment code

    /**
     * For callers that have only a declaration kind. Kinds that depend on an extended kind get
     * their non-declaration color, e.g. method gives FUNCTION_CALL and parameter gives PARAMETER.
     */
    fun getAttributesKey(kind: SwiftDeclarationKind): TextAttributesKey? = getAttributesKey(kind, null)

    /**
     * Mutable so tests can switch isShowResolveErrors off; it is read on every annotation, not
     * cached.
     */
    @TestOnly
    var INTERNAL_IN_TEST = true

    /**
     * Read once, when the companion is initialized.
     */
    private val IS_INTERNAL: Boolean = ApplicationManager.getApplication().isInternal

    /**
     * Describes where the symbol is visible at the relevant level (setter or getter). fileprivate
     * gives the file name; private gives the surrounding type, or else the file. Wider levels give
     * the sorted, comma-joined module names, so modules B and A read `A, B`, or the project name
     * if the symbol has no file.
     */
    fun describeAccessModifierScope(symbol: SwiftSymbol, project: Project, accessLevels: SwiftAccessLevels, isSetter: Boolean): String {
      val level = if (isSetter) accessLevels.setter else accessLevels.getter
      return when (level) {
        SwiftAccessLevel.FILEPRIVATE -> symbol.containingFile!!.presentableName
        SwiftAccessLevel.PRIVATE -> {
          val surroundingTypeSymbol = (symbol as? SwiftMemberSymbol)?.surroundingTypeSymbol
          surroundingTypeSymbol?.presentableName ?: symbol.containingFile!!.presentableName
        }
        else -> symbol.getContainingPsiFile(project)?.let {
          SwiftModuleUtil.getAllModuleNames(it)
            .sorted()
            .joinToString()
        } ?: project.name
      }
    }

    /**
     * Applies only when the element is the name identifier of its named parent; a local variable
     * whose name matches `` `self` `` returns null.
     */
    @JvmStatic
    fun getNamedElementType(element: PsiElement): HighlightData? {
      val parent = element.parent as SwiftNamedElement
      if (element !== parent.nameIdentifier) return null
      val kind = parent.declarationKind
      // Names outside parameters keep their kind, with callable declarations marked for the
      // declaration color. Inside a parameter, a name that is not the external identifier gets the
      // plain kind. An external-only name gets only externalParameter, and a name that is both
      // keeps the parameter kind plus externalParameter.
      return when {
        kind == SwiftDeclarationKind.localVariable && element.textMatches("`self`") -> null
        parent.parent !is SwiftParameter -> {
        when {
          (parent is SwiftCallableDeclaration<*>) -> HighlightData.of(kind, ExtendedDeclarationKind.callableDeclaration)
          parent is SwiftTupleTypeItem -> HighlightData.of(kind)
          else -> HighlightData.of(kind)
        }
      }
        (parent.parent as SwiftParameter).externalNameIdentifier !== parent -> HighlightData.of(kind)
        (parent.parent as SwiftParameter).nameIdentifier !== parent -> HighlightData.of(ExtendedDeclarationKind.externalParameter)
        else -> HighlightData.of(kind, ExtendedDeclarationKind.externalParameter)
      }
    }

    /**
     * With a declaration kind, function-like kinds split into declaration and call colors on
     * callableDeclaration, and parameters pick among external, anonymous closure, argument label
     * and plain colors. Without a declaration kind, only the extended kind decides. The null
     * branches, and callableDeclaration, comment or unknown on their own, give no color.
     */
    @JvmStatic
    fun getAttributesKey(kind: SwiftDeclarationKind?, extendedDeclarationKind: ExtendedDeclarationKind?): TextAttributesKey? {
      return if (kind != null) {
        when (kind) {
          // A method name at its declaration carries callableDeclaration and gets
          // FUNCTION_DECLARATION; a resolved call reference has no extended kind and gets
          // FUNCTION_CALL.
          SwiftDeclarationKind.method ->
            return if (extendedDeclarationKind === ExtendedDeclarationKind.callableDeclaration) SwiftHighlighterColors.FUNCTION_DECLARATION else SwiftHighlighterColors.FUNCTION_CALL
          SwiftDeclarationKind.localVariable -> SwiftHighlighterColors.LOCAL_VARIABLE
          SwiftDeclarationKind.globalVariable -> SwiftHighlighterColors.GLOBAL_VARIABLE
          SwiftDeclarationKind.globalFunction ->
            return if (extendedDeclarationKind === ExtendedDeclarationKind.callableDeclaration) SwiftHighlighterColors.FUNCTION_DECLARATION else SwiftHighlighterColors.FUNCTION_CALL
          SwiftDeclarationKind.prefixOperator, SwiftDeclarationKind.infixOperator, SwiftDeclarationKind.postfixOperator,
          SwiftDeclarationKind.prefixOperatorFunction, SwiftDeclarationKind.infixOperatorFunction,
          SwiftDeclarationKind.postfixOperatorFunction -> SwiftHighlighterColors.OPERATION_SIGN
          SwiftDeclarationKind.structDeclaration, SwiftDeclarationKind.enumDeclaration, SwiftDeclarationKind.precedenceGroup ->
            SwiftHighlighterColors.STRUCT_REFERENCE
          SwiftDeclarationKind.property -> SwiftHighlighterColors.PROPERTY
          SwiftDeclarationKind.classDeclaration -> SwiftHighlighterColors.CLASS_REFERENCE
          SwiftDeclarationKind.actorDeclaration -> SwiftHighlighterColors.ACTOR_REFERENCE
          SwiftDeclarationKind.protocolDeclaration -> SwiftHighlighterColors.PROTOCOL_REFERENCE
          SwiftDeclarationKind.localFunction ->
            return if (extendedDeclarationKind === ExtendedDeclarationKind.callableDeclaration) SwiftHighlighterColors.NESTED_FUNCTION_DECLARATION else SwiftHighlighterColors.NESTED_FUNCTION_CALL
          SwiftDeclarationKind.typeAlias -> SwiftHighlighterColors.TYPEALIAS_REFERENCE
          SwiftDeclarationKind.inlinedParameter -> SwiftHighlighterColors.INLINE_CLOSURE_PARAMETER
          SwiftDeclarationKind.enumCase -> SwiftHighlighterColors.ENUM_VALUE
          SwiftDeclarationKind.parameter ->
            when (extendedDeclarationKind) {
              ExtendedDeclarationKind.externalParameter -> SwiftHighlighterColors.EXTERNAL_PARAMETER
              ExtendedDeclarationKind.anonymousClosureParameter -> SwiftHighlighterColors.ANONYMOUS_CLOSURE_PARAMETER
              ExtendedDeclarationKind.argumentLabel -> SwiftHighlighterColors.ARGUMENT_LABEL
              else -> SwiftHighlighterColors.PARAMETER
            }
          SwiftDeclarationKind.genericParameter -> SwiftHighlighterColors.TYPE_PARAMETER
          SwiftDeclarationKind.associatedType -> SwiftHighlighterColors.ASSOCIATED_TYPE
          SwiftDeclarationKind.module -> SwiftHighlighterColors.MODULE_NAME
          SwiftDeclarationKind.tupleTypeItem -> SwiftHighlighterColors.TUPLE_TYPE_LABEL
          // The when has no else, so every SwiftDeclarationKind must appear in some branch; a new
          // kind must be listed here before this compiles.
          SwiftDeclarationKind.label, SwiftDeclarationKind.closure, SwiftDeclarationKind.subscript, SwiftDeclarationKind.initializer,
          SwiftDeclarationKind.deinitializer, SwiftDeclarationKind.argument, SwiftDeclarationKind.extensionDeclaration,
          SwiftDeclarationKind.importStatement, SwiftDeclarationKind.propertyDeclaration, SwiftDeclarationKind.dynamicCallable,
          SwiftDeclarationKind.foreign -> null
        }
      } else {
        when (extendedDeclarationKind) {
          ExtendedDeclarationKind.attributeName -> SwiftHighlighterColors.ATTRIBUTE_NAME
          ExtendedDeclarationKind.attributeArgument, ExtendedDeclarationKind.attributeArgumentValue ->
            SwiftHighlighterColors.ATTRIBUTE_ARGUMENT
          ExtendedDeclarationKind.externalParameter -> SwiftHighlighterColors.EXTERNAL_PARAMETER
          ExtendedDeclarationKind.argumentLabel -> SwiftHighlighterColors.ARGUMENT_LABEL
          ExtendedDeclarationKind.tupleLabel -> SwiftHighlighterColors.TUPLE_LABEL
          ExtendedDeclarationKind.builtInOperator -> SwiftHighlighterColors.OPERATION_SIGN
          ExtendedDeclarationKind.metaTypeKeyword -> SwiftHighlighterColors.KEYWORD
          ExtendedDeclarationKind.wildCardIdentifier -> SwiftHighlighterColors.WILDCARD
          ExtendedDeclarationKind.callableDeclaration, ExtendedDeclarationKind.comment, ExtendedDeclarationKind.unknown -> null
          else -> null
        }
      }
    }
  }

  /**
   * Only keyword token types qualify. Under patterns, tuple type items, argument names or labels
   * and attribute values, keywords are always erased. Under reference or implicit member
   * expressions they are erased except for the INIT, INSTANCE_SELF and SUPER tokens, which keep
   * keyword color.
   */
  private fun isKeywordToErase(element: PsiElement): Boolean {
    val type = SwiftPsiUtil.getElementType(element)
    if (!SwiftTokenTypes.KEYWORDS.contains(type)) return false
    return when (element.parent) {
      is SwiftIdentifierPattern,
      is SwiftTupleTypeItem,
      is SwiftArgumentName,
      is SwiftArgumentLabel,
      is SwiftAttributeArgumentValue -> true
      is SwiftReferenceExpression,
      is SwiftImplicitMemberExpression -> {
        type != SwiftParserTypes.INIT
        && type != SwiftParserTypes.INSTANCE_SELF
        && type != SwiftParserTypes.SUPER
      }
      else -> false
    }
  }
}
