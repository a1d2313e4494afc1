// Stand-in for the Ruby plug-in: a method call in Ruby code (`pod 'Name', '1.0'`): its command and arguments. Nothing
// parses Ruby here, so no file holds one.
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface RCall extends PsiElement {
  String getCommand();

  List<? extends PsiElement> getArguments();
}
