// Stand-in for the IDE platform: the parser's view of a token stream; markers set out the nodes of the tree it builds.
package com.intellij.lang;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.diff.FlyweightCapableTreeStructure;

public interface PsiBuilder extends UserDataHolder, SyntaxTreeBuilder {
  Project getProject();

  CharSequence getOriginalText();

  void advanceLexer();

  IElementType getTokenType();

  void setTokenTypeRemapper(ITokenTypeRemapper remapper);

  void remapCurrentToken(IElementType type);

  void setWhitespaceSkippedCallback(WhitespaceSkippedCallback callback);

  IElementType lookAhead(int steps);

  IElementType rawLookup(int steps);

  int rawTokenTypeStart(int steps);

  int rawTokenIndex();

  void rawAdvanceLexer(int steps);

  String getTokenText();

  int getCurrentOffset();

  Marker mark();

  void error(String messageText);

  boolean eof();

  ASTNode getTreeBuilt();

  FlyweightCapableTreeStructure<LighterASTNode> getLightTree();

  void setDebugMode(boolean dbgMode);

  void enforceCommentTokens(TokenSet tokens);

  LighterASTNode getLatestDoneMarker();

  interface Marker extends SyntaxTreeBuilder.Marker {
    Marker precede();

    void drop();

    void rollbackTo();

    void done(IElementType type);

    void collapse(IElementType type);

    void doneBefore(IElementType type, Marker before);

    void doneBefore(IElementType type, Marker before, String errorMessage);

    void error(String message);

    void errorBefore(String message, Marker before);

    void setCustomEdgeTokenBinders(WhitespacesAndCommentsBinder left, WhitespacesAndCommentsBinder right);
  }
}
