// Stand-in for the C-family engine: resolve helpers.
package com.jetbrains.cidr.lang.resolve;

import com.intellij.util.Processor;
import com.intellij.util.containers.MostlySingularMultiMap;

public final class OCResolveUtil {
  private OCResolveUtil() {
  }

  /** The map's values for the name (all values when the name is null), until the processor returns false. */
  public static <T> boolean processMap(Processor<? super T> processor, String name, MostlySingularMultiMap<String, ? extends T> map) {
    if (map == null) return true;
    if (name != null) return map.processForKey(name, processor::process);
    return map.processAllValues(processor::process);
  }

  /** The local symbols of the name visible at the place, until the processor returns false; no local symbols are built here. */
  public static boolean processLocalSymbols(String name, com.intellij.psi.PsiElement place, Processor<? super com.jetbrains.cidr.lang.symbols.OCSymbol> processor) {
    return true;
  }
}
