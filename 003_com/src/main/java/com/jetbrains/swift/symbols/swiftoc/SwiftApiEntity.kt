/*
 * Holds the Swift-side name and bridge type recorded for one Objective-C declaration, with at
 * least one of the two always present. The factory picks one of three private implementations so
 * each keeps only the values it has, and returns null when both are absent.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName

sealed interface SwiftApiEntity {
  fun getSwiftName(): QualifiedName?
  fun getSwiftBridge(): QualifiedName?

  private class Name(private val swiftName: QualifiedName) : SwiftApiEntity {
    override fun getSwiftName(): QualifiedName = swiftName

    override fun getSwiftBridge(): QualifiedName? = null
  }

  private class Bridge(private val swiftBridge: QualifiedName) : SwiftApiEntity {
    override fun getSwiftName(): QualifiedName? = null
    override fun getSwiftBridge(): QualifiedName = swiftBridge
  }

  private class NameBridge(private val swiftName: QualifiedName,
                           private val swiftBridge: QualifiedName) : SwiftApiEntity {
    override fun getSwiftName(): QualifiedName = swiftName
    override fun getSwiftBridge(): QualifiedName = swiftBridge
  }

  companion object {
    fun create(swiftName: QualifiedName?, swiftBridge: QualifiedName?): SwiftApiEntity? {
      // The last branch is reached only when swiftName is null, so the first check guarantees
      // swiftBridge is non-null there.
      return if (swiftName == null && swiftBridge == null) null
      else if (swiftName != null && swiftBridge != null) NameBridge(swiftName, swiftBridge)
      else if (swiftName != null) Name(swiftName)
      else Bridge(swiftBridge!!)
    }
  }
}
