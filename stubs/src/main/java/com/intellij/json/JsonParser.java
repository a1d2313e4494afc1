// Stand-in for the platform's JSON plug-in: the JSON parser (a value: an object of "name": value properties, an array,
// a string, a number, true, false or null). What it cannot read is marked as an error; an object or array left open
// ends at the file's end.
package com.intellij.json;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.psi.tree.IElementType;

public class JsonParser implements PsiParser {
  private PsiBuilder b;

  @Override
  public ASTNode parse(IElementType root, PsiBuilder builder) {
    b = builder;
    PsiBuilder.Marker file = b.mark();
    if (!value()) b.error("JSON value expected");
    if (!b.eof()) {
      PsiBuilder.Marker rest = b.mark();
      while (!b.eof()) b.advanceLexer();
      rest.error("Unexpected text after the value");
    }
    file.done(root);
    return b.getTreeBuilt();
  }

  private boolean value() {
    IElementType type = b.getTokenType();
    if (type == JsonElementTypes.L_CURLY) return container(JsonElementTypes.R_CURLY, JsonElementTypes.OBJECT);
    if (type == JsonElementTypes.L_BRACKET) return container(JsonElementTypes.R_BRACKET, JsonElementTypes.ARRAY);
    IElementType literal = type == JsonElementTypes.DOUBLE_QUOTED_STRING ? JsonElementTypes.STRING_LITERAL
      : type == JsonElementTypes.NUMBER ? JsonElementTypes.NUMBER_LITERAL
      : type == JsonElementTypes.TRUE || type == JsonElementTypes.FALSE ? JsonElementTypes.BOOLEAN_LITERAL
      : type == JsonElementTypes.NULL ? JsonElementTypes.NULL_LITERAL : null;
    if (literal == null) return false;
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    m.done(literal);
    return true;
  }

  /** An object's properties or an array's values, separated by commas, up to the closing token. */
  private boolean container(IElementType closer, IElementType nodeType) {
    PsiBuilder.Marker m = b.mark();
    b.advanceLexer();
    boolean first = true;
    while (!b.eof() && b.getTokenType() != closer) {
      if (!first) {
        if (b.getTokenType() != JsonElementTypes.COMMA) {
          b.error("',' or '" + closer + "' expected");
          break;
        }
        b.advanceLexer();
      }
      first = false;
      if (!(nodeType == JsonElementTypes.OBJECT ? property() : value())) {
        b.error(nodeType == JsonElementTypes.OBJECT ? "Property expected" : "Value expected");
        break;
      }
    }
    if (b.getTokenType() == closer) b.advanceLexer();
    else if (b.eof()) b.error("'" + closer + "' expected");
    m.done(nodeType);
    return true;
  }

  private boolean property() {
    if (b.getTokenType() != JsonElementTypes.DOUBLE_QUOTED_STRING) return false;
    PsiBuilder.Marker m = b.mark();
    value();
    if (b.getTokenType() == JsonElementTypes.COLON) {
      b.advanceLexer();
      if (!value()) b.error("Value expected");
    }
    else {
      b.error("':' expected");
    }
    m.done(JsonElementTypes.PROPERTY);
    return true;
  }
}
