/*
 * Copies each Swift enum case of an error code enum onto another type as a static, get-only field
 * typed with the code enum's Swift type. Each field is added to the caller's member map under the
 * case's name. Other members are skipped, and iteration always continues.
 */
package com.jetbrains.swift.symbols

import com.intellij.util.Processor
import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcEnumSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcFieldSymbol

private class ErrorCodeClassProcessor<T>(private val classSymbol: SwiftTypeSymbol,
                                         private val codeClass: SwiftObjcEnumSymbol,
                                         private val members: MostlySingularMultiMap<String, SwiftMemberSymbol>) :
  Processor<SwiftMemberSymbol> {
  override fun process(symbol: SwiftMemberSymbol): Boolean {
    if (symbol is SwiftEnumCaseSymbol) {
      val member = object : SwiftObjcFieldSymbol(symbol as OCSymbol<*>, symbol.getName(), classSymbol, codeClass.getSwiftType()) {
        override val modifiers = SwiftModifierInfo.GET
        override fun getStaticness(): SwiftCanBeStatic.Staticness = SwiftCanBeStatic.Staticness.STATIC

      }
      members.add(symbol.getName(), member)
    }
    return true
  }
}
