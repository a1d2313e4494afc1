// Stand-in for the Ruby plug-in: a Ruby file's PSI.
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.PsiFile;

public interface RFile extends PsiFile {
}
