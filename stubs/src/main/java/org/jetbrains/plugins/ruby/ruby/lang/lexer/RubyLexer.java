// Stand-in for the Ruby plug-in: the Ruby lexer, for the subset a Podfile uses: names, constants, labels, symbols,
// numbers, '...' and "..." strings (a string left open ends at its line's end, without its closing token), comments,
// keywords, brackets and operators. The range is cut into tokens at start; the state is always 0.
package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import com.intellij.lexer.LexerBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RubyLexer extends LexerBase {
  /**
   * The set lacks `for`, `in`, `super`, `alias`, `redo` and `retry`, which Ruby reserves as
   * keywords; here they come out as IDENTIFIER tokens.
   */
  private static final Set<String> KEYWORDS = new HashSet<>(Arrays.asList(
    "do", "end", "if", "unless", "else", "elsif", "then", "while", "until", "def", "begin", "rescue", "ensure", "return",
    "true", "false", "nil", "self", "and", "or", "not", "yield", "next", "break", "case", "when", "class", "module"));
  /**
   * Heredocs (`<<~EOS`) and percent literals (`%w[a b]`) are not read as literals here: `<<~`
   * gives an operator and `%` a single operator, while Ruby reads both as string or array
   * literals.
   */
  private static final String[] OPERATORS = {"**=", "||=", "&&=", "<<=", "...", "<=>", "===", "=>", "==", "!=", "=~", "!~",
    "<=", ">=", "&&", "||", "<<", ">>", "+=", "-=", "*=", "/=", "..", "::", "**", "->"};

  private CharSequence myBuffer;
  private int myEnd;
  private final List<IElementType> myTypes = new ArrayList<>();
  private final List<Integer> myStarts = new ArrayList<>();
  private int myIndex;

  @Override
  public void start(CharSequence buffer, int startOffset, int endOffset, int initialState) {
    myBuffer = buffer;
    myEnd = endOffset;
    myTypes.clear();
    myStarts.clear();
    myIndex = 0;
    int i = startOffset;
    while (i < endOffset) i = lexOne(i);
    myStarts.add(endOffset);
  }

  private void add(IElementType type, int start) {
    myTypes.add(type);
    myStarts.add(start);
  }

  private char at(int i) {
    return i < myEnd ? myBuffer.charAt(i) : '\0';
  }

  private static boolean isNameChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  private int lexOne(int i) {
    char c = at(i);
    if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || (c == '\\' && at(i + 1) == '\n')) {
      int j = i;
      while (j < myEnd && (" \t\r\n".indexOf(at(j)) >= 0 || (at(j) == '\\' && at(j + 1) == '\n'))) j += at(j) == '\\' ? 2 : 1;
      add(TokenType.WHITE_SPACE, i);
      return j;
    }
    if (c == '#') {
      int j = i;
      while (j < myEnd && at(j) != '\n') j++;
      add(RubyTokenTypes.LINE_COMMENT, i);
      return j;
    }
    if (c == '\'' || c == '"') return lexString(i, c);
    if (Character.isLetter(c) || c == '_') {
      int j = i;
      while (j < myEnd && isNameChar(at(j))) j++;
      if ((at(j) == '?' || at(j) == '!') && at(j + 1) != '=') j++;
      String word = myBuffer.subSequence(i, j).toString();
      if (at(j) == ':' && at(j + 1) != ':' && !KEYWORDS.contains(word)) {
        add(RubyTokenTypes.LABEL, i);
        return j + 1;
      }
      add(KEYWORDS.contains(word) ? RubyTokenTypes.KEYWORD : Character.isUpperCase(c) ? RubyTokenTypes.CONSTANT : RubyTokenTypes.IDENTIFIER, i);
      return j;
    }
    if (Character.isDigit(c)) {
      int j = i;
      while (j < myEnd && (Character.isDigit(at(j)) || at(j) == '_')) j++;
      if (at(j) == '.' && Character.isDigit(at(j + 1))) {
        j++;
        while (j < myEnd && Character.isDigit(at(j))) j++;
      }
      add(RubyTokenTypes.NUMBER, i);
      return j;
    }
    if ((c == '@' || c == '$') && (Character.isLetter(at(i + 1)) || at(i + 1) == '_' || at(i + 1) == '@')) {
      int j = i + 1;
      if (at(j) == '@') j++;
      while (j < myEnd && isNameChar(at(j))) j++;
      add(RubyTokenTypes.VARIABLE, i);
      return j;
    }
    if (c == ':' && at(i + 1) != ':') {
      char n = at(i + 1);
      if (Character.isLetter(n) || n == '_') {
        int j = i + 1;
        while (j < myEnd && isNameChar(at(j))) j++;
        if (at(j) == '?' || at(j) == '!' || at(j) == '=') j++;
        add(RubyTokenTypes.SYMBOL, i);
        return j;
      }
      if (n == '"' || n == '\'') {
        int j = i + 2;
        while (j < myEnd && at(j) != n && at(j) != '\n') j++;
        add(RubyTokenTypes.SYMBOL, i);
        return at(j) == n ? j + 1 : j;
      }
    }
    for (String op : OPERATORS) {
      if (myBuffer.length() >= i + op.length() && i + op.length() <= myEnd && op.contentEquals(myBuffer.subSequence(i, i + op.length()))) {
        add(op.equals("=>") ? RubyTokenTypes.ASSOC : op.equals("::") ? RubyTokenTypes.COLON2
            : op.endsWith("=") && !op.equals("==") && !op.equals("!=") && !op.equals("<=") && !op.equals(">=") && !op.equals("===")
              ? RubyTokenTypes.ASSIGN : RubyTokenTypes.OPERATOR, i);
        return i + op.length();
      }
    }
    IElementType single;
    switch (c) {
      case '(': single = RubyTokenTypes.LPAREN; break;
      case ')': single = RubyTokenTypes.RPAREN; break;
      case '[': single = RubyTokenTypes.LBRACKET; break;
      case ']': single = RubyTokenTypes.RBRACKET; break;
      case '{': single = RubyTokenTypes.LBRACE; break;
      case '}': single = RubyTokenTypes.RBRACE; break;
      case ',': single = RubyTokenTypes.COMMA; break;
      case ';': single = RubyTokenTypes.SEMICOLON; break;
      case '.': single = RubyTokenTypes.DOT; break;
      case '|': single = RubyTokenTypes.PIPE; break;
      case '=': single = RubyTokenTypes.ASSIGN; break;
      case '?': single = RubyTokenTypes.QUESTION; break;
      case ':': single = RubyTokenTypes.COLON; break;
      case '+': case '-': case '*': case '/': case '%': case '<': case '>': case '!': case '&': case '^': case '~':
        single = RubyTokenTypes.OPERATOR; break;
      default: single = TokenType.BAD_CHARACTER;
    }
    add(single, i);
    return i + 1;
  }

  /** A quoted string: its opening quote, its content (escapes and `#{...}` kept), its closing quote when on the line. */
  private int lexString(int i, char quote) {
    add(RubyTokenTypes.STRING_BEG, i);
    int j = i + 1;
    while (j < myEnd && at(j) != quote && at(j) != '\n') j += at(j) == '\\' && j + 1 < myEnd && at(j + 1) != '\n' ? 2 : 1;
    if (j > i + 1) add(RubyTokenTypes.STRING_CONTENT, i + 1);
    if (at(j) == quote && j < myEnd) {
      add(RubyTokenTypes.STRING_END, j);
      return j + 1;
    }
    return j;
  }

  @Override public int getState() { return 0; }
  @Override public IElementType getTokenType() { return myIndex < myTypes.size() ? myTypes.get(myIndex) : null; }
  @Override public int getTokenStart() { return myStarts.get(myIndex); }
  @Override public int getTokenEnd() { return myStarts.get(myIndex + 1); }
  @Override public void advance() { if (myIndex < myTypes.size()) myIndex++; }
  @Override public CharSequence getBufferSequence() { return myBuffer; }
  @Override public int getBufferEnd() { return myEnd; }
}
