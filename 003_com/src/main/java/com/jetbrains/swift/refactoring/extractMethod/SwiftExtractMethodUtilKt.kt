/*
 * Turns an editor selection into PSI bounds for the Swift extract-method refactoring, checks
 * whether those bounds cover exactly one expression or a run of sibling statements, finds the
 * enclosing scope that can host the new code, and builds the call text and generic signature of
 * the extracted function. The selection goes from extractSelectedElements into extractExpression
 * or extractStatements, and collectElements expands a statement pair into a list.
 * createCallExpression, createGenericInfo and addConflictsFromShadowInfo all read the change
 * info's parameters and skip those not marked available.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.MultiMap
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.psi.EscapeKind
import com.jetbrains.swift.psi.SwiftCallableDeclaration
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
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.refactoring.changeInfo.SwiftChangeMethodInfo
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.impl.SwiftGenericParametersInfoImpl

@NlsContexts.DialogTitle
val EXTRACT_METHOD_DIALOG_TITLE = SwiftBundle.message("extract.method.title.method")
@NlsContexts.DialogTitle
val EXTRACT_FUNCTION_DIALOG_TITLE = SwiftBundle.message("extract.method.title.function")
@NlsContexts.DialogTitle
val EXTRACT_CLOSURE_DIALOG_TITLE = SwiftBundle.message("extract.method.title.closure")

const val EXTRACT_METHOD_HELP_ID = "refactoring.extractMethod"

internal fun addConflictsFromShadowInfo(changeInfo: SwiftChangeMethodInfo,
                               shadowInfo: List<ExtractMethodShadowInfo>,
                               conflicts: MultiMap<PsiElement, String>) {
  // Only available parameters with a non-empty local name count; each shadow entry whose name
  // matches one of them adds a conflict message keyed by the virtual PSI element of its symbol.
  val names = changeInfo.parameters.asSequence().filter { it.isAvailable }.map { it.localName }.filter { it.isNotEmpty() }.toSet()
  shadowInfo.forEach {
    if (names.contains(it.name)) {
      conflicts.putValue(SwiftPsiUtil.getVirtualPsiElement(it.symbol as OCSymbol, it.symbol.project), it.createMessage())
    }
  }
}

// Trims leading and trailing whitespace leaves from the editor selection
internal fun extractSelectedElements(file: PsiFile, editor: Editor): Pair<PsiElement?, PsiElement?> {
  val selectionModel = editor.selectionModel
  var first: PsiElement? = file.findElementAt(selectionModel.selectionStart)
  // The selection end offset is exclusive, so the last selected character sits one offset before
  // it.
  var last: PsiElement? = file.findElementAt(selectionModel.selectionEnd - 1)
  if (first == null || last == null) return Pair(null, null)

  // Each step moves to the next sibling and, for Swift elements, descends to its deepest first
  // leaf, so the bound stays a leaf that can later be compared with getDeepestVisibleFirst;
  // running past the last sibling leaves null.
  while (first != null && (first is PsiWhiteSpace || StringUtil.isEmptyOrSpaces(first.text))) {
    first = first.nextSibling
            ?.let { if (it is SwiftPsiElement) PsiTreeUtil.getDeepestFirst(it) else it }
  }
  while (last != null && (first is PsiWhiteSpace || StringUtil.isEmptyOrSpaces(last.text))) {
    // Mirrors the forward walk, descending into the previous Swift sibling's deepest last leaf.
    last = last.prevSibling
            ?.let { if (it is SwiftPsiElement) PsiTreeUtil.getDeepestLast(it) else it }
  }

  return Pair(first, last)
}

internal fun extractExpression(first: PsiElement,
                      last: PsiElement): SwiftExpression? {
  val parent = PsiTreeUtil.findCommonParent(first, last)
  val expression = PsiTreeUtil.getParentOfType(parent, SwiftExpression::class.java, false) ?: return null
  // The bounds must be exactly the expression's first and last visible leaves; in "a + b * c",
  // selecting "a + b" gives a common parent whose last visible leaf is c, so null is returned.
  if (first != PsiTreeUtil.getDeepestVisibleFirst(expression) || last != PsiTreeUtil.getDeepestVisibleLast(expression)) return null
  return expression
}

internal fun extractStatements(first: PsiElement,
                      last: PsiElement): Pair<PsiElement, PsiElement>? {
  val parent = PsiTreeUtil.findCommonParent(first, last) ?: return null
  val statementsParent = PsiTreeUtil.getParentOfType(parent, SwiftStatementOwner::class.java, false) ?: return null
  // Each bound climbs to the ancestor that is a direct child of the statement owner; both must be
  // statements or comments, and each bound must be that child's outermost visible leaf, so a
  // partly selected statement yields null.
  val firstStmt = PsiTreeUtil.findFirstParent(first, false) { it.parent === statementsParent } ?: return null
  if (firstStmt !is SwiftStatement && firstStmt !is PsiComment) return null
  val lastStmt = PsiTreeUtil.findFirstParent(last, false) { it.parent === statementsParent } ?: return null
  if (lastStmt !is SwiftStatement && lastStmt !is PsiComment) return null
  if (first != PsiTreeUtil.getDeepestVisibleFirst(firstStmt)) return null
  if (last != PsiTreeUtil.getDeepestVisibleLast(lastStmt)) return null

  return Pair(firstStmt, lastStmt)
}

// Walks up past closures to the nearest flow element or initializer expression that can host the extracted code
internal fun findRightScope(statement: PsiElement): PsiElement? {
  // The same two-type upward search is repeated from the current element at the end of each
  // iteration.
  var current = PsiTreeUtil.getParentOfType(statement, SwiftControlFlowOwner::class.java, SwiftInitializer::class.java) as? SwiftPsiElement

  while (current != null) {
    when (current) {
      is SwiftClosureExpression -> {}
      is SwiftControlFlowOwner -> current.flowElement?.let { return it }
      is SwiftInitializer -> {
        val context = current.parent
        when (context) {
          is SwiftParameter -> return current.expression
          is SwiftPatternInitializer -> {
            val variable = PsiTreeUtil.getParentOfType(context, SwiftVariableDeclaration::class.java)
            when (val owner = variable?.parent) {
              is SwiftTypeDeclaration -> return current.expression
              is SwiftFile -> if (!SwiftFile.isMain(owner)) return current.expression
            }
          }
        }

      }
    }
    current = PsiTreeUtil.getParentOfType(current, SwiftControlFlowOwner::class.java, SwiftInitializer::class.java) as? SwiftPsiElement
  }
  return null
}

internal fun collectElements(first: PsiElement,
                    last: PsiElement): List<PsiElement> {
  // Expects first and last to share a parent with first earlier; children from first's node
  // through last's node are collected inclusive, whitespace and comments included. If first is
  // absent the list is empty; if last is never met it runs to the parent's final child.
  val parent = first.parent
  val firstNode = first.node
  val lastNode = last.node
  var started = false
  val statements = mutableListOf<PsiElement>()
  for (elem in parent.node.getChildren(null)) {
    if (firstNode == elem) {
      started = true
    }
    if (started) {
      statements.add(elem.psi)
    }
    if (elem == lastNode) {
      break
    }
  }
  return statements
}

internal fun createCallExpression(extractInfo: SwiftExtractMethodInfo,
                         hasTailClosure: Boolean): String {
  // With qualifier "self", name "foo", an inout parameter named "x" with original name "a", and an
  // unnamed one originally "b", this yields "self.foo(x: &a, b)"; a tail closure wraps the name
  // and argument list in an extra pair of parentheses.
  val sb = StringBuilder()
  var first = true
  if (extractInfo.qualifier != null) {
    sb.append(extractInfo.qualifier).append(".")
  }
  if (hasTailClosure) {
    sb.append("(")
  }
  sb.append(SwiftNameUtil.escapeName(extractInfo.methodInfo.functionName))
  sb.append("(")
  for (input in extractInfo.methodInfo.parameters) {
    if (!input.isAvailable) continue
    if (!first) {
      sb.append(", ")
    }
    // Closure calls carry no argument labels, and a parameter with an empty name is passed
    // unlabelled.
    if (!extractInfo.isClosure && input.name != "") {
      sb.append(SwiftNameUtil.escapeName(input.name, EscapeKind.parameterDeclaration)).append(": ")
    }
    if (input.isInout) {
      sb.append("&")
    }
    sb.append(SwiftNameUtil.escapeName(input.originalName, EscapeKind.parameterDeclaration))
    first = false
  }
  sb.append(")")
  if (hasTailClosure) {
    sb.append(")")
  }

  return sb.toString()
}

internal fun <T> StringBuilder.appendTupleString(list: List<T>, f: (T) -> String): StringBuilder {
  // Parentheses appear only for two or more items: [Int] gives "Int", [Int, String] gives "(Int,
  // String)", and an empty list gives nothing.
  if (list.size > 1) {
    append("(")
  }
  StringUtil.join(list, { f(it) }, ", ", this)
  if (list.size > 1) {
    append(")")
  }

  return this
}

internal fun createGenericInfo(context: PsiElement, changeInfo: SwiftChangeMethodInfo): SwiftGenericParametersInfo {
  if (context is SwiftCallableDeclaration) {
    // Only a callable declaration whose symbol has generic info contributes; any other context
    // yields the empty info.
    val genericsInfo = (context.swiftSymbol as SwiftCallableSymbol?)?.genericParametersInfo ?: return SwiftGenericParametersInfo.EMPTY
    val generics = genericsInfo.genericParameters
    val searchedParameters = mutableSetOf<SwiftGenericParameterSymbol>()
    val visitor = object: GenericParameterSearcher() {
      override fun visitGenericParameterSymbol(symbol: SwiftGenericParameterSymbol): Boolean {
        if (generics.contains(symbol)) {
          searchedParameters.add(symbol)
        }
        return true
      }
    }
    // First pass records which of the declaration's generic parameters occur in an available
    // parameter type or in the return type.
    changeInfo.parameters.filter { it.isAvailable }.forEach { it.type.accept(visitor) }
    changeInfo.returnType.accept(visitor)
    val missingParameters = generics.filter { !searchedParameters.contains(it) }
    // The second visitor rejects any generic parameter not used by the new signature; with
    // parameters T and U where only T is used, a requirement on U is dropped while one on T alone
    // is kept, since both sides must pass.
    val parameterSearcher = object: GenericParameterSearcher() {
      override fun visitGenericParameterSymbol(symbol: SwiftGenericParameterSymbol): Boolean {
        return !missingParameters.contains(symbol)
      }
    }
    val requirements = genericsInfo.requirements.filter { it.expectedType.accept(parameterSearcher) &&
                                                          it.targetType.accept(parameterSearcher) }
    return SwiftGenericParametersInfoImpl.create(searchedParameters.toList(), requirements)
  } else {
    return SwiftGenericParametersInfo.EMPTY
  }
}
