/*
 * Extension functions and properties for walking and editing the Swift PSI and AST trees. They
 * provide lazy sequences over children, siblings, leaves, contexts and statements, and helpers
 * that move comments while code is rewritten. They also answer questions about parentheses,
 * initializer calls, qualifier chains and statement blocks. An expression replacement routine
 * sends operands of operator chains through the resolved logical expression tree. Most walkers are
 * built with generateSequence, so they read the tree only as they are consumed and see any edit
 * made in between. The SwiftPsiUtil object at the end exposes the same helpers as static methods,
 * each passing through to the top-level declaration.
 */
package com.jetbrains.swift.psi.impl

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.TokenType
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.impl.source.PostprocessReformattingAspect
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil
import com.intellij.psi.impl.source.tree.Factory
import com.intellij.psi.impl.source.tree.TreeUtil
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.contextOfType
import com.intellij.psi.util.elementType
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.psi.OCDeclarator
import com.jetbrains.cidr.lang.psi.OCMethod
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolHolderVirtualPsiElement
import com.jetbrains.cidr.lang.symbols.objc.OCMemberSymbol
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpressionLeaf
import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpressionVirtualPsiElement
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftArgument
import com.jetbrains.swift.psi.SwiftCall
import com.jetbrains.swift.psi.SwiftCallExpression
import com.jetbrains.swift.psi.SwiftCallableDeclaration
import com.jetbrains.swift.psi.SwiftClosureExpression
import com.jetbrains.swift.psi.SwiftComplexOperatorExpression
import com.jetbrains.swift.psi.SwiftControlFlowOwner
import com.jetbrains.swift.psi.SwiftElseDirective
import com.jetbrains.swift.psi.SwiftElseIfDirective
import com.jetbrains.swift.psi.SwiftEolComment
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.psi.SwiftForcedValueExpression
import com.jetbrains.swift.psi.SwiftFunctionDeclaration
import com.jetbrains.swift.psi.SwiftIfDirective
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression
import com.jetbrains.swift.psi.SwiftImplicitSelfExpression
import com.jetbrains.swift.psi.SwiftInitializerDeclaration
import com.jetbrains.swift.psi.SwiftInstanceSelfExpression
import com.jetbrains.swift.psi.SwiftKeyPathExpression
import com.jetbrains.swift.psi.SwiftMemberDeclaration
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftOperatorReferenceExpression
import com.jetbrains.swift.psi.SwiftOptionalChainingExpression
import com.jetbrains.swift.psi.SwiftParameter
import com.jetbrains.swift.psi.SwiftParameterClause
import com.jetbrains.swift.psi.SwiftParenthesizedExpression
import com.jetbrains.swift.psi.SwiftPostfixIfConfigExpression
import com.jetbrains.swift.psi.SwiftPsiElement
import com.jetbrains.swift.psi.SwiftPsiElementFactory
import com.jetbrains.swift.psi.SwiftQualifiedReferenceElement
import com.jetbrains.swift.psi.SwiftQualifiedSelfExpression
import com.jetbrains.swift.psi.SwiftReferenceElement
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.SwiftStatement
import com.jetbrains.swift.psi.SwiftStatementOwner
import com.jetbrains.swift.psi.SwiftString
import com.jetbrains.swift.psi.SwiftSubscriptExpression
import com.jetbrains.swift.psi.SwiftSuperExpression
import com.jetbrains.swift.psi.SwiftSymbolDeclarator
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument
import com.jetbrains.swift.psi.SwiftTrailingClosureUtils
import com.jetbrains.swift.psi.SwiftTypeDeclaration
import com.jetbrains.swift.psi.SwiftTypeElement
import com.jetbrains.swift.psi.SwiftVariableDeclaration
import com.jetbrains.swift.psi.getSibling
import com.jetbrains.swift.psi.unwrapConditionalDirective
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftBuildingService
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.impl.SwiftSymbolHolderVirtualPsiElement
import kotlin.reflect.KClass
import kotlin.streams.asStream
import java.util.stream.Stream

/**
 * Because T is reified, the cast checks the copy's class at runtime, so a copy of another class
 * throws ClassCastException here rather than later.
 */
inline fun <reified T : PsiElement> T.copied(): T {
  return this.copy() as T
}

fun <T : PsiElement> T.inCopiedFile(copiedFile: PsiFile): T {
  // Looks in copiedFile for an element of the receiver's exact runtime class spanning the same
  // start and end offsets. copiedFile must therefore hold the same text up to the end of this
  // element, and the `!!` throws when no such element exists.
  return PsiTreeUtil.findElementOfClassAtRange(copiedFile, this.startOffset, this.endOffset, this.javaClass)!!
}

inline fun <reified T : PsiElement> T.reformat(): T {
  // The formatter may hand back a different instance than the receiver, so callers must go on with
  // the returned element.
  return CodeStyleManager.getInstance(this.project).reformat(this) as T
}

val PsiElement.childSequence: Sequence<PsiElement>
  get() {
    // Stopping at the sibling after the last child, usually null, keeps the walk inside this
    // element's children. With no children, firstChild is null and the sequence is empty.
    val end = this.lastChild?.nextSibling
    return generateSequence(this.firstChild) { prev -> prev.nextSibling?.takeIf { it !== end } }
  }

val PsiElement.reverseChildSequence: Sequence<PsiElement>
  get() {
    // Mirror of childSequence: runs from the last child back to the first.
    val start = this.firstChild?.prevSibling
    return generateSequence(this.lastChild) { prev -> prev.prevSibling?.takeIf { it !== start } }
  }

fun PsiElement.children(types: TokenSet): Sequence<PsiElement> {
  // Only direct children are tested, never grandchildren.
  return this.childSequence.filter { types.contains(it.elementType) }
}

fun PsiElement.children(type: IElementType): Sequence<PsiElement> {
  return this.childSequence.filter { it.elementType == type }
}

inline fun <reified T : PsiElement> PsiElement.childrenOfType(): Sequence<T> {
  // filterIsInstance also keeps subclasses, so childrenOfType<SwiftExpression>() yields expression
  // children of every kind.
  return this.childSequence.filterIsInstance<T>()
}

fun PsiElement.addBefore(elements: Sequence<PsiElement>, anchor: PsiElement?) {
  // Each element is added before the same anchor, so order is kept: adding a, b, c before x gives
  // a b c x.
  elements.forEach { this.addBefore(it, anchor) }
}

fun <T : PsiElement> PsiElement.addBeforeTrailingComment(element: T): T {
  // The anchor is the last child only when it is an end-of-line comment, and null otherwise. The
  // element returned is the one now in the tree, which callers should use instead of the argument.
  @Suppress("UNCHECKED_CAST")
  return this.addBefore(element, this.lastChild as? SwiftEolComment) as T
}

inline fun <reified T : PsiElement> PsiElement.contextsOfType(withSelf: Boolean = true): Sequence<T> {
  return this.contextsOfType(T::class.java, withSelf)
}

fun SwiftReferenceExpression.addSelfQualifier() {
  val factory = SwiftPsiElementFactory.getInstance(this.project)
  // The reference is parsed from "self.x" in this element's context only to get a ready-made self
  // qualifier. The placeholder name x is thrown away, so foo becomes self.foo.
  val selfExpression = factory.createReferenceExpressionFromText("self.x", this, false)
  this.setQualifier(selfExpression.qualifier)
}

fun <T : PsiElement> PsiElement.contextsOfType(clazz: Class<out T>, withSelf: Boolean = true): Sequence<T> {
  // Walks contexts, not parents, and keeps instances of clazz or its subclasses, nearest first.
  return this.contexts(withSelf).filterIsInstance(clazz)
}

fun PsiElement.contexts(withSelf: Boolean): Sequence<PsiElement> {
  // Follows getContext, which may differ from getParent. The sequence ends at the first element
  // whose context is null; with withSelf false it starts at this element's context.
  return generateSequence(if (withSelf) this else this.context) { it.context }
}

inline fun <reified T : PsiElement> PsiElement.nonStrictParentOfType(): T? {
  return this.nonStrictParentOfType<T>(T::class)
}

fun <T : PsiElement> PsiElement.nonStrictParentOfType(vararg classes: KClass<out T>): T? {
  // Non-strict: the receiver itself is returned when it matches any of classes. The Kotlin classes
  // are mapped to Java classes for PsiTreeUtil.
  return PsiTreeUtil.getNonStrictParentOfType(this, *classes.map { it.java }.toTypedArray())
}

val PsiElement.nextLeaf: PsiElement?
  get() = PsiTreeUtil.nextLeaf(this)

val PsiElement.prevLeaf: PsiElement?
  get() = PsiTreeUtil.prevLeaf(this)

/**
 * Starts at the next leaf, so the receiver is never included. PsiTreeUtil.nextLeaf climbs out of
 * the parent when needed, so the walk runs over the rest of the file.
 */
val PsiElement.leafSequence: Sequence<PsiElement>
  get() = generateSequence(this.nextLeaf) { it.nextLeaf }

val PsiElement.prevLeafSequence: Sequence<PsiElement>
  get() = generateSequence(this.prevLeaf) { it.prevLeaf }

/**
 * Stops before the first whitespace leaf that holds a line feed, so nothing on an earlier line is
 * reached. A multi-line comment is not a line feed under isLineFeed and does not stop it.
 */
val PsiElement.prevLeafSequenceOnSameLine: Sequence<PsiElement>
  get() = this.prevLeafSequence.takeWhile { !it.isLineFeed() }

/**
 * The six properties from here differ only in what they pass over: whitespace; whitespace and
 * comments; or whitespace, comments and error elements.
 */
val PsiElement.nextNonWhitespaceLeaf: PsiElement?
  get() = this.leafSequence.firstOrNull { it.elementType !in SwiftTokenTypes.WHITESPACES }

val PsiElement.nextNonWhitespaceOrCommentLeaf: PsiElement?
  get() = this.leafSequence.firstOrNull { it.elementType !in SwiftTokenTypes.COMMENT_LEAVES_WHITESPACES }

val PsiElement.prevNonWhitespaceLeaf: PsiElement?
  get() = this.prevLeafSequence.firstOrNull { it.elementType !in SwiftTokenTypes.WHITESPACES }

val PsiElement.prevNonWhitespaceOrCommentLeaf: PsiElement?
  get() = this.prevLeafSequence.firstOrNull { it.elementType !in SwiftTokenTypes.COMMENT_LEAVES_WHITESPACES }

val PsiElement.nextNonWhitespaceCommentErrorLeaf: PsiElement?
  get() = this.leafSequence.firstOrNull { it.elementType !in SwiftTokenTypes.COMMENT_LEAVES_WHITESPACES_ERRORS }

val PsiElement.prevNonWhitespaceCommentErrorLeaf: PsiElement?
  get() = this.prevLeafSequence.firstOrNull { it.elementType !in SwiftTokenTypes.COMMENT_LEAVES_WHITESPACES_ERRORS }

/**
 * PsiTreeUtil.getDeepestLast descends through last children; a leaf yields itself.
 */
val PsiElement.deepestLastLeaf: PsiElement
  get() = PsiTreeUtil.getDeepestLast(this)

/**
 * Returns the first sibling matching [target] (an [IElementType] or a [TokenSet]),
 * or null if a sibling matching [stopAt] comes first.
 */
fun ASTNode.scanSiblings(target: Any, stopAt: Any? = null, forward: Boolean): ASTNode? {
  // The target is tested before stopAt, so a type matching both is accepted. With stopAt null the
  // scan ends only at a match or after the last sibling. The receiver itself is never tested.
  return this.scanSiblings(forward) { cur ->
    val type = cur.elementType
    when {
      target.accepts(type) -> Result.Accept
      stopAt.accepts(type) -> Result.Fail
      else -> Result.Continue
    }
  }
}

/**
 * Returns the first sibling matching [find], passing over siblings matching [skip];
 * any other sibling ends the search with null.
 */
fun ASTNode.findSkipping(find: Any, skip: Any, forward: Boolean): ASTNode? {
  // Example: find COMMA and skip WHITESPACES, starting from an argument. Whitespace is passed over
  // and a comma is returned, while any other token, such as an identifier, ends the search with
  // null.
  return this.scanSiblings(forward) { cur ->
    val type = cur.elementType
    when {
      find.accepts(type) -> Result.Accept
      skip.accepts(type) -> Result.Continue
      else -> Result.Fail
    }
  }
}

/**
 * process decides for each sibling: Accept returns that sibling, Fail returns null at once, and
 * anything else moves on. Running out of siblings yields null.
 */
inline fun ASTNode.scanSiblings(forward: Boolean = true, process: (ASTNode) -> Result): ASTNode? {
  for (it in this.siblings(forward)) {
    when (process(it)) {
      Result.Accept -> return it
      Result.Fail -> return null
      else -> {}
    }
  }
  return null
}

fun ASTNode.siblings(forward: Boolean = true): Sequence<ASTNode> {
  // Neither direction includes the receiver; prevSiblingsIncludingSelf starts with it.
  return if (forward) this.nextSiblings() else this.prevSiblings()
}

fun ASTNode.nextSiblings(): Sequence<ASTNode> {
  return generateSequence(this.treeNext) { it.treeNext }
}

fun ASTNode.prevSiblings(): Sequence<ASTNode> {
  return generateSequence(this.treePrev) { it.treePrev }
}

fun ASTNode.prevSiblingsIncludingSelf(): Sequence<ASTNode> {
  return generateSequence(this) { it.treePrev }
}

private fun Any?.accepts(type: IElementType): Boolean {
  // A single type is compared by identity. Any value other than null, an IElementType or a
  // TokenSet throws IllegalArgumentException, which sets the rule for target, stopAt, find and
  // skip.
  return when (this) {
    null -> false
    is IElementType -> type === this
    is TokenSet -> this.contains(type)
    else -> throw IllegalArgumentException("elementTypeOrSet must be IElementType or TokenSet, but it is " + this.javaClass)
  }
}

fun PsiElement.isLineFeed(): Boolean {
  return this.node.isLineFeed()
}

fun ASTNode.isLineFeed(): Boolean {
  // Only plain white-space nodes count, so a comment whose text contains a newline is not a line
  // feed.
  return this.elementType === TokenType.WHITE_SPACE && this.textContains('\n')
}

fun ASTNode?.skipWhiteSpacesForward(): ASTNode? {
  // TreeUtil walks forward over white-space siblings and returns the first node that is not
  // whitespace; a receiver that is not whitespace is returned as is.
  return TreeUtil.skipElements(this, TokenSet.WHITE_SPACE)
}

fun ASTNode?.skipWhiteSpacesBackward(): ASTNode? {
  return TreeUtil.skipElementsBack(this, TokenSet.WHITE_SPACE)
}

fun ASTNode.containsLineFeeds(): Boolean {
  return textContains('\n')
}

fun PsiElement.containsLineFeeds(): Boolean {
  return textContains('\n')
}

fun ASTNode.countLineFeeds(): Int {
  // Counts '\n' characters only, so the text "a\n\nb" gives 2.
  return chars.count { it == '\n' }
}

fun PsiElement.countLineFeeds(): Int {
  return node.countLineFeeds()
}

fun PsiElement.isTopLevel(): Boolean {
  // Looks for the nearest strict ancestor that is a file, a type declaration or a control-flow
  // owner. The result is true only when that ancestor is the file, so declarations inside a type
  // or a function body are not top level. An element with no such ancestor gives false.
  return PsiTreeUtil.findFirstParent(this, true) { it is PsiFile || it is SwiftTypeDeclaration || it is SwiftControlFlowOwner } is PsiFile
}

val PsiElement.elementType: IElementType
  get() = this.node.elementType

fun moveCommentsBetween(before: PsiElement, after: PsiElement?, toBefore: PsiElement) {
  // The destination parent is taken from toBefore, so comments land right before toBefore.
  moveCommentsBetween(before, after, toBefore.parent, toBefore)
}

fun moveCommentsBetween(before: PsiElement, after: PsiElement?, toParent: PsiElement, toBefore: PsiElement?) {
  // Walks the siblings strictly after before, up to but not including after. A null after runs to
  // the last sibling, and a before with no next sibling does nothing.
  var next = before.node.treeNext ?: return
  val afterNode = after?.node
  while (next !== afterNode) {
    val nextPsi = next.psi
    // The following sibling is saved first because removing or re-adding the current node takes it
    // out of this sibling chain.
    val following = next.treeNext
    PostprocessReformattingAspect.getInstance(before.project).disablePostprocessFormattingInside {
      // Comments are passed through CommentUtil.convertToBlockComment and added under toParent
      // before toBefore. Every other node in the range, whitespace included, is deleted.
      if (nextPsi is PsiComment) {
        toParent.node.addChild(CommentUtil.convertToBlockComment(nextPsi).node, toBefore?.node)
      }
      else {
        nextPsi.node.treeParent.removeChild(nextPsi.node)
      }
    }

    next = following ?: return
  }
}

fun swapSurroundingComments(element1: PsiElement, element2: PsiElement) {
  // The dummy expression works like the temporary in a three-way swap. element1's comments park on
  // it, element2's move to element1, and then the parked ones move to element2.
  val dummy = SwiftPsiElementFactory.getInstance(element1.project).createExpression("0", element1)
  moveSurroundingComments(element1, dummy)
  moveSurroundingComments(element2, element1)
  moveSurroundingComments(dummy, element2)
}

fun moveSurroundingComments(from: PsiElement, to: PsiElement) {
  moveLeadingComments(from, to)
  moveTrailingComments(from, to)
}

fun moveLeadingComments(from: PsiElement, to: PsiElement) {
  // For a virtual logical expression its first child is used in its place, on either side.
  if (from is SwiftLogicalExpressionVirtualPsiElement) {
    return moveLeadingComments(from.firstChild, to)
  }
  if (to is SwiftLogicalExpressionVirtualPsiElement) {
    return moveLeadingComments(from, to.firstChild)
  }
  val last = from.node
  val leading = from.node.findLeadingComment()
  if (leading != null) {
    PostprocessReformattingAspect.getInstance(from.project).disablePostprocessFormattingInside {
      to.node.treeParent.addChildren(leading, last, to.node)
    }
  }
}

fun moveTrailingComments(from: PsiElement, to: PsiElement) {
  if (from is SwiftLogicalExpressionVirtualPsiElement) {
    return moveTrailingComments(from.lastChild, to)
  }
  if (to is SwiftLogicalExpressionVirtualPsiElement) {
    return moveTrailingComments(from, to.lastChild)
  }
  val first = from.node.treeNext ?: return
  // first is the node right after `from`, and trailing is the farthest comment after `from` on the
  // same line. Nothing happens when either is missing.
  val trailing = from.node.findTrailingComment()
  if (trailing != null) {
    PostprocessReformattingAspect.getInstance(from.project).disablePostprocessFormattingInside {
      // Moves the run from first through trailing, inclusive, to just after `to`, ahead of to's
      // next sibling.
      to.node.treeParent.addChildren(first, trailing.treeNext, to.node.treeNext)
      val psi = trailing.psi
      // When the moved comment is not followed by whitespace with a line break, it is passed to
      // CommentUtil.convertToBlockComment. A // comment with code after it on the same line would
      // hide that code.
      if (!(PsiTreeUtil.nextLeaf(psi).let { it is PsiWhiteSpace && it.containsLineFeeds() })) {
        (psi as? PsiComment)?.let { CommentUtil.convertToBlockComment(it)?.node }
      }
    }
  }
}

fun moveSurroundingComments(from: SwiftLogicalExpression, to: PsiElement) {
  moveLeadingComments(from, to)
  moveTrailingComments(from, to)
}

fun moveLeadingComments(from: SwiftLogicalExpression, to: PsiElement) {
  // Leading comments come from the leftmost leaf of the logical tree; trailing ones, below, come
  // from the rightmost leaf.
  moveLeadingComments(from.leftMostLeaf, to)
}

fun moveTrailingComments(from: SwiftLogicalExpression, to: PsiElement) {
  moveTrailingComments(from.rightMostLeaf, to)
}

fun PsiElement.findLeadingComment(): PsiComment? {
  return (this.node.findLeadingComment()?.psi) as? PsiComment
}

fun PsiElement.findTrailingComment(): PsiComment? {
  return (this.node.findTrailingComment()?.psi) as? PsiComment
}

private fun ASTNode.findLeadingComment(): ASTNode? {
  // Leading comments are searched backward through treePrev and trailing ones forward through
  // treeNext. Only siblings are examined, never nodes under another parent.
  return this.findLineComment { it.treePrev }
}

private fun ASTNode.findTrailingComment(): ASTNode? {
  return this.findLineComment { it.treeNext }
}

private fun ASTNode.findLineComment(next: (ASTNode) -> ASTNode?): ASTNode? {
  var last: ASTNode? = null
  var nextLeaf: ASTNode? = next(this)
  while (nextLeaf != null && nextLeaf.elementType in SwiftTokenTypes.COMMENTS_WHITESPACES && !nextLeaf.containsLineFeeds()) {
    if (nextLeaf.elementType in SwiftTokenTypes.COMMENTS) {
      last = nextLeaf
    }
    nextLeaf = next(nextLeaf)
  }

  return last
}

val PsiElement.isDeclarativeSwiftFile: Boolean
  get() = this is SwiftFile && !SwiftFile.isMain(this)

fun PsiElement.getContainingClass(): PsiElement? {
  // For an Objective-C declarator the class comes from its symbol's parent, located in the
  // project. A symbol that is not a member symbol gives null.
  return when (this) {
    is SwiftMemberDeclaration -> this.containingClass
    is OCMethod -> this.containingClass
    is OCDeclarator -> {
      (this.symbol as? OCMemberSymbol)?.parent?.locateDefinition(project)
    }
    else -> null
  }
}

inline fun <reified T> PsiElement.lastChildOfType(): T? {
  // Only direct children are checked, from the last one backward; null when none matches.
  return generateSequence(this.lastChild) { it.prevSibling }.firstOrNull { it is T } as T?
}

inline fun <reified T> PsiElement.firstChildOfType(): T? {
  return generateSequence(this.firstChild) { it.nextSibling }.firstOrNull { it is T } as T?
}

fun PsiElement.isFollowedByDot(): Boolean {
  return PsiTreeUtil.skipWhitespacesAndCommentsForward(this)?.elementType == SwiftParserTypes.DOT
}

val PsiElement.surroundingTypeDeclaration: SwiftTypeDeclaration?
  get() = PsiTreeUtil.getContextOfType(this, SwiftTypeDeclaration::class.java, true)

/**
 * The nearest enclosing declaration (including this element) that is a member of a type.
 */
val PsiElement.surroundingTypeMemberDeclaration: SwiftMemberDeclaration?
  get() {
    var member = this
    // Climbs through callable declarations until it reaches a member declaration that has a
    // containing class. A type declaration met first, or running out of callables, gives null.
    while (member !is SwiftMemberDeclaration || member.containingClass == null) {
      member = PsiTreeUtil.getParentOfType(
        member,
        SwiftCallableDeclaration::class.java,
        true,
        SwiftTypeDeclaration::class.java,
      ) ?: return null
    }
    return member
  }

fun PsiElement.addCopiedRange(first: PsiElement, last: PsiElement) {
  // The assert runs only when JVM assertions are enabled. last must also be reachable from first
  // through nextSibling.
  assert(first.parent === last.parent)
  var element = first
  // Copies first through last inclusive, in order, appending each copy as the receiver's last
  // child.
  while (element !== last) {
    this.add(element.copy())
    element = element.nextSibling
  }
  this.add(element.copy())
}

fun PsiElement.collectContainingExpressions(): Sequence<SwiftExpression> {
  // A receiver that is not an expression starts at its nearest enclosing expression. The chain
  // then climbs one containing expression at a time.
  val expression = this as? SwiftExpression ?: this.containingExpression()
  return generateSequence(expression) { it.containingExpression() }
}

private fun PsiElement.containingExpression(): SwiftExpression? {
  // The search is strict and stops at a control-flow owner, so no expression outside the enclosing
  // control-flow owner is ever returned.
  val expression = PsiTreeUtil.getParentOfType(this, SwiftExpression::class.java, true, SwiftControlFlowOwner::class.java)
  // For an operand of a SwiftComplexOperatorExpression, the parent comes from the resolved logical
  // tree instead of the PSI tree. A virtual element is already a node of that tree and takes the
  // plain path.
  if (expression is SwiftComplexOperatorExpression && this !is SwiftLogicalExpressionVirtualPsiElement) {
    val root: SwiftLogicalExpression = expression.resolveLogicalExpression()
    // findPrevParent gives the direct child of expression that contains this element.
    val directChild: PsiElement = PsiTreeUtil.findPrevParent(expression, this)
    val logicalExpression = root.findParentLogicalExpression(directChild)
    // A leaf stands for the operand itself, so its parent is the operation that uses it. Example:
    // if the tree for a + b * c groups b * c, then c yields a virtual element for b * c, while a
    // reaches the root and falls through to the whole expression.
    val result = if (logicalExpression is SwiftLogicalExpressionLeaf) logicalExpression.parent else logicalExpression
    // The root corresponds to the complex expression itself, which is returned as real PSI below
    // rather than as a virtual element.
    if (result !== root) {
      return result?.asVirtualPsi()
    }
  }
  return expression
}

fun SwiftExpression.unwrapUnnecessaryParentheses(): SwiftExpression {
  var expr = this
  // Peels one layer per pass while there is exactly one argument with an expression. ((x)) gives
  // x, while (a, b) and () stop the loop and are returned as is.
  while (expr is SwiftParenthesizedExpression) {
    expr = expr.argumentList.argumentList.singleOrNull()?.expression ?: break
  }
  return expr
}

fun PsiElement.isInPropertyInitializer(): Boolean {
  // The nearest context that is a variable declaration or a control-flow owner decides. The result
  // is true only for a variable declaration whose context is a type declaration; a control-flow
  // owner met first gives false.
  return (this.contextOfType<SwiftPsiElement>(SwiftVariableDeclaration::class, SwiftControlFlowOwner::class) as? SwiftVariableDeclaration)?.context is SwiftTypeDeclaration
}

fun PsiElement.isInFunctionDefaultParameterInitializer(): Boolean {
  // Same pattern for default values: the parameter clause must come before any control-flow owner,
  // and its context must be a function declaration.
  return (this.contextOfType<SwiftPsiElement>(SwiftParameterClause::class, SwiftControlFlowOwner::class) as? SwiftParameterClause)?.context is SwiftFunctionDeclaration
}

fun isArgumentNameEmpty(argument: SwiftArgument): Boolean {
  // Unnamed arguments count as empty, as do names equal to one of the two strings isDummyName
  // matches.
  return !argument.isNamed || isDummyName(argument.name)
}

fun isDummyName(name: String?): Boolean {
  // Only these two exact strings match, one of them with a trailing space; null and any other name
  // give false.
  return name == "IntellijIdeaRulezzz" || name == "IntellijIdeaRulezzz "
}

fun SwiftExpression.includingSurroundingParentheses(): SwiftExpression {
  var parenthesized = this
  while (true) {
    // Climbs as long as each step finds an enclosing parenthesized expression, so for ((x))
    // starting at x the result is the outer parentheses.
    parenthesized = getFirstParenthesizedParent(parenthesized) ?: return parenthesized
  }
}

fun getFirstParenthesizedParent(expression: SwiftExpression): SwiftParenthesizedExpression? {
  // Going up three levels follows the layout that unwrapUnnecessaryParentheses reads: expression,
  // argument, argument list, parenthesized expression.
  val possibleParenExpression = expression.parent?.parent?.parent
  if (possibleParenExpression is SwiftExpression && isExpressionInParentheses(possibleParenExpression)) {
    return possibleParenExpression as SwiftParenthesizedExpression
  }
  return null
}

fun isExpressionInParentheses(expression: SwiftExpression): Boolean {
  // A parenthesized expression that is empty or holds several items has no single expression and
  // does not count as wrapping one.
  return expression is SwiftParenthesizedExpression
         && expression.singleExpression != null
         && !isParenthesisedExpressionInInterpolation(expression)
}

fun isParenthesisedExpressionInInterpolation(expression: SwiftExpression): Boolean {
  // Parentheses directly inside a string are interpolation syntax, as in "\(x)", so they are never
  // treated as extra parentheses.
  return expression is SwiftParenthesizedExpression
         && expression.parent is SwiftString
}

fun isExplicitInitCall(element: PsiElement?): Boolean {
  // Matches both foo.init and the implicit member .init by name only; whether the reference is
  // called is not checked.
  return (element is SwiftReferenceExpression || element is SwiftImplicitMemberExpression) && "init" == (element as SwiftReferenceElement<*>).name
}

fun isDelegatingInitCall(element: PsiElement?): Boolean {
  // Requires a call whose callee is self.init or super.init, and whose nearest enclosing
  // control-flow owner is an initializer declaration. init on any other qualifier gives false.
  if (element !is SwiftCallExpression) return false
  val expression = element.invokedExpression
  return expression is SwiftReferenceExpression &&
         "init" == expression.rawName &&
         isSelfOrSuper(expression.qualifier) &&
         PsiTreeUtil.getParentOfType(expression, SwiftControlFlowOwner::class.java) is SwiftInitializerDeclaration
}

fun isSelfOrSuper(expression: PsiElement?): Boolean {
  // Only explicit self and super expressions match; implicit self does not.
  return expression is SwiftInstanceSelfExpression || expression is SwiftSuperExpression
}

/**
 * Returns the outermost element of [clazz] that starts exactly at [offset].
 */
fun <Psi : PsiElement> findPsi(virtualFile: VirtualFile?, project: Project?, clazz: Class<Psi>, offset: Int): Psi? {
  // A null file or project, or an invalid file, gives null before any PSI lookup.
  if (virtualFile == null || project == null || !virtualFile.isValid) return null

  val file = PsiManager.getInstance(project).findFile(virtualFile) ?: return null
  var cur = file.findElementAt(offset)
  var result: Psi? = null
  // Climbs from the leaf at offset while each ancestor still starts at offset, keeping the latest
  // match, so the outermost match wins. Example: at the start of foo.bar(), both foo and the whole
  // call start there, and asking for SwiftExpression returns the call.
  while (cur != null && cur.textRange.startOffset == offset) {
    if (clazz.isInstance(cur)) {
      result = clazz.cast(cur)
    }
    cur = cur.parent
  }
  return result
}

fun getContainingKeyPathExpression(element: PsiElement): SwiftKeyPathExpression? {
  // Not strict: an element that is itself a key-path expression is returned. The search stops at
  // the nearest statement owner.
  return PsiTreeUtil.getParentOfType(element, SwiftKeyPathExpression::class.java, false, SwiftStatementOwner::class.java)
}

fun <T> doWithDisabledFormatting(project: Project, computable: () -> T): T {
  try {
    // Two switches are turned off while computable runs: marking nodes for postponed formatting,
    // and postprocess formatting.
    CodeEditUtil.allowToMarkNodesForPostponedFormatting(false)
    return PostprocessReformattingAspect.getInstance(project).disablePostprocessFormattingInside(Computable { computable() })
  }
  finally {
    // Marking is switched back on in finally, so an exception from computable does not leave it
    // off. It is set to true whatever it was before.
    CodeEditUtil.allowToMarkNodesForPostponedFormatting(true)
  }
}

fun <S : OCSymbol> findOCSymbol(declaration: SwiftSymbolDeclarator<out SwiftSymbol>, ocSymbolClass: Class<S>): S? {
  // Gives null when the declaration has no Swift symbol. The containing file must be a SwiftFile
  // or the cast throws, and the lookup uses the symbol's Objective-C name.
  val symbol = declaration.swiftSymbol ?: return null
  val file = declaration.containingFile as SwiftFile
  return file.findOCSymbol(declaration as SwiftPsiElement, symbol.getObjcName(declaration.project), ocSymbolClass)
}

fun getVirtualPsiElement(symbol: OCSymbol, project: Project): PsiElement {
  // Swift symbols and other OC symbols get different holder element classes.
  return if (symbol is SwiftSymbol) {
    SwiftSymbolHolderVirtualPsiElement(symbol, project)
  }
  else {
    OCSymbolHolderVirtualPsiElement(symbol, project)
  }
}

fun resolveAsChildLogicalExpression(expression: SwiftExpression): SwiftLogicalExpression? {
  // Only an expression whose direct parent is an operator chain gets a logical node; anything else
  // gives null.
  return (expression.parent as? SwiftComplexOperatorExpression)?.resolveLogicalExpression()?.findParentLogicalExpression(expression)
}

fun findTailingSemicolon(statement: SwiftStatement): PsiElement? {
  // Only whitespace is skipped, not comments, so a comment between the statement and ; makes the
  // result null.
  return PsiTreeUtil.skipWhitespacesForward(statement.nextSibling)?.takeIf { it.node.elementType === SwiftParserTypes.SEMICOLON }
}

/**
 * Climbs while the element is an #if, #else or #elseif directive and returns the first element
 * that is none of these. place itself is returned when it is not a directive.
 */
fun skipConditionalBlocks(place: PsiElement): PsiElement = generateSequence(place) { prev ->
  when (prev) {
    is SwiftIfDirective, is SwiftElseDirective, is SwiftElseIfDirective -> prev.parent
    else -> null
  }
}.last()

fun buildTypesFromList(list: List<SwiftTypeElement>): List<SwiftType> {
  val buildService = SwiftBuildingService.getInstance()
  // The result has the same size and order as list.
  return list.map { buildService.buildType(it) }
}

fun getParenthesesTextRanges(element: PsiElement): List<TextRange> {
  // Ranges are relative to element's start and one character wide. Example: for the element text
  // (a, b) the result is [0,1) and [5,6).
  val left = element.firstChild!!

  // The first child must be an opening parenthesis or bracket. Otherwise an error is logged and
  // the left range is still built.
  OCLog.LOG.assertTrue(left.elementType === SwiftParserTypes.L_PAREN || left.elementType === SwiftParserTypes.L_BRACKET, left.node)
  val leftRange = TextRange((left.startOffsetInParent), (left.startOffsetInParent + 1))

  val right = element.lastChild
  // Without a closing ) or ] as the last child, as in unfinished code, only the left range is
  // returned.
  return if (right.elementType === SwiftParserTypes.R_PAREN || right.elementType === SwiftParserTypes.R_BRACKET) {
    listOf(leftRange, TextRange(right.startOffsetInParent, right.startOffsetInParent + 1))
  }
  else {
    listOf(leftRange)
  }
}

fun hasThrowingParameters(element: SwiftCallableDeclaration<*>): Boolean {
  // Each parameter's type is resolved and checked for being a throwing function type. A missing
  // parameter clause, or no such parameter, gives false.
  return element.parameterClause?.parameterList
           ?.any {
             val type = (it as SwiftParameter).swiftType.resolveType()
             return@any (type as? SwiftFunctionType)?.isThrows ?: false
           } == true
}

fun replaceWithExpression(original: SwiftExpression, replacement: SwiftExpression): SwiftExpression {
  // Cases are tried in order, and the earlier ones may recurse into the later ones. An operand of
  // an operator chain is replaced through its logical node instead of by plain PSI replacement.
  if (original.parent is SwiftComplexOperatorExpression) {
    return original.resolveAsChildLogicalExpression()!!.replaceWithExpression(replacement)
  }

  // A virtual replacement is first turned into real PSI with toPsi, and the replacement then
  // starts over.
  if (replacement is SwiftLogicalExpressionVirtualPsiElement) {
    return replaceWithExpression(original, replacement.logicalExpression.toPsi())
  }

  // When isTailClosure holds and the replacement is not a closure, the trailing closure is first
  // converted into an ordinary closure argument, and the result of that conversion is replaced
  // instead.
  if (isTailClosure(original) && replacement !is SwiftClosureExpression) {
    val closureArgument = original.parent as SwiftTrailingClosureArgument
    return SwiftTrailingClosureUtils.convertToClosureArgument(closureArgument).replaceWithExpression(replacement)
  }

  if (replacement is SwiftOperatorReferenceExpression && original.parent !is SwiftArgument) {
    // An operator reference such as + outside an argument is put into the template (a), giving
    // (+). The recursive call then replaces original with that parenthesized expression.
    val parenthesized = SwiftPsiElementFactory.getInstance(original).createExpression("(a)", null) as SwiftParenthesizedExpression
    parenthesized.argumentList.argumentList[0].expression!!.replace(replacement)
    return replaceWithExpression(original, parenthesized)
  }

  // The element returned is the one now in the tree and may differ from replacement, so callers
  // must go on with it.
  return original.replace(replacement) as SwiftExpression
}

fun PsiElement.isCompletionPlaceholder(): Boolean {
  // Decided by the element's text alone.
  return SwiftNameUtil.isCompletionPlaceholder(this.text)
}

val SwiftReferenceElement<*>.isQualified: Boolean
  get() = this is SwiftImplicitMemberExpression || this is SwiftImplicitSelfExpression || this is SwiftQualifiedReferenceElement<*, *> && this.qualifier != null

val SwiftSubscriptExpression.isImplicitlyQualified: Boolean
  get() = isImplicitOrImplicitlyQualified()

val SwiftReferenceExpression.isImplicitlyQualified: Boolean
  get() = isImplicitOrImplicitlyQualified()

fun SwiftExpression.isImplicitOrImplicitlyQualified(): Boolean {
  // Descends from the expression to the head of its chain and gives true only when that head is an
  // implicit member expression. Example: .foo?.bar!.baz() goes call, reference baz, forced bar!,
  // reference bar, optional chaining, then stops at .foo, so true. x.bar ends at x, which has no
  // qualifier, so false.
  var topmost: SwiftExpression = this
  while (true) {
    topmost = when (topmost) {
      is SwiftForcedValueExpression -> topmost.expression
      is SwiftOptionalChainingExpression -> topmost.expression
      is SwiftCall<*> -> topmost.invokedExpression ?: return false
      is SwiftReferenceExpression -> topmost.qualifier ?: return false
      is SwiftQualifiedSelfExpression -> topmost.qualifier
      is SwiftParenthesizedExpression -> topmost.singleExpression ?: return false
      is SwiftImplicitMemberExpression -> return true
      is SwiftPostfixIfConfigExpression -> topmost.qualifier
      else -> {
        // Reaching this branch with a reference-chain type logs an error, marking a chain kind the
        // descent does not handle.
        OCLog.LOG.assertTrue(topmost.elementType !in SwiftTokenTypes.REFERENCE_CHAIN_EXPRESSIONS, topmost)
        return false
      }
    }
  }
}

fun PsiWhiteSpace.trim(): PsiWhiteSpace {
  // The whitespace is replaced by a single space even when it held line breaks. The returned
  // element is the new leaf.
  return this.replace(
    Factory.createSingleLeafElement(TokenType.WHITE_SPACE, " ", 0, 1, null, this.manager).psi
  ) as PsiWhiteSpace
}

fun isFirstTokenOfStatement(expression: PsiElement): Boolean {
  // True for an element directly under a statement owner, or one that is the first child at every
  // level up to such an element. For example, a in a.b() qualifies, but b does not.
  if (expression.parent is SwiftStatementOwner) return true
  if (expression.parent?.firstChild === expression && isFirstTokenOfStatement(expression.parent)) return true
  return false
}

fun SwiftStatementOwner.statementSequence(firstStatement: SwiftStatement? = null): Sequence<SwiftStatement> {
  // Only direct children are walked, so statements inside #if blocks are not visited. A supplied
  // firstStatement makes the walk continue among its own siblings.
  return generateSequence(
    firstStatement ?: (this as PsiElement).firstChildOfType<SwiftStatement>(),
    { PsiTreeUtil.getNextSiblingOfType(it, SwiftStatement::class.java) },
  )
}

fun SwiftStatementOwner.deepStatementSequence(firstStatement: SwiftStatement? = null): Sequence<SwiftStatement> {
  return generateSequence(
    firstStatement ?: this.deepFirstStatement,
    { prev ->
      // Steps into #if blocks and out of them via getSibling.
      var current: PsiElement? = prev.getSibling(true/* forward */)
      // Between two statements, anything that is neither a statement nor an #if is passed over. An
      // #if is entered at the first element its unwrapping yields, or passed over when that yields
      // nothing.
      while (current != null) {
        if (current is SwiftIfDirective) {
          current = current.unwrapConditionalDirective()?.firstOrNull() ?: current.getSibling(true/* forward */)
        }
        if (current == null || current is SwiftStatement) break
        current = current.getSibling(true/* forward */)
      }
      current as SwiftStatement?
    },
  )
}

fun SwiftStatementOwner.statementStream(): Stream<SwiftStatement> {
  // The Java stream is as lazy as the sequence and sees the tree as it is consumed.
  return this.statementSequence().asStream()
}

val SwiftStatementOwner.deepStatementCount: Int
  get() = this.deepStatementSequence().count()

val SwiftStatementOwner.deepFirstStatement: SwiftStatement?
  get() {
    // The same scan deepStatementSequence uses between statements, started at the first child.
    var current: PsiElement? = this.firstChild
    while (current != null) {
      if (current is SwiftIfDirective) {
        current = current.unwrapConditionalDirective()?.firstOrNull() ?: current.getSibling(true/* forward */)
      }
      if (current == null || current is SwiftStatement) break
      current = current.getSibling(true/* forward */)
    }
    return current as SwiftStatement?
  }

val SwiftStatementOwner.deepLastStatement: SwiftStatement?
  get() {
    // Mirror of deepFirstStatement: starts at the last child, enters an #if at its last element
    // and moves backward.
    var current: PsiElement? = this.lastChild
    while (current != null) {
      if (current is SwiftIfDirective) {
        current = current.unwrapConditionalDirective()?.lastOrNull() ?: current.getSibling(false/* forward */)
      }
      if (current == null || current is SwiftStatement) break
      current = current.getSibling(false/* forward */)
    }
    return current as SwiftStatement?
  }

val SwiftStatementOwner.statementCount: Int
  get() = this.statementSequence().count()

val SwiftStatementOwner.firstStatement: SwiftStatement?
  get() = (this as PsiElement).firstChildOfType<SwiftStatement>()

val SwiftStatementOwner.lastStatement: SwiftStatement?
  get() = (this as PsiElement).lastChildOfType<SwiftStatement>()

/**
 * JvmName gives Java callers hasSingleStatement() instead of getHasSingleStatement(). singleOrNull
 * gives true only for exactly one statement and stops reading after a second.
 */
@get:JvmName("hasSingleStatement")
val SwiftStatementOwner.hasSingleStatement: Boolean
  get() = this.statementSequence().singleOrNull() != null

fun SwiftStatementOwner.findElementAfterOpeningBracket(): PsiElement? {
  // A first child that is not { is returned as is. Example: {} gives null, while { } returns the
  // whitespace after {, since only the element right after { is checked.
  var element = this.firstChild
  if (element?.elementType == SwiftParserTypes.L_CURLY) {
    element = element?.nextSibling
  }
  if (element?.elementType == SwiftParserTypes.R_CURLY) {
    element = null
  }
  return element
}

fun SwiftStatementOwner.findElementBeforeClosingBracket(): PsiElement? {
  // Mirror of findElementAfterOpeningBracket, working from the closing brace.
  var element = this.lastChild
  if (element?.elementType == SwiftParserTypes.R_CURLY) {
    element = element?.prevSibling
  }
  if (element?.elementType == SwiftParserTypes.L_CURLY) {
    element = null
  }
  return element
}

fun PsiElement.findVirtualFile(): VirtualFile? {
  return SwiftResolveUtil.getVirtualFile(this)
}

/**
 * The helpers of this file under the name their callers use: Java and Kotlin alike call
 * `SwiftPsiUtil.statementSequence(owner)`, `SwiftPsiUtil.getElementType(element)`, ... Each
 * member hands on to the top-level function or property of the same name.
 */
object SwiftPsiUtil {
  @JvmStatic
  fun <T : PsiElement> inCopiedFile(receiver: T, copiedFile: PsiFile): T = receiver.inCopiedFile(copiedFile)

  @JvmStatic
  fun children(receiver: PsiElement, types: TokenSet): Sequence<PsiElement> = receiver.children(types)

  @JvmStatic
  fun children(receiver: PsiElement, type: IElementType): Sequence<PsiElement> = receiver.children(type)

  @JvmStatic
  fun addBefore(receiver: PsiElement, elements: Sequence<PsiElement>, anchor: PsiElement?) = receiver.addBefore(elements, anchor)

  @JvmStatic
  fun <T : PsiElement> addBeforeTrailingComment(receiver: PsiElement, element: T): T = receiver.addBeforeTrailingComment(element)

  @JvmStatic
  fun addSelfQualifier(receiver: SwiftReferenceExpression) = receiver.addSelfQualifier()

  @JvmStatic
  fun contexts(receiver: PsiElement, withSelf: Boolean): Sequence<PsiElement> = receiver.contexts(withSelf)

  /**
   * The vararg is spread unchanged, so Java callers pass KClass objects, not Java classes.
   */
  @JvmStatic
  fun <T : PsiElement> nonStrictParentOfType(receiver: PsiElement, vararg classes: KClass<out T>): T? = receiver.nonStrictParentOfType(*classes)

  @JvmStatic
  fun findSkipping(receiver: ASTNode, find: Any, skip: Any, forward: Boolean): ASTNode? = receiver.findSkipping(find, skip, forward)

  /**
   * JvmOverloads adds a one-argument overload for Java, which scans forward.
   */
  @JvmStatic
  @JvmOverloads
  fun siblings(receiver: ASTNode, forward: Boolean = true): Sequence<ASTNode> = receiver.siblings(forward)

  @JvmStatic
  fun isLineFeed(receiver: PsiElement): Boolean = receiver.isLineFeed()

  @JvmStatic
  fun isLineFeed(receiver: ASTNode): Boolean = receiver.isLineFeed()

  @JvmStatic
  fun skipWhiteSpacesForward(receiver: ASTNode?): ASTNode? = receiver.skipWhiteSpacesForward()

  @JvmStatic
  fun skipWhiteSpacesBackward(receiver: ASTNode?): ASTNode? = receiver.skipWhiteSpacesBackward()

  @JvmStatic
  fun containsLineFeeds(receiver: ASTNode): Boolean = receiver.containsLineFeeds()

  @JvmStatic
  fun containsLineFeeds(receiver: PsiElement): Boolean = receiver.containsLineFeeds()

  @JvmStatic
  fun countLineFeeds(receiver: ASTNode): Int = receiver.countLineFeeds()

  @JvmStatic
  fun countLineFeeds(receiver: PsiElement): Int = receiver.countLineFeeds()

  @JvmStatic
  fun isTopLevel(receiver: PsiElement): Boolean = receiver.isTopLevel()

  @JvmStatic
  fun swapSurroundingComments(element1: PsiElement, element2: PsiElement) = com.jetbrains.swift.psi.impl.swapSurroundingComments(element1, element2)

  @JvmStatic
  fun moveSurroundingComments(from: PsiElement, to: PsiElement) = com.jetbrains.swift.psi.impl.moveSurroundingComments(from, to)

  @JvmStatic
  fun moveTrailingComments(from: PsiElement, to: PsiElement) = com.jetbrains.swift.psi.impl.moveTrailingComments(from, to)

  @JvmStatic
  fun moveSurroundingComments(from: SwiftLogicalExpression, to: PsiElement) = com.jetbrains.swift.psi.impl.moveSurroundingComments(from, to)

  @JvmStatic
  fun moveTrailingComments(from: SwiftLogicalExpression, to: PsiElement) = com.jetbrains.swift.psi.impl.moveTrailingComments(from, to)

  @JvmStatic
  fun findTrailingComment(receiver: PsiElement): PsiComment? = receiver.findTrailingComment()

  @JvmStatic
  fun getContainingClass(receiver: PsiElement): PsiElement? = receiver.getContainingClass()

  @JvmStatic
  fun isFollowedByDot(receiver: PsiElement): Boolean = receiver.isFollowedByDot()

  @JvmStatic
  fun addCopiedRange(receiver: PsiElement, first: PsiElement, last: PsiElement) = receiver.addCopiedRange(first, last)

  @JvmStatic
  fun collectContainingExpressions(receiver: PsiElement): Sequence<SwiftExpression> = receiver.collectContainingExpressions()

  @JvmStatic
  fun unwrapUnnecessaryParentheses(receiver: SwiftExpression): SwiftExpression = receiver.unwrapUnnecessaryParentheses()

  @JvmStatic
  fun isInPropertyInitializer(receiver: PsiElement): Boolean = receiver.isInPropertyInitializer()

  @JvmStatic
  fun isArgumentNameEmpty(argument: SwiftArgument): Boolean = com.jetbrains.swift.psi.impl.isArgumentNameEmpty(argument)

  @JvmStatic
  fun includingSurroundingParentheses(receiver: SwiftExpression): SwiftExpression = receiver.includingSurroundingParentheses()

  @JvmStatic
  fun getFirstParenthesizedParent(expression: SwiftExpression): SwiftParenthesizedExpression? = com.jetbrains.swift.psi.impl.getFirstParenthesizedParent(expression)

  @JvmStatic
  fun isExpressionInParentheses(expression: SwiftExpression): Boolean = com.jetbrains.swift.psi.impl.isExpressionInParentheses(expression)

  @JvmStatic
  fun isParenthesisedExpressionInInterpolation(expression: SwiftExpression): Boolean = com.jetbrains.swift.psi.impl.isParenthesisedExpressionInInterpolation(expression)

  @JvmStatic
  fun isExplicitInitCall(element: PsiElement?): Boolean = com.jetbrains.swift.psi.impl.isExplicitInitCall(element)

  @JvmStatic
  fun isDelegatingInitCall(element: PsiElement?): Boolean = com.jetbrains.swift.psi.impl.isDelegatingInitCall(element)

  @JvmStatic
  fun isSelfOrSuper(expression: PsiElement?): Boolean = com.jetbrains.swift.psi.impl.isSelfOrSuper(expression)

  @JvmStatic
  fun <Psi : PsiElement> findPsi(virtualFile: VirtualFile?, project: Project?, clazz: Class<Psi>, offset: Int): Psi? = com.jetbrains.swift.psi.impl.findPsi(virtualFile, project, clazz, offset)

  @JvmStatic
  fun getContainingKeyPathExpression(element: PsiElement): SwiftKeyPathExpression? = com.jetbrains.swift.psi.impl.getContainingKeyPathExpression(element)

  @JvmStatic
  fun <T> doWithDisabledFormatting(project: Project, computable: () -> T): T = com.jetbrains.swift.psi.impl.doWithDisabledFormatting(project, computable)

  @JvmStatic
  fun <S : OCSymbol> findOCSymbol(declaration: SwiftSymbolDeclarator<out SwiftSymbol>, ocSymbolClass: Class<S>): S? = com.jetbrains.swift.psi.impl.findOCSymbol(declaration, ocSymbolClass)

  @JvmStatic
  fun getVirtualPsiElement(symbol: OCSymbol, project: Project): PsiElement = com.jetbrains.swift.psi.impl.getVirtualPsiElement(symbol, project)

  @JvmStatic
  fun resolveAsChildLogicalExpression(expression: SwiftExpression): SwiftLogicalExpression? = com.jetbrains.swift.psi.impl.resolveAsChildLogicalExpression(expression)

  @JvmStatic
  fun skipConditionalBlocks(place: PsiElement): PsiElement = com.jetbrains.swift.psi.impl.skipConditionalBlocks(place)

  @JvmStatic
  fun buildTypesFromList(list: List<SwiftTypeElement>): List<SwiftType> = com.jetbrains.swift.psi.impl.buildTypesFromList(list)

  @JvmStatic
  fun getParenthesesTextRanges(element: PsiElement): List<TextRange> = com.jetbrains.swift.psi.impl.getParenthesesTextRanges(element)

  @JvmStatic
  fun hasThrowingParameters(element: SwiftCallableDeclaration<*>): Boolean = com.jetbrains.swift.psi.impl.hasThrowingParameters(element)

  @JvmStatic
  fun replaceWithExpression(original: SwiftExpression, replacement: SwiftExpression): SwiftExpression = com.jetbrains.swift.psi.impl.replaceWithExpression(original, replacement)

  @JvmStatic
  fun isCompletionPlaceholder(receiver: PsiElement): Boolean = receiver.isCompletionPlaceholder()

  @JvmStatic
  fun isImplicitOrImplicitlyQualified(receiver: SwiftExpression): Boolean = receiver.isImplicitOrImplicitlyQualified()

  @JvmStatic
  fun isFirstTokenOfStatement(expression: PsiElement): Boolean = com.jetbrains.swift.psi.impl.isFirstTokenOfStatement(expression)

  /**
   * JvmOverloads lets Java omit firstStatement, in which case the walk starts at the first child
   * statement.
   */
  @JvmStatic
  @JvmOverloads
  fun statementSequence(receiver: SwiftStatementOwner, firstStatement: SwiftStatement? = null): Sequence<SwiftStatement> = receiver.statementSequence(firstStatement)

  @JvmStatic
  fun statementStream(receiver: SwiftStatementOwner): Stream<SwiftStatement> = receiver.statementStream()

  @JvmStatic
  fun findElementAfterOpeningBracket(receiver: SwiftStatementOwner): PsiElement? = receiver.findElementAfterOpeningBracket()

  @JvmStatic
  fun findElementBeforeClosingBracket(receiver: SwiftStatementOwner): PsiElement? = receiver.findElementBeforeClosingBracket()

  @JvmStatic
  fun findVirtualFile(receiver: PsiElement): VirtualFile? = receiver.findVirtualFile()

  @JvmStatic
  fun getChildSequence(element: PsiElement): Sequence<PsiElement> = element.childSequence

  @JvmStatic
  fun getReverseChildSequence(element: PsiElement): Sequence<PsiElement> = element.reverseChildSequence

  @JvmStatic
  fun getNextLeaf(element: PsiElement): PsiElement? = element.nextLeaf

  @JvmStatic
  fun getPrevLeaf(element: PsiElement): PsiElement? = element.prevLeaf

  @JvmStatic
  fun getNextNonWhitespaceLeaf(element: PsiElement): PsiElement? = element.nextNonWhitespaceLeaf

  @JvmStatic
  fun getNextNonWhitespaceOrCommentLeaf(element: PsiElement): PsiElement? = element.nextNonWhitespaceOrCommentLeaf

  @JvmStatic
  fun getPrevNonWhitespaceLeaf(element: PsiElement): PsiElement? = element.prevNonWhitespaceLeaf

  @JvmStatic
  fun getPrevNonWhitespaceOrCommentLeaf(element: PsiElement): PsiElement? = element.prevNonWhitespaceOrCommentLeaf

  @JvmStatic
  fun getNextNonWhitespaceCommentErrorLeaf(element: PsiElement): PsiElement? = element.nextNonWhitespaceCommentErrorLeaf

  @JvmStatic
  fun getPrevNonWhitespaceCommentErrorLeaf(element: PsiElement): PsiElement? = element.prevNonWhitespaceCommentErrorLeaf

  /**
   * Reads node.elementType directly instead of going through the extension property.
   */
  @JvmStatic
  fun getElementType(element: PsiElement): IElementType = element.node.elementType

  @JvmStatic
  fun isDeclarativeSwiftFile(element: PsiElement): Boolean = element.isDeclarativeSwiftFile

  @JvmStatic
  fun getSurroundingTypeDeclaration(element: PsiElement): SwiftTypeDeclaration? = element.surroundingTypeDeclaration

  @JvmStatic
  fun getSurroundingTypeMemberDeclaration(element: PsiElement): SwiftMemberDeclaration? = element.surroundingTypeMemberDeclaration

  @JvmStatic
  fun isQualified(element: SwiftReferenceElement<*>): Boolean = element.isQualified

  @JvmStatic
  fun isImplicitlyQualified(element: SwiftSubscriptExpression): Boolean = element.isImplicitlyQualified

  @JvmStatic
  fun isImplicitlyQualified(element: SwiftReferenceExpression): Boolean = element.isImplicitlyQualified

  @JvmStatic
  fun getDeepStatementCount(element: SwiftStatementOwner): Int = element.deepStatementCount

  @JvmStatic
  fun getDeepFirstStatement(element: SwiftStatementOwner): SwiftStatement? = element.deepFirstStatement

  @JvmStatic
  fun getFirstStatement(element: SwiftStatementOwner): SwiftStatement? = element.firstStatement

  @JvmStatic
  fun hasSingleStatement(element: SwiftStatementOwner): Boolean = element.hasSingleStatement

  /**
   * Makes the private containingExpression, including its logical-tree handling, callable from
   * outside this file.
   */
  @JvmStatic
  fun containingExpression(element: PsiElement): SwiftExpression? = element.containingExpression()

  /**
   * The outermost parenthesized expression that holds just this expression, or the expression
   * itself when it is not in parentheses.
   */
  @JvmStatic
  fun getParenthesizedParent(expression: SwiftExpression): SwiftExpression = expression.includingSurroundingParentheses()
}
