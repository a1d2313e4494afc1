// Stand-in for the Ruby plug-in: a string literal ('...' or "...") in Ruby code.
package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RStringLiteral extends RPsiElement {
}
