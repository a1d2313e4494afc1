/*
 * Supports renaming the name given in a Swift `@objc(...)` attribute and its Objective-C usages.
 * The caret helpers find an identifier or keyword token near the caret, and `getIndexOfIdentifier`
 * maps that token to its position among the attribute's selector parts. `getDeclaration` turns a
 * named element into the declaration that holds the attributes. `getUsageType` then decides
 * whether an Objective-C usage of a property or subscript is its getter, its setter or the
 * declaration itself, by counting colons in the selector.
 */
package com.jetbrains.swift.refactoring.rename.objcName

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.parser.OCTokenTypes
import com.jetbrains.cidr.lang.psi.OCArgumentSelector
import com.jetbrains.cidr.lang.psi.OCMethod
import com.jetbrains.cidr.lang.psi.OCSelectorExpression
import com.jetbrains.cidr.lang.psi.OCSendMessageExpression
import com.jetbrains.cidr.lang.symbols.OCSymbolHolderVirtualPsiElement
import com.jetbrains.cidr.lang.symbols.objc.OCMethodSymbol
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftAttribute
import com.jetbrains.swift.psi.SwiftAttributeArgument
import com.jetbrains.swift.psi.SwiftAttributesHolder
import com.jetbrains.swift.psi.SwiftGetterClause
import com.jetbrains.swift.psi.SwiftIdentifierPattern
import com.jetbrains.swift.psi.SwiftModifierClause
import com.jetbrains.swift.psi.SwiftModifiersOwner
import com.jetbrains.swift.psi.SwiftNamedElement
import com.jetbrains.swift.psi.SwiftSetterClause
import com.jetbrains.swift.psi.SwiftSubscriptDeclaration
import com.jetbrains.swift.psi.SwiftVariableDeclaration

fun Editor.elementAtCaret(project: Project): PsiElement? {
  return elementAtCaret(PsiDocumentManager.getInstance(project).getPsiFile(document))
}

/**
 * Checks the token at the caret offset first, then the token one character before it, so a caret
 * placed right after the end of a word still finds that word. Returns null when neither token can
 * be a selector part.
 */
fun Editor.elementAtCaret(file: PsiFile?): PsiElement? {
  val offset = caretModel.offset

  val elementAtCaret = file?.findElementAt(offset)
  if (!elementAtCaret.canBeSelectorPart()) {
    val elementAtPreviousChar = file?.findElementAt(offset - 1)
    if (!elementAtPreviousChar.canBeSelectorPart()) {
      return null
    }
    return elementAtPreviousChar
  }
  return elementAtCaret
}

fun SwiftAttributesHolder.findObjcNameArgument(): SwiftAttributeArgument? = attributes.attributeList.find { it.isObjcNameAttribute() }?.firstArgument()

fun SwiftAttribute.isObjcNameAttribute(): Boolean = name == "objc" && attributeArgumentClause?.attributeArgumentList?.size == 1

fun SwiftAttributesHolder?.hasObjcNameAttribute(): Boolean = this?.findObjcNameArgument() != null

/**
 * Counts the tokens that can be selector parts which come before `identifier` in the argument
 * value. For example, with a label and `identifier` as the second value token, the loop gives 1
 * and the label shift makes it 2. If `identifier` is not in the value, every such token is
 * counted.
 */
fun SwiftAttribute.getIndexOfIdentifier(identifier: PsiElement?): Int {
  // We know there is only one argument, so it should be not null.
  val attributeArgument = firstArgument() ?: return 0

  var index = 0

  // An identifier whose parent is the label is the label itself, which is always position 0.
  if (identifier?.parent == attributeArgument.attributeArgumentLabel) return 0

  var element = attributeArgument.attributeArgumentValue?.firstChild
  while (element != null) {
    if (element == identifier) break

    if (element.canBeSelectorPart()) {
      index++
    }
    element = element.nextSibling
  }

  // The label takes the first position, so value parts are shifted by one
  if (attributeArgument.attributeArgumentLabel != null) {
    index++
  }

  return index
}

private fun SwiftAttribute.firstArgument(): SwiftAttributeArgument? = attributeArgumentClause?.attributeArgumentList?.firstOrNull()

/**
 * For a variable declaration, only the first pattern initializer's modifier block is searched. The
 * first clause of the requested class wins.
 */
private fun <T : SwiftModifierClause> SwiftAttributesHolder.findModifierClause(clazz: Class<T>): T? {
  val modifierBlock = when (this) {
    is SwiftSubscriptDeclaration -> this as SwiftModifiersOwner
    is SwiftVariableDeclaration -> patternInitializerList.first() as SwiftModifiersOwner
    else -> null
  }?.modifierBlock

  return modifierBlock?.modifierClauseList?.asSequence()?.filterIsInstance(clazz)?.firstOrNull()
}

fun SwiftAttributesHolder.getGetterClause(): SwiftGetterClause? = findModifierClause(SwiftGetterClause::class.java)

fun SwiftAttributesHolder.getSetterClause(): SwiftSetterClause? = findModifierClause(SwiftSetterClause::class.java)

fun getDeclaration(element: SwiftNamedElement): SwiftAttributesHolder? = when (element) {
  is SwiftIdentifierPattern -> PsiTreeUtil.getParentOfType(element, SwiftVariableDeclaration::class.java)
  is SwiftAttributesHolder -> element
  else -> null
}

/**
 * Only variables and subscripts have getter and setter selectors. Every other declaration, and any
 * usage that matches neither predicate, is treated as DECL.
 */
fun getUsageType(decl: SwiftAttributesHolder, contextParent: PsiElement?): Target = when {
  decl is SwiftVariableDeclaration -> when {
    isPropertyGetterUsage(contextParent) -> Target.GETTER
    isPropertySetterUsage(contextParent) -> Target.SETTER
    else -> Target.DECL
  }
  decl is SwiftSubscriptDeclaration -> when {
    isSubscriptGetterUsage(contextParent) -> Target.GETTER
    isSubscriptSetterUsage(contextParent) -> Target.SETTER
    else -> Target.DECL
  }
  else -> Target.DECL
}

private fun isPropertySetterUsage(element: PsiElement?): Boolean = isSelectorUsage(element) { withSingleParameter() }

private fun isPropertyGetterUsage(element: PsiElement?): Boolean = isSelectorUsage(element) { withNoParameters() }

/**
 * Uses the same one-colon rule as a property setter. The kind of declaration checked in
 * `getUsageType` is what tells the two apart.
 */
private fun isSubscriptGetterUsage(element: PsiElement?): Boolean = isSelectorUsage(element) { withSingleParameter() }

private fun isSubscriptSetterUsage(element: PsiElement?): Boolean = isSelectorUsage(element) { withTwoParameters() }

/**
 * For an argument selector, the message or selector expression is taken to be two levels up. A
 * virtual symbol holder is tested by its method symbol's name, and any other symbol kind gives
 * false.
 */
private inline fun isSelectorUsage(element: PsiElement?, selectorPredicate: String.() -> Boolean): Boolean {
  if (element == null) return false

  val potentialExpr = when (element) {
    is OCArgumentSelector -> element.parent?.parent
    else -> element
  }

  return when (potentialExpr) {
    is OCSendMessageExpression -> potentialExpr.messageSelector.selectorPredicate()
    is OCSelectorExpression -> potentialExpr.selector.selectorPredicate()
    is OCMethod -> potentialExpr.selector.selectorPredicate()
    is OCSymbolHolderVirtualPsiElement -> (potentialExpr.symbol as? OCMethodSymbol)?.name?.selectorPredicate() ?: false
    else -> false
  }
}


/**
 * A name such as `value` has no colon, which matches a property getter.
 */
private fun String.withNoParameters() = countColon() == 0

/**
 * For example, `setValue:` has one colon at the end and matches. `value:extra` also has one colon,
 * but it does not end with the colon, so it fails.
 */
private fun String.withSingleParameter() = countColon() == 1 && this.endsWithColon()

/**
 * For example, `setObject:forKey:` has two colons and ends with one, so it matches a subscript
 * setter.
 */
private fun String.withTwoParameters() = countColon() == 2 && this.endsWithColon()

private fun String.countColon(): Int {
  return count { it == ':' }
}

private fun String.endsWithColon(): Boolean {
  return endsWith(':')
}

/**
 * Keywords are accepted as well as Swift and Objective-C identifiers, because a selector part can
 * be spelled like a keyword. A null element or node gives false.
 */
fun PsiElement?.canBeSelectorPart(): Boolean {
  val elementType = this?.node?.elementType ?: return false
  return elementType == SwiftParserTypes.IDENTIFIER ||
         elementType == OCTokenTypes.IDENTIFIER ||
         elementType in SwiftTokenTypes.KEYWORDS
}
