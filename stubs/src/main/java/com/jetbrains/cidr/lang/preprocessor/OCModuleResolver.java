// Stand-in for the C-family engine: resolves an Objective-C module import (`@import Name;`) to the headers the module
// brings in; a resolver hands each header of a module it knows to the processor. No Objective-C code is preprocessed
// here, so nothing asks a resolver.
package com.jetbrains.cidr.lang.preprocessor;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Processor;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;

public abstract class OCModuleResolver {
  /** Hands each header of the module to the processor; false when the processor stopped. */
  protected abstract boolean processHeaders(OCInclusionContext contextForFramework, QualifiedName moduleName,
                                            Processor<? super VirtualFile> headerProcessor);
}
