/*
 * Works out which of Equatable, Hashable, Comparable, Encodable and Decodable a type can
 * implicitly conform to by checking its member types. Subclasses pass member types through
 * processTupleType or processType, and each call clears the flag of any protocol that type fails.
 * appendProtocols then adds the protocols whose flags survived. processImpl only records that a
 * symbol matched and returns false to end the search, so hasMembers reports whether any member was
 * found. The flags are never reset.
 */
package com.jetbrains.swift.symbols.impl.typeDeclarations

import com.intellij.psi.ResolveState
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet

abstract class SwiftMemberImplicitConformanceProcessor<T : SwiftSymbol>(context: SwiftPlace, kinds: EnumSet<SwiftDeclarationKind>,
                                                                        checkComparable: Boolean, checkCodable: Boolean,
                                                                        checkEquatable: Boolean)
  : SwiftAbstractSymbolProcessor<T>(null, context, kinds) {
  /**
   * Each protocol type is resolved once at construction. A missing protocol is logged as an error,
   * and checkConformance then treats it as satisfied.
   */
  private val equatableSymbol = asType(SwiftCommonClassNames.swiftEquatable)
  private val hashableSymbol = asType(SwiftCommonClassNames.swiftHashable)
  private val comparableSymbol = asType(SwiftCommonClassNames.swiftComparable)
  private val encodableSymbol = asType(SwiftCommonClassNames.encodable)
  private val decodableSymbol = asType(SwiftCommonClassNames.decodable)

  private var hasMembers: Boolean = false

  /**
   * A flag starts true only if its check was requested. Equatable is also tracked when only
   * Comparable is requested, because failing Equatable clears Hashable and Comparable in
   * processType.
   */
  private var allMembersHashable = checkEquatable
  private var allMembersEquatable = checkEquatable || checkComparable
  private var allMembersComparable = checkComparable
  private var allMembersEncodable = checkCodable
  private var allMembersDecodable = checkCodable

  private fun asType(qualifiedName: QualifiedName): SwiftType? {
    return SwiftResolveUtil.findClass(qualifiedName, place as SwiftContext)
      ?.swiftType
      .also { if (it == null) OCLog.LOG.error("Could not find protocol symbol $qualifiedName") }
  }

  fun hasMembers(): Boolean = hasMembers

  /**
   * A tuple member counts as conforming only if every element does. all stops at the first element
   * after which no conformance is left.
   */
  protected fun processTupleType(type: SwiftType): Boolean {
    val unwrappedType = type.resolveType()
    return if (unwrappedType is SwiftTupleType) {
      unwrappedType.items.all { processType(it.swiftType) }
    }
    else {
      processType(unwrappedType)
    }
  }

  /**
   * Failing Equatable clears Hashable, Equatable and Comparable together, and Hashable and
   * Comparable are checked only while Equatable holds. The result turns false once Equatable,
   * Encodable and Decodable are all cleared, which tells callers to stop.
   */
  protected fun processType(type: SwiftType): Boolean {
    if (allMembersEquatable && !checkConformance(equatableSymbol, type)) {
      allMembersHashable = false
      allMembersEquatable = false
      allMembersComparable = false
    }
    else {
      allMembersHashable = allMembersHashable && checkConformance(hashableSymbol, type)
      allMembersComparable = allMembersComparable && checkConformance(comparableSymbol, type)
    }
    allMembersEncodable = allMembersEncodable && checkConformance(encodableSymbol, type)
    allMembersDecodable = allMembersDecodable && checkConformance(decodableSymbol, type)

    return hasAnyConformancesLeft()
  }

  /**
   * Hashable and Comparable can be left out here because each stays true only while Equatable
   * does, given their starting values and processType.
   */
  private fun hasAnyConformancesLeft(): Boolean {
    return allMembersEquatable || allMembersEncodable || allMembersDecodable
  }

  private fun checkConformance(protocol: SwiftType?, type: SwiftType): Boolean {
    return protocol == null || protocol.isAssignableFrom(type, place as SwiftContext)
  }

  override fun processImpl(symbol: T, state: ResolveState): Boolean {
    hasMembers = true
    return false
  }

  /**
   * Returns the original list when nothing survived; otherwise returns a copy with the protocols
   * appended in the order Hashable, Equatable, Comparable, Encodable, Decodable.
   */
  fun appendProtocols(protocols: List<QualifiedName>): List<QualifiedName> {
    if (!hasAnyConformancesLeft()) return protocols

    return protocols.toMutableList().apply {
      if (allMembersHashable) add(SwiftCommonClassNames.swiftHashable)
      if (allMembersEquatable) add(SwiftCommonClassNames.swiftEquatable)
      if (allMembersComparable) add(SwiftCommonClassNames.swiftComparable)
      if (allMembersEncodable) add(SwiftCommonClassNames.encodable)
      if (allMembersDecodable) add(SwiftCommonClassNames.decodable)
    }
  }
}
