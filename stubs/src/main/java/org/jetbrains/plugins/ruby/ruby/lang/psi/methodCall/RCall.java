// Stand-in for the Ruby plug-in: a method call in Ruby code (`pod 'Name', '1.0'`, `target.build_configurations.each do`):
// its command (the method's name) and its arguments (consecutive `key => value` pairs make one hash argument).
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

import java.util.List;

public interface RCall extends RPsiElement {
  String getCommand();

  List<RPsiElement> getArguments();
}
