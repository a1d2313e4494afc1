/*
 * Helper predicates and actions that the generated Swift grammar calls through a PsiBuilder to
 * decide what the token stream means where the grammar alone cannot. Whitespace and line-feed
 * checks look at raw tokens the builder normally skips. Per-builder state lives in builder user
 * data: a stack of trailing-closure flags, a stack of pattern counters, ternary counts per
 * binary-expression frame, a stack of conditional-compilation results, a line-feed tracker and a
 * cached Swift version. The stacks rely on the grammar calling push and pop helpers in matching
 * pairs. Frame-walking helpers read frame names kept by ErrorState to decide whether 'is' and 'as'
 * belong to a pattern, and parse() is the entry point that builds the light tree of a whole file.
 */
package com.jetbrains.swift.parser;

import com.intellij.lang.LighterASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.WhitespaceSkippedCallback;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lang.parser.GeneratedParserUtilBase;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Version;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.resolve.FileContextUtil;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.diff.FlyweightCapableTreeStructure;
import com.jetbrains.swift.SwiftBundle;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lang.parser.SwiftLazyParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;

import gnu.trove.TObjectIntHashMap;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Static utility base for the generated parser; every public predicate takes the builder and the
 * current recursion level, matching the calling convention of generated rules.
 */
public class SwiftParserUtil extends GeneratedParserUtilBase {

    /**
     * Per-builder stack whose top tells isClosureAllowed whether a trailing closure may follow in
     * the current context.
     */
    private static final Key<ArrayDeque<Boolean>> CLOSURE_CHECKER = Key.create("Closure tail checker");

    /**
     * Per-builder stack with one counter per doCountingPatterns or doWithoutCountingPatterns call;
     * incPatternCount bumps only the top counter.
     */
    private static final Key<ArrayDeque<Integer>> PATTERN_CHECKER = Key.create("pattern count checker");

    /**
     * Counts the ternary expressions started inside each binary expression frame.
     */
    private static final Key<TObjectIntHashMap<Frame>> TRIPLE_EXPRESSION_COUNTER = Key.create("Closure tail checker");

    /**
     * Per-builder stack with one entry per conditional-compilation directive: TRUE when its
     * condition holds, FALSE when it does not, null when it could not be evaluated.
     */
    private static final Key<Deque<Boolean>> COND_COMPILATION_CHECKER =
            Key.create("Conditional compilation checker");

    /**
     * Matches a whitespace-free condition like "swift(>=4)" or "swift(>=4.2)"; group 1 is the
     * major number and group 3 the optional minor, so "swift(>=4.2)" gives 4 and 2.
     */
    private static final Pattern LANG_VERSION = Pattern
            .compile("swift\\(>=(\\d+)(\\.(\\d+))?\\)");

    /**
     * A semicolon is consumed as the delimiter; otherwise a line feed before the current token
     * serves, but only once, so a second delimiter check at the same place reports an error; end
     * of input yields false.
     */
    public static boolean parseDelimiter(PsiBuilder builder, int level) {
        if (builder.getTokenType() == SwiftParserTypes.SEMICOLON) {
            builder.advanceLexer();
            return true;
        }
        if (builder.eof()) {
            return false;
        }
        // If isLineFeed succeeds, checkOrSetLF marks that line feed as used; the error is recorded
        // without consuming anything and the method still returns true so parsing goes on.
        if (!isLineFeed(builder, level) || !LineFeedChecker.checkOrSetLF(builder)) {
            builder.error(SwiftBundle.message("delimiter.expected"));
        }
        return true;

    }

    /**
     * True at end of input, or when the raw whitespace and block comments right before the current
     * token contain a newline that has not yet been claimed through LineFeedChecker.
     */
    public static boolean isLineFeed(PsiBuilder builder, int level) {
        if (builder.eof()) {
            return true;
        }
        int steps = 0;
        while (builder.rawLookup(steps - 1) == TokenType.WHITE_SPACE || builder.rawLookup(steps - 1) == SwiftParserTypes.BLOCK_COMMENT) {
            steps--;
        }
        // The newline search spans from the start of the earliest skipped token to the current
        // token, so a newline on either side of a block comment counts.
        int start = builder.rawTokenTypeStart(steps);
        int end = builder.getCurrentOffset();

        CharSequence originalText = builder.getOriginalText();

        if (StringUtil.contains(originalText, start, end, '\n') && LineFeedChecker.checkLF(builder)) {
            return true;
        }
        return false;
    }

    // true parser
    public static boolean isLineFeedWithError(PsiBuilder builder, int level) {
        // Always succeeds; only records "line feed expected" when the current token does not start
        // an unclaimed new line.
        if(eof(builder, level)) {
            return true;
        }

        if(!isLineFeed(builder, level)) {
            builder.error(SwiftBundle.message("line.feed.expected"));
        }

        return true;
    }

    public static boolean isWhiteSpace(PsiBuilder builder, int level) {
        // Only the single raw token just before the current one is checked; end of input also
        // counts as whitespace.
        return builder.eof() || builder.rawLookup(-1) == TokenType.WHITE_SPACE || builder.rawLookup(-1) == SwiftParserTypes.BLOCK_COMMENT;
    }

    public static boolean isNotWhiteSpace(PsiBuilder builder, int level) {
        // At end of input both this and isWhiteSpace return true.
        if (builder.eof()) {
            return true;
        }
        return !isWhiteSpace(builder, level);
    }


    /**
     * Treats the start of input, white space, a block comment (Swift 3 and later), an opening bracket,
     * a comma, a semicolon or a colon before the current token as white space on the left.
     */
    public static boolean isWhiteSpaceLeft(PsiBuilder builder, int level) {
        if (builder.eof()) {
            return true;
        }
        // rawLookup sees whitespace tokens the builder skips; null here means the current token is
        // the first in the input.
        IElementType prev = builder.rawLookup(-1);

        return prev == null ||
                prev == TokenType.WHITE_SPACE ||
                (prev == SwiftParserTypes.BLOCK_COMMENT && isSwift3(builder, level)) ||
                prev == SwiftParserTypes.L_PAREN ||
                prev == SwiftParserTypes.L_BRAKET ||
                prev == SwiftParserTypes.L_CURLY ||
                prev == SwiftParserTypes.COMMA ||
                prev == SwiftParserTypes.SEMICOLON ||
                prev == SwiftParserTypes.COLON;
    }


    /**
     * True when whitespace (or a block comment from Swift 3 on) precedes the current token, or
     * when the next token is a closing bracket, comma, semicolon, colon or dot; for "x!)" at ')'
     * it is true though no whitespace precedes it.
     */
    public static boolean isWhiteSpaceRight(PsiBuilder builder, int level) {
        if (builder.eof()) {
            return true;
        }
        IElementType prev = builder.rawLookup(-1);
        if (prev != TokenType.WHITE_SPACE && (prev != SwiftParserTypes.BLOCK_COMMENT || !isSwift3(builder, level))) {
            IElementType next = builder.getTokenType();
            return next == SwiftParserTypes.R_PAREN || next == SwiftParserTypes.R_BRAKET || next == SwiftParserTypes.R_CURLY || next == SwiftParserTypes.COMMA || next == SwiftParserTypes.SEMICOLON || next == SwiftParserTypes.COLON || next == SwiftParserTypes.DOT;
        }
        return true;
    }

    public static boolean isNotWhiteSpaceLeft(PsiBuilder builder, int level) {
        // End of input gives true here as well, so both the positive and negative left checks pass
        // there.
        if (builder.eof()) {
            return true;
        }
        return !isWhiteSpaceLeft(builder, level);
    }


    /**
     * Unlike isNotWhiteSpaceLeft this returns false at end of input, because isWhiteSpaceRight
     * returns true there.
     */
    public static boolean isNotWhiteSpaceRight(PsiBuilder builder, int level) {
        return !isWhiteSpaceRight(builder, level);
    }

    /**
     * Records the error at the current position without consuming a token and returns true so the
     * enclosing rule still succeeds.
     */
    public static boolean printEmptyArgumentError(PsiBuilder builder, int level) {
        builder.error(SwiftBundle.message("argument.expected"));
        return true;
    }

    /**
     * Stack of flags telling whether trailing closures are allowed in the current context.
     */
    @NotNull
    private static ArrayDeque<Boolean> getClosureChecker(PsiBuilder builder) {
        ArrayDeque<Boolean> data = builder.getUserData(CLOSURE_CHECKER);

        // Created lazily on first use, so each builder gets its own stack.
        if (data == null) {
            data = new ArrayDeque<Boolean>();
            // bottom entry: closures are allowed by default
            data.push(Boolean.TRUE);

            builder.putUserData(CLOSURE_CHECKER, data);
        }
        return data;
    }

    /**
     * Runs the parser with trailing closures disallowed; the finally block pops the pushed flag
     * even if the parser throws, keeping the stack balanced.
     */
    public static boolean doWithClosureForbidden(PsiBuilder b, int l, Parser p) {
        try {
            getClosureChecker(b).push(Boolean.FALSE);
            return p.parse(b, l);
        } finally {
            finishBlock(b);
        }
    }

    /**
     * Same as doWithClosureForbidden but pushes TRUE, re-enabling trailing closures inside a
     * nested construct.
     */
    public static boolean doWithClosureAllowed(PsiBuilder b, int l, Parser p) {
        try {
            getClosureChecker(b).push(Boolean.TRUE);
            return p.parse(b, l);
        } finally {
            finishBlock(b);
        }
    }

    /**
     * Removes the flag pushed by one of the doWith methods; every push must be matched by exactly
     * one call here.
     */
    private static void finishBlock(PsiBuilder b) {

        ArrayDeque<Boolean> closureChecker = getClosureChecker(b);
        closureChecker.pop();
    }

    public static boolean isClosureAllowed(PsiBuilder b, int l) {
        // The bottom TRUE entry keeps peek non-null when no doWith scope is active, so unboxing
        // does not fail.
        return getClosureChecker(b).peek();
    }

    // Looks ahead from '<' for a balanced generic argument list followed by a token
    // that may follow generic arguments. The builder is always rolled back.
    public static boolean checkParenthBalanceAndTailForGenericArgs(PsiBuilder b, int l) {
        // Only a '<' can open generic arguments; the stack starts holding it.
        if (b.getTokenType() != SwiftParserTypes.LESS)
            return false;
        PsiBuilder.Marker m = b.mark();
        try {
            ArrayDeque<IElementType> stack = new ArrayDeque<IElementType>();
            stack.push(b.getTokenType());
            b.advanceLexer();

            // Each loop pass consumes one token; openers are pushed and each closer pops, and the
            // loop stops on a mismatch, at end of input, or when the outermost '>' empties the
            // stack.
            while (!stack.isEmpty() && !b.eof()) {
                IElementType tt = b.getTokenType();
                b.advanceLexer();

                if ((tt == SwiftParserTypes.L_PAREN )
                        || tt == SwiftParserTypes.L_BRAKET
                        || tt == SwiftParserTypes.L_CURLY
                        // nested parametrized types
                        || tt == SwiftParserTypes.LESS
                        ) {
                    stack.push(tt);
                }
                else if (tt == SwiftParserTypes.R_PAREN) {
                    if (stack.pop() == SwiftParserTypes.L_PAREN) {
                    }else {
                        break;
                    }
                }
                else if (tt == SwiftParserTypes.R_BRAKET) {
                    if (stack.pop() == SwiftParserTypes.L_BRAKET) {
                    }else {
                        break;
                    }
                }
                else if (tt == SwiftParserTypes.R_CURLY) {
                    if (stack.pop() == SwiftParserTypes.L_CURLY) {
                    }else {
                        break;
                    }
                }
                else if (tt == SwiftParserTypes.MORE) {
                    // A '>' that closes the outermost '<' leaves the stack empty and breaks out;
                    // an inner '>' just pops and continues.
                    if (stack.pop() == SwiftParserTypes.LESS && !stack.isEmpty()) {
                    }else {
                        break;
                    }
                }
                // skip the '>' of an arrow
                else if (tt == SwiftParserTypes.MINUS) {
                    // Consuming the '>' of "->" here keeps a function type such as "<(Int) ->
                    // Void>" from closing the argument list early.
                    if (b.getTokenType() == SwiftParserTypes.MORE) {
                        b.advanceLexer();
                    }
                }
            }
            // For "f<T>(x)", the '>' empties the stack and the following '(' is an accepted tail,
            // so the result is true.
            if (!b.eof()) {
                // matched tail
                // check that there's no more operators involved
                if (SwiftParser.ws(b, l+1)) {
                    if (SwiftParser.op_char(b, l+1)) {
                        return false;
                    }
                }
                IElementType tt = b.getTokenType();
                if (tt == SwiftParserTypes.L_PAREN || tt == SwiftParserTypes.R_PAREN || tt == SwiftParserTypes.L_BRAKET || tt == SwiftParserTypes.R_BRAKET || tt == SwiftParserTypes.L_CURLY || tt == SwiftParserTypes.R_CURLY
                        || tt == SwiftParserTypes.QUESTION_MARK || tt == SwiftParserTypes.EXCL || tt == SwiftParserTypes.DOT) {
                    return true;
                }
                return false;
            }
            // empty stack
            return stack.isEmpty();
        } finally {
            // The marker is rolled back on every path, so this lookahead never consumes tokens.
            m.rollbackTo();
        }
    }

    // returns true if identifier is correct
    public static boolean isCorrectIdentifier(@NotNull String name, @NotNull Version swiftVersion) {
        // The lexer is chosen for the given Swift version, so whether a word is a keyword depends
        // on that version.
        Lexer lexer = SwiftParserDefinition.getLexer(swiftVersion);
        lexer.start(name);
        IElementType tokenType = lexer.getTokenType();

        if (tokenType != SwiftParserTypes.IDENTIFIER) {
            return false;
        }

        lexer.advance();
        tokenType = lexer.getTokenType();

        // A second token means the name is longer than a single identifier token.
        if (tokenType != null) {
            return false;
        }

        // Backticks must be absent at both ends or present at both ends around at least one
        // character: "`class`" passes, while "`a" and "``" fail.
        if ((!name.startsWith("`") && !name.endsWith("`")) ||
                (name.startsWith("`") && name.endsWith("`") && name.length() > 2)) {
            return true;
        }

        return false;
    }

    /**
     * Line feed checker.
     *
     * <p>Remembers the raw token index up to which a line feed was already consumed, so that the same
     * line feed is not reported again.
     */
    private static class LineFeedChecker {
        private static final Key<LineFeedChecker> LINE_FEED_CHECKER = Key
                .create("line.feed.checker");

        private final PsiBuilder myBuilder;
        /**
         * Raw token index up to which a line feed counts as already used; -1 means none yet.
         */
        private int myLastToken = -1;

        private LineFeedChecker(PsiBuilder builder) {
            myBuilder = builder;
            // Installed once per builder, when the checker is created; each time the builder
            // reports skipped whitespace, the current raw token index is recorded.
            builder.setWhitespaceSkippedCallback(new WhitespaceSkippedCallback() {
                @Override
                public void onSkip(IElementType type, int start, int end) {
                    myLastToken = myBuilder.rawTokenIndex();
                }
            });
        }
        private void setLFParsed() {
            myLastToken = myBuilder.rawTokenIndex();
        }
        private boolean isLFParsed() {
            // True when the recorded index is at or beyond the current raw position, i.e. the gap
            // before this token was already accounted for.
            return myLastToken >= myBuilder.rawTokenIndex();
        }
        /**
         * Lazily creates one checker per builder and stores it in user data, which also installs
         * the whitespace callback on first use.
         */
        private static LineFeedChecker getLFChecker(PsiBuilder builder) {
            LineFeedChecker checker = builder.getUserData(LINE_FEED_CHECKER);
            if(checker == null) {
                checker = new LineFeedChecker(builder);
                builder.putUserData(LINE_FEED_CHECKER, checker);
            }
            return checker;
        }
        /**
         * Claims the line feed at the current position: the first call returns true and marks it,
         * and a later call at the same position returns false.
         */
        public static boolean checkOrSetLF(PsiBuilder builder) {
            LineFeedChecker checker = getLFChecker(builder);
            if(checker.isLFParsed()) {
                return false;
            }
            checker.setLFParsed();
            return true;
        }
        /**
         * Read-only query used by isLineFeed; it never marks the line feed.
         */
        public static boolean checkLF(PsiBuilder builder) {
            return !getLFChecker(builder).isLFParsed();
        }
    }

    /**
     * Error recovery step: wraps exactly one token in a "statement expected" error element;
     * returning false at end of input lets recovery loops stop.
     */
    public static boolean consumeOneToken(PsiBuilder builder, int level) {
        if (builder.eof()) {
            return false;
        }

        PsiBuilder.Marker mark = builder.mark();

        builder.advanceLexer();

        mark.error(SwiftBundle.message("statement.expected"));

        return true;
    }

    /**
     * When attributes parse but no declaration follows, a zero-length error element is placed
     * right after them; false at end of input or when no attributes were parsed.
     */
    public static boolean consumeAttributes(PsiBuilder builder, int level, Parser attributesParser) {
        if (builder.eof()) {
            return false;
        }

        if(attributesParser.parse(builder, level)) {
            PsiBuilder.Marker mark = builder.mark();
            mark.error(SwiftBundle.message("declaration.expected"));
            return true;
        }

        return false;
    }

    private static boolean parseAsTree(PsiBuilder b, int l, final Parser parser) {
        // Delegates to the base parseAsTree with ATTRIBUTES as the chunk type and TRUE_CONDITION
        // as the eat-more condition.
        return parseAsTree(ErrorState.get(b), b, l, SwiftParserTypes.ATTRIBUTES, false, parser, TRUE_CONDITION);
    }

    /**
     * Entry point: adapts the builder to the generated SwiftParser and its extends sets, parses
     * the file rule at level 1 inside a level-0 root section, and returns the light tree.
     */
    public static FlyweightCapableTreeStructure<LighterASTNode> parse(PsiBuilder builder) {
        SwiftParser parser = new SwiftParser();
        builder = adapt_builder_(SwiftTokenTypes.SWIFT_FILE, builder, parser, SwiftParser.EXTENDS_SETS_);
        PsiBuilder.Marker marker = enter_section_(builder, 0, 1, null);
        boolean result = SwiftParser.file(builder, 1);
        // The root section is closed as SWIFT_FILE with pinned set, so the file node is produced
        // even when the file rule fails.
        exit_section_(builder, 0, marker, SwiftTokenTypes.SWIFT_FILE, result, true, TRUE_CONDITION);
        return builder.getLightTree();
    }

    /**
     * Must be called exactly two frames below the binary-expression frame, since that frame is
     * taken as the grandparent of the current frame; increments its ternary count.
     */
    public static boolean fireTripleStarted(PsiBuilder builder, int level) {
        ErrorState state = ErrorState.get(builder);
        Frame binaryFrame = state.currentFrame.parentFrame.parentFrame;

        TObjectIntHashMap<Frame> data = getTripleCounter(builder);
        // TObjectIntHashMap returns 0 for a missing key, so the first ternary in a frame goes from
        // 0 to 1.
        int count = data.get(binaryFrame);
        count++;
        data.put(binaryFrame, count);

        return true;
    }

    @NotNull
    private static TObjectIntHashMap<Frame> getTripleCounter(PsiBuilder builder) {
        TObjectIntHashMap<Frame> data = builder.getUserData(TRIPLE_EXPRESSION_COUNTER);

        if (data == null) {
            data = new TObjectIntHashMap<Frame>();
            builder.putUserData(TRIPLE_EXPRESSION_COUNTER, data);
        }

        return data;
    }

    /**
     * Counterpart of fireTripleStarted, called at the same frame depth; the assertion requires a
     * matching start for this binary frame.
     */
    public static boolean fireTripleEnded(PsiBuilder builder, int level) {
        ErrorState state = ErrorState.get(builder);
        Frame binaryFrame = state.currentFrame.parentFrame.parentFrame;

        TObjectIntHashMap<Frame> data = getTripleCounter(builder);
        Integer count = data.get(binaryFrame);
        assert count != 0;

        count--;

        data.put(binaryFrame, count);

        return true;
    }

    /**
     * True while at least one ternary opened in the same binary-expression frame has not been
     * ended.
     */
    public static boolean isTripleStarted(PsiBuilder builder, int level) {
        ErrorState state = ErrorState.get(builder);
        Frame binaryFrame = state.currentFrame.parentFrame.parentFrame;

        TObjectIntHashMap<Frame> data = getTripleCounter(builder);
        int count = data.get(binaryFrame);

        return count > 0;
    }

    // ---------------- Parent processing for 'is' 'as' operations. -------------------
    public static boolean checkNotInExpressionPattern(PsiBuilder builder, int i) {
        // Returns false only when the outermost binary expression sits directly in an
        // "<expression>" whose parent is "<expression pattern>"; every other shape returns true.
        ErrorState state = ErrorState.get(builder);

        Frame binaryFrame = findTopMostBinaryExpression(state.currentFrame);
        if (binaryFrame == null) {
            return true;
        }
        Frame expression = binaryFrame.parentFrame;
        if (expression == null || !"<expression>".equals(expression.name)) {
            return true;
        }
        if (expression.parentFrame != null && "<expression pattern>".equals(expression.parentFrame.name)) {
            return false;
        }
        return true;
    }

    /**
     * Searches every ancestor of the current frame, but not the current frame itself, for a value
     * binding pattern.
     */
    public static boolean checkIsInsideValueBinding(PsiBuilder builder, int i) {
        ErrorState state = ErrorState.get(builder);
        return findParent(state.currentFrame, "<value binding pattern>") != null;
    }

    // 'as' belongs to a pattern when the enclosing pattern is used as a case item, a catch clause,
    // a tuple pattern item, a condition clause or a nested pattern
    public static boolean isAsOperatorInPattern(PsiBuilder builder, int i) {
        ErrorState state = ErrorState.get(builder);

        Frame frame = findTopMostBinaryExpression(state.currentFrame);
        assert frame != null : "'as' operator can appear only inside binary expression";

        // The pattern frame must sit exactly three levels above, in the order expression,
        // expression pattern, pattern; any other chain means 'as' is an operator.
        Frame patternFrame = getSuperParent(frame, "<expression>", "<expression pattern>", "<pattern>");
        if (patternFrame == null) {
            return false;
        }
        Frame parentFrame = patternFrame.parentFrame;
        if (parentFrame == null) {
            return false;
        }
        String parentName = parentFrame.name;
        if ("<case item>".equals(parentName)) {
            return true;
        }
        if ("<catch clause>".equals(parentName)) {
            return true;
        }
        if ("<tuple pattern item>".equals(parentName)) {
            return true;
        }
        // A null name matches only an unnamed frame, so this needs an unnamed parent whose own
        // parent is "<condition clause>"; the next check works the same way for a nested pattern.
        if (getSuperParent(patternFrame, null, "<condition clause>") != null) {
            return true;
        }

        if (getSuperParent(patternFrame, null, "<pattern>") != null) {
            return true;
        }
        return false;
    }

    @Nullable
    private static Frame findParent(@NotNull Frame frame, @NotNull String frameName) {
        // Starts at the parent, so a frame never matches itself; null when no ancestor has the
        // name.
        Frame parentFrame = frame.parentFrame;
        while (parentFrame != null) {
            if (frameName.equals(parentFrame.name)) {
                return parentFrame;
            }
            parentFrame = parentFrame.parentFrame;
        }
        return null;
    }

    @Nullable
    private static Frame findTopMostBinaryExpression(@NotNull Frame frame) {
        Frame parentFrame = frame;
        while (true) {
            parentFrame = parentFrame.parentFrame;
            if (parentFrame == null) {
                throw new IncorrectOperationException("null parent");
            }
            if (parentFrame.name == null || "<as operator>".equals(parentFrame.name) || "<as expression>".equals(parentFrame.name)
                    || "<binary expression>".equals(parentFrame.name) || "<is expression>".equals(parentFrame.name)) {
                frame = parentFrame;
                continue;
            }
            if ("<expression>".equals(parentFrame.name)) {
                return frame;
            }
            // A try or shallow binary expression is itself the result, not the frame below it.
            if ("<try expression>".equals(parentFrame.name) || "<shallow binary expression>".equals(parentFrame.name)) {
                return parentFrame;
            }
            if ("<is operator prefix>".equals(parentFrame.name)) {
                // An 'is' operator prefix resolves to its grandparent, which can be null near the
                // root.
                return parentFrame.parentFrame.parentFrame;
            }

            // Any other frame name, or reaching the root, throws, so callers must run only inside
            // the grammar contexts listed above.
            throw new IncorrectOperationException("Unknown parent: " + parentFrame.name);
        }
    }

    @Nullable
    private static Frame getSuperParent(@NotNull Frame frame, String... parentSequence) {
        Frame parentFrame = frame;
        for (String parent : parentSequence) {
            parentFrame = parentFrame.parentFrame;
            if (parentFrame == null) {
                return null;
            }
            if (!Comparing.equal(parentFrame.name, parent)) {
                return null;
            }
        }
        return parentFrame;
    }
    // ----------- End Parent processing for 'is' 'as' operations. -------------------

    public static boolean doCountingPatterns(PsiBuilder b, int l, Parser p) {
        // Opens a fresh counter, runs the parser one level deeper, then pops it; success needs
        // both a successful parse and at least one incPatternCount, so two counted patterns give 2
        // and pass while 0 fails.
        getPatternChecker(b).push(0);

        boolean result = p.parse(b, l + 1);

        Integer patternCount = getPatternChecker(b).pop();

        return result && patternCount > 0;

    }

    public static boolean doWithoutCountingPatterns(PsiBuilder b, int l, Parser p) {
        // Gives the nested parser its own counter so patterns inside it do not raise the enclosing
        // count; the result ignores the count.
        getPatternChecker(b).push(0);

        boolean result = p.parse(b, l + 1);

        getPatternChecker(b).pop();

        return result;
    }

    public static boolean incPatternCount(PsiBuilder b, int l) {
        ArrayDeque<Integer> checker = getPatternChecker(b);

        // Increments only the innermost counter and does nothing outside any counting scope; it
        // always returns true so it can sit inside a rule.
        if (!checker.isEmpty()) {
            checker.push(checker.pop() + 1);
        }
        return true;
    }

    @NotNull
    private static ArrayDeque<Integer> getPatternChecker(PsiBuilder builder) {
        ArrayDeque<Integer> data = builder.getUserData(PATTERN_CHECKER);

        if (data == null) {
            data = new ArrayDeque<Integer>();
            builder.putUserData(PATTERN_CHECKER, data);
        }

        return data;
    }

    public static boolean shouldConditionallyParse(PsiBuilder b, int l) {
        Deque<Boolean> checker = getConditionalCompilationChecker(b);
        // Null, an unknown condition, counts as parse; only FALSE skips the branch, and the stack
        // must already hold an entry pushed by checkDirectiveCondition, since getFirst throws on
        // an empty stack.
        return Boolean.FALSE != checker.getFirst();
    }

    /**
     * Closes one directive block by dropping the entry checkDirectiveCondition pushed.
     */
    public static boolean popConditionallyParse(PsiBuilder b, int l) {
        getConditionalCompilationChecker(b).pop();
        return true;
    }

    /**
     * Used when switching to the other branch of a directive: the top result is inverted, while
     * null stays null so both branches are parsed.
     */
    public static boolean flipConditionallyParse(PsiBuilder b, int l) {
        Deque<Boolean> checker = getConditionalCompilationChecker(b);

        Boolean current = checker.pop();
        if (current != null) {
            current = !current;
        }
        checker.push(current);
        return true;
    }

    public static boolean checkDirectiveCondition(PsiBuilder b, int l) {
        Deque<Boolean> checker = getConditionalCompilationChecker(b);

        // The condition text is taken from the string form of the latest completed marker, with
        // all whitespace removed.
        LighterASTNode startMarker = b.getLatestDoneMarker();
        String expression = startMarker != null ? startMarker.toString().replaceAll("\\s+", "") : null;

        Boolean isSatisfied = null;
        if (expression != null) {
            int begin = 0, end = expression.length();
            boolean invert = false;
            // Strips matching outer parentheses and leading '!' characters, flipping invert for
            // each '!'; "!(swift(>=4.2))" leaves "swift(>=4.2)" with invert set.
            while (begin < end && ((expression.charAt(begin) == '(' && expression.charAt(end - 1) == ')') || expression.charAt(begin) == '!')) {
                if (expression.charAt(begin) == '!') {
                    invert = !invert;
                    begin++;
                } else {
                    begin++;
                    end--;
                }
            }

            Matcher matcher = LANG_VERSION.matcher(expression.substring(begin, end));
            if (matcher.matches()) {
                // Without a containing file there is no version to compare with, so the result
                // stays null.
                PsiFile file = b.getUserDataUnprotected(FileContextUtil.CONTAINING_FILE_KEY);
                if (file != null) {
                    try {
                        // A number too large for int raises NumberFormatException, which leaves
                        // the result null.
                        int major = Integer.parseInt(matcher.group(1));
                        String minorString = matcher.group(3);
                        Integer minor = minorString == null ? null : Integer.parseInt(matcher.group(3));
                        // Compares the file's configured Swift version with the required major
                        // and, when present, minor number.
                        isSatisfied = SwiftCompilerSettings.getSwiftVersion(file).isOrGreaterThan(major, minor);
                        if (invert) {
                            isSatisfied = !isSatisfied;
                        }
                    } catch (NumberFormatException ignore) {
                    }
                }
            }
        }

        // Exactly one entry is pushed per call, even when the condition could not be evaluated, so
        // popConditionallyParse stays balanced.
        checker.push(isSatisfied);
        return true;
    }

    @NotNull
    private static Deque<Boolean> getConditionalCompilationChecker(PsiBuilder builder) {
        Deque<Boolean> checker = builder.getUserData(COND_COMPILATION_CHECKER);

        if (checker == null) {
            // A LinkedList is used because entries can be null, which ArrayDeque rejects.
            checker = new LinkedList<Boolean>();
            builder.putUserData(COND_COMPILATION_CHECKER, checker);
        }

        return checker;
    }

    /**
     * Consumes a single token of any type without reporting an error; false only at end of input.
     */
    public static boolean anyToken(PsiBuilder b, int l) {
        if (b.eof()) {
            return false;
        }
        b.advanceLexer();
        return true;
    }

    public static boolean parseLazyBinaryExpression(PsiBuilder b, int l) {
        PsiBuilder.Marker m = b.mark();
        // On success every token the shallow rule consumed is collapsed into a single
        // LAZY_BINARY_EXPRESSION node.
        if(SwiftParser.shallow_binary_expression(b, l)) {
            m.collapse(SwiftLazyParserTypes.LAZY_BINARY_EXPRESSION);
            // clear element types of enclosing frames starting at the same position,
            // so they don't wrap the collapsed node again
            dropFrameElementTypesRecursively(b, m);
            return true;
        }

        m.drop();
        return false;
    }

    /**
     * Walks up from the current frame while each frame starts at the collapsed marker's start
     * index and its element type is extended by the marker's type, clearing that type so the frame
     * produces no node of its own.
     */
    private static void dropFrameElementTypesRecursively(@NotNull PsiBuilder builder, @NotNull PsiBuilder.Marker marker) {
        // The cast requires markers from PsiBuilderImpl, which supplies the start index.
        PsiBuilderImpl.ProductionMarker productionMarker = (PsiBuilderImpl.ProductionMarker) marker;
        final int start = productionMarker.getStartIndex();
        IElementType elementType = productionMarker.getTokenType();

        ErrorState state = ErrorState.get(builder);
        Frame frame = state.currentFrame;
        while (frame != null && state.typeExtends(elementType, frame.elementType) && frame.position == start) {
            frame.elementType = null;
            frame = frame.parentFrame;
        }
    }

    /**
     * True for Swift 3.0 or later; before that, block comments do not count as whitespace in
     * isWhiteSpaceLeft and isWhiteSpaceRight.
     */
    public static boolean isSwift3(PsiBuilder builder, int level) {
        return isSwift(builder, 3, 0);
    }

    /**
     * Per-builder cache of the Swift version, filled on the first isSwift call.
     */
    private static final Key<Version> SWIFT_VERSION = Key.create("SWIFT_VERSION");
    public static boolean isSwift(PsiBuilder builder, int major, int minor) {
        // The version is resolved once per builder, from the containing file's settings or the
        // default version when no file is attached; for a file set to 2.2, isSwift(b, 3, 0) is
        // false.
        Version version = builder.getUserData(SWIFT_VERSION);
        if (version == null) {
            PsiFile file = builder.getUserDataUnprotected(FileContextUtil.CONTAINING_FILE_KEY);
            version = file != null
                    ? SwiftCompilerSettings.getSwiftVersion(file)
                    : SwiftCompilerSettings.getDefaultSwiftVersion();
            builder.putUserData(SWIFT_VERSION, version);
        }
        return version.isOrGreaterThan(major, minor);
    }
}
