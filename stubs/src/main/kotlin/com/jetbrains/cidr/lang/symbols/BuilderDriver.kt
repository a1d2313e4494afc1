// Stand-in for the C-family engine: read access to a syntax tree (PSI's AST or a light tree) for the symbol
// builders: node types, texts, offsets, parents and children. Each query has a plain form and an extension form.
@file:Suppress("INAPPLICABLE_JVM_NAME")

package com.jetbrains.cidr.lang.symbols

import com.intellij.lang.NodeStructure
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.util.diff.FlyweightCapableTreeStructure

interface BuilderDriver<T> {
  /** The text the tree was built from, or null when the nodes know their own text. */
  val text: CharSequence?
  val structure: FlyweightCapableTreeStructure<T>
  val nodeStructure: NodeStructure<T>

  /** Added to every offset: where the tree's text starts in the file (an injected fragment's place). */
  val contextOffset: Int

  fun type(node: T): IElementType
  fun nodeText(node: T): String
  fun offset(node: T): Int
  fun endOffset(node: T): Int
  fun getParent(node: T): T?
  fun getChildren(node: T): List<T>
  fun getChildrenSequence(node: T): Sequence<T> = getChildren(node).asSequence()
  fun getFirstChild(node: T): T?
  fun getLastChild(node: T): T?
  fun getChildByType(node: T, type: IElementType): T?
  fun getChildByType(node: T, types: TokenSet): T?
  fun getChildrenByType(node: T, type: IElementType): List<T>
  fun getChildrenByType(node: T, types: TokenSet): List<T>

  /** The type of the ancestor [level] steps up (1: the parent), or null above the root. */
  fun getParentType(node: T, level: Int): IElementType?

  /** Fails when the node is of none of the types (the builders call it to check their input). */
  fun assertType(node: T, vararg types: IElementType)
  fun assertType(node: T, types: TokenSet)

  @JvmName("typeOf") fun T.type(): IElementType = type(this)
  @JvmName("nodeTextOf") fun T.nodeText(): String = nodeText(this)
  @JvmName("offsetOf") fun T.offset(): Int = offset(this)
  @JvmName("endOffsetOf") fun T.endOffset(): Int = endOffset(this)
  @JvmName("childOfType") fun T.getChildByType(type: IElementType): T? = getChildByType(this, type)
  @JvmName("childOfTypes") fun T.getChildByType(types: TokenSet): T? = getChildByType(this, types)
  @JvmName("childrenOfType") fun T.getChildrenByType(type: IElementType): List<T> = getChildrenByType(this, type)
  @JvmName("childrenOfTypes") fun T.getChildrenByType(types: TokenSet): List<T> = getChildrenByType(this, types)
  @JvmName("childrenSequenceOf") fun T.getChildrenSequence(): Sequence<T> = getChildren(this).asSequence()
  @JvmName("parentTypeOf") fun T.getParentType(level: Int): IElementType? = getParentType(this, level)
  @JvmName("assertTypeOf") fun T.assertType(vararg types: IElementType) = assertType(this, *types)
  @JvmName("assertTypesOf") fun T.assertType(types: TokenSet) = assertType(this, types)

  @JvmName("childrenListOf") fun T.getChildren(): List<T> = getChildren(this)
  @JvmName("firstChildOf") fun T.getFirstChild(): T? = getFirstChild(this)
  @JvmName("lastChildOf") fun T.getLastChild(): T? = getLastChild(this)

  /** The child of the type, or null; [message] tells what a missing child means (the builders skip such nodes). */
  fun getChildByType(node: T, type: IElementType, message: String): T? = getChildByType(node, type)
  fun getChildByType(node: T, types: TokenSet, message: String): T? = getChildByType(node, types)

  val T.parent: T?
    @JvmName("parentOf") get() = getParent(this)

  val T.children: List<T>
    @JvmName("childrenOf") get() = getChildren(this)

  val T.childrenSequence: Sequence<T>
    @JvmName("childrenSequenceProperty") get() = getChildrenSequence(this)

  @JvmName("filterByType") fun Sequence<T>.filter(type: IElementType): Sequence<T> = filter { type(it) == type }
  @JvmName("filterByTypes") fun Sequence<T>.filter(types: TokenSet): Sequence<T> = filter { types.contains(type(it)) }
}
