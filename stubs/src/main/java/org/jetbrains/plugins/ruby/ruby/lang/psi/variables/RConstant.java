// Stand-in for the Ruby plug-in: a constant (a name starting with a capital letter) in Ruby code.
package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RConstant extends RPsiElement {
}
