/*
 * Adds a missing case to a Swift enum when a reference such as `.foo` or `Color.foo` names a case
 * the enum does not declare. isAvailable and findCandidates both use getTargetEnum to find the
 * enum: from the single expected type of an implicit member expression, or from the metatype of
 * the qualifier. findCandidates offers that enum's definition as the insertion point.
 * createAtLevel derives associated-value types from call arguments or from an enum case pattern,
 * inserts the case and, if it has associated values, starts an inline template over each of their
 * types.
 */
package com.jetbrains.swift.codeinsight.highlighting.quickfixes

import com.intellij.codeInsight.template.TemplateBuilder
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.template.SwiftTemplateUtils
import com.jetbrains.swift.psi.SwiftAsPattern
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftEnumCasePattern
import com.jetbrains.swift.psi.SwiftEnumDeclaration
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftExpressionPattern
import com.jetbrains.swift.psi.SwiftFunctionTypeElement
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression
import com.jetbrains.swift.psi.SwiftIsPattern
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftOptionalPattern
import com.jetbrains.swift.psi.SwiftPattern
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftTaggedEnumCase
import com.jetbrains.swift.psi.SwiftTuplePattern
import com.jetbrains.swift.psi.SwiftTupleTypeElement
import com.jetbrains.swift.psi.SwiftTypeAnnotatedPattern
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftValueBindingPattern
import com.jetbrains.swift.psi.SwiftWildcardPattern
import com.jetbrains.swift.psi.impl.SwiftPsiImplUtil
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftMetaType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftEnumSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcEnumSymbol
import java.util.Comparator
import java.util.SortedSet
import java.util.TreeSet

class CreateSwiftEnumCaseFix(element: SwiftReferenceElement<*>, name: String) : SwiftCreateFromUsageFixBase<SwiftReferenceElement<*>>(element, name, SwiftDeclarationKind.enumCase) {

  override fun isAvailable(project: Project, editor: Editor, file: PsiFile): Boolean {
    return referenceElement?.let { element ->
      val name = escapedName
      // The fix is not offered for invalid names, template placeholders or a reference spelled
      // `init`.
      if (!SwiftNameUtil.isValidName(name) || SwiftNameUtil.isTemplate(name) || element.rawName == "init") return@let false
      val targetEnum = getTargetEnum(element)
      // Objective-C enums and library symbols are rejected, so the case is only added to enums
      // declared in editable Swift source.
      targetEnum != null && targetEnum !is SwiftObjcEnumSymbol && !SwiftPsiImplUtil.isLibrarySymbol(targetEnum)
    } ?: false
  }

  override fun createAtLevel(referenceElement: SwiftReferenceElement<*>, targetLevel: SwiftPsiElement, editor: Editor) {
    // Only an enum declaration can receive the case; any other level is silently ignored.
    if (targetLevel !is SwiftEnumDeclaration) return
    val project = targetLevel.project

    val elementFactory = SwiftPsiElementFactory.getInstance(project)

    val parent = referenceElement.parent
    // For a call like `Color.foo(1, x: s)`, the argument type of the call becomes the
    // associated-value tuple.
    val callType = if (parent is SwiftCallExpression) {
      parent.getArgumentType(-1, true)
    } else if (parent is SwiftEnumCasePattern) {
      // For a pattern such as `case .foo(let a, 3)`, the associated types come from the argument
      // pattern; with no argument pattern the case gets no associated values.
      val argumentPattern = parent.argumentPattern
      argumentPattern?.let { calculateGeneratedType(it) }
    } else {
      null
    }

    val caseText = buildString {
      append(escapedName)
      if (callType != null) {
        // The type is rendered relative to the target enum, so name `foo` with type `(Int, x:
        // String)` gives `case foo(Int, x: String)`.
        append(callType.getReferenceAdjustedText(targetLevel))
      }
    }

    val enumCaseClause = elementFactory.createEnumCaseClause("case $caseText", targetLevel)
    val addedCaseClause = targetLevel.addEnumCaseClause(enumCaseClause)
    // The created clause contains only the new case, so its first entry is that case.
    val addedCase = addedCaseClause.enumCaseList.first()
    // A case without associated values has nothing to fill in, so only the cursor is moved onto
    // it.
    if (addedCase !is SwiftTaggedEnumCase) {
      SwiftTemplateUtils.positionCursor(project, addedCase.containingFile, addedCase, true)
      return
    }

    val newEditor = SwiftTemplateUtils.positionCursor(project, addedCase.containingFile, addedCase) ?: return
    // Pending PSI changes are flushed and the document is unblocked before the template starts
    // editing it.
    PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(newEditor.document)
    val templateBuilder = TemplateBuilderImpl(addedCase)

    buildTemplate(addedCase.tupleTypeElement, templateBuilder)
    // Finishing the template leaves the caret after the new case.
    templateBuilder.setEndVariableAfter(addedCase)
    TemplateManager.getInstance(project).startTemplate(newEditor, templateBuilder.buildInlineTemplate())
  }

  override fun findCandidates(): List<PsiElement> {
    // The set orders and deduplicates candidates by text offset; here it holds at most one
    // definition.
    val comparator = Comparator.comparingInt<PsiElement> { it.textOffset }
    val candidates = TreeSet(comparator)
    val referenceElement = referenceElement ?: return candidates.toList()
    val targetEnum = getTargetEnum(referenceElement)
    if (targetEnum != null) {
      val definition = targetEnum.locateDefinition(referenceElement.project)
      if (definition != null) candidates.add(definition)
    }

    return candidates.toList()
  }

  private fun getTargetEnum(element: SwiftReferenceElement<*>): SwiftEnumSymbol? {
    if (element is SwiftImplicitMemberExpression) {
      val expectedTypes = SwiftExpectedTypeProvider.expectedTypesForImplicitlyQualifiedExpression(element, true)
      // Zero or several expected types make the target ambiguous, so no enum is chosen.
      if (expectedTypes.size != 1) return null
      val type = expectedTypes[0].type
      val symbol = SwiftTypeUtil.resolveClassTypeSymbol(type)
      return symbol as? SwiftEnumSymbol
    } else {
      // For `Color.red` the qualifier has the metatype of `Color`, and its component resolves to
      // the enum; a qualifier that is an instance rather than a type is not a metatype and yields
      // null.
      val qualifierType = referenceQualifier.let { if (it is SwiftExpression) it.type?.resolveType() else null }
      return if (qualifierType !is SwiftMetaType) {
        null
      } else {
        SwiftTypeUtil.resolveClassTypeSymbol(qualifierType.component) as? SwiftEnumSymbol
      }
    }
  }

  /**
   * Maps a case pattern to the type the new case should declare; `(let a, 3)` becomes a tuple of
   * Any and the literal's type. Any null intermediate type falls back to Any.
   */
  internal fun calculateGeneratedType(pattern: SwiftPattern): SwiftType {
    val factory = SwiftTypeFactory.getInstance()
    return when (pattern) {
      is SwiftExpressionPattern -> pattern.expression.type
      is SwiftTuplePattern -> pattern.tuplePatternItemList.map { tupleItem ->
        object : SwiftSequencedType.Item {
          override fun getSwiftType(): SwiftType {
            return calculateGeneratedType(tupleItem.pattern)
          }
          override fun getResolveResult(): SwiftResolveResult<out SwiftSymbol> {
            return SwiftResolveResult.empty()
          }
          // A labelled item such as `(x: let a)` keeps `x` as the tuple element's external name.
          override fun getExternalName(): String? {
            return tupleItem.name
          }
          override fun getInitializer(): SwiftExpression? {
            return null
          }
        }
      }.let { factory.createTupleTypeOfItems(it) }
      is SwiftIsPattern -> pattern.typeElement?.type
      is SwiftTypeAnnotatedPattern -> pattern.typeAnnotation.typeElement?.type
      is SwiftAsPattern -> pattern.typeElement?.type
      is SwiftOptionalPattern -> pattern.pattern?.let { factory.createOptionalType(calculateGeneratedType(it), SwiftContext.of(pattern)) }
      is SwiftValueBindingPattern -> pattern.pattern?.let { calculateGeneratedType(it) }
      is SwiftEnumCasePattern,
      is SwiftIdentifierPattern,
      is SwiftWildcardPattern -> {
        // These patterns carry no type information of their own, so they contribute Any.
        SwiftType.ANY
      }
      else -> {
        // An unrecognised pattern is logged as an error but still yields Any, so the fix keeps
        // working.
        OCLog.LOG.error("Unknown swift pattern: ${pattern.javaClass}")
        SwiftType.ANY
      }
    } ?: SwiftType.ANY
  }

  /**
   * Walks the generated type and turns each leaf type into a template variable prefilled with its
   * current text. Tuple types recurse into every item, and function types recurse into their
   * domain and, when present, their image. For example, `(Int, String)` yields two editable
   * variables, `Int` and `String`.
   */
  private fun buildTemplate(element: SwiftTypeElement, templateBuilder: TemplateBuilder) {
    when (element) {
      is SwiftTupleTypeElement -> {
        for (item in element.items) {
          buildTemplate(item.typeElement, templateBuilder)
        }
      }
      is SwiftFunctionTypeElement -> {
        buildTemplate(element.domain, templateBuilder)
        element.image?.let { buildTemplate(it, templateBuilder) }
      }
      else -> templateBuilder.replaceElement(element, element.text)
    }
  }

}
