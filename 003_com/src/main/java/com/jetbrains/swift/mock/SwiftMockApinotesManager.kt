/*
 * Provides an API notes manager for tests that never supplies data. Every lookup returns null, so
 * no OC symbol gets a Swift name or bridge and no Swift type gets an Objective-C bridge.
 */
package com.jetbrains.swift.mock

import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.swiftoc.OCSwiftTranslateResult
import com.jetbrains.swift.symbols.swiftoc.SwiftApinotes
import com.jetbrains.swift.symbols.swiftoc.SwiftApinotesManager

@Suppress(names = ["INVISIBLE_MEMBER"])
class SwiftMockApinotesManager : SwiftApinotesManager {
  override fun getSwiftName(symbol: OCSymbol, context: PsiElement?): QualifiedName? = null

  override fun getSwiftBridge(symbol: OCSymbol, context: PsiElement?): QualifiedName? = null

  override fun getObjcBridge(symbol: SwiftTypeSymbol): OCSwiftTranslateResult? = null

  /**
   * The body is empty, so nothing is cached and later getApinotes calls still return null.
   */
  override fun forceCacheApinotes(moduleName: QualifiedName, configuration: OCResolveConfiguration) {}

  override fun getApinotes(moduleName: QualifiedName, configuration: OCResolveConfiguration): SwiftApinotes? = null

}
