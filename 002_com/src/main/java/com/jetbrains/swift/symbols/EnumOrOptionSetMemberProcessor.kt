/*
 * Feeds each Objective-C symbol through the context's enum or option set member conversion with
 * the given trim length. Any result is registered in the context's member map under its name, and
 * iteration always continues.
 */
package com.jetbrains.swift.symbols

import com.intellij.psi.PsiElement
import com.intellij.util.Processor
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.symbols.SwiftObjcSymbolsConverterImpl.ConvertingContext

private class EnumOrOptionSetMemberProcessor<T>(private val context: ConvertingContext,
                                                private val trimLength: Int) :
  Processor<OCSymbol<PsiElement>> {
  override fun process(symbol: OCSymbol<PsiElement>): Boolean {
    val converted = context.convertEnumOrOptionSetMember(symbol, trimLength)
    if (converted != null) {
      assert(converted is SwiftMemberSymbol)
      context.myMembers.add(converted.name, converted as SwiftMemberSymbol)
    }
    return true
  }
}
