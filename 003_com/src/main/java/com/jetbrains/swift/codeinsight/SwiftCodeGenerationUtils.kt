/*
 * Helpers for generating Swift declarations in the editor: they place the caret or selection
 * inside a generated declaration, build accessor and specifier text, pick access and staticness
 * modifiers, find the comments above a member, reformat around inserted code, and render generic
 * clauses and types. Specifier sets are edited through update and updateAccessModifiers and turned
 * into text by presentation, which orders them by position. Every caret move goes through
 * moveCaret, so the caret is also scrolled into view.
 */
@file:JvmName("SwiftCodeGenerationUtils")

package com.jetbrains.swift.codeinsight

import com.intellij.lang.ASTNode
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Segment
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.TokenType
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.PsiTreeUtil
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessLevels
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftCodeBlock
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftGenerateTypePresentationBuilder
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers.*
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import org.jetbrains.annotations.Contract
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getDefaultMemberAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.getMaxMemberAccessLevel
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.min

@JvmOverloads
fun moveCaretToGeneratedDeclaration(editor: Editor,
                                     declaration: SwiftMemberDeclaration,
                                     shouldSelectBody: Boolean = false,
                                     shouldWrap: Boolean = shouldSelectBody
) {
  // The search covers all descendants and returns the first match in tree order, so a comment that
  // stands in for a body is selected like a real statement.
  val statement = PsiTreeUtil.findChildOfAnyType(declaration, SwiftStatement::class.java, PsiComment::class.java)
  if (statement != null) {
    if (shouldSelectBody) {
      select(editor, statement.textRange)
    } else {
      moveCaret(editor, statement.textRange.startOffset)
    }
  } else {
    val openingBrace = PsiTreeUtil.findChildOfType(declaration, SwiftCodeBlock::class.java)?.node?.findChildByType(SwiftParserTypes.L_CURLY)
    if (openingBrace != null) {
      moveCaret(editor, openingBrace.textRange.endOffset)
      val afterBrace = openingBrace.treeNext
      // Reached only when the declaration has no statement or comment. If the brace is directly
      // followed by whitespace that starts with a line break, as in `{` then newline then `}`, an
      // extra indented line is opened so the caret sits inside the empty body rather than on the
      // brace line.
      if (shouldWrap && afterBrace?.elementType === TokenType.WHITE_SPACE && afterBrace.chars[0] == '\n') {
        wrapAndIndent(editor)
      }
    } else {
      moveCaret(editor, declaration.textRange.endOffset)
    }
  }
}

/**
 * The caret is moved to the start first, so the caret sits at the left edge of the selection and
 * that edge is scrolled into view.
 */
private fun select(editor: Editor, textRange: TextRange) {
  moveCaret(editor, textRange.startOffset)
  editor.selectionModel.setSelection(textRange.startOffset, textRange.endOffset)
}

private fun moveCaret(editor: Editor, offset: Int) {
  editor.caretModel.moveToOffset(offset)
  editor.scrollingModel.scrollToCaret(ScrollType.RELATIVE)
}

/**
 * Without a project there is no CodeStyleManager, so nothing is inserted. After inserting the line
 * break, the caret is moved one past the old offset, onto the new line, and that line is then
 * indented.
 */
private fun wrapAndIndent(editor: Editor) {
  val project: Project = editor.project ?: return
  editor.document.insertString(editor.caretModel.offset, "\n")

  moveCaret(editor, editor.caretModel.offset + 1)
  CodeStyleManager.getInstance(project).adjustLineIndent(editor.document, editor.caretModel.offset)
}

/**
 * Same as the caret version but works on a plain document offset: the line break goes in at offset
 * and the new line, starting at offset + 1, is indented.
 */
fun wrapAndIndent(document: Document, project: Project, offset: Int) {
  document.insertString(offset, "\n")
  CodeStyleManager.getInstance(project).adjustLineIndent(document, offset + 1)
}

/**
 * Returns "" when no accessor is recorded, so callers can append the result straight after a
 * property's type. Otherwise the text starts with a space and each accessor ends with one, e.g.
 * only get with no specifiers gives " { get }", and get plus set gives " { get set }".
 */
fun SwiftModifierInfo.generateBody(): String {
  val getInfo: SwiftAttributesInfo? = this[SwiftModifierInfo.Modifier.GET]
  val setInfo: SwiftAttributesInfo? = this[SwiftModifierInfo.Modifier.SET]
  val didSetInfo: SwiftAttributesInfo? = this[SwiftModifierInfo.Modifier.DID_SET]
  val willSetInfo: SwiftAttributesInfo? = this[SwiftModifierInfo.Modifier.WILL_SET]

  if (getInfo == null && setInfo == null && didSetInfo == null && willSetInfo == null) return ""

  return buildString {
    // Accessors always appear in the order get, set, didSet, willSet, each preceded by its
    // specifiers.
    append(" { ")
    if (getInfo != null) {
      append(getInfo.declarationSpecifiers.presentation(true))
      append("get")
      append(" ")
    }
    if (setInfo != null) {
      append(setInfo.declarationSpecifiers.presentation(true))
      append("set")
      append(" ")
    }
    if (didSetInfo != null) {
      append(didSetInfo.declarationSpecifiers.presentation(true))
      append("didSet")
      append(" ")
    }
    if (willSetInfo != null) {
      append(willSetInfo.declarationSpecifiers.presentation(true))
      append("willSet")
      append(" ")
    }
    append("}")
  }
}

/**
 * The keyword that opens a type declaration of the given kind (`class`, `struct`, ...).
 */
fun getTypeDeclarationKeyword(kind: SwiftDeclarationKind): String = when (kind) {
  // Unlike typeDeclarationKeyword below, this also maps typeAlias, and any other kind throws
  // rather than being logged and falling back.
  SwiftDeclarationKind.classDeclaration -> "class"
  SwiftDeclarationKind.actorDeclaration -> "actor"
  SwiftDeclarationKind.enumDeclaration -> "enum"
  SwiftDeclarationKind.structDeclaration -> "struct"
  SwiftDeclarationKind.protocolDeclaration -> "protocol"
  SwiftDeclarationKind.extensionDeclaration -> "extension"
  SwiftDeclarationKind.typeAlias -> "typealias"
  else -> throw IllegalArgumentException("Not a type declaration kind: $kind")
}

/**
 * Static storage depends on the kind alone, even inside an extension. Instance storage is always
 * refused in an extension; otherwise the kind decides.
 */
fun isAllowsStoredProperties(kind: SwiftDeclarationKind, inExtension: Boolean, isStatic: Boolean): Boolean {
  return if (isStatic) {
    kind in SwiftDeclarationKind.TYPE_WITH_STORED_STATIC_PROPERTIES
  }
  else {
    !inExtension && kind in SwiftDeclarationKind.TYPE_WITH_STORED_PROPERTIES
  }
}

/**
 * Precedence is operator function, then stored, then class preference, so CLASS is produced only
 * for a non-operator, non-stored member of a class declaration when isPreferClass is set. `kind`
 * is consulted only for its operator-ness.
 */
fun getStaticnessSpecifier(kind: SwiftDeclarationKind, containingTypeKind: SwiftDeclarationKind, isPreferClass: Boolean, isStored: Boolean): SwiftDeclarationSpecifiers {
  return when {
    kind.isOperatorFunction() -> SwiftDeclarationSpecifiers.STATIC
    isStored -> SwiftDeclarationSpecifiers.STATIC
    containingTypeKind == SwiftDeclarationKind.classDeclaration && isPreferClass -> SwiftDeclarationSpecifiers.CLASS
    else -> SwiftDeclarationSpecifiers.STATIC
  }
}

/**
 * Java sees this getter as typeDeclarationKeywordOf. Unknown kinds, typeAlias among them, are
 * logged as errors and yield "class" instead of throwing.
 */
@get:JvmName("typeDeclarationKeywordOf")
val SwiftDeclarationKind.typeDeclarationKeyword: String
  get() = when (this) {
    SwiftDeclarationKind.classDeclaration -> "class"
    SwiftDeclarationKind.actorDeclaration -> "actor"
    SwiftDeclarationKind.protocolDeclaration -> "protocol"
    SwiftDeclarationKind.structDeclaration -> "struct"
    SwiftDeclarationKind.extensionDeclaration -> "extension"
    SwiftDeclarationKind.enumDeclaration -> "enum"
    else -> {
      OCLog.LOG.error("Unknown type declaration kind: $this")
      "class"
    }
  }

/**
 * Specifiers are sorted by their [position].
 */
fun Collection<SwiftDeclarationSpecifiers>.sorted(): Collection<SwiftDeclarationSpecifiers> =
  sortedBy { it.position }

/**
 * Defines the order specifiers are written in: groups are spaced by hundreds and members within a
 * group go up by one. For example {STATIC, FINAL, PUBLIC} sorts to PUBLIC (103), FINAL (300),
 * STATIC (800). The when has no else branch, so every enum constant must have a case here.
 */
val SwiftDeclarationSpecifiers.position: Int
  get() = when (this) {
// Attributes.
    INDIRECT -> 0
    DISTRIBUTED -> 1

// Access levels.
    PRIVATE -> 100
    FILEPRIVATE -> 101
    INTERNAL -> 102
    PUBLIC -> 103
    OPEN -> 104

// Setter access specifiers.
    PRIVATE_SET -> 200
    FILEPRIVATE_SET -> 201
    INTERNAL_SET -> 202
    PUBLIC_SET -> 203
    OPEN_SET -> 204

// Inheritance specifier.
    FINAL -> 300

// Optionality.
    OPTIONAL -> 400
    OVERRIDE -> 401

// Initializer decl modifiers.
    CONVENIENCE -> 500
    REQUIRED -> 501

    DYNAMIC -> 600 // @objc dynamic

// Mutation modifiers.
    MUTATING -> 700
    NONMUTATING -> 701
    CONSUMING -> 702

// Static definitions.
    STATIC -> 800
    CLASS -> 801

// Fixity of operators.
    POSTFIX -> 900
    PREFIX -> 901

    LAZY -> 1000

    ASYNC -> 1001
    THROWS -> 1002
    ISOLATED -> 1003
    NONISOLATED -> 1004

    UNOWNED_SAFE -> 1100
    UNOWNED_UNSAFE -> 1101
    UNOWNED -> 1102
    WEAK -> 1103

    OWNED -> 1200
    SHARED -> 1201
  }

@JvmOverloads
fun EnumSet<SwiftDeclarationSpecifiers>.presentation(appendSpace: Boolean = false): String = when {
  this.isEmpty() -> ""
  else -> sorted()
    .joinToString(" ", postfix = if (appendSpace) " " else "") { it.text }
}

/**
 * Each of the four groups is checked on its own: if the new specifier belongs to a group, every
 * member of that group is removed before adding it, so the set keeps at most the latest choice
 * from that group. A specifier in none of the groups is just added next to what is already there.
 */
fun EnumSet<SwiftDeclarationSpecifiers>.update(newSpecifier: SwiftDeclarationSpecifiers) {
  if (newSpecifier in SwiftDeclarationSpecifiers.accessModifiersGetter) {
    val accessModifiersGetter = SwiftDeclarationSpecifiers.accessModifiersGetter
    removeAll(accessModifiersGetter)
  }
  if (newSpecifier in SwiftDeclarationSpecifiers.accessModifiersSetter) {
    val accessModifiersSetter = SwiftDeclarationSpecifiers.accessModifiersSetter
    removeAll(accessModifiersSetter)
  }
  if (newSpecifier in SwiftDeclarationSpecifiers.mutationModifiers) {
    val mutationModifiers = SwiftDeclarationSpecifiers.mutationModifiers
    removeAll(mutationModifiers)
  }
  if (newSpecifier in SwiftDeclarationSpecifiers.staticnessModifiers) {
    val staticnessModifiers = SwiftDeclarationSpecifiers.staticnessModifiers
    removeAll(staticnessModifiers)
  }

  add(newSpecifier)
}

/**
 * Clears every member of accessModifiersAll first, then adds the given set as it is; anything it
 * holds outside the access modifiers is added too.
 */
fun EnumSet<SwiftDeclarationSpecifiers>.updateAccessModifiers(newSpecifier: EnumSet<SwiftDeclarationSpecifiers>) {
  val accessModifiersAll = SwiftDeclarationSpecifiers.accessModifiersAll
  this.removeAll(accessModifiersAll)

  addAll(newSpecifier)
}

/**
 * With no containing type the ceiling is OPEN and the default is INTERNAL. Unless allowInvalid is
 * set, the getter level is passed through min with the ceiling. It is left out when it equals the
 * default, since the default needs no keyword: getter INTERNAL with no container and no custom
 * setter gives an empty set. A custom setter always adds its setter modifier, even when it equals
 * the default.
 */
fun SwiftAccessLevels.simplifiedAccessModifiers(containingType: SwiftTypeSymbol?, allowInvalid: Boolean = false): EnumSet<SwiftDeclarationSpecifiers> {
  val accessModifiers = EnumSet.noneOf(SwiftDeclarationSpecifiers::class.java)
  val maxMemberAccessLevel = containingType?.let { getMaxMemberAccessLevel(it) } ?: SwiftAccessLevel.OPEN
  val defaultMemberAccessLevel = containingType?.let { getDefaultMemberAccessLevel(it) } ?: SwiftAccessLevel.INTERNAL

  val getterLevel = if (allowInvalid) getter else min(getter, maxMemberAccessLevel)

  if (getterLevel != defaultMemberAccessLevel) {
    accessModifiers.add(getterLevel.accessModifier)
  }

  if (hasCustomSetter) {
    val setterLevel = if (allowInvalid) setter else min(setter, maxMemberAccessLevel)
    accessModifiers.add(setterLevel.accessModifierForSetter)
  }

  return accessModifiers
}

/**
 * Finds the line comments directly preceding a member declaration.
 * @return the first of these comments, or [element] itself if there are none.
 */
@Contract(value = "null->null; !null -> !null")
fun skipDocComment(element: PsiElement?): PsiElement? {
  // Non-member elements are returned unchanged.
  if (element !is SwiftMemberDeclaration) return element
  var result: PsiElement? = null
  var nlsBefore: PsiElement? = element.prevSibling
  // Walks backwards while the sibling before the current element is whitespace with exactly one
  // line break and the sibling before that is a comment starting its own line. For "// a\n//
  // b\nfunc f()" the result is "// a"; a blank line between comment and member (two breaks) stops
  // the walk.
  while (nlsBefore != null && isNewLineSpace(nlsBefore, false) && isLineComment(nlsBefore.prevSibling)) {
    result = nlsBefore.prevSibling
    nlsBefore = result.prevSibling
  }
  return result ?: element
}

/**
 * Block comments count as well as end-of-line ones. The comment must have no previous sibling or
 * be preceded by whitespace with at least one line break, so a comment trailing code on the
 * previous line is not taken.
 */
private fun isLineComment(element: PsiElement?): Boolean {
  if (element == null) return false
  val node = element.node
  val elementType = node.elementType
  if (elementType !== SwiftParserTypes.EOL_COMMENT && elementType !== SwiftParserTypes.BLOCK_COMMENT) return false
  val nlsBefore: PsiElement? = element.prevSibling
  return nlsBefore == null || isNewLineSpace(nlsBefore, true)
}

/**
 * With isMultiLine false the whitespace must hold exactly one line break; with true, one or more.
 * Whitespace starting at offset 0 counts whatever its content.
 */
fun isNewLineSpace(element: PsiElement?, isMultiLine: Boolean): Boolean {
  if (element == null) return false
  val node: ASTNode = element.getNode()
  val lines = StringUtil.getLineBreakCount(node.text)
  return node.elementType in SwiftTokenTypes.WHITESPACES && ((if (isMultiLine) lines >= 1 else lines == 1) ||
         // very beginning of the file is viewed as a syntactic linebreak
         node.startOffset <= 0)
}

/**
 * The whitespace siblings on either side are reformatted before the element itself. The result of
 * reformat is returned because the element passed in may be replaced during formatting, so callers
 * should keep the returned element.
 */
fun <T: PsiElement> formatElementIncludingSurroundingWhitespace(element: T): T {
  val file = element.containingFile
  val codeStyleManager = CodeStyleManager.getInstance(file.getProject())
  if (element.prevSibling is PsiWhiteSpace) {
    codeStyleManager.reformat(element.prevSibling)
  }
  if (element.nextSibling is PsiWhiteSpace) {
    codeStyleManager.reformat(element.nextSibling)
  }
  return codeStyleManager.reformat(element) as T
}


/**
 * An empty range changes nothing. Both ends must fall inside the file's text, since each lookup
 * asserts it found an element.
 */
fun formatRangeIncludingSurroundingWhitespace(file: PsiFile, range: Segment) {
  if (range.startOffset == range.endOffset) {
    return
  }

  var first = file.findElementAt(range.startOffset)!!
  // A whitespace leaf just before the range is taken in, so the gap before the first token is
  // normalised too.
  val before = PsiTreeUtil.prevLeaf(first, true)
  if (before is PsiWhiteSpace) {
    first = before
  }

  // endOffset is exclusive, hence the - 1: for a range [10, 20) the last leaf is the one at offset
  // 19.
  var last = file.findElementAt(range.endOffset - 1)!!
  val after = PsiTreeUtil.nextLeaf(last, true)
  if (after is PsiWhiteSpace) {
    last = after
  }

  CodeStyleManager.getInstance(file.project).reformatText(file, first.textRange.startOffset, last.textRange.endOffset)
}

/**
 * Appends nothing when there are no generic parameters; otherwise writes e.g. "<T, U: Base>", with
 * names escaped and separated by ", ".
 */
fun StringBuilder.appendGenericClause(place: PsiElement,
                                      isPreview: Boolean,
                                      includeSuperTypes: Boolean,
                                      genericsInfo: SwiftGenericParametersInfo) {
  val generics = genericsInfo.genericParameters
  if (generics.isEmpty()) return

  append('<')
  generics.forEachIndexed { i, generic ->
    if (i > 0) {
      append(", ")
    }
    appendGenericParameter(this, generic, place, isPreview, includeSuperTypes)
  }
  append('>')
}

private fun appendGenericParameter(builder: StringBuilder,
                                   generic: SwiftGenericParameterSymbol,
                                   place: PsiElement,
                                   isPreview: Boolean,
                                   includeSuperTypes: Boolean) {
  val name = generic.name
  builder.append(SwiftNameUtil.escapeName(name))
  if (!includeSuperTypes) return
  // A bound is written only when the parameter has exactly one raw super type; with none or
  // several, only the name appears.
  val superType = generic.rawSuperTypes.singleOrNull() as SwiftClassType? ?: return
  builder.append(": ")
  builder.appendTypeRepresentation(superType, place, isPreview, false)
}

/**
 * Preview and final output share one builder, which gets the negated isPreview flag and allowSome
 * as given.
 */
fun StringBuilder.appendTypeRepresentation(type: SwiftType, place: PsiElement, isPreview: Boolean, allowSome: Boolean) {
  val presentationBuilder = SwiftGenerateTypePresentationBuilder(place, !isPreview, allowSome)
  presentationBuilder.build(type, this)
}

/**
 * String-returning form of appendTypeRepresentation that builds into a fresh StringBuilder.
 */
fun SwiftType.textRepresentation(place: PsiElement, isPreview: Boolean, allowSome: Boolean): String {
  val builder = StringBuilder()
  builder.appendTypeRepresentation(this, place, isPreview, allowSome)
  return builder.toString()
}
