/*
 * Rebuilds a symbol from its cached location: a file, the offset of a top-level symbol in that
 * file, and a path of parts leading to nested members or generic parameters. A symbol already held
 * is returned directly, without walking the parts. Otherwise the file's symbol table is searched,
 * and the result is walked by traverse.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import kotlin.Lazy

class SwiftCachedRegularSymbol(var symbol: SwiftSymbol?, val file: VirtualFile?, val offset: Int, val parts: List<SwiftCachedResolvePart>) : SwiftCachedSymbol {
  override fun getSymbol(lazyContext: Lazy<OCInclusionContext?>): SwiftSymbol? {
    var symbol = symbol
    if (symbol != null) return symbol
    if (file == null) {
      OCLog.LOG.warn("Result file is null")
      return null
    }
    val context = lazyContext.value ?: return null
    val table = FileSymbolTable.forFile(file, context) ?: return null
    // The first top-level symbol at the cached offset ends the search, even if it is not a Swift symbol
    table.shallowProcessSymbols { symbol1 ->
      if (symbol1.offset != offset) true else {
        symbol = symbol1 as? SwiftSymbol
        false
      }
    }
    return traverse(symbol)
  }

  fun traverse(start: SwiftSymbol?): SwiftSymbol? {
    var symbol = start
    for (part in parts) {
      if (part.isGeneric) {
        // A generic part picks the generic parameter at its offset; an owner that is not generic
        // gives null.
        symbol = (symbol as? SwiftGenericOwnerSymbol)?.genericParameters?.firstOrNull { it.offset == part.offset }
        continue
      }
      val owner = symbol as? SwiftTypeSymbol
      // The symbol is reset first, so a part with no member at its offset yields null, which then
      // stays null for all later parts.
      symbol = null
      owner?.rawMembers?.processAllValues { symbol1 ->
        if (symbol1.offset != part.offset) true else {
          symbol = symbol1
          false
        }
      }
    }
    return symbol
  }
}
