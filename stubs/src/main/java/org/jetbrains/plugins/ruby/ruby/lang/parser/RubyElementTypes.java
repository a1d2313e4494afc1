// Stand-in for the Ruby plug-in: the node types of Ruby PSI the stand-in parser builds.
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public interface RubyElementTypes {
  IFileElementType FILE = new IFileElementType("RUBY_FILE", RubyLanguage.INSTANCE);
  /** A call of a method by name (`pod 'A'`, `use_frameworks!`, `foo(1)`). */
  IElementType CALL = new IElementType("CALL", RubyLanguage.INSTANCE);
  /** A call on a receiver (`a.b(1)`, `list.each do ... end`). */
  IElementType DOT_CALL = new IElementType("DOT_CALL", RubyLanguage.INSTANCE);
  IElementType ARGUMENT_LIST = new IElementType("ARGUMENT_LIST", RubyLanguage.INSTANCE);
  /** `do |params| ... end` or `{ |params| ... }`. */
  IElementType BLOCK = new IElementType("BLOCK", RubyLanguage.INSTANCE);
  IElementType BLOCK_PARAMETERS = new IElementType("BLOCK_PARAMETERS", RubyLanguage.INSTANCE);
  IElementType STRING_LITERAL = new IElementType("STRING_LITERAL", RubyLanguage.INSTANCE);
  IElementType SYMBOL = new IElementType("SYMBOL", RubyLanguage.INSTANCE);
  IElementType CONSTANT = new IElementType("CONSTANT", RubyLanguage.INSTANCE);
  IElementType IDENTIFIER = new IElementType("IDENTIFIER", RubyLanguage.INSTANCE);
  IElementType VARIABLE = new IElementType("VARIABLE", RubyLanguage.INSTANCE);
  IElementType NUMBER = new IElementType("NUMBER", RubyLanguage.INSTANCE);
  /** `true`, `false`, `nil`, `self`. */
  IElementType PSEUDO_CONSTANT = new IElementType("PSEUDO_CONSTANT", RubyLanguage.INSTANCE);
  IElementType ARRAY = new IElementType("ARRAY", RubyLanguage.INSTANCE);
  /** `{ k => v }`, or the pairs ending an argument list. */
  IElementType HASH = new IElementType("HASH", RubyLanguage.INSTANCE);
  /** `key => value` or `key: value`. */
  IElementType ASSOC = new IElementType("ASSOC", RubyLanguage.INSTANCE);
  IElementType SPLAT = new IElementType("SPLAT", RubyLanguage.INSTANCE);
  IElementType ASSIGNMENT = new IElementType("ASSIGNMENT", RubyLanguage.INSTANCE);
  IElementType BINARY = new IElementType("BINARY", RubyLanguage.INSTANCE);
  IElementType UNARY = new IElementType("UNARY", RubyLanguage.INSTANCE);
  IElementType TERNARY = new IElementType("TERNARY", RubyLanguage.INSTANCE);
  IElementType INDEX = new IElementType("INDEX", RubyLanguage.INSTANCE);
  IElementType SCOPED_CONSTANT = new IElementType("SCOPED_CONSTANT", RubyLanguage.INSTANCE);
  IElementType PARENS = new IElementType("PARENS", RubyLanguage.INSTANCE);
  /** `if`/`unless`/`while`/`until` statements and their modifier forms. */
  IElementType CONDITION = new IElementType("CONDITION", RubyLanguage.INSTANCE);
  IElementType DEF = new IElementType("DEF", RubyLanguage.INSTANCE);
  IElementType BEGIN_BLOCK = new IElementType("BEGIN_BLOCK", RubyLanguage.INSTANCE);
  /** `return`, `next`, `break`, `yield` with their value. */
  IElementType JUMP = new IElementType("JUMP", RubyLanguage.INSTANCE);
}
