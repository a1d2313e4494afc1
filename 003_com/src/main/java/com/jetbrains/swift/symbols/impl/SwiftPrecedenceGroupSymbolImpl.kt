/*
 * Holds a Swift precedence group declaration: its higherThan and lowerThan group references,
 * assignment flag and associativity. Ordering against another group is delegated to the project's
 * SwiftOperatorPrecedenceCache. The no-argument constructor leaves the lateinit fields unset for
 * deserialization to fill, so reading them before that throws.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorPrecedenceCache
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftOperatorUtils
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftPrecedenceGroupReference
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftOperatorAssociativity
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence
import com.jetbrains.swift.symbols.SwiftPrecedenceGroupSymbol

import java.util.Collections

class SwiftPrecedenceGroupSymbolImpl : SwiftSymbolBaseWithFile, SwiftPrecedenceGroupSymbol {

  /**
   * lateinit: set only by the full constructor or by deserialization.
   */
  private lateinit var myHigherThan: List<SwiftPrecedenceGroupReference>

  private lateinit var myLowerThan: List<SwiftPrecedenceGroupReference>

  private var myIsAssignment: Boolean = false

  private lateinit var myAssociativity: SwiftOperatorAssociativity

  @Deprecated("for serialization only")
  constructor() : super()

  constructor(props: SymbolProps,
              isAssignment: Boolean,
              associativity: SwiftOperatorAssociativity,
              lowerThan: List<SwiftPrecedenceGroupReference>,
              higherThan: List<SwiftPrecedenceGroupReference>) : super(props) {

    // getName relies on this being non-null.
    myName = props.name
    // Stored through ContainerUtil.trimToSize; the getters return only read-only views of these
    // lists.
    myHigherThan = ContainerUtil.trimToSize(higherThan)
    myLowerThan = ContainerUtil.trimToSize(lowerThan)
    myIsAssignment = isAssignment
    // CastingPrecedence is always treated as left-associative
    myAssociativity = if (myName == "CastingPrecedence") SwiftOperatorAssociativity.left else associativity
  }

  /**
   * Throws if no name was set, for instance on an instance that was never fully deserialized.
   */
  override fun getName(): String = myName!!

  /**
   * No enclosing member symbol.
   */
  override fun getContext(): SwiftMemberSymbol? = null

  /**
   * The view prevents callers from mutating the stored list.
   */
  override fun getHigherThan(): List<SwiftPrecedenceGroupReference> = Collections.unmodifiableList(myHigherThan)

  override fun getLowerThan(): List<SwiftPrecedenceGroupReference> = Collections.unmodifiableList(myLowerThan)

  override val isAssignment: Boolean get() = myIsAssignment

  override val associativity: SwiftOperatorAssociativity get() = myAssociativity

  /**
   * Branch order matters: any SwiftPrecedenceGroupSymbol goes to the cache first. DUMMY_PRECEDENCE
   * is matched by equality, and this group ranks HIGHER than it. Any other precedence gives NONE.
   */
  override fun compareWith(other: SwiftOperatorPrecedence): SwiftOperatorPrecedence.Order {
    return when (other) {
      is SwiftPrecedenceGroupSymbol -> SwiftOperatorPrecedenceCache.getInstance(project).compare(this, other)
      SwiftOperatorUtils.DUMMY_PRECEDENCE -> SwiftOperatorPrecedence.Order.HIGHER
      else -> SwiftOperatorPrecedence.Order.NONE
    }
  }

  /**
   * Precedence groups carry no Swift attributes and no Swift type.
   */
  override fun getDeclarationKind(): SwiftDeclarationKind = SwiftDeclarationKind.precedenceGroup

  override fun getSwiftAttributes(): SwiftAttributesInfo = SwiftAttributesInfo.EMPTY

  override fun getSwiftType(): SwiftType? = null
}
