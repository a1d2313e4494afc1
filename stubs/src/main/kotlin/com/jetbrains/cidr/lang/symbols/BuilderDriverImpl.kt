// Stand-in for the C-family engine: the builders' tree access over a FlyweightCapableTreeStructure (AST or light
// tree); node types come from the node structure, texts from the tree's text.
package com.jetbrains.cidr.lang.symbols

import com.intellij.lang.NodeStructure
import com.intellij.openapi.util.Ref
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.intellij.util.diff.FlyweightCapableTreeStructure

/**
 * Every query goes through the given structures. Children are copied out of the structure's array,
 * and the array is then handed back through disposeChildren, so each child lookup, first and last
 * child included, walks all the children again. Offsets have contextOffset added, while nodeText
 * cuts the tree's text at the structure's own offsets.
 */
open class BuilderDriverImpl<T>(override val text: CharSequence?,
                                structure: FlyweightCapableTreeStructure<out T>,
                                nodeStructure: NodeStructure<out T>,
                                override val contextOffset: Int) : BuilderDriver<T> {
  // A structure over non-null nodes also serves a driver over nullable ones (the nodes passed in are never null).
  @Suppress("UNCHECKED_CAST")
  override val structure: FlyweightCapableTreeStructure<T> = structure as FlyweightCapableTreeStructure<T>

  @Suppress("UNCHECKED_CAST")
  override val nodeStructure: NodeStructure<T> = nodeStructure as NodeStructure<T>

  override fun type(node: T): IElementType = nodeStructure.getTokenType(node)

  override fun nodeText(node: T): String {
    val text = text ?: return structure.toString(node).toString()
    return text.subSequence(structure.getStartOffset(node), structure.getEndOffset(node)).toString()
  }

  override fun offset(node: T): Int = structure.getStartOffset(node) + contextOffset

  override fun endOffset(node: T): Int = structure.getEndOffset(node) + contextOffset

  override fun getParent(node: T): T? = structure.getParent(node)

  override fun getChildren(node: T): List<T> {
    val ref = Ref<Array<T>>()
    val count = structure.getChildren(structure.prepareForGetChildren(node), ref)
    val array = ref.get() ?: return emptyList()
    val result = ArrayList<T>(count)
    for (i in 0 until count) result.add(array[i])
    structure.disposeChildren(array, count)
    return result
  }

  override fun getFirstChild(node: T): T? = getChildren(node).firstOrNull()

  override fun getLastChild(node: T): T? = getChildren(node).lastOrNull()

  override fun getChildByType(node: T, type: IElementType): T? = getChildren(node).firstOrNull { type(it) == type }

  override fun getChildByType(node: T, types: TokenSet): T? = getChildren(node).firstOrNull { types.contains(type(it)) }

  override fun getChildrenByType(node: T, type: IElementType): List<T> = getChildren(node).filter { type(it) == type }

  override fun getChildrenByType(node: T, types: TokenSet): List<T> = getChildren(node).filter { types.contains(type(it)) }

  override fun getParentType(node: T, level: Int): IElementType? {
    var current: T? = node
    repeat(level) { current = current?.let { getParent(it) } }
    return current?.let { type(it) }
  }

  override fun assertType(node: T, vararg types: IElementType) {
    val actual = type(node)
    check(types.any { it == actual }) { "Unexpected $actual, expected one of ${types.joinToString()}" }
  }

  override fun assertType(node: T, types: TokenSet) {
    val actual = type(node)
    check(types.contains(actual)) { "Unexpected $actual, expected one of $types" }
  }
}
