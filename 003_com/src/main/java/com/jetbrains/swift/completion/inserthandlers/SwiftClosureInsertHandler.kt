/*
 * Turns a closure just inserted by completion into an editable signature. It finds the closure
 * expression at the insertion offset. If the closure is the call's only closure argument, it first
 * tries to rewrite the call into trailing-closure form. With no signature it only moves the caret
 * into the body. Otherwise it deletes the closure and replays it as a live template, with
 * variables for parameter names and for generic type references that the function type left
 * unsubstituted; one namesUsed set is shared across both parameter clauses and the result type.
 */
package com.jetbrains.swift.completion.inserthandlers

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.TextResult
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.codeInsight.template.impl.TemplateState
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.sequenceOfNotNull
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftClosureParameter
import com.jetbrains.swift.psi.SwiftClosureSignature
import com.jetbrains.swift.psi.SwiftReferenceTypeElement
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument
import com.jetbrains.swift.psi.SwiftTrailingClosureUtils
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.impl.types.SwiftNonSubstitutedGenericType
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftRecursiveTypeVisitor
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.refactoring.makeUniqueNames
import com.jetbrains.swift.refactoring.suggestNames

/**
 * `type` is scanned for unsubstituted generics, while `domain` is read by parameter position. Each
 * parameter list handled here therefore needs at least as many domain items as it has parameters.
 */
class SwiftClosureInsertHandler(
  val type: SwiftFunctionType,
  private val domain: SwiftSequencedType<out SwiftSequencedType.Item>
) : InsertHandler<LookupElement> {
  override fun handleInsert(context: InsertionContext, item: LookupElement) {
    doInsert(context.file, context.document, context.editor, context.startOffset, context)
  }

  /**
   * Looks first for a closure that is the direct parent of the element at startOffset, then for
   * the expression of an enclosing trailing closure argument. It returns without change when the
   * editor has no project or no closure is found.
   */
  fun doInsert(file: PsiFile, document: Document, editor: Editor, startOffset: Int, context: InsertionContext? = null) {
    val project = editor.project ?: return

    val startElement = file.findElementAt(startOffset)
    val closure = startElement?.parent as? SwiftClosureExpression
                  ?: PsiTreeUtil.getParentOfType(startElement, SwiftTrailingClosureArgument::class.java, true)?.expression_2 ?: return
    // The result of the conversion is used from here on, because it may be a different closure
    // element from the one found.
    val fixedClosure = if (isOnlyTrailingClosure(closure)) {
      SwiftTrailingClosureUtils.convertArgumentsToTrailingClosureIfPossible(closure)
    }
    else {
      closure
    }

    // Flushes postponed PSI operations from the conversion, so the direct document edits below run
    // on an up-to-date, unblocked document.
    PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document)

    val closureSignature = fixedClosure.closureSignature
    if (closureSignature == null) {
      moveToClosureBody(editor, fixedClosure)
      return
    }

    startTemplate(fixedClosure, closureSignature, editor, document, project)
  }

  private fun isOnlyTrailingClosure(closure: SwiftClosureExpression): Boolean {
    val call = PsiTreeUtil.getParentOfType(closure, SwiftCall::class.java, true) ?: return false
    // A call that already has a trailing closure is never converted again.
    if (call.trailingClosureArgumentList.isNotEmpty()) return false

    // Example: f(a, { }) gives true, f({ }, { }) gives false because two closures match, and a
    // call with no argument list gives false.
    return call.argumentList?.argumentList
             ?.filter { it.expression is SwiftClosureExpression }
             ?.singleOrNull() != null
  }

  private fun startTemplate(closure: SwiftClosureExpression,
                            closureSignature: SwiftClosureSignature,
                            editor: Editor,
                            document: Document,
                            project: Project) {
    val nonSubstitutedTypes = collectNonSubstitutedTypes(closure)

    // The template is built from the closure's own text and PSI. The closure is then deleted and
    // the template started at its old start offset, so the text returns with variables in place.
    val builder = TemplateBuilderImpl(closure)
    val namesUsed = HashSet<String>()
    // Inlined parameters and the parenthesized clause are each indexed from 0 against domain.
    val parameterList = closureSignature.inlinedClosureParameterClause?.inlinedParameterList
    addParametersToTemplate(project, builder, parameterList, nonSubstitutedTypes, namesUsed)

    val otherParameterList = closureSignature.closureParameterClause?.closureParameterList
    addParametersToTemplate(project, builder, otherParameterList, nonSubstitutedTypes, namesUsed)

    addUnsubstitutedTypesToTemplate(builder, closureSignature.functionResult, nonSubstitutedTypes, namesUsed)

    // When the template finishes, the caret lands right after the signature.
    builder.setEndVariableAfter(closureSignature)
    val template = builder.buildTemplate()

    editor.caretModel.moveToOffset(closure.textRange.startOffset)
    document.deleteString(closure.textRange.startOffset, closure.textRange.endOffset)
    TemplateManager.getInstance(project).startTemplate(editor, template, object : TemplateEditingAdapter() {
      override fun templateFinished(template: Template, brokenOff: Boolean) {
        // Only on normal completion does the caret step one character past the template end.
        if (!brokenOff) {
          with (editor.caretModel) {
            moveToOffset(offset + 1)
          }
        }
      }

      // Escape a name entered for the previous variable if it isn't a valid Swift identifier
      override fun currentVariableChanged(templateState: TemplateState, template: Template, oldIndex: Int, newIndex: Int) {
        // A negative oldIndex means no variable was left yet, so there is nothing to escape.
        if (oldIndex < 0) return

        val templateImpl = template as? TemplateImpl ?: return
        val name = templateImpl.getVariableNameAt(oldIndex) ?: return
        val segment = templateState.getVariableValue(name) ?: return
        val text = segment.text ?: return
        if (!SwiftNameUtil.isValidName(text)) {
          val range = templateState.getVariableRange(name) ?: return
          ApplicationManager.getApplication().runWriteAction {
            document.replaceString(range.startOffset, range.endOffset, SwiftNameUtil.escapeName(text))
          }
        }
      }
    })
  }

  private fun collectNonSubstitutedTypes(closure: SwiftClosureExpression): Set<String> {
    // Stores each reference's text adjusted to the closure's context, so it can be compared with
    // the text of type elements in the signature. LinkedHashSet keeps visit order and drops
    // duplicates.
    val nonSubstitutedTypes = LinkedHashSet<String>()
    type.accept(object : SwiftRecursiveTypeVisitor() {
      override fun visitClassType(type: SwiftClassType): Boolean {
        if (type is SwiftNonSubstitutedGenericType) {
          val ref = type.getReferenceAdjustedText(closure)
          nonSubstitutedTypes.add(ref)
        }
        // Returning true keeps the visitor descending into nested types.
        return true
      }
    })
    return nonSubstitutedTypes
  }

  private fun addParametersToTemplate(project: Project, builder: TemplateBuilderImpl, parameterList: List<SwiftClosureParameter>?,
                                      nonSubstitutedTypes: Set<String>, namesUsed: MutableSet<String>) {
    if (parameterList == null) return
    for (i in parameterList.indices) {
      val parameter = parameterList[i]
      val parameterType = domain[i].swiftType
      val domainItem = domain[i]
      val internalName = (domainItem as? SwiftFunctionDomainType.ParameterItem)?.internalName
      // The variable name is the index as a string. This is how calculateLookupItems below finds
      // the values of earlier parameters.
      builder.replaceElement(parameter.nameIdentifier_2, i.toString(), object: Expression() {
        override fun calculateResult(context: ExpressionContext?): Result {
          val lookupItems = calculateLookupItems(context)
          // Uses the first suggestion as the default value, so at least one suggestion must exist.
          return TextResult(lookupItems[0].lookupString)
        }

        override fun calculateLookupItems(context: ExpressionContext?): Array<out LookupElement> {
          val editor = context?.editor
          val state = if (editor != null) TemplateManagerImpl.getTemplateState(editor) else null
          // Collects the names already entered for parameters 0 to i-1, so that makeUniqueNames
          // can avoid reusing them.
          val usedNames = (0 until i).mapNotNull { state?.getVariableValue(it.toString())?.text }
          // The domain's internal name comes first, followed by the suggested names with that
          // internal name filtered out, so it is not offered twice.
          val typeNames = sequenceOfNotNull(internalName) +
                          suggestNames(parameterType, domain[i].resolveResult.symbol, project).filter { it != internalName }
          return makeUniqueNames(typeNames, usedNames).toList().map { LookupElementBuilder.create(it) }.toTypedArray()
        }

        override fun getLookupFocusDegree(): LookupFocusDegree {
          // Makes the suggestion popup open without keyboard focus.
          return LookupFocusDegree.UNFOCUSED
        }
      }, true)
      // Generic type references inside this parameter, such as its type annotation, also become
      // template variables.
      addUnsubstitutedTypesToTemplate(builder, parameter, nonSubstitutedTypes, namesUsed)
    }
  }

  private fun addUnsubstitutedTypesToTemplate(builder: TemplateBuilderImpl, parent: PsiElement?,
                                              nonSubstitutedTypes: Set<String>,
                                              namesUsed: MutableSet<String>) {
    parent ?: return
    val typeElements = PsiTreeUtil.findChildrenOfType(parent, SwiftReferenceTypeElement::class.java)
    for (typeElement in typeElements) {
      val name = typeElement.text
      // Example: with nonSubstitutedTypes = {"T"} and a signature (a: T, b: T) -> T, the first T
      // becomes a stop variable named T with default T. The later T references become dependent
      // copies that mirror whatever is typed there.
      if (!nonSubstitutedTypes.contains(name)) continue

      if (!namesUsed.contains(name)) {
        namesUsed.add(name)
        builder.replaceElement(typeElement, name, ConstantNode(name), true)
      } else {
        builder.replaceElement(typeElement, name, name, false)
      }
    }
  }

  private fun moveToClosureBody(editor: Editor, closure: SwiftClosureExpression?) {
    closure ?: return
    val elementToMove = closure.closureSignature ?: closure.firstChild
    // Adds one to the end of the signature, or of the first child when there is no signature, to
    // place the caret just inside the body.
    val offset = elementToMove.textRange.endOffset + 1
    editor.caretModel.moveToOffset(offset)
  }
}
