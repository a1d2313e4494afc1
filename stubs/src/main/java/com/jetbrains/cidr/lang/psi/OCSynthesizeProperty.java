// Stand-in for the C-family engine: an Objective-C `@synthesize`/`@dynamic` property implementation.
package com.jetbrains.cidr.lang.psi;

public interface OCSynthesizeProperty extends OCElement {
  /** The C-family file it is in, or null. */
  default OCFile getContainingOCFile() {
    com.intellij.psi.PsiFile file = getContainingFile();
    return file instanceof OCFile ? (OCFile)file : null;
  }
}
