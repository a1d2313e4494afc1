/*
 * Holds a tuple type's items in an array copied from the given list and hands them out read-only
 * or by index. On resolution, an empty tuple becomes VOID, a tuple judged unnecessary collapses to
 * its first item's type, and any other tuple stays itself.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import java.util.Collections

class SwiftTupleTypeImpl : SwiftAbstractTupleType {
  private lateinit var myItems: Array<SwiftSequencedType.Item>

  /**
   * This constructor leaves myItems unset, so every member below throws until the array is filled.
   */
  @Deprecated("for serialization only")
  constructor() : super()

  constructor(items: List<SwiftSequencedType.Item>,
              producer: SwiftTupleType.Producer,
              attributes: SwiftAttributesInfo
  ) : super(producer, attributes) {
    // toTypedArray copies the list, so later changes to the caller's list do not reach this tuple.
    myItems = items.toTypedArray()
  }

  override fun itemCount() = myItems.size

  override fun getItems(): List<SwiftSequencedType.Item> = Collections.unmodifiableList(myItems.asList())

  override operator fun get(index: Int): SwiftSequencedType.Item = myItems[index]

  override fun resolveType(): SwiftType = when {
    myItems.isEmpty() -> SwiftType.VOID
    // Only item 0 is resolved here; any other items are not consulted.
    SwiftTypeUtil.isTupleUnnecessary(this) -> myItems[0].swiftType.resolveType()
    else -> this
  }

}
