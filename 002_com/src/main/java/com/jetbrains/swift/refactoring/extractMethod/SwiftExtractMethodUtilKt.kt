/*
 * Helpers for the Swift extract-method refactoring: they turn an editor selection into leaf PSI
 * elements, check whether those leaves exactly cover one expression or a run of sibling
 * statements, find the scope that will hold the new function, and build source text for the call
 * and the generic signature. Usually extractSelectedElements runs first, then extractExpression or
 * extractStatements checks the trimmed bounds, and collectElements gathers the sibling run. The
 * text builders follow the Swift version: before Swift 3 the first argument label is dropped and
 * the where clause sits inside the angle brackets. Types are printed through textRepresentation,
 * which picks presentable or canonical text from isPreview.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Version
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.RefactoringBundle
import com.intellij.util.Function
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftRequirementInfo

val EXTRACT_METHOD_DIALOG_TITLE: String = RefactoringBundle.message("extract.method.title")

val EXTRACT_FUNCTION_DIALOG_TITLE: String = "Extract Function"

val EXTRACT_METHOD_HELP_ID: String = "refactoring.extractMethod"

val EXTRACT_METHOD_GROUP_ID: String = "com.jetbrains.swift.refactor.extract.method"

// Returns the first and last non-whitespace leaves of the editor selection.
fun extractSelectedElements(file: PsiFile, editor: Editor): Pair<PsiElement?, PsiElement?> {
  val selectionModel = editor.selectionModel
  var start: PsiElement? = file.findElementAt(selectionModel.selectionStart)
  // selectionEnd is exclusive, so the leaf at selectionEnd - 1 is the last selected character.
  var end: PsiElement? = file.findElementAt(selectionModel.selectionEnd - 1)

  if (start != null && end != null) {
    // When the next sibling is a SwiftPsiElement, the loop descends to its deepest first leaf, so
    // start stays a leaf that can be compared with getDeepestVisibleFirst later; running out of
    // siblings leaves start null.
    while (start != null && (start is PsiWhiteSpace || StringUtil.isEmptyOrSpaces(start.text))) {
      start = start.nextSibling
      if (start is SwiftPsiElement) {
        start = PsiTreeUtil.getDeepestFirst(start)
      }
    }
    while (end != null && (start is PsiWhiteSpace || StringUtil.isEmptyOrSpaces(end.text))) {
      end = end.prevSibling
      if (end is SwiftPsiElement) {
        end = PsiTreeUtil.getDeepestLast(end)
      }
    }
    return Pair(start, end)
  }
  // Reached when findElementAt finds no leaf at one of the two offsets.
  return Pair(null, null)
}


fun extractExpression(first: PsiElement, second: PsiElement): SwiftExpression? {
  val commonParent = PsiTreeUtil.findCommonParent(first, second)
  // The non-strict lookup lets the common parent itself count when it is an expression.
  PsiTreeUtil.getParentOfType(commonParent, SwiftExpression::class.java, false)
    ?.let {
      // The selection must match the expression's bounds exactly: in "a + b * c", selecting "a +
      // b" gives a common parent whose last visible leaf is c, so the result is null.
      if (first == PsiTreeUtil.getDeepestVisibleFirst(it) && second == PsiTreeUtil.getDeepestVisibleLast(it)) {
        return it
      }
    }
  return null
}

fun extractStatements(first: PsiElement, second: PsiElement): Pair<PsiElement?, PsiElement?>? {
  val commonParent = PsiTreeUtil.findCommonParent(first, second)
    ?: return null
  val statementOwner = PsiTreeUtil.getParentOfType(commonParent, SwiftStatementOwner::class.java, false)
    ?: return null
  // The code climbs from first to the ancestor that sits directly in the statement owner; that
  // ancestor must be a statement or a comment, or the whole result is null.
  val firstStatement = PsiTreeUtil.findFirstParent(first, false) { psiElement -> psiElement.parent === statementOwner }
    ?.takeIf { it is SwiftStatement || it is PsiComment }
    ?: return null
  val secondStatement = PsiTreeUtil.findFirstParent(second, false) { psiElement -> psiElement.parent === statementOwner }
    ?.takeIf { it is SwiftStatement || it is PsiComment }
    ?: return null
  // This rejects selections that start or end partway through a statement.
  if (first == PsiTreeUtil.getDeepestVisibleFirst(firstStatement) && second == PsiTreeUtil.getDeepestVisibleLast(secondStatement)) {
    return Pair(firstStatement, secondStatement)
  }
  return null
}

// Finds the nearest enclosing scope the extracted code can be placed into; closures are skipped.
fun findRightScope(statement: PsiElement): PsiElement? {
  var element = PsiTreeUtil.getParentOfType(statement, SwiftControlFlowOwner::class.java, SwiftInitializer::class.java)
  while (element != null) {
    // Closure expressions match first and do nothing, so the loop moves on to the next enclosing
    // owner.
    when (element) {
      is SwiftClosureExpression -> { }
      is SwiftControlFlowOwner ->
        element.flowElement?.let { return it }
      is SwiftInitializer -> {
        // Default values of parameters, initializers of properties declared in a type, and globals
        // in a non-main file scope to their own initializer expression; other initializers, such
        // as locals or globals in a main file, keep the search going upward.
        val initializerOwner = element.parent
        if (initializerOwner is SwiftParameter) {
          return element.expression
        } else if (initializerOwner is SwiftPatternInitializer) {
          val variableOwner = PsiTreeUtil.getParentOfType(initializerOwner, SwiftVariableDeclaration::class.java)?.parent
          if (variableOwner is SwiftTypeDeclaration) {
            return element.expression
          } else if (variableOwner is SwiftFile && !SwiftFile.isMain(variableOwner)) {
            return element.expression
          }
        }
      }
    }
    // The lookup is strict from element, so each pass moves at least one level up.
    element = PsiTreeUtil.getParentOfType(element, SwiftControlFlowOwner::class.java, SwiftInitializer::class.java)
  }
  return null
}

/**
 * This returns start, end and every child node between them under start's parent, including
 * whitespace and comments, since getChildren(null) applies no filter; end is expected to share
 * that parent, or collection runs to the last child.
 */
fun collectElements(start: PsiElement, end: PsiElement): List<PsiElement> {
  val parent = start.parent
  val startNode = start.node
  val endNode = end.node
  var insideRange = false
  val result = arrayListOf<PsiElement>()

  val children = parent.node.getChildren(null)
  for (i in children.indices) {
    val elem = children[i]
    if (startNode == elem) {
      insideRange = true
    }
    if (insideRange) {
      result.add(elem.psi)
    }
    if (elem == endNode) {
      break
    }
  }
  return result
}


/**
 * Example in Swift 3+: qualifier "self", function "foo", a parameter named "x" with originalName
 * "a" and an unnamed inout parameter "b" give "self.foo(x: a, &b)".
 */
fun createCallExpression(extractInfo: SwiftExtractMethodInfo, swiftVersion: Version): String {
  val builder = StringBuilder()
  var isFirst = true
  val isSwift2 = swiftVersion.lessThan(3, 0)

  if (extractInfo.qualifier != null) {
    builder.append(extractInfo.qualifier).append(".")
  }
  builder.append(SwiftNameUtil.escapeName(extractInfo.functionName, swiftVersion))
  builder.append("(")
  for (input in extractInfo.parameterInfo) {
    // Unavailable parameters are skipped entirely and do not clear isFirst, so the separator and
    // the Swift 2 label rule stay correct.
    if (!input.isAvailable) continue
    if (!isFirst) {
      builder.append(", ")
    }
    // Swift 2 omits the label of the first argument
    if (input.name != "" && (!isSwift2 || !isFirst)) {
      builder.append(SwiftNameUtil.escapeName(input.name, swiftVersion, SwiftNameUtil.EscapeKind.parameter)).append(": ")
    }
    if (input.isInout) {
      builder.append("&")
    }
    builder.append(SwiftNameUtil.escapeName(input.originalName, swiftVersion, SwiftNameUtil.EscapeKind.parameter))
    isFirst = false
  }
  builder.append(")")
  return builder.toString()

}


/**
 * Parentheses wrap the result only when there is more than one item: [Int] gives "Int", [Int,
 * String] gives "(Int, String)", and an empty list appends nothing; the builder is returned.
 */
fun <T> StringBuilder.appendTupleString(list: List<T>, f: (T) -> String) =
  this.apply {
    if (list.size > 1) {
      this.append("(")
    }
    StringUtil.join(list, Function { f(it) }, ", ", this)
    if (list.size > 1) {
      this.append(")")
    }
  }

fun appendGenericClause(genericsInfo: SwiftGenericParametersInfo,
                        swiftVersion: Version,
                        isPreview: Boolean,
                        builder: StringBuilder) {

  // Nothing, not even the brackets, is written when there are no generic parameters.
  genericsInfo.genericParameters.takeIf { !it.isEmpty() }
    ?.let {
      builder.append("<")
      var isFirst = true
      for (generic in it) {
        if (!isFirst) {
          builder.append(", ")
        }
        builder.append(generic.name)
        val superTypes = generic.superTypes
        // Only a parameter with exactly one supertype gets it inline, as "T: P"; with zero or
        // several supertypes just the name is written here.
        if (superTypes.size == 1) {
          builder.append(": ").append(superTypes[0].textRepresentation(isPreview))
        }
        isFirst = false
      }

      // Before Swift 3 the where clause is written inside the angle brackets
      if (swiftVersion.lessThan(3)) {
        appendRequirementClause(builder, isPreview, genericsInfo)
      }
      builder.append(">")
    }

}

/**
 * This writes text such as " where A == B, C: D": sameType requirements use " == " and every other
 * kind uses ": "; an empty list appends nothing.
 */
fun appendRequirementClause(builder: StringBuilder, isPreview: Boolean, genericsInfo: SwiftGenericParametersInfo) {
  genericsInfo.requirements.takeIf { !it.isEmpty() }
    ?.let {
      builder.append(" where ")
      var isFirst = true
      for (requirement in it) {
        if (!isFirst) {
          builder.append(", ")
        }

        builder.append(requirement.targetType.textRepresentation(isPreview))
        builder.append(if (requirement.kind == SwiftRequirementInfo.Kind.sameType) " == " else ": ")
        builder.append(requirement.expectedType.textRepresentation(isPreview))
        isFirst = false
      }
    }
}

fun SwiftType.textRepresentation(isPreview: Boolean): String {
  // Function types are printed by simpleFunctionPresentation, so their parameter and result types
  // follow the same isPreview mode.
  if (this is SwiftFunctionType) return this.simpleFunctionPresentation(isPreview)

  return if (isPreview) this.getPresentableText() else this.getCanonicalText()
}

private fun SwiftFunctionType.simpleFunctionPresentation(isPreview: Boolean): String {
  val builder = StringBuilder()
  builder.append("(")
  // Each domain item is rendered recursively, so a domain (Int, String) with image Bool gives
  // "(Int, String) -> Bool".
  StringUtil.join(domain.items, Function { it.swiftType.textRepresentation(isPreview) }, ", ", builder)
  return  builder.append(") -> ").append(image.textRepresentation(isPreview)).toString()
}
