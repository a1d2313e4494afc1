/*
 * Project-level service contract for resolving API notes per module and resolve configuration, and
 * for mapping symbols between Objective-C and Swift names in the context of a PSI element.
 * getInstance returns a test override when one is set, otherwise the project service.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiElement
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.symbols.SwiftTypeSymbol

import kotlin.jvm.JvmStatic

import org.jetbrains.annotations.TestOnly

interface SwiftApinotesManager {
  fun getSwiftName(symbol: OCSymbol, context: PsiElement?): QualifiedName?

  fun getSwiftBridge(symbol: OCSymbol, context: PsiElement?): QualifiedName?

  fun getObjcBridge(symbol: SwiftTypeSymbol): OCSwiftTranslateResult?

  fun forceCacheApinotes(moduleName: QualifiedName, configuration: OCResolveConfiguration)

  fun getApinotes(moduleName: QualifiedName, configuration: OCResolveConfiguration): SwiftApinotes?

  companion object {
    // Volatile so that setting or clearing the override on one thread is seen by getInstance on
    // others.
    @Volatile
    private var myTestInstance: SwiftApinotesManager? = null

    @JvmStatic
    @TestOnly
    fun setTestInstance(value: SwiftApinotesManager, testRootDisposable: Disposable) {
      myTestInstance = value
      // Disposing the test root clears the override, so later getInstance calls fall back to the
      // project service.
      Disposer.register(testRootDisposable) { myTestInstance = null }
    }

    @JvmStatic
    fun getInstance(project: Project): SwiftApinotesManager {
      return myTestInstance ?: project.getService(SwiftApinotesManager::class.java)
    }
  }
}
