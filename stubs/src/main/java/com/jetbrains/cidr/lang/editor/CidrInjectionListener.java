// Stand-in for the C-family engine: told when a language was injected into a host element.
package com.jetbrains.cidr.lang.editor;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.messages.Topic;

public interface CidrInjectionListener {
  Topic<CidrInjectionListener> INJECTION_TOPIC = new Topic<>("CIDR injections", CidrInjectionListener.class);

  void didInject(PsiFile injectedFile, PsiElement host);
}
