// Stand-in for the C-family engine: the Change Signature refactoring of C and Objective-C callables. The engine's
// dialog and processor are not here: its handler changes nothing.
package com.jetbrains.cidr.lang.refactoring.changeSignature;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCCallable;
import java.util.EnumSet;

public class OCChangeSignatureActionHandler {
  public enum ChangeSignatureFlags { }

  private OCChangeSignatureActionHandler() {
  }

  public static OCChangeSignatureActionHandler getHandler(OCCallable<?> callable, PsiElement context, EnumSet<ChangeSignatureFlags> flags) {
    return new OCChangeSignatureActionHandler();
  }

  public void invoke() {
  }
}
