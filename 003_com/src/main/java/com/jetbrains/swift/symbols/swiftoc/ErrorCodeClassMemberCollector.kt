/*
 * Callback that copies every enum case of an error code enum into a member map. Each case is
 * re-wrapped as a property of the given class, typed with the code enum's Swift type.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.util.containers.MostlySingularMultiMap
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol

internal class ErrorCodeClassMemberCollector(
  private val converter: SwiftObjcSymbolsConverterImpl,
  private val classSymbol: SwiftTypeSymbol,
  private val codeClass: SwiftObjcEnumSymbol,
  private val members: MostlySingularMultiMap<String, SwiftMemberSymbol>
) : (SwiftMemberSymbol) -> Boolean {
  
  override fun invoke(member: SwiftMemberSymbol): Boolean {
    // Other members are ignored, and true keeps the walk going.
    if (member !is SwiftEnumCaseSymbol) return true
    // The case is cast to OCSymbol, so a case that is not also an Objective-C symbol makes this
    // throw.
    members.add(member.name, SwiftObjcEnumCaseAsPropertySymbol(converter.myProject, member as OCSymbol, classSymbol, codeClass.swiftType))
    return true
  }
}
