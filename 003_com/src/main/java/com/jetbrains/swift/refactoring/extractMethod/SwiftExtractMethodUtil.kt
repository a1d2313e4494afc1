/*
 * Helpers for the Swift extract-function and extract-closure refactorings. extractSelectedElements
 * trims the editor selection to its outermost non-blank leaves. extractExpression then checks
 * whether those leaves span exactly one expression, and extractStatements checks whether they span
 * a run of whole statements. collectElements turns such a run into its list of sibling nodes, and
 * findRightScope picks the flow element or initializer expression that encloses a statement. Once
 * the new signature is known, createCallExpression builds the replacement call text,
 * createGenericInfo keeps the generics that signature needs, and addConflictsFromShadowInfo
 * reports names the new parameters would shadow.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftIfDirective
import com.jetbrains.swift.psi.SwiftInitializer
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeMethodInfo
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.impl.SwiftGenericParametersInfoImpl

const val EXTRACT_METHOD_HELP_ID = "refactoring.extractMethod"
const val EXTRACT_CLOSURE_HELP_ID = "refactoring.extractClosure"

/**
 * Adds a conflict for each shadow entry whose name equals the local name of an available
 * parameter, keyed by the PSI element SwiftPsiUtil gives for the entry's symbol; duplicate entries
 * add duplicate messages.
 */
fun addConflictsFromShadowInfo(
  changeInfo: SwiftChangeMethodInfo, shadowInfo: List<ExtractFunctionShadowInfo>,
  project: Project, conflicts: MultiMap<PsiElement, String>
) {
  // Unavailable parameters and parameters with an empty local name are left out of the name set
  // before matching.
  val names = changeInfo.parameters.asSequence()
    .filter { it.isAvailable }
    .map { it.localName }
    .filter { it.isNotEmpty() }.toSet()

  for (possibleConflict in shadowInfo) {
    if (names.contains(possibleConflict.name)) {
      conflicts.putValue(SwiftPsiUtil.getVirtualPsiElement(possibleConflict.symbol, project), possibleConflict.createMessage())
    }
  }
}

/**
 * Returns the first and last non-blank leaves of the selection, or a pair of nulls when either end
 * offset has no element.
 */
fun extractSelectedElements(file: PsiFile, editor: Editor): Pair<PsiElement?, PsiElement?> {
  // The selection end offset is exclusive, so the last selected character is at selectionEnd - 1
  val model = editor.selectionModel
  var firstElement: PsiElement? = file.findElementAt(model.selectionStart)
  var lastElement: PsiElement? = file.findElementAt(model.selectionEnd - 1)
  if (firstElement != null && lastElement != null) {
    // Blank tokens are skipped forward through next siblings, and a Swift composite sibling is
    // replaced by its deepest first leaf so the result stays a leaf; if the siblings run out, this
    // side becomes null and is returned as null.
    while (firstElement != null && (firstElement is PsiWhiteSpace || StringUtil.isEmptyOrSpaces(firstElement.text))) {
      firstElement = firstElement.nextSibling
      if (firstElement is SwiftPsiElement) firstElement = PsiTreeUtil.getDeepestFirst(firstElement)
    }
    // Mirror of the loop above, walking backwards through previous siblings and descending to the
    // deepest last leaf.
    while (lastElement != null && (lastElement is PsiWhiteSpace || StringUtil.isEmptyOrSpaces(lastElement.text))) {
      lastElement = lastElement.prevSibling
      if (lastElement is SwiftPsiElement) lastElement = PsiTreeUtil.getDeepestLast(lastElement)
    }
    return firstElement to lastElement
  }
  
  return null to null
}

/**
 * Looks for the innermost expression, which may be the common parent itself, and accepts it only
 * when the two leaves are exactly its first and last visible leaves. For example, a selection from
 * a callee name to its last argument, without the closing parenthesis, yields null.
 */
fun extractExpression(first: PsiElement, second: PsiElement): SwiftExpression? {
  val commonParent = PsiTreeUtil.findCommonParent(first, second)
  val expression = PsiTreeUtil.getParentOfType(commonParent, SwiftExpression::class.java, false) ?: return null
  if (first == PsiTreeUtil.getDeepestVisibleFirst(expression) && second == PsiTreeUtil.getDeepestVisibleLast(expression)) {
    // we've selected exactly one expression
    return expression
  }
  return null
}

/**
 * Succeeds only when both ends climb to direct children of the same statement owner, each child is
 * a statement or comment, and the selection starts and ends exactly at the visible edges of those
 * children.
 */
fun extractStatements(first: PsiElement, second: PsiElement): Pair<PsiElement, PsiElement>? {
  val parent = PsiTreeUtil.findCommonParent(first, second) ?: return null
  var statementOwner = SwiftPsiUtil.nonStrictParentOfType(parent, SwiftStatementOwner::class)
  // When the nearest owner is an #if directive, the next strict owner above it becomes the parent
  // that the selected statements must be direct children of.
  if ((statementOwner is SwiftIfDirective)) {
    statementOwner = PsiTreeUtil.getParentOfType(statementOwner, SwiftStatementOwner::class.java, true)
  }
  // The climb starts at the leaf itself; if no ancestor has the owner as its parent, null comes
  // back and fails the type check below.
  val firstStatement = PsiTreeUtil.findFirstParent(first, false) { it.parent === statementOwner }
  if (firstStatement !is SwiftStatement && firstStatement !is PsiComment) return null
  val secondStatement = PsiTreeUtil.findFirstParent(second, false) { it.parent === statementOwner }
  if (secondStatement !is SwiftStatement && secondStatement !is PsiComment) return null

  if (first == PsiTreeUtil.getDeepestVisibleFirst(firstStatement) && second == PsiTreeUtil.getDeepestVisibleLast(secondStatement)) {
    return firstStatement to secondStatement
  }
  return null
}

/**
 * Climbs through enclosing control-flow owners and initializers, each step strict. Closures are
 * passed over, and a control-flow owner ends the search only if it has a flow element. Null means
 * the climb reached the top without a match.
 */
fun findRightScope(statement: PsiElement): PsiElement? {
  var firstScope: PsiElement? = PsiTreeUtil.getParentOfType(statement,
                                                            SwiftControlFlowOwner::class.java, SwiftInitializer::class.java)

  while (firstScope != null) {
    when (firstScope) {
      is SwiftClosureExpression -> {}
      is SwiftControlFlowOwner -> firstScope.flowElement?.let { return it }
      is SwiftInitializer -> {
        // An initializer counts as a scope when it is a parameter's default value, or when it
        // initializes a variable declared directly in a type or in a non-main Swift file.
        if (firstScope.parent is SwiftParameter) return firstScope.expression
        if (firstScope.parent is SwiftPatternInitializer) {
          // The variable's owner is the parent of its declaration; any other kind of owner matches
          // neither branch, so the climb goes on.
          when (val variableOwner = PsiTreeUtil.getParentOfType(firstScope.parent, SwiftVariableDeclaration::class.java)?.parent) {
            is SwiftTypeDeclaration -> return firstScope.expression
            is SwiftFile -> {
              if (!SwiftFile.isMain(variableOwner)) return firstScope.expression
            }
          }
        }
      }
    }
    firstScope = PsiTreeUtil.getParentOfType(firstScope,
                                             SwiftControlFlowOwner::class.java, SwiftInitializer::class.java)
  }
  return null
}

/**
 * Returns the AST children of start's parent from start through end inclusive, in order, including
 * whitespace and comment nodes between them. If start is not among them the list is empty, and if
 * end is never met it runs to the last child.
 */
fun collectElements(start: PsiElement, end: PsiElement): List<PsiElement> {
  val parent = start.parent
  val startElement = start.node
  val endElement = end.node

  var between = false

  val result = mutableListOf<PsiElement>()

  for (element in parent.node.getChildren(null)) {
    if (startElement === element) {
      between = true
    }
    if (between) {
      result.add(element.psi)
    }
    if (element === endElement) {
      break
    }
  }

  return result
}

/**
 * Example: qualifier self, function f, a parameter named x with original name a, and an inout
 * parameter with an empty name and original name b give "self.f(x: a, &b)".
 */
fun createCallExpression(extractInfo: SwiftExtractFunctionInfo, hasTailClosure: Boolean): String {
  val result = StringBuilder()
  var first = true
  if (extractInfo.qualifier != null) result.append(extractInfo.qualifier).append(".")
  // With a trailing closure, the call is wrapped in an extra pair of parentheses, closed after the
  // argument list.
  if (hasTailClosure) result.append("(")
  result.append(SwiftNameUtil.escapeName(extractInfo.methodInfo.functionName)).append("(")
  for (parameter in extractInfo.methodInfo.parameters) {
    if (!parameter.isAvailable) continue
    if (!first) result.append(", ")
    // Labels are written only for functions, not closures, and only for a non-empty external name;
    // the argument itself is always the escaped original name.
    if (!extractInfo.isClosure && parameter.name != "" ) {
      result.append(SwiftNameUtil.escapeName(parameter.name, EscapeKind.parameterDeclaration)).append(": ")
    }
    if (parameter.isInout) {
      result.append("&")
    }
    result.append(SwiftNameUtil.escapeName(parameter.originalName, EscapeKind.parameterDeclaration))
    first = false
  }
  result.append(")")
  if (hasTailClosure) result.append(")")
  return result.toString()
}

/**
 * Joins the mapped items with ", ", adding parentheses only for two or more items: one item gives
 * "Int", two give "(Int, String)", and an empty list appends nothing.
 */
fun <T> StringBuilder.appendTupleString(list: List<T>, f: (T) -> String): StringBuilder {
  if (list.size > 1) append("(")
  StringUtil.join(list, { f(it) }, ", ", this)
  if (list.size > 1) append(")")
  return this
}

/**
 * Keeps the enclosing callable's generic parameters that occur in an available parameter type or
 * in the return type, in order of first discovery, plus the requirements that mention no dropped
 * parameter. A context that is not a callable declaration, or whose symbol has no generic info,
 * yields EMPTY.
 */
fun createGenericInfo(context: PsiElement, changeInfo: SwiftChangeMethodInfo): SwiftGenericParametersInfo {
  if (context is SwiftCallableDeclaration<*>) {
    val genericParametersInfo = (context.swiftSymbol as SwiftCallableSymbol?)?.genericParametersInfo
    if (genericParametersInfo != null) {
      val anchorGenerics = genericParametersInfo.genericParameters

      val generics = LinkedHashSet<SwiftGenericParameterSymbol>()

      val visitor = object: GenericParameterSearcher() {
        override fun visitGenericParameterSymbol(symbol: SwiftGenericParameterSymbol): Boolean {
          if (anchorGenerics.contains(symbol)) {
            generics.add(symbol)
          }
          return true
        }
      }

      changeInfo.parameters
        .filter { it.isAvailable }
        .forEach { it.type.accept(visitor) }

      changeInfo.returnType.accept(visitor)

      // Example: with generics T and U where only T occurs in the new signature, U is missing, so
      // a requirement on U is dropped and a requirement on T alone is kept.
      val missingParameters = anchorGenerics.filter { it !in generics }

      val requirementsVisitor = object: GenericParameterSearcher() {
        override fun visitGenericParameterSymbol(symbol: SwiftGenericParameterSymbol): Boolean {
          return symbol !in missingParameters
        }
      }

      // A requirement survives only when both its expected and target types pass the visitor,
      // which rejects the missing parameters.
      val requirements = genericParametersInfo.requirements.filter {
        it.expectedType.accept(requirementsVisitor)
        && it.targetType.accept(requirementsVisitor)
      }

      return SwiftGenericParametersInfoImpl.create(generics.toList(), requirements)
    }
  }

  return SwiftGenericParametersInfo.EMPTY
}
