// Stand-in for the IDE platform: the PsiBuilder that lexes the whole text up front, records the parser's markers
// and builds the syntax tree from them (whitespace and comments bound to node edges by the markers' binders).
package com.intellij.lang.impl;

import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ITokenTypeRemapper;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespaceSkippedCallback;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.WhitespacesBinders;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.impl.source.tree.LazyParseableElement;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.diff.FlyweightCapableTreeStructure;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PsiBuilderImpl implements PsiBuilder {
  private final Project myProject;
  private final CharSequence myText;
  private IElementType[] myLexTypes;
  private int[] myLexStarts;
  private int myLexemeCount;
  private TokenSet myWhitespaces;
  private TokenSet myComments;
  private int myCurrentLexeme;
  private final List<ProductionMarker> myProduction = new ArrayList<>();
  private final Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();
  private ITokenTypeRemapper myRemapper;
  private WhitespaceSkippedCallback myWhitespaceSkippedCallback;
  private ASTNode myTree;

  public PsiBuilderImpl(Project project, ParserDefinition parserDefinition, Lexer lexer, CharSequence text) {
    myProject = project;
    myText = text;
    myWhitespaces = TokenSet.orSet(TokenSet.WHITE_SPACE, parserDefinition == null ? TokenSet.EMPTY : parserDefinition.getWhitespaceTokens());
    myComments = parserDefinition == null ? TokenSet.EMPTY : parserDefinition.getCommentTokens();
    cacheLexemes(lexer);
  }

  private void cacheLexemes(Lexer lexer) {
    List<IElementType> types = new ArrayList<>();
    List<Integer> starts = new ArrayList<>();
    lexer.start(myText, 0, myText.length(), 0);
    int offset = 0;
    while (true) {
      IElementType type = lexer.getTokenType();
      if (type == null) break;
      int start = lexer.getTokenStart();
      int end = lexer.getTokenEnd();
      if (start != offset) {
        // a gap the lexer left: keep the text in the tree as a bad character
        types.add(TokenType.BAD_CHARACTER);
        starts.add(offset);
      }
      types.add(type);
      starts.add(start);
      offset = end;
      lexer.advance();
    }
    if (offset < myText.length()) {
      types.add(TokenType.BAD_CHARACTER);
      starts.add(offset);
    }
    myLexemeCount = types.size();
    myLexTypes = types.toArray(IElementType.EMPTY_ARRAY);
    myLexStarts = new int[myLexemeCount + 1];
    for (int i = 0; i < myLexemeCount; i++) myLexStarts[i] = starts.get(i);
    myLexStarts[myLexemeCount] = myText.length();
  }

  public boolean whitespaceOrComment(IElementType type) {
    return myWhitespaces.contains(type) || myComments.contains(type);
  }

  private void skipWhitespace() {
    while (myCurrentLexeme < myLexemeCount && whitespaceOrComment(remap(myCurrentLexeme))) {
      if (myWhitespaceSkippedCallback != null) {
        myWhitespaceSkippedCallback.onSkip(myLexTypes[myCurrentLexeme], myLexStarts[myCurrentLexeme], myLexStarts[myCurrentLexeme + 1]);
      }
      myCurrentLexeme++;
    }
  }

  private IElementType remap(int index) {
    IElementType type = myLexTypes[index];
    if (myRemapper != null) {
      IElementType mapped = myRemapper.filter(type, myLexStarts[index], myLexStarts[index + 1], myText);
      if (mapped != type) myLexTypes[index] = type = mapped;
    }
    return type;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public CharSequence getOriginalText() {
    return myText;
  }

  @Override
  public void advanceLexer() {
    if (eof()) return;
    myCurrentLexeme++;
  }

  @Override
  public IElementType getTokenType() {
    if (eof()) return null;
    return myLexTypes[myCurrentLexeme];
  }

  @Override
  public void setTokenTypeRemapper(ITokenTypeRemapper remapper) {
    myRemapper = remapper;
  }

  @Override
  public void remapCurrentToken(IElementType type) {
    if (eof()) return;
    myLexTypes[myCurrentLexeme] = type;
  }

  @Override
  public void setWhitespaceSkippedCallback(WhitespaceSkippedCallback callback) {
    myWhitespaceSkippedCallback = callback;
  }

  @Override
  public IElementType lookAhead(int steps) {
    if (eof()) return null;
    int cur = myCurrentLexeme;
    while (steps > 0) {
      cur++;
      while (cur < myLexemeCount && whitespaceOrComment(myLexTypes[cur])) cur++;
      steps--;
    }
    return cur < myLexemeCount ? myLexTypes[cur] : null;
  }

  @Override
  public IElementType rawLookup(int steps) {
    int cur = myCurrentLexeme + steps;
    return cur < myLexemeCount && cur >= 0 ? myLexTypes[cur] : null;
  }

  @Override
  public int rawTokenTypeStart(int steps) {
    int cur = myCurrentLexeme + steps;
    if (cur < 0) return -1;
    if (cur >= myLexemeCount) return myText.length();
    return myLexStarts[cur];
  }

  @Override
  public int rawTokenIndex() {
    return myCurrentLexeme;
  }

  @Override
  public void rawAdvanceLexer(int steps) {
    myCurrentLexeme = Math.max(0, Math.min(myLexemeCount, myCurrentLexeme + steps));
  }

  @Override
  public String getTokenText() {
    if (eof()) return null;
    // This stub always returns the token's text; for a TokenWrapper token the platform returns the
    // wrapper's value instead.
    return myText.subSequence(myLexStarts[myCurrentLexeme], myLexStarts[myCurrentLexeme + 1]).toString();
  }

  @Override
  public int getCurrentOffset() {
    if (eof()) return myText.length();
    return myLexStarts[myCurrentLexeme];
  }

  @Override
  public boolean eof() {
    skipWhitespace();
    return myCurrentLexeme >= myLexemeCount;
  }

  @Override
  public Marker mark() {
    if (!myProduction.isEmpty()) skipWhitespace();
    StartMarker marker = new StartMarker(myCurrentLexeme);
    myProduction.add(marker);
    return marker;
  }

  @Override
  public void error(String messageText) {
    // Two errors at the same token give two empty error elements in this stub; the platform keeps
    // only the first error reported at one position.
    mark().error(messageText);
  }

  /**
   * Debug mode is ignored in this stub; in the platform it turns on extra checks of how markers
   * are used.
   */
  @Override
  public void setDebugMode(boolean dbgMode) {
  }

  @Override
  public void enforceCommentTokens(TokenSet tokens) {
    // This stub adds the tokens to the comment set it already has; the platform replaces the
    // comment set with the given tokens.
    myComments = TokenSet.orSet(myComments, tokens);
  }

  @Override
  public LighterASTNode getLatestDoneMarker() {
    for (int i = myProduction.size() - 1; i >= 0; i--) {
      ProductionMarker item = myProduction.get(i);
      if (item instanceof DoneMarker) return ((DoneMarker)item).myStart;
    }
    return null;
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myUserData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) myUserData.remove(key); else myUserData.put(key, value);
  }

  // ---- markers

  abstract static class ProductionMarker {
    int myLexemeIndex;

    ProductionMarker(int lexemeIndex) {
      myLexemeIndex = lexemeIndex;
    }
  }

  final class StartMarker extends ProductionMarker implements Marker, LighterASTNode {
    IElementType myType;
    DoneMarker myDone;
    String myErrorMessage;
    boolean myCollapsed;
    WhitespacesAndCommentsBinder myLeftBinder = WhitespacesBinders.DEFAULT_LEFT_BINDER;
    WhitespacesAndCommentsBinder myRightBinder = WhitespacesBinders.DEFAULT_RIGHT_BINDER;

    StartMarker(int lexemeIndex) {
      super(lexemeIndex);
    }

    @Override
    public Marker precede() {
      int index = indexOf(this);
      StartMarker marker = new StartMarker(myLexemeIndex);
      myProduction.add(index, marker);
      return marker;
    }

    @Override
    public void drop() {
      myProduction.remove(this);
      if (myDone != null) myProduction.remove(myDone);
    }

    @Override
    public void rollbackTo() {
      int index = indexOf(this);
      myCurrentLexeme = myLexemeIndex;
      myProduction.subList(index, myProduction.size()).clear();
    }

    @Override
    public void done(IElementType type) {
      doneAt(type, myCurrentLexeme, myProduction.size());
    }

    private void doneAt(IElementType type, int lexeme, int productionIndex) {
      if (myDone != null) throw new IllegalStateException("Marker already done: " + myType);
      myType = type;
      myDone = new DoneMarker(this, lexeme);
      myProduction.add(productionIndex, myDone);
    }

    @Override
    public void collapse(IElementType type) {
      done(type);
      myCollapsed = true;
      int from = indexOf(this) + 1;
      int to = myProduction.indexOf(myDone);
      if (to > from) myProduction.subList(from, to).clear();
    }

    @Override
    public void doneBefore(IElementType type, Marker before) {
      StartMarker b = (StartMarker)before;
      doneAt(type, b.myLexemeIndex, indexOf(b));
    }

    @Override
    public void doneBefore(IElementType type, Marker before, String errorMessage) {
      StartMarker b = (StartMarker)before;
      int index = indexOf(b);
      StartMarker error = new StartMarker(b.myLexemeIndex);
      myProduction.add(index, error);
      error.myErrorMessage = errorMessage;
      error.doneAt(TokenType.ERROR_ELEMENT, b.myLexemeIndex, index + 1);
      doneAt(type, b.myLexemeIndex, index + 2);
    }

    @Override
    public void error(String message) {
      myErrorMessage = message;
      done(TokenType.ERROR_ELEMENT);
    }

    @Override
    public void errorBefore(String message, Marker before) {
      myErrorMessage = message;
      doneBefore(TokenType.ERROR_ELEMENT, before);
    }

    @Override
    public void setCustomEdgeTokenBinders(WhitespacesAndCommentsBinder left, WhitespacesAndCommentsBinder right) {
      if (left != null) myLeftBinder = left;
      if (right != null) myRightBinder = right;
    }

    @Override
    public IElementType getTokenType() {
      return myType;
    }

    @Override
    public int getStartOffset() {
      return myLexStarts[Math.min(myLexemeIndex, myLexemeCount)];
    }

    @Override
    public int getEndOffset() {
      return myDone == null ? getCurrentOffset() : myLexStarts[Math.min(myDone.myLexemeIndex, myLexemeCount)];
    }

    public int getStartIndex() {
      return myLexemeIndex;
    }

    public int getEndIndex() {
      return myDone == null ? myCurrentLexeme : myDone.myLexemeIndex;
    }

    /** The marker's text. */
    @Override
    public String toString() {
      if (myDone == null) return "<unfinished " + myType + ">";
      int start = getStartOffset();
      int end = getEndOffset();
      return start <= end ? myText.subSequence(start, end).toString() : "";
    }
  }

  static final class DoneMarker extends ProductionMarker {
    final StartMarker myStart;

    DoneMarker(StartMarker start, int lexemeIndex) {
      super(lexemeIndex);
      myStart = start;
    }
  }

  private int indexOf(ProductionMarker marker) {
    for (int i = myProduction.size() - 1; i >= 0; i--) if (myProduction.get(i) == marker) return i;
    throw new IllegalStateException("Marker is not in the production list (rolled back or dropped)");
  }

  // ---- tree

  @Override
  public ASTNode getTreeBuilt() {
    if (myTree == null) myTree = buildTree();
    return myTree;
  }

  private ASTNode buildTree() {
    if (myProduction.isEmpty()) throw new IllegalStateException("Parser produced no markers");
    StartMarker root = (StartMarker)myProduction.get(0);
    if (root.myDone == null) throw new IllegalStateException("Root marker is not done");
    root.myLexemeIndex = 0;
    root.myDone.myLexemeIndex = myLexemeCount;
    myProduction.remove(root.myDone);
    myProduction.add(root.myDone);
    balanceWhiteSpaces();

    CompositeElement rootNode = createComposite(root);
    Deque<CompositeElement> stack = new ArrayDeque<>();
    stack.push(rootNode);
    int cur = 0;
    for (int i = 1; i < myProduction.size(); i++) {
      ProductionMarker item = myProduction.get(i);
      CompositeElement top = stack.peek();
      if (item instanceof StartMarker) {
        StartMarker start = (StartMarker)item;
        // A marker left undone is skipped here, and its tokens end up in the enclosing node; the
        // platform reports such unbalanced markers as an error.
        if (start.myDone == null) continue;
        cur = insertLeaves(cur, start.myLexemeIndex, top);
        if (start.myCollapsed) {
          int end = start.myDone.myLexemeIndex;
          CharSequence text = myText.subSequence(myLexStarts[start.myLexemeIndex], myLexStarts[end]);
          top.rawAddChildrenWithoutNotifications(createLeaf(start.myType, text));
          cur = end;
          i = myProduction.indexOf(start.myDone);
          continue;
        }
        CompositeElement node = createComposite(start);
        top.rawAddChildrenWithoutNotifications(node);
        stack.push(node);
      }
      else {
        DoneMarker done = (DoneMarker)item;
        cur = insertLeaves(cur, done.myLexemeIndex, top);
        if (stack.size() > 1) stack.pop();
      }
    }
    insertLeaves(cur, myLexemeCount, rootNode);
    return rootNode;
  }

  private int insertLeaves(int from, int to, CompositeElement parent) {
    for (int i = from; i < to; i++) {
      int start = myLexStarts[i];
      int end = myLexStarts[i + 1];
      if (start == end) continue;
      parent.rawAddChildrenWithoutNotifications(createLeaf(myLexTypes[i], myText.subSequence(start, end)));
    }
    return Math.max(from, to);
  }

  private TreeElement createLeaf(IElementType type, CharSequence text) {
    if (type instanceof ILazyParseableElementType) {
      ASTNode node = ((ILazyParseableElementType)type).createNode(text);
      return node != null ? (TreeElement)node : new LazyParseableElement(type, text);
    }
    if (myComments.contains(type) && type != TokenType.WHITE_SPACE) {
      return new com.intellij.psi.impl.source.tree.PsiCommentImpl(type, text);
    }
    return ASTFactory.leaf(type, text);
  }

  private static CompositeElement createComposite(StartMarker marker) {
    IElementType type = marker.myType;
    if (type == TokenType.ERROR_ELEMENT) return new PsiErrorElementImpl(marker.myErrorMessage);
    if (type instanceof ILazyParseableElementType) {
      ASTNode node = ((ILazyParseableElementType)type).createNode(null);
      return node instanceof CompositeElement ? (CompositeElement)node : new LazyParseableElement(type, null);
    }
    return ASTFactory.composite(type);
  }

  /** Moves node edges over the whitespace and comments around them, as the markers' binders say. */
  private void balanceWhiteSpaces() {
    int lastIndex = 0;
    for (int i = 1; i < myProduction.size() - 1; i++) {
      ProductionMarker item = myProduction.get(i);
      boolean isStart = item instanceof StartMarker;
      StartMarker start = isStart ? (StartMarker)item : ((DoneMarker)item).myStart;
      if (start.myDone == null) continue;
      int wsStart = Math.max(item.myLexemeIndex, lastIndex);
      while (wsStart > lastIndex && whitespaceOrComment(myLexTypes[wsStart - 1])) wsStart--;
      int wsEnd = Math.max(item.myLexemeIndex, lastIndex);
      while (wsEnd < myLexemeCount && whitespaceOrComment(myLexTypes[wsEnd])) wsEnd++;
      if (wsStart != wsEnd) {
        WhitespacesAndCommentsBinder binder;
        boolean empty = start.myLexemeIndex == start.myDone.myLexemeIndex;
        if (isStart) {
          binder = empty && start.myType != null && start.myType.isLeftBound() ? WhitespacesBinders.GREEDY_LEFT_BINDER : start.myLeftBinder;
        }
        else {
          binder = start.myRightBinder;
        }
        int base = wsStart;
        List<IElementType> tokens = Arrays.asList(myLexTypes).subList(wsStart, wsEnd);
        int edge = binder.getEdgePosition(tokens, wsStart == 0 || wsEnd == myLexemeCount,
                                          k -> myText.subSequence(myLexStarts[base + k], myLexStarts[base + k + 1]));
        item.myLexemeIndex = wsStart + Math.max(0, Math.min(edge, wsEnd - wsStart));
      }
      else if (item.myLexemeIndex < wsStart) {
        item.myLexemeIndex = wsStart;
      }
      lastIndex = item.myLexemeIndex;
    }
  }

  // ---- light tree

  @Override
  public FlyweightCapableTreeStructure<LighterASTNode> getLightTree() {
    return new LightTree(getTreeBuilt());
  }

  /** The built tree read as light nodes; each node knows its tree, so a node structure can walk it too. */
  public static final class LightTree implements FlyweightCapableTreeStructure<LighterASTNode> {
    private final ASTNode myRoot;
    private final Map<ASTNode, LightNode> myWrappers = new ConcurrentHashMap<>();

    LightTree(ASTNode root) {
      myRoot = root;
    }

    LightNode wrap(ASTNode node) {
      return myWrappers.computeIfAbsent(node, n -> new LightNode(this, n));
    }

    @Override public LighterASTNode getRoot() { return wrap(myRoot); }
    @Override public LighterASTNode getParent(LighterASTNode node) {
      ASTNode parent = ((LightNode)node).myNode.getTreeParent();
      return parent == null ? null : wrap(parent);
    }
    @Override public LighterASTNode prepareForGetChildren(LighterASTNode node) { return node; }
    @Override public int getChildren(LighterASTNode parent, Ref<LighterASTNode[]> into) {
      List<LighterASTNode> children = new ArrayList<>();
      for (ASTNode c = ((LightNode)parent).myNode.getFirstChildNode(); c != null; c = c.getTreeNext()) children.add(wrap(c));
      into.set(children.toArray(LighterASTNode.EMPTY_ARRAY));
      return children.size();
    }
    @Override public void disposeChildren(LighterASTNode[] nodes, int count) { }
    @Override public CharSequence toString(LighterASTNode node) { return ((LightNode)node).myNode.getChars(); }
    @Override public int getStartOffset(LighterASTNode node) { return node.getStartOffset(); }
    @Override public int getEndOffset(LighterASTNode node) { return node.getEndOffset(); }
  }

  /** A light node of a {@link LightTree}. */
  public static final class LightNode implements LighterASTNode {
    private final LightTree myTree;
    private final ASTNode myNode;

    LightNode(LightTree tree, ASTNode node) {
      myTree = tree;
      myNode = node;
    }

    public LightTree getTree() { return myTree; }
    @Override public IElementType getTokenType() { return myNode.getElementType(); }
    @Override public int getStartOffset() { return myNode.getStartOffset(); }
    @Override public int getEndOffset() { return myNode.getStartOffset() + myNode.getTextLength(); }
    @Override public String toString() { return myNode.getText(); }
  }
}
