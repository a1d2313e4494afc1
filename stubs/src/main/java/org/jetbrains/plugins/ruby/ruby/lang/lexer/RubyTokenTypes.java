// Stand-in for the Ruby plug-in: the token types of the Ruby lexer (the subset a Podfile uses).
package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import com.intellij.psi.tree.IElementType;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public interface RubyTokenTypes {
  IElementType LINE_COMMENT = new IElementType("LINE_COMMENT", RubyLanguage.INSTANCE);
  IElementType IDENTIFIER = new IElementType("IDENTIFIER", RubyLanguage.INSTANCE);
  IElementType CONSTANT = new IElementType("CONSTANT", RubyLanguage.INSTANCE);
  /** `name:` of a hash pair. */
  IElementType LABEL = new IElementType("LABEL", RubyLanguage.INSTANCE);
  /** `@name`, `@@name`, `$name`. */
  IElementType VARIABLE = new IElementType("VARIABLE", RubyLanguage.INSTANCE);
  /**
   * Every keyword shares this one type here and is told apart only by its text; the Ruby plug-in
   * gives each keyword its own token type.
   */
  IElementType KEYWORD = new IElementType("KEYWORD", RubyLanguage.INSTANCE);
  IElementType NUMBER = new IElementType("NUMBER", RubyLanguage.INSTANCE);
  IElementType SYMBOL = new IElementType("SYMBOL", RubyLanguage.INSTANCE);
  IElementType STRING_BEG = new IElementType("STRING_BEG", RubyLanguage.INSTANCE);
  IElementType STRING_CONTENT = new IElementType("STRING_CONTENT", RubyLanguage.INSTANCE);
  IElementType STRING_END = new IElementType("STRING_END", RubyLanguage.INSTANCE);
  IElementType LPAREN = new IElementType("(", RubyLanguage.INSTANCE);
  IElementType RPAREN = new IElementType(")", RubyLanguage.INSTANCE);
  IElementType LBRACKET = new IElementType("[", RubyLanguage.INSTANCE);
  IElementType RBRACKET = new IElementType("]", RubyLanguage.INSTANCE);
  IElementType LBRACE = new IElementType("{", RubyLanguage.INSTANCE);
  IElementType RBRACE = new IElementType("}", RubyLanguage.INSTANCE);
  IElementType COMMA = new IElementType(",", RubyLanguage.INSTANCE);
  IElementType SEMICOLON = new IElementType(";", RubyLanguage.INSTANCE);
  IElementType DOT = new IElementType(".", RubyLanguage.INSTANCE);
  IElementType COLON2 = new IElementType("::", RubyLanguage.INSTANCE);
  IElementType ASSOC = new IElementType("=>", RubyLanguage.INSTANCE);
  IElementType PIPE = new IElementType("|", RubyLanguage.INSTANCE);
  /** `=` and the operator assignments (`||=`, `+=`, ...). */
  IElementType ASSIGN = new IElementType("=", RubyLanguage.INSTANCE);
  IElementType QUESTION = new IElementType("?", RubyLanguage.INSTANCE);
  IElementType COLON = new IElementType(":", RubyLanguage.INSTANCE);
  /** The other operators (`==`, `&&`, `+`, `!`, `<<`, `..`, ...). */
  IElementType OPERATOR = new IElementType("OPERATOR", RubyLanguage.INSTANCE);
}
