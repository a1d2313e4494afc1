// Stand-in for the IDE platform: the runtime of generated (Grammar-Kit style) parsers. Sections (frames) keep the
// rule nesting; failed tokens record what was expected; errors become error elements; pinned rules keep their
// node on failure; recoverWhile predicates skip tokens into an error element; _COLLAPSE_, _LEFT_, _LEFT_INNER_,
// _UPPER_, _AND_ and _NOT_ shape the nodes.
package com.intellij.lang.parser;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LighterASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiParser;
import com.intellij.lang.WhitespacesAndCommentsBinder;
import com.intellij.lang.impl.PsiBuilderAdapter;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.util.Key;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GeneratedParserUtilBase {
  public static final int MAX_RECURSION_LEVEL = 1000;

  public static final int _NONE_ = 0x0;
  public static final int _COLLAPSE_ = 0x1;
  public static final int _LEFT_ = 0x2;
  public static final int _LEFT_INNER_ = 0x4;
  public static final int _AND_ = 0x8;
  public static final int _NOT_ = 0x10;
  public static final int _UPPER_ = 0x20;

  public static final IElementType DUMMY_BLOCK = new IElementType("DUMMY_BLOCK");

  public interface Parser {
    boolean parse(PsiBuilder builder, int level);
  }

  public static final Parser TRUE_CONDITION = (builder, level) -> true;
  public static final Parser FALSE_CONDITION = (builder, level) -> false;

  public interface Hook<T> {
    PsiBuilder.Marker run(PsiBuilder builder, PsiBuilder.Marker marker, T param);
  }

  public static final Hook<WhitespacesAndCommentsBinder> LEFT_BINDER = (builder, marker, param) -> {
    if (marker != null) marker.setCustomEdgeTokenBinders(param, null);
    return marker;
  };

  public static final Hook<WhitespacesAndCommentsBinder> RIGHT_BINDER = (builder, marker, param) -> {
    if (marker != null) marker.setCustomEdgeTokenBinders(null, param);
    return marker;
  };

  public static final Hook<WhitespacesAndCommentsBinder[]> WS_BINDERS = (builder, marker, param) -> {
    if (marker != null) marker.setCustomEdgeTokenBinders(param[0], param[1]);
    return marker;
  };

  private static final Key<ErrorState> ERROR_STATE = Key.create("GeneratedParserUtilBase.ErrorState");

  // ---- builder

  public static class Builder extends PsiBuilderAdapter {
    public final ErrorState state;
    public final PsiParser parser;

    public Builder(PsiBuilder builder, ErrorState state, PsiParser parser) {
      super(builder);
      this.state = state;
      this.parser = parser;
    }

    /**
     * getLexer always returns null in this stub, unlike the platform's Builder, which hands back
     * the lexer of the wrapped PsiBuilderImpl.
     */
    public Lexer getLexer() {
      return null;
    }

    private interface Lexer {
    }
  }

  public static PsiBuilder adapt_builder_(IElementType root, PsiBuilder builder, PsiParser parser) {
    return adapt_builder_(root, builder, parser, null);
  }

  public static PsiBuilder adapt_builder_(IElementType root, PsiBuilder builder, PsiParser parser, TokenSet[] extendsSets) {
    ErrorState state = new ErrorState();
    ErrorState.initState(state, builder, root, extendsSets);
    builder.putUserData(ERROR_STATE, state);
    return new Builder(builder, state, parser);
  }

  public static TokenSet create_token_set_(IElementType... tokenTypes) {
    return TokenSet.create(tokenTypes);
  }

  // ---- error state

  public static class Frame {
    public Frame parentFrame;
    public IElementType elementType;
    public int offset;
    public int position;
    public int level;
    public int modifiers;
    public String name;
    public int variantCount;
    public int errorReportedAt;
    public int lastVariantAt;
    public PsiBuilder.Marker leftMarker;
    IElementType upperType;
    List<Object[]> hooks;

    public Frame init(PsiBuilder builder, ErrorState state, int level, int modifiers, IElementType elementType, String name) {
      this.parentFrame = state.currentFrame;
      this.elementType = elementType;
      this.offset = builder.getCurrentOffset();
      this.position = builder.rawTokenIndex();
      this.level = level;
      this.modifiers = modifiers;
      this.name = name;
      this.variantCount = state.variants.size();
      this.errorReportedAt = -1;
      this.lastVariantAt = -1;
      this.leftMarker = null;
      return this;
    }

    @Override
    public String toString() {
      String mod = modifiers == _NONE_ ? "_NONE_, " :
                   ((modifiers & _COLLAPSE_) != 0 ? "_CAN_COLLAPSE_, " : "") +
                   ((modifiers & _LEFT_) != 0 ? "_LEFT_, " : "") +
                   ((modifiers & _LEFT_INNER_) != 0 ? "_LEFT_INNER_, " : "") +
                   ((modifiers & _AND_) != 0 ? "_AND_, " : "") +
                   ((modifiers & _NOT_) != 0 ? "_NOT_, " : "") +
                   ((modifiers & _UPPER_) != 0 ? "_UPPER_, " : "");
      return String.format("{%s:%s:%d, %d, %s%s, %s}", offset, position, level, errorReportedAt, mod, elementType, name);
    }
  }

  /** One expected (or unexpected) thing at a token position. */
  public static final class Variant {
    final int position;
    final Object object;

    Variant(int position, Object object) {
      this.position = position;
      this.object = object;
    }

    @Override
    public String toString() {
      return describe(object);
    }
  }

  public static class ErrorState {
    public Frame currentFrame;
    public TokenSet[] extendsSets = new TokenSet[0];
    public PsiParser altExtendsChecker;
    public boolean suppressErrors;
    public int predicateCount;
    public int level;
    public boolean predicateSign = true;
    public boolean altMode;
    public final List<Variant> variants = new ArrayList<>();
    public final List<Variant> unexpected = new ArrayList<>();
    public int lastExpectedVariantPos = -1;
    public Object completionState;

    public static ErrorState get(PsiBuilder builder) {
      if (builder instanceof Builder) return ((Builder)builder).state;
      ErrorState state = builder.getUserData(ERROR_STATE);
      if (state == null) {
        state = new ErrorState();
        builder.putUserData(ERROR_STATE, state);
      }
      return state;
    }

    /**
     * In this stub initState only stores the extends sets and ignores builder and root, unlike the
     * platform's version, which also sets up completion and brace data from the file being parsed;
     * completionState therefore stays null unless it is set directly.
     */
    public static void initState(ErrorState state, PsiBuilder builder, IElementType root, TokenSet[] extendsSets) {
      state.extendsSets = extendsSets == null ? new TokenSet[0] : extendsSets;
    }

    public boolean typeExtends(IElementType child, IElementType parent) {
      if (child == parent) return true;
      for (TokenSet set : extendsSets) {
        if (set.contains(child) && set.contains(parent)) return true;
      }
      return false;
    }

    /** What was expected at the position, e.g. "'(', IDENTIFIER or <expression> expected". */
    public String getExpected(int position, boolean expected) {
      Set<String> names = new LinkedHashSet<>();
      for (Variant v : expected ? variants : unexpected) {
        if (v.position == position) names.add(v.toString());
      }
      if (names.isEmpty()) return "";
      List<String> list = new ArrayList<>(names);
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < list.size(); i++) {
        if (i > 0) sb.append(i == list.size() - 1 ? " or " : ", ");
        sb.append(list.get(i));
      }
      sb.append(expected ? " expected" : " unexpected");
      return sb.toString();
    }

    void addVariant(int position, Object object) {
      if (suppressErrors || predicateCount > 0 && (predicateSign || predicateCount > 1)) return;
      List<Variant> list = predicateSign ? variants : unexpected;
      if (position > lastExpectedVariantPos) {
        variants.removeIf(v -> v.position < position);
        unexpected.removeIf(v -> v.position < position);
        lastExpectedVariantPos = position;
      }
      list.add(new Variant(position, object));
      if (currentFrame != null) currentFrame.lastVariantAt = position;
    }

    void clearVariants(int fromPosition) {
      variants.removeIf(v -> v.position >= fromPosition);
      unexpected.removeIf(v -> v.position >= fromPosition);
    }
  }

  static String describe(Object object) {
    if (object instanceof String) {
      String s = (String)object;
      return s.startsWith("<") && s.endsWith(">") ? s : "'" + s + "'";
    }
    if (object instanceof IElementType) {
      String s = object.toString();
      return s.isEmpty() || Character.isLetter(s.charAt(0)) || s.startsWith("<") ? s : "'" + s + "'";
    }
    return String.valueOf(object);
  }

  // ---- tokens

  public static int current_position_(PsiBuilder builder) {
    return builder.rawTokenIndex();
  }

  public static boolean eof(PsiBuilder builder, int level) {
    return builder.eof();
  }

  public static boolean recursion_guard_(PsiBuilder builder, int level, String funcName) {
    if (level > MAX_RECURSION_LEVEL) {
      builder.mark().error("Maximum recursion level (" + MAX_RECURSION_LEVEL + ") reached in '" + funcName + "'");
      return false;
    }
    return true;
  }

  public static boolean empty_element_parsed_guard_(PsiBuilder builder, String funcName, int pos) {
    if (pos == current_position_(builder)) {
      ErrorState state = ErrorState.get(builder);
      if (!state.suppressErrors && state.predicateCount == 0) {
        builder.error("Empty element parsed in '" + funcName + "' at offset " + builder.getCurrentOffset());
      }
      return false;
    }
    return true;
  }

  public static boolean isWhitespaceOrComment(PsiBuilder builder, IElementType type) {
    PsiBuilder b = builder;
    while (b instanceof PsiBuilderAdapter) b = ((PsiBuilderAdapter)b).getDelegate();
    if (b instanceof PsiBuilderImpl) return ((PsiBuilderImpl)b).whitespaceOrComment(type);
    return type == TokenType.WHITE_SPACE;
  }

  public static void addVariant(PsiBuilder builder, String text) {
    addVariant(ErrorState.get(builder), builder, text);
  }

  public static void addVariant(ErrorState state, PsiBuilder builder, Object object) {
    state.addVariant(builder.rawTokenIndex(), object);
  }

  private static void addVariantSmart(PsiBuilder builder, Object token) {
    builder.eof(); // skips whitespace, so the position is the token's
    addVariant(ErrorState.get(builder), builder, token);
  }

  public static boolean nextTokenIsFast(PsiBuilder builder, IElementType token) {
    return builder.getTokenType() == token;
  }

  public static boolean nextTokenIsFast(PsiBuilder builder, IElementType... tokens) {
    IElementType type = builder.getTokenType();
    for (IElementType t : tokens) if (t == type) return true;
    return false;
  }

  public static boolean nextTokenIsFast(PsiBuilder builder, TokenSet tokens) {
    return tokens.contains(builder.getTokenType());
  }

  /**
   * This stub only checks the token type, unlike the platform's nextTokenIsSmart, which also
   * answers true while completionState is set.
   */
  public static boolean nextTokenIsSmart(PsiBuilder builder, IElementType token) {
    return nextTokenIsFast(builder, token);
  }

  public static boolean nextTokenIsSmart(PsiBuilder builder, IElementType... tokens) {
    return nextTokenIsFast(builder, tokens);
  }

  public static boolean nextTokenIs(PsiBuilder builder, IElementType token) {
    addVariantSmart(builder, token);
    return nextTokenIsFast(builder, token);
  }

  public static boolean nextTokenIs(PsiBuilder builder, String frameName, IElementType... tokens) {
    boolean useFrameName = frameName != null && !frameName.isEmpty();
    builder.eof();
    ErrorState state = ErrorState.get(builder);
    if (useFrameName) addVariant(state, builder, frameName);
    IElementType type = builder.getTokenType();
    boolean result = false;
    for (IElementType t : tokens) {
      if (!useFrameName) addVariant(state, builder, t);
      if (t == type) result = true;
    }
    return result;
  }

  public static boolean nextTokenIs(PsiBuilder builder, String tokenText) {
    addVariantSmart(builder, tokenText);
    return nextTokenIsFast(builder, tokenText, true) > 0;
  }

  public static boolean nextTokenIsFast(PsiBuilder builder, String tokenText) {
    return nextTokenIsFast(builder, tokenText, true) > 0;
  }

  /** How many tokens make up the text at the current position (0: the text is not there). */
  public static int nextTokenIsFast(PsiBuilder builder, String tokenText, boolean caseSensitive) {
    if (builder.eof()) return 0;
    CharSequence text = builder.getOriginalText();
    int offset = builder.getCurrentOffset();
    int end = offset + tokenText.length();
    if (end > text.length()) return 0;
    String found = text.subSequence(offset, end).toString();
    if (caseSensitive ? !found.equals(tokenText) : !found.equalsIgnoreCase(tokenText)) return 0;
    int count = 0;
    int index = builder.rawTokenIndex();
    while (builder.rawTokenTypeStart(count) < end && index + count < Integer.MAX_VALUE) {
      if (builder.rawLookup(count) == null) break;
      count++;
    }
    return builder.rawTokenTypeStart(count) == end ? count : 0;
  }

  public static boolean consumeToken(PsiBuilder builder, IElementType token) {
    addVariantSmart(builder, token);
    if (nextTokenIsFast(builder, token)) {
      builder.advanceLexer();
      return true;
    }
    return false;
  }

  public static boolean consumeTokenFast(PsiBuilder builder, IElementType token) {
    if (nextTokenIsFast(builder, token)) {
      builder.advanceLexer();
      return true;
    }
    return false;
  }

  public static boolean consumeTokenSmart(PsiBuilder builder, IElementType token) {
    return consumeTokenFast(builder, token);
  }

  public static boolean consumeToken(PsiBuilder builder, TokenSet tokens) {
    builder.eof();
    for (IElementType t : tokens.getTypes()) addVariant(ErrorState.get(builder), builder, t);
    return consumeTokenFast(builder, tokens);
  }

  public static boolean consumeTokenFast(PsiBuilder builder, TokenSet tokens) {
    if (nextTokenIsFast(builder, tokens)) {
      builder.advanceLexer();
      return true;
    }
    return false;
  }

  public static boolean consumeTokenSmart(PsiBuilder builder, TokenSet tokens) {
    return consumeTokenFast(builder, tokens);
  }

  public static boolean consumeToken(PsiBuilder builder, String text) {
    return consumeToken(builder, text, true);
  }

  public static boolean consumeToken(PsiBuilder builder, String text, boolean caseSensitive) {
    addVariantSmart(builder, text);
    return consumeTokenFast(builder, text, caseSensitive);
  }

  public static boolean consumeTokenFast(PsiBuilder builder, String text) {
    return consumeTokenFast(builder, text, true);
  }

  private static boolean consumeTokenFast(PsiBuilder builder, String text, boolean caseSensitive) {
    int count = nextTokenIsFast(builder, text, caseSensitive);
    if (count == 0) return false;
    for (int i = 0; i < count; i++) builder.advanceLexer();
    return true;
  }

  public static boolean consumeTokenSmart(PsiBuilder builder, String text) {
    return consumeTokenFast(builder, text);
  }

  public static boolean consumeTokens(PsiBuilder builder, int pin, IElementType... tokens) {
    return consumeTokens(builder, false, pin, tokens);
  }

  public static boolean consumeTokens(PsiBuilder builder, boolean smart, int pin, IElementType... tokens) {
    ErrorState state = ErrorState.get(builder);
    boolean result = true;
    boolean pinned = false;
    for (int i = 0; i < tokens.length; i++) {
      if (pin > 0 && i == pin) pinned = result;
      if (result || pinned) {
        boolean fast = smart && i == 0;
        if (!(fast ? consumeTokenFast(builder, tokens[i]) : consumeToken(builder, tokens[i]))) {
          result = false;
          if (pin < 0 || pinned) report_error_(builder, state, false);
        }
      }
    }
    return pinned || result;
  }

  public static boolean parseTokens(PsiBuilder builder, int pin, IElementType... tokens) {
    return parseTokens(builder, false, pin, tokens);
  }

  public static boolean parseTokens(PsiBuilder builder, boolean smart, int pin, IElementType... tokens) {
    PsiBuilder.Marker marker = builder.mark();
    boolean result = consumeTokens(builder, smart, pin, tokens);
    if (!result) marker.rollbackTo();
    else marker.drop();
    return result;
  }

  // ---- sections

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder) {
    return builder.mark();
  }

  public static void exit_section_(PsiBuilder builder, PsiBuilder.Marker marker, IElementType elementType, boolean result) {
    close_marker_impl_(marker, elementType, result);
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, String frameName) {
    return enter_section_(builder, level, modifiers, null, frameName);
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers) {
    return enter_section_(builder, level, modifiers, null, null);
  }

  public static PsiBuilder.Marker enter_section_(PsiBuilder builder, int level, int modifiers, IElementType elementType, String frameName) {
    ErrorState state = ErrorState.get(builder);
    builder.eof(); // sections start at a token, after whitespace
    Frame frame = new Frame().init(builder, state, level, modifiers, elementType, frameName);
    if ((modifiers & (_LEFT_ | _LEFT_INNER_)) != 0) {
      LighterASTNode left = builder.getLatestDoneMarker();
      if (left instanceof PsiBuilder.Marker) frame.leftMarker = (PsiBuilder.Marker)left;
    }
    state.currentFrame = frame;
    state.level++;
    if ((modifiers & _AND_) != 0) {
      if (state.predicateCount == 0 && !state.predicateSign) throw new AssertionError("Incorrect false predicate sign");
      state.predicateCount++;
    }
    else if ((modifiers & _NOT_) != 0) {
      state.predicateSign = state.predicateCount != 0 && !state.predicateSign;
      state.predicateCount++;
    }
    return builder.mark();
  }

  public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, boolean result, boolean pinned, Parser eatMore) {
    exit_section_(builder, level, marker, null, result, pinned, eatMore);
  }

  public static void exit_section_(PsiBuilder builder, int level, PsiBuilder.Marker marker, IElementType elementType,
                                   boolean result, boolean pinned, Parser eatMore) {
    ErrorState state = ErrorState.get(builder);
    Frame frame = state.currentFrame;
    if (frame == null || frame.level != level) {
      // an unbalanced section: close the marker plainly
      close_marker_impl_(marker, elementType, result || pinned);
      return;
    }
    state.currentFrame = frame.parentFrame;
    state.level--;
    if (elementType == null) elementType = frame.elementType;
    if (frame.upperType != null) elementType = frame.upperType;

    if ((frame.modifiers & (_AND_ | _NOT_)) != 0) {
      if (marker != null) marker.rollbackTo();
      state.predicateCount--;
      if ((frame.modifiers & _NOT_) != 0) state.predicateSign = !state.predicateSign;
      propagateError(frame);
      return;
    }

    int initialPos = builder.rawTokenIndex();
    if (!result && frame.name != null && initialPos == frame.position && !state.suppressErrors && state.predicateCount == 0) {
      // nothing of the rule was found: say the rule's name instead of its first tokens
      List<Variant> inner = state.variants.subList(Math.min(frame.variantCount, state.variants.size()), state.variants.size());
      inner.removeIf(v -> v.position == initialPos);
      state.addVariant(initialPos, frame.name);
    }

    boolean recovered = false;
    if (eatMore != null && !state.suppressErrors && state.predicateCount == 0) {
      state.suppressErrors = true;
      boolean eatMoreFlagOnce = !builder.eof() && eatMore.parse(builder, frame.level + 1);
      state.suppressErrors = false;
      boolean errorReported = frame.errorReportedAt >= initialPos;
      if (eatMoreFlagOnce && (result || pinned || initialPos == frame.position)) {
        String expected = state.getExpected(builder.rawTokenIndex(), true);
        String tokenText = builder.getTokenText();
        PsiBuilder.Marker errorMarker = builder.mark();
        state.suppressErrors = true;
        do {
          builder.advanceLexer();
        }
        while (!builder.eof() && eatMore.parse(builder, frame.level + 1));
        state.suppressErrors = false;
        if (errorReported) {
          // the error was told already: the skipped tokens stay plain in the node
          errorMarker.drop();
        }
        else {
          String message = expected.isEmpty() ? "unexpected '" + tokenText + "'" : expected + ", got '" + tokenText + "'";
          errorMarker.error(message);
        }
        frame.errorReportedAt = builder.rawTokenIndex();
        recovered = true;
      }
      else if (!result && pinned && !errorReported) {
        reportError(builder, state, frame, initialPos);
      }
      if (result || recovered) {
        state.clearVariants(0);
        state.lastExpectedVariantPos = -1;
      }
    }
    else if (!result && pinned && frame.errorReportedAt < initialPos && !state.suppressErrors && state.predicateCount == 0) {
      reportError(builder, state, frame, initialPos);
    }

    boolean keep = result || pinned || recovered;
    close_frame_impl_(state, frame, builder, marker, elementType, keep);
    if (keep) propagateError(frame);
  }

  private static void propagateError(Frame frame) {
    Frame parent = frame.parentFrame;
    if (parent != null && parent.errorReportedAt < frame.errorReportedAt) parent.errorReportedAt = frame.errorReportedAt;
  }

  private static void reportError(PsiBuilder builder, ErrorState state, Frame frame, int position) {
    String expected = state.getExpected(position, true);
    String message;
    if (builder.eof()) {
      message = expected.isEmpty() ? "unexpected end of file" : expected + ", unexpected end of file";
    }
    else {
      String tokenText = builder.getTokenText();
      message = expected.isEmpty() ? "unexpected '" + tokenText + "'" : expected + ", got '" + tokenText + "'";
    }
    builder.error(message);
    frame.errorReportedAt = position;
    state.clearVariants(0);
    state.lastExpectedVariantPos = -1;
  }

  private static void close_frame_impl_(ErrorState state, Frame frame, PsiBuilder builder, PsiBuilder.Marker marker,
                                        IElementType elementType, boolean keep) {
    if (marker == null) return;
    if (!keep) {
      marker.rollbackTo();
      return;
    }
    runHooks(builder, frame, null);
    if (elementType == null) {
      marker.drop();
      return;
    }
    if ((frame.modifiers & _UPPER_) != 0 && frame.parentFrame != null) {
      marker.drop();
      frame.parentFrame.upperType = elementType;
      return;
    }
    if ((frame.modifiers & _LEFT_INNER_) != 0 && frame.leftMarker != null) {
      marker.done(elementType);
      extend_marker_impl(frame.leftMarker);
      runHooks(builder, frame, marker);
      return;
    }
    if ((frame.modifiers & _LEFT_) != 0 && frame.leftMarker != null) {
      marker.drop();
      PsiBuilder.Marker wrapper = frame.leftMarker.precede();
      wrapper.done(elementType);
      runHooks(builder, frame, wrapper);
      return;
    }
    if ((frame.modifiers & _COLLAPSE_) != 0) {
      LighterASTNode last = builder.getLatestDoneMarker();
      if (last != null && last.getTokenType() != null && last.getTokenType() != TokenType.ERROR_ELEMENT
          && last.getStartOffset() == frame.offset && onlySpaceBetween(builder, last.getEndOffset(), builder.getCurrentOffset())
          && state.typeExtends(last.getTokenType(), elementType) && last instanceof PsiBuilder.Marker) {
        elementType = last.getTokenType();
        ((PsiBuilder.Marker)last).drop();
      }
    }
    marker.done(elementType);
    runHooks(builder, frame, marker);
  }

  private static boolean onlySpaceBetween(PsiBuilder builder, int from, int to) {
    if (from > to) return false;
    int i = 0;
    while (builder.rawLookup(i - 1) != null && builder.rawTokenTypeStart(i - 1) >= from) {
      if (!isWhitespaceOrComment(builder, builder.rawLookup(i - 1))) return false;
      i--;
    }
    return true;
  }

  private static void extend_marker_impl(PsiBuilder.Marker marker) {
    PsiBuilder.Marker precede = marker.precede();
    IElementType type = ((LighterASTNode)marker).getTokenType();
    marker.drop();
    precede.done(type);
  }

  private static void close_marker_impl_(PsiBuilder.Marker marker, IElementType elementType, boolean result) {
    if (marker == null) return;
    if (result) {
      if (elementType != null) marker.done(elementType);
      else marker.drop();
    }
    else {
      marker.rollbackTo();
    }
  }

  // ---- hooks

  public static <T> boolean register_hook_(PsiBuilder builder, Hook<T> hook, T param) {
    ErrorState state = ErrorState.get(builder);
    Frame frame = state.currentFrame;
    if (frame == null) return true;
    if (frame.hooks == null) frame.hooks = new ArrayList<>();
    frame.hooks.add(new Object[]{hook, param});
    return true;
  }

  @SafeVarargs
  public static <T> boolean register_hook_(PsiBuilder builder, Hook<T[]> hook, T... param) {
    return register_hook_(builder, (Hook<Object>)(Hook<?>)hook, (Object)param);
  }

  @SuppressWarnings("unchecked")
  private static void runHooks(PsiBuilder builder, Frame frame, PsiBuilder.Marker marker) {
    if (marker == null || frame.hooks == null) return;
    for (Object[] h : frame.hooks) ((Hook<Object>)h[0]).run(builder, marker, h[1]);
    frame.hooks = null;
  }

  // ---- errors

  public static boolean report_error_(PsiBuilder builder, boolean result) {
    if (!result) report_error_(builder, ErrorState.get(builder), false);
    return result;
  }

  public static void report_error_(PsiBuilder builder, ErrorState state, boolean advance) {
    Frame frame = state.currentFrame;
    if (frame == null) return;
    if (state.suppressErrors || state.predicateCount > 0) return;
    int position = builder.rawTokenIndex();
    if (frame.errorReportedAt >= position) return;
    if (advance && !builder.eof()) {
      String expected = state.getExpected(position, true);
      String tokenText = builder.getTokenText();
      PsiBuilder.Marker mark = builder.mark();
      builder.advanceLexer();
      mark.error(expected.isEmpty() ? "unexpected '" + tokenText + "'" : expected + ", got '" + tokenText + "'");
      frame.errorReportedAt = position;
      state.clearVariants(0);
      state.lastExpectedVariantPos = -1;
    }
    else {
      reportError(builder, state, frame, position);
    }
  }

  /** Parses items with parser until eatMore says stop; the tokens no item takes become error elements. */
  public static boolean parseAsTree(ErrorState state, PsiBuilder builder, int level, IElementType chunkType,
                                    boolean checkBraces, Parser parser, Parser eatMoreCondition) {
    // This stub never reads state or checkBraces, unlike the platform's parseAsTree, which uses
    // the language's brace pairs to nest chunks.
    PsiBuilder.Marker marker = builder.mark();
    boolean any = false;
    while (!builder.eof() && eatMoreCondition.parse(builder, level + 1)) {
      int pos = builder.rawTokenIndex();
      if (!parser.parse(builder, level + 1) || builder.rawTokenIndex() == pos) {
        PsiBuilder.Marker error = builder.mark();
        builder.advanceLexer();
        error.error(null);
      }
      any = true;
    }
    if (any) marker.done(chunkType);
    else marker.drop();
    return true;
  }

  public static ASTNode parseWith(PsiBuilder builder, IElementType root, Parser parser) {
    PsiBuilder.Marker marker = builder.mark();
    parser.parse(builder, 0);
    while (!builder.eof()) builder.advanceLexer();
    marker.done(root);
    return builder.getTreeBuilt();
  }
}
