// Stand-in for the C-family language engine: the symbol of a key of a .strings file.
package com.jetbrains.cidr.lang.symbols.objc;

import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCLocalizedStringSymbol extends OCSymbol {
  /** Hands on the symbols of the same key in the project's other .strings files (this one first). */
  default boolean processSameSymbols(Processor<? super OCSymbol> processor, Project project) {
    return processor.process(this);
  }
}
