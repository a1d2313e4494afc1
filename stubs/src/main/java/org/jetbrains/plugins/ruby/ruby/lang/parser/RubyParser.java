// Stand-in for the Ruby plug-in: the Ruby parser, for the subset a Podfile uses: statements ended by a line's end or `;`,
// command calls with arguments without parentheses (`pod 'A', '~> 1.0', :git => 'url'`), calls with parentheses, calls
// on a receiver, `do |x| ... end` and `{ ... }` blocks, strings, symbols, constants, numbers, arrays, hashes, assignments,
// binary operators, `if`/`unless`/`while`/`until` (also as modifiers), `def` and `begin`. What it cannot read is marked
// as an error and skipped to the line's end.
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RubyParser implements PsiParser {
  /**
   * `when` ends a statement list, yet `case` itself is never parsed, so a `case ... when ... end`
   * statement that Ruby accepts comes out here as error nodes.
   */
  private static final Set<String> BLOCK_ENDS = new HashSet<>(Arrays.asList("end", "else", "elsif", "rescue", "ensure", "when"));

  private PsiBuilder b;
  /** While reading a command's arguments a `do` block belongs to the command, not to an argument. */
  private int myNoDoBlock;

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    b = builder;
    PsiBuilder.Marker file = b.mark();
    statements(null);
    while (!b.eof()) {
      // a `}` or `)` or block end with nothing open
      PsiBuilder.Marker error = b.mark();
      b.advanceLexer();
      error.error("Unexpected '" + lastText() + "'");
      statements(null);
    }
    file.done(root);
    return b.getTreeBuilt();
  }

  private String lastText() {
    return b.getOriginalText().subSequence(b.rawTokenTypeStart(-1), b.rawTokenTypeStart(0)).toString();
  }

  private IElementType type() {
    return b.getTokenType();
  }

  private boolean isKeyword(String... words) {
    if (type() != RubyTokenTypes.KEYWORD) return false;
    String text = b.getTokenText();
    for (String w : words) if (w.equals(text)) return true;
    return false;
  }

  private boolean isOperator(String text) {
    return type() == RubyTokenTypes.OPERATOR && text.equals(b.getTokenText());
  }

  /** A line's end lies between the previous token and the current one. */
  private boolean newlineBefore() {
    if (b.eof()) return true;
    for (int k = -1; b.rawLookup(k) == TokenType.WHITE_SPACE || b.rawLookup(k) == RubyTokenTypes.LINE_COMMENT; k--) {
      CharSequence text = b.getOriginalText().subSequence(b.rawTokenTypeStart(k), b.rawTokenTypeStart(k + 1));
      if (b.rawLookup(k) == TokenType.WHITE_SPACE && text.toString().contains("\n")) return true;
    }
    return false;
  }

  private boolean spaceBefore() {
    b.getTokenType();
    return b.rawLookup(-1) == TokenType.WHITE_SPACE;
  }

  private boolean atStatementsEnd(IElementType closer) {
    return b.eof() || (closer != null && type() == closer) || (type() == RubyTokenTypes.KEYWORD && BLOCK_ENDS.contains(b.getTokenText()));
  }

  /** Statements up to the closing token (or a block's end keyword, or the file's end). */
  private void statements(IElementType closer) {
    while (!atStatementsEnd(closer)) {
      if (type() == RubyTokenTypes.SEMICOLON) {
        b.advanceLexer();
        continue;
      }
      statement(closer);
    }
  }

  private void statement(IElementType closer) {
    if (!expression()) {
      PsiBuilder.Marker error = b.mark();
      String text = b.getTokenText();
      b.advanceLexer();
      while (!newlineBefore() && !atStatementsEnd(closer) && type() != RubyTokenTypes.SEMICOLON) b.advanceLexer();
      error.error("Unexpected '" + text + "'");
      return;
    }
    while (!newlineBefore() && isKeyword("if", "unless", "while", "until")) {
      PsiBuilder.Marker modifier = precedeLast();
      b.advanceLexer();
      expression();
      modifier.done(RubyElementTypes.CONDITION);
    }
    if (!newlineBefore() && !atStatementsEnd(closer) && type() != RubyTokenTypes.SEMICOLON) {
      PsiBuilder.Marker error = b.mark();
      String text = b.getTokenText();
      while (!newlineBefore() && !atStatementsEnd(closer) && type() != RubyTokenTypes.SEMICOLON) b.advanceLexer();
      error.error("Unexpected '" + text + "'");
    }
  }

  private PsiBuilder.Marker myLast;

  private PsiBuilder.Marker precedeLast() {
    return myLast != null ? myLast.precede() : b.mark();
  }

  private void done(PsiBuilder.Marker m, IElementType type) {
    m.done(type);
    myLast = m;
  }

  private boolean expression() {
    if (!notExpression()) return false;
    while (isKeyword("and", "or")) {
      PsiBuilder.Marker m = precedeLast();
      b.advanceLexer();
      if (!notExpression()) b.error("Expression expected");
      done(m, RubyElementTypes.BINARY);
    }
    return true;
  }

  private boolean notExpression() {
    if (isKeyword("not")) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      if (!notExpression()) b.error("Expression expected");
      done(m, RubyElementTypes.UNARY);
      return true;
    }
    return assignment();
  }

  private boolean assignment() {
    if (!ternary()) return false;
    if (type() == RubyTokenTypes.ASSIGN) {
      PsiBuilder.Marker m = precedeLast();
      b.advanceLexer();
      if (!assignment()) b.error("Expression expected");
      done(m, RubyElementTypes.ASSIGNMENT);
    }
    return true;
  }

  private boolean ternary() {
    if (!binary()) return false;
    if (type() == RubyTokenTypes.QUESTION) {
      PsiBuilder.Marker m = precedeLast();
      b.advanceLexer();
      if (!ternary()) b.error("Expression expected");
      if (type() == RubyTokenTypes.COLON) {
        b.advanceLexer();
        if (!ternary()) b.error("Expression expected");
      }
      else b.error("':' expected");
      done(m, RubyElementTypes.TERNARY);
    }
    return true;
  }

  private boolean binary() {
    if (!unary()) return false;
    while (type() == RubyTokenTypes.OPERATOR && !isOperator("!") && !isOperator("->") || type() == RubyTokenTypes.PIPE) {
      PsiBuilder.Marker m = precedeLast();
      b.advanceLexer();
      if (!unary()) b.error("Expression expected");
      done(m, RubyElementTypes.BINARY);
    }
    return true;
  }

  private boolean unary() {
    if (isOperator("!") || isOperator("-") || isOperator("~") || isOperator("+")) {
      PsiBuilder.Marker m = b.mark();
      b.advanceLexer();
      if (!unary()) b.error("Expression expected");
      done(m, RubyElementTypes.UNARY);
      return true;
    }
    return postfix();
  }

  private boolean postfix() {
    if (!primary()) return false;
    while (true) {
      if (type() == RubyTokenTypes.DOT || type() == RubyTokenTypes.COLON2 && b.lookAhead(1) == RubyTokenTypes.IDENTIFIER) {
        PsiBuilder.Marker m = precedeLast();
        b.advanceLexer();
        if (type() == RubyTokenTypes.IDENTIFIER || type() == RubyTokenTypes.CONSTANT || type() == RubyTokenTypes.KEYWORD) {
          b.advanceLexer();
          callRest();
        }
        else b.error("Method name expected");
        done(m, RubyElementTypes.DOT_CALL);
      }
      else if (type() == RubyTokenTypes.COLON2 && b.lookAhead(1) == RubyTokenTypes.CONSTANT) {
        PsiBuilder.Marker m = precedeLast();
        b.advanceLexer();
        b.advanceLexer();
        done(m, RubyElementTypes.SCOPED_CONSTANT);
      }
      else if (type() == RubyTokenTypes.LBRACKET && !spaceBefore()) {
        PsiBuilder.Marker m = precedeLast();
        b.advanceLexer();
        PsiBuilder.Marker args = b.mark();
        arguments(RubyTokenTypes.RBRACKET);
        args.done(RubyElementTypes.ARGUMENT_LIST);
        expect(RubyTokenTypes.RBRACKET, "']' expected");
        done(m, RubyElementTypes.INDEX);
      }
      else return true;
    }
  }

  private void expect(IElementType type, String message) {
    if (type() == type) b.advanceLexer();
    else b.error(message);
  }

  private void expectEnd() {
    if (isKeyword("end")) b.advanceLexer();
    else b.error("'end' expected");
  }

  /** After a method's name: its arguments in parentheses or on the line, then its block. */
  private void callRest() {
    if (type() == RubyTokenTypes.LPAREN && !spaceBefore()) {
      b.advanceLexer();
      PsiBuilder.Marker args = b.mark();
      int noDo = myNoDoBlock;
      myNoDoBlock = 0;
      arguments(RubyTokenTypes.RPAREN);
      myNoDoBlock = noDo;
      args.done(RubyElementTypes.ARGUMENT_LIST);
      expect(RubyTokenTypes.RPAREN, "')' expected");
    }
    else if (startsCommandArgument()) {
      PsiBuilder.Marker args = b.mark();
      myNoDoBlock++;
      arguments(null);
      myNoDoBlock--;
      args.done(RubyElementTypes.ARGUMENT_LIST);
    }
    block();
  }

  private boolean startsCommandArgument() {
    if (newlineBefore() || !spaceBefore()) return false;
    IElementType t = type();
    if (t == RubyTokenTypes.STRING_BEG || t == RubyTokenTypes.SYMBOL || t == RubyTokenTypes.CONSTANT || t == RubyTokenTypes.IDENTIFIER
        || t == RubyTokenTypes.NUMBER || t == RubyTokenTypes.LABEL || t == RubyTokenTypes.VARIABLE || t == RubyTokenTypes.LBRACKET) {
      return true;
    }
    if (t == RubyTokenTypes.KEYWORD) return isKeyword("true", "false", "nil", "self", "not");
    if (t == RubyTokenTypes.OPERATOR) return (isOperator("!") || isOperator("*") || isOperator("&") || isOperator("-")) && !isSpaceAfterCurrent();
    return false;
  }

  private boolean isSpaceAfterCurrent() {
    return b.rawLookup(1) == TokenType.WHITE_SPACE;
  }

  private void block() {
    boolean doBlock = isKeyword("do") && myNoDoBlock == 0;
    if (!doBlock && type() != RubyTokenTypes.LBRACE) return;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    int noDo = myNoDoBlock;
    myNoDoBlock = 0;
    if (type() == RubyTokenTypes.PIPE) {
      PsiBuilder.Marker params = b.mark();
      b.advanceLexer();
      while (!b.eof() && type() != RubyTokenTypes.PIPE && !newlineBefore()) b.advanceLexer();
      expect(RubyTokenTypes.PIPE, "'|' expected");
      params.done(RubyElementTypes.BLOCK_PARAMETERS);
    }
    statements(doBlock ? null : RubyTokenTypes.RBRACE);
    if (doBlock) expectEnd();
    else expect(RubyTokenTypes.RBRACE, "'}' expected");
    myNoDoBlock = noDo;
    done(m, RubyElementTypes.BLOCK);
  }

  /** Arguments separated by commas (a line may end after a comma); trailing `key => value` pairs make one hash. */
  private void arguments(IElementType closer) {
    if (closer != null && type() == closer) return;
    PsiBuilder.Marker hash = null;
    while (true) {
      PsiBuilder.Marker arg = b.mark();
      boolean pair = false;
      if (type() == RubyTokenTypes.LABEL) {
        b.advanceLexer();
        if (!expression()) b.error("Expression expected");
        pair = true;
      }
      else if (isOperator("*") || isOperator("&") || isOperator("**")) {
        b.advanceLexer();
        if (!expression()) b.error("Expression expected");
        arg.done(RubyElementTypes.SPLAT);
        arg = null;
      }
      else {
        if (!expression()) {
          arg.drop();
          b.error("Argument expected");
          return;
        }
        if (type() == RubyTokenTypes.ASSOC) {
          b.advanceLexer();
          if (!expression()) b.error("Expression expected");
          pair = true;
        }
      }
      if (arg != null) {
        if (pair) {
          if (hash == null) hash = arg.precede();
          arg.done(RubyElementTypes.ASSOC);
        }
        else arg.drop();
      }
      if (type() != RubyTokenTypes.COMMA) break;
      b.advanceLexer();
      if (closer == null && b.eof()) {
        b.error("Argument expected");
        break;
      }
    }
    if (hash != null) hash.done(RubyElementTypes.HASH);
  }

  private boolean primary() {
    IElementType t = type();
    if (t == null) return false;
    PsiBuilder.Marker m = b.mark();
    if (t == RubyTokenTypes.IDENTIFIER) {
      String name = b.getTokenText();
      b.advanceLexer();
      boolean call = (type() == RubyTokenTypes.LPAREN && !spaceBefore()) || startsCommandArgument()
                     || (isKeyword("do") && myNoDoBlock == 0) || name.endsWith("!") || name.endsWith("?");
      if (call) {
        callRest();
        done(m, RubyElementTypes.CALL);
      }
      else if (type() == RubyTokenTypes.LBRACE && !newlineBefore()) {
        block();
        done(m, RubyElementTypes.CALL);
      }
      else done(m, RubyElementTypes.IDENTIFIER);
    }
    else if (t == RubyTokenTypes.CONSTANT) {
      b.advanceLexer();
      if (type() == RubyTokenTypes.LPAREN && !spaceBefore()) {
        callRest();
        done(m, RubyElementTypes.CALL);
      }
      else done(m, RubyElementTypes.CONSTANT);
    }
    else if (t == RubyTokenTypes.STRING_BEG) {
      b.advanceLexer();
      // Any `#{...}` interpolation stays inside this single content token, so the code in it gets
      // no expression nodes here, though Ruby evaluates it as code.
      if (type() == RubyTokenTypes.STRING_CONTENT && !spaceBefore()) b.advanceLexer();
      if (type() == RubyTokenTypes.STRING_END && !spaceBefore()) b.advanceLexer();
      else b.error("Unterminated string");
      done(m, RubyElementTypes.STRING_LITERAL);
    }
    else if (t == RubyTokenTypes.SYMBOL) { b.advanceLexer(); done(m, RubyElementTypes.SYMBOL); }
    else if (t == RubyTokenTypes.NUMBER) { b.advanceLexer(); done(m, RubyElementTypes.NUMBER); }
    else if (t == RubyTokenTypes.VARIABLE) { b.advanceLexer(); done(m, RubyElementTypes.VARIABLE); }
    else if (t == RubyTokenTypes.LBRACKET) {
      b.advanceLexer();
      PsiBuilder.Marker args = b.mark();
      arguments(RubyTokenTypes.RBRACKET);
      args.done(RubyElementTypes.ARGUMENT_LIST);
      expect(RubyTokenTypes.RBRACKET, "']' expected");
      done(m, RubyElementTypes.ARRAY);
    }
    else if (t == RubyTokenTypes.LBRACE) {
      b.advanceLexer();
      arguments(RubyTokenTypes.RBRACE);
      expect(RubyTokenTypes.RBRACE, "'}' expected");
      done(m, RubyElementTypes.HASH);
    }
    else if (t == RubyTokenTypes.LPAREN) {
      b.advanceLexer();
      int noDo = myNoDoBlock;
      myNoDoBlock = 0;
      statements(RubyTokenTypes.RPAREN);
      myNoDoBlock = noDo;
      expect(RubyTokenTypes.RPAREN, "')' expected");
      done(m, RubyElementTypes.PARENS);
    }
    else if (isKeyword("true", "false", "nil", "self")) { b.advanceLexer(); done(m, RubyElementTypes.PSEUDO_CONSTANT); }
    else if (isKeyword("if", "unless", "while", "until")) {
      boolean loop = isKeyword("while", "until");
      b.advanceLexer();
      if (!expression()) b.error("Condition expected");
      if (isKeyword("then", "do")) b.advanceLexer();
      statements(null);
      while (!loop && isKeyword("elsif")) {
        b.advanceLexer();
        if (!expression()) b.error("Condition expected");
        if (isKeyword("then")) b.advanceLexer();
        statements(null);
      }
      if (!loop && isKeyword("else")) {
        b.advanceLexer();
        statements(null);
      }
      expectEnd();
      done(m, RubyElementTypes.CONDITION);
    }
    else if (isKeyword("def")) {
      b.advanceLexer();
      while (!b.eof() && !newlineBefore() && type() != RubyTokenTypes.SEMICOLON) b.advanceLexer();
      statements(null);
      expectEnd();
      done(m, RubyElementTypes.DEF);
    }
    else if (isKeyword("begin")) {
      b.advanceLexer();
      statements(null);
      while (isKeyword("rescue", "else", "ensure")) {
        b.advanceLexer();
        while (!b.eof() && !newlineBefore() && type() != RubyTokenTypes.SEMICOLON) b.advanceLexer();
        statements(null);
      }
      expectEnd();
      done(m, RubyElementTypes.BEGIN_BLOCK);
    }
    else if (isKeyword("return", "next", "break", "yield")) {
      b.advanceLexer();
      if (!newlineBefore() && !atStatementsEnd(null) && type() != RubyTokenTypes.SEMICOLON && !isKeyword("if", "unless")) expression();
      done(m, RubyElementTypes.JUMP);
    }
    else {
      m.drop();
      return false;
    }
    return true;
  }
}
