/*
 * Represents a function type as a domain (the parameters), an image (the result) and an
 * async/throws kind, which is stored as a byte ordinal of SwiftAsyncThrowsKind. isThrows and
 * isAsync are derived from that kind, attributes are always empty, isEscaping is always true and
 * resolveAttribute is always null. Attaching non-empty attributes moves the type into
 * SwiftAttributedFunctionType. hasSameSignature compares types within a SwiftContext, while equals
 * and hashCode compare them structurally.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeObjectBase
import com.jetbrains.swift.psi.types.SwiftTypeVisitor
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftThrowKind
import com.jetbrains.swift.symbols.SwiftTypeSymbol

open class SwiftFunctionTypeImpl : SwiftTypeObjectBase, SwiftFunctionType {

  /**
   * lateinit so that the no-argument serialization constructor can exist. Reading domain or image
   * before these are assigned throws.
   */
  private lateinit var storedDomain: SwiftFunctionDomainType
  private lateinit var storedImage: SwiftType

  /**
   * @see SwiftAsyncThrowsKind
   */
  private var asyncThrowsKindOrdinal: Byte = SwiftThrowKind.NONE.ordinal.toByte()

  /**
   * Converts the kind to its ordinal byte and forwards it to the private constructor.
   */
  constructor(domain: SwiftFunctionDomainType,
              image: SwiftType, asyncThrowsKind: SwiftAsyncThrowsKind) : this(domain, image, asyncThrowsKind.ordinal.toByte())

  /**
   * Takes the raw ordinal so that substitute can copy the kind without decoding it.
   */
  private constructor(domain: SwiftFunctionDomainType,
                      image: SwiftType, asyncThrowKindOrdinal: Byte) {
    storedDomain = domain
    storedImage = image
    asyncThrowsKindOrdinal = asyncThrowKindOrdinal
  }

  /**
   * for serialization only
   */
  @Deprecated("for serialization only")
  constructor()

  override val domain: SwiftFunctionDomainType
    get() = storedDomain

  override val image: SwiftType
    get() = storedImage

  override val isThrows: Boolean get() = asyncThrowsKind.isThrowing

  override val isAsync: Boolean get() = asyncThrowsKind.isAsync

  /**
   * The byte is decoded by indexing SwiftAsyncThrowsKind.values(), so it must hold a valid ordinal
   * of that enum. For example, a stored 2 yields values()[2].
   */
  override val asyncThrowsKind: SwiftAsyncThrowsKind get() = SwiftAsyncThrowsKind.values()[asyncThrowsKindOrdinal.toInt()]

  // todo: return real attributes
  override fun getAttributes(): SwiftAttributesInfo = SwiftAttributesInfo.EMPTY

  override fun resolveAttribute(context: SwiftContext): SwiftTypeSymbol? {
    return null
  }

  /**
   * Always true, so in equalMetadata this side always counts as escaping.
   */
  override val isEscaping: Boolean get() = true

  /**
   * Empty attributes return this unchanged. Otherwise a new SwiftAttributedFunctionType is built
   * that merges this.attributes (EMPTY here) with the given ones.
   */
  override fun attachAttributes(attributes: SwiftAttributesInfo): SwiftFunctionType {
    if (attributes.isEmpty) return this

    return SwiftAttributedFunctionType(domain, image, asyncThrowsKind, this.attributes.plus(attributes))
  }

  override fun <T> accept(visitor: SwiftTypeVisitor<T>): T {
   return visitor.visitFunctionType(this)
  }

  override fun resolveType(): SwiftType = this

  /**
   * Keeps the async/throws ordinal and replaces only the domain and the image.
   */
  override fun substitute(domain: SwiftFunctionDomainType, image: SwiftType): SwiftFunctionType {
    return SwiftFunctionTypeImpl(domain, image, asyncThrowsKindOrdinal);
  }

  /**
   * The order is identity first, then the cheap flag comparison, then the resolved attribute
   * symbols, then the domain signature (asked of other's domain) and finally the image, both
   * within the given context.
   */
  override fun hasSameSignature(other: SwiftFunctionType, context: SwiftContext): Boolean {
    if (other === this) return true

    if (!equalMetadata(this, other)) return false

    return other.resolveAttribute(context) == resolveAttribute(context) &&
           other.domain.hasSameSignature(domain, context) &&
           other.image.equalsInContext(image, context)
  }

  private fun equalMetadata(type1: SwiftFunctionTypeImpl, type2: SwiftFunctionType): Boolean {
    return type1.isThrows == type2.isThrows &&
           type1.isAsync == type2.isAsync &&
           type1.isEscaping == type2.isEscaping &&
           type1.isAutoclosure == type2.isAutoclosure
  }

  /**
   * Combines domain, image and the four flags with the multiplier 31. Attributes take no part,
   * which stays consistent with equals because unequal attributes only make objects unequal.
   */
  override fun hashCode(): Int {
    var result = domain.hashCode()
    result = 31 * result + image.hashCode()
    result = 31 * result + (if (isThrows) 1 else 0)
    result = 31 * result + (if (isAsync) 1 else 0)
    result = 31 * result + (if (isEscaping) 1 else 0)
    result = 31 * result + (if (isAutoclosure) 1 else 0)
    return result
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true

    // Any SwiftType that asFunctionType turns into a function type can compare equal, not only
    // this class. A null or a non-type gives false.
    val otherType = (other as? SwiftType).asFunctionType() ?: return false

    if (!equalMetadata(this, otherType)) return false

    return otherType.attributes == attributes &&
           otherType.domain == domain &&
           otherType.image == image
  }
}
