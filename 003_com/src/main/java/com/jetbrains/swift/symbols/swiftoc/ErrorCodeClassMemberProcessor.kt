/*
 * Wraps each enum case of a code enum as a SwiftObjcEnumCaseAsFieldSymbol owned by the class
 * symbol and typed with the enum's Swift type, then adds it under the case name; other members are
 * skipped.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.util.Processor
import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcSymbolsConverterImpl.ConvertingContext

internal class ErrorCodeClassMemberProcessor
(
  private val context: ConvertingContext?,
  private val classSymbol: SwiftTypeSymbol?,
  private val codeClass: SwiftObjcEnumSymbol?,
  private val members: MostlySingularMultiMap<String, SwiftMemberSymbol>
) : Processor<SwiftMemberSymbol> {

  override fun process(
    it: SwiftMemberSymbol
  ): Boolean {
    if (it is SwiftEnumCaseSymbol) {

      // Context and codeClass are nullable here but required once a case arrives; a null throws.
      val member = SwiftObjcEnumCaseAsFieldSymbol(
          context!!.converter.myProject,
          it as OCSymbol,
          classSymbol,
          codeClass!!.swiftType)
      members.add(it.name, member)
    }
    return true
  }

}
