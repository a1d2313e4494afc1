/*
 * Maps a Swift language version to qualified names of standard library, ObjectiveC and Foundation
 * types used by code insight. Each version-specific subclass is registered on an extension point
 * and reports its own version. getInstance sorts the registered instances newest first and returns
 * the newest one whose version does not exceed the requested version. The symbol, PSI element and
 * project/file overloads get a Swift version from SwiftCompilerSettings and all use that same
 * lookup.
 */
package com.jetbrains.swift.codeinsight

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Version
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * Qualified names of common Swift library types, provided per Swift version.
 */
abstract class SwiftCommonClassNames {
  /**
   * Lowest Swift version this name set applies to; getInstance uses it both to sort the instances
   * and to compare against the requested version.
   */
  abstract val version: Version

  abstract val swiftArray: String
  abstract val swiftDictionary: String
  abstract val swiftSet: String
  abstract val swiftOptional: String
  abstract val swiftImplicitlyUnwrappedOptional: String
  abstract val swift: String
  abstract val swiftOptionSetType: String
  abstract val swiftSequenceType: String
  abstract val swiftErrorType: String

  abstract val sequenceGenerator: String
  abstract val swiftGeneratorType: String

  abstract val sequenceElement: String
  abstract val swiftArrayLiteralConvertible: String
  abstract val swiftDictionaryLiteralConvertible: String
  abstract val dictionaryKey: String
  abstract val dictionaryValue: String
  abstract val swiftRawRepresentable: String

  abstract val swiftString: String
  abstract val swiftInt: String
  abstract val swiftStringLiteralConvertible: String
  //Convert from IntegerLiteral
  abstract val swiftIntegerLiteralConvertible: String
  abstract val swiftDouble: String
  abstract val swiftFloat: String
  //Convert from FloatLiteral
  abstract val swiftFloatLiteralConvertible: String
  //Convert from nil
  abstract val swiftNilLiteralConvertible: String
  //Convert from true/false
  abstract val swiftBooleanLiteralConvertible: String
  abstract val swiftBool: String

  abstract val selector: String
  abstract val keyPath: String
  abstract val nsObject: String
  // Collection type.
  abstract val swiftCollectionType: String
  abstract val swiftAnyObject: String

  // error handling
  abstract val foundationNSError: String
  abstract val foundationCustomNSError: String
  abstract val swiftHashable: String
  abstract val swiftEquatable: String

  abstract val nsErrorPointer: String

  /**
   * True when the name equals either optional wrapper of this version, so Optional and the
   * implicitly unwrapped form are handled alike.
   */
  fun isOptionalOrImplicitlyUnwrapped(qualifiedName: String): Boolean {
    return swiftOptional == qualifiedName || swiftImplicitlyUnwrappedOptional == qualifiedName
  }

  companion object {
    private val myEP = ExtensionPointName.create<SwiftCommonClassNames>("com.jetbrains.swift.commonClassNames")

    /**
     * Registered instances ordered newest version first; null until the first getInstance call
     * builds it, and that list is reused afterwards.
     */
    @Volatile
    private var myReversedSortedInstances: List<SwiftCommonClassNames>? = null

    @JvmField
    val SELF_TYPE: String = "Self"

    @JvmStatic
    fun getInstance(version: Version): SwiftCommonClassNames {
      if (myReversedSortedInstances == null) {
        // newest version first
        myReversedSortedInstances = ContainerUtil.newArrayList(*myEP.extensions).apply {
          sortWith(Comparator { o1, o2 -> o2.version.compareTo(o1.version) })
        }
      }

      // Returns the first instance, which is the newest, whose version is not above the request; a
      // request older than every instance falls back to index 0, the newest. With 2.0.0 and 3.0.0
      // registered the list is [3.0.0, 2.0.0]: a request for 4.1 gives 3.0.0, 2.2 gives 2.0.0 and
      // 1.2 gives 3.0.0. With no registered extensions, indexing [0] throws.
      return myReversedSortedInstances!!.firstOrNull { version >= it.version } ?: myReversedSortedInstances!![0]
    }

    @JvmStatic
    fun getInstance(symbol: SwiftSymbol): SwiftCommonClassNames = getInstance(SwiftCompilerSettings.getSwiftVersion(symbol))

    @JvmStatic
    fun getInstance(element: PsiElement): SwiftCommonClassNames = getInstance(SwiftCompilerSettings.getSwiftVersion(element))

    @JvmStatic
    fun getInstance(project: Project?, virtualFile: VirtualFile?): SwiftCommonClassNames = getInstance(SwiftCompilerSettings.getSwiftVersion(project, virtualFile))
  }
}
