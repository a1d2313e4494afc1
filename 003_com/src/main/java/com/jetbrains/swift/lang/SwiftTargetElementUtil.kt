/*
 * Finds the PSI element an editor action should target near the caret and walks up from it to the
 * enclosing variable, pattern initializer, callable or reference. adjustOffset picks between the
 * characters right and left of the caret: it steps left unless the right one opens a bracket or
 * belongs to an identifier. It then keeps the left position only when that character is an
 * accepted closing character, a digit or part of an identifier, and otherwise returns to the
 * caret. findTargetElement applies that choice before findElementAt. The walking helpers stop at
 * statement owners.
 */
@file:JvmName("SwiftTargetElementUtil")

package com.jetbrains.swift.lang

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftOperatorSign
import com.jetbrains.swift.psi.SwiftOptionalBindingVariable
import com.jetbrains.swift.psi.SwiftPatternInitializer
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftVariable
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.SwiftVariablesOwner
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import kotlin.jvm.JvmOverloads

/**
 * Opening brackets right of the caret are preferred over the character before it.
 */
private val shouldPreferRightOfCaretChars: Set<Char> = setOf('{', '[', '(')
/**
 * Closing quotes, brackets, optional marks, colons and digits are acceptable targets to the
 * caret's left.
 */
private val acceptAsLeftOfCaretChars: Set<Char> = setOf(
  '\'', '"', ')', ']', '}', '?', '!', ':', '0', '1', '2', '3', '4', '5', '6', '7', '8', '9'
)

/**
 * By default the file comes from the editor's document and the offset from the caret.
 */
@JvmOverloads
fun findTargetElement(editor: Editor, file: PsiFile = getFile(editor), offset: Int = editor.caretModel.offset,
                      avoidBraces: Boolean = false): PsiElement? {
  val document = editor.getDocument()
  return file.findElementAt(adjustOffset(file, document, offset, avoidBraces))
}

fun adjustOffset(file: PsiFile, document: Document, offset: Int, avoidBraces: Boolean): Int {
  val text = document.charsSequence
  var adjustedOffset = offset
  val textLength = document.textLength
  // An offset at or past the end is clamped to the last character; only an offset beyond the
  // length is logged.
  if (offset >= textLength) {
    if (offset > textLength) OCLog.LOG.error("Invalid offset $offset (document length is $textLength)")
    adjustedOffset = textLength - 1
  } else if ((!shouldPreferRightOfCaretChars.contains(text[offset]) || (avoidBraces && text[offset] == '(')) && !isIdentifierPart(file, offset)) {
    adjustedOffset--
  }

  // An empty document clamps to -1, and stepping left from 0 also gives -1; both return 0.
  if (adjustedOffset < 0) {
    return 0
  }

  // Step back over a colon to the token in front of it
  if (adjustedOffset > 0 && text[adjustedOffset] == ':') {
    adjustedOffset--
  }

  // The revert step: with text a  b and caret 2, the space sends it to 1, another space, so it
  // reverts to 2. Character.isDigit also accepts non-ASCII digits.
  if ((!acceptAsLeftOfCaretChars.contains(text[adjustedOffset]) || (avoidBraces && text[adjustedOffset] == ')')) && !isIdentifierPart(
      file, adjustedOffset) && !Character.isDigit(text[adjustedOffset])) {
    adjustedOffset = offset
  }

  return adjustedOffset
}

fun isIdentifierPart(file: PsiFile, offset: Int): Boolean {
  // True for identifier tokens, keywords, named elements, or anything inside an operator sign; an
  // offset with no element gives false.
  val element = file.findElementAt(offset)
  val elementType = if (element != null) SwiftPsiUtil.getElementType(element) else null
  return elementType == SwiftParserTypes.IDENTIFIER ||
         elementType in SwiftTokenTypes.KEYWORDS ||
         element is SwiftNamedElement ||
         PsiTreeUtil.getParentOfType(element, SwiftOperatorSign::class.java, false) != null
}

/**
 * The element or its nearest SwiftVariable ancestor wins. Otherwise variables come from the target
 * pattern initializer or, failing that, from the nearest variables owner; with none, null is
 * returned.
 */
fun findTargetVariable(element: PsiElement): SwiftVariable? {
  val parentOfType = PsiTreeUtil.getParentOfType(element, SwiftVariable::class.java, false)
  if (parentOfType != null) {
    return parentOfType
  }
  val initializer = findTargetPatternInitializer(element)
  val variables = initializer?.variables ?: findTargetVariableOwner(element)?.variables ?: return null
  // A single variable is taken directly; with several, the lookup is bounded by the variable
  // declaration.
  return if (variables.size == 1) variables.first() as SwiftVariable
  else PsiTreeUtil.getContextOfType(element, SwiftVariable::class.java, false, SwiftVariableDeclaration::class.java)
}

fun findTargetVariableOwner(element: PsiElement): SwiftVariablesOwner? {
  // The element itself is excluded, and the search stops at a statement owner.
  return PsiTreeUtil.getContextOfType(element, SwiftVariablesOwner::class.java, true, SwiftStatementOwner::class.java)
}

/**
 * Order: the element itself, an optional binding's initializer, a declaration's only initializer,
 * else the enclosing initializer; in let a = 1, b = 2 the caret's own initializer is used.
 */
fun findTargetPatternInitializer(element: PsiElement): SwiftPatternInitializer? {
  if (element is SwiftPatternInitializer) {
    return element
  }
  PsiTreeUtil.getContextOfType(element, SwiftOptionalBindingVariable::class.java)?.let {
    val patternInitializer = it.patternInitializer
    if (patternInitializer != null) {
      return patternInitializer
    }
  }
  val contextOfType = PsiTreeUtil.getContextOfType(element, SwiftVariableDeclaration::class.java) ?: return null
  val patternInitializers = contextOfType.patternInitializerList
  return if (patternInitializers.size == 1) patternInitializers.first() as SwiftPatternInitializer
  else PsiTreeUtil.getContextOfType(element, SwiftPatternInitializer::class.java, false, SwiftVariableDeclaration::class.java)
}

/**
 * The element itself may match, and the search never climbs past a statement owner.
 */
fun findTargetCallable(element: PsiElement): SwiftCallableDeclaration<*>? {
  return PsiTreeUtil.getParentOfType(element, SwiftCallableDeclaration::class.java, false, SwiftStatementOwner::class.java)
}

fun findTargetReference(element: PsiElement): SwiftReferenceElement<*>? {
  return PsiTreeUtil.getParentOfType(element, SwiftReferenceElement::class.java, false, SwiftStatementOwner::class.java)
}

private fun getFile(editor: Editor): PsiFile {
  // Both the project and the document's PSI file are asserted to exist.
  val project = editor.getProject()!!
  return PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument())!!
}
