/*
 * Builds IntelliJ code-completion lookup elements for Swift: keywords, symbols, enum cases,
 * closure literals and the `type(of:)` operator, plus insert handlers that add text after an
 * accepted item. Keyword providers wrap each keyword in a `Keyword`, which picks a priority and a
 * trailing-space handler, then renders it with the global colour scheme's keyword attributes.
 * Symbol elements go through `withBasicPresentation` and then `withPresentation`, which apply the
 * result's substitutor to compute signature, type text, bolding and initializer tail text. Ranking
 * goes through `SwiftCompletionPriority.withExplicitProximity`. The class has no instance state;
 * its only shared data are the immutable no-trailing-space sets and the tail-text length limit.
 */
package com.jetbrains.swift.completion;

import com.intellij.codeInsight.completion.AddSpaceInsertHandler;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.util.ParenthesesInsertHandler;
import com.intellij.codeInsight.folding.CodeFoldingManager;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementDecorator;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.EffectType;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Consumer;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.HashMap;
import com.intellij.util.containers.HashSet;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.highlighting.SwiftHighlighterColors;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResultImpl;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleFile;
import com.jetbrains.swift.presentation.SwiftPresentationUtil;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftEmptyExpression;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftImplicitSelfMethodTypeImpl;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftImplicitSelfMethodType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypePresentationKind;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.refactoring.SwiftNameSuggestionManager;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftCallableSymbolImpl;
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SymbolProps;

import icons.CidrLangIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftCompletionUtil {
    /**
     * Token types of keywords that get no automatic trailing space on insertion;
     * `Keyword.getDefaultInsertHandler` checks a plain `Object` against this set, so membership is
     * tested by element-type identity.
     */
    @SuppressWarnings({"SuspiciousMethodCalls"})
    private static final Set<IElementType> NO_TRAILING_SPACE_KEYWORDS = ContainerUtil.set(
            SwiftParserTypes.SUPER, SwiftParserTypes.INSTANCE_SELF, SwiftParserTypes.CLASS_SELF, SwiftParserTypes.TRUE,
            SwiftParserTypes.FALSE, SwiftParserTypes.NIL, SwiftParserTypes.SUBSCRIPT, SwiftParserTypes.INIT,
            SwiftParserTypes.BREAK, SwiftParserTypes.CONTINUE, SwiftParserTypes.DEFAULT, SwiftParserTypes.FALLTHROUGH,
            SwiftParserTypes.RETURN, SwiftParserTypes.DYNAMIC_TYPE, SwiftParserTypes.ANY
    );
    /**
     * String keywords that also get no trailing space: the literal directives and names here,
     * unioned with the availability platforms and the OS and architecture directive parameters
     * that `SwiftKeywordCompletionContributor` publishes.
     */
    private static final Set<String> NO_TRAILING_SPACE_STRINGS = ContainerUtil.union(
            ContainerUtil.immutableSet("#else", "#endif", "#file", "#column", "#line", "#function", "Type", "Protocol"),
            ContainerUtil.union(SwiftKeywordCompletionContributor.PLATFORMS_FOR_AVAILABILITY_CONDITION,
                    ContainerUtil.union(SwiftKeywordCompletionContributor.OS_DIRECTIVE_PARAMETERS,
                            SwiftKeywordCompletionContributor.OS_ARCH_DIRECTIVE_PARAMETERS)
            )
    );
    /**
     * Maximum length passed to `trimWithEllipsis` for the " (= value)" tail text that
     * `withPresentation` shows for fields, globals and enum cases.
     */
    private static final int VALUE_TAIL_TEXT_MAX_LENGTH = 25;

    /**
     * An argument counts as unnamed when it has no label, or when its label is only the completion
     * dummy identifier that the platform put at the caret while the user is still typing it.
     */
    public static boolean isArgumentNameEmpty(@NotNull SwiftArgument argument) {
        return !argument.isNamed() || isDummyName(argument.getName());
    }

    /**
     * Matches the IntelliJ completion dummy identifier with and without its trailing space,
     * because the platform inserts either variant depending on the contributor.
     */
    public static boolean isDummyName(@Nullable String name) {
        return "IntellijIdeaRulezzz".equals(name) || "IntellijIdeaRulezzz ".equals(name);
    }

    /**
     * Converts the collection to an array and defers to the varargs overload, so every element
     * must be an `IElementType` or a `String`.
     */
    public static CompletionProvider<CompletionParameters> keywords(Collection<?> keywords) {
        return keywords(ArrayUtil.toObjectArray(keywords));
    }

    /**
     * Passing null priority and null handler makes each `Keyword` derive its own priority from its
     * text and its own default insert handler.
     */
    public static CompletionProvider<CompletionParameters> keywords(Object... keywords) {
        return keywords(null, null, keywords);
    }

    /**
     * Same as `keywords(Object...)`, but each keyword gets the fixed high keyword priority and
     * keeps the default insert handler.
     */
    public static CompletionProvider<CompletionParameters> keywordsHighPriority(Object... keywords) {
        return keywords(SwiftCompletionPriority.HIGH_KEYWORD_PRIORITY, null, keywords);
    }

    /**
     * Single-keyword form of `keywordHighPriority`; the insert handler is still chosen by
     * `getDefaultInsertHandler`.
     */
    public static Keyword keywordHighPriority(Object keyword) {
        return new Keyword(keyword, SwiftCompletionPriority.HIGH_KEYWORD_PRIORITY, null);
    }

    /**
     * Wraps each keyword with default priority and handler; the assertion accepts only token types
     * and strings because `Keyword` renders through `toString()` and looks the keyword up in the
     * two no-trailing-space sets.
     */
    public static List<Keyword> toKeywords(Object... keywords) {
        List<Keyword> result = ContainerUtil.newArrayList();
        for (Object keyword : keywords) {
            assert keyword instanceof IElementType || keyword instanceof String;
            result.add(new Keyword(keyword, null, null));
        }
        return result;
    }

    /**
     * Like `toKeywords(Object...)`, but every keyword shares the given priority and handler;
     * either may be null, and a null falls back to the per-keyword default in the `Keyword`
     * constructor.
     */
    public static List<Keyword> toKeywords(@Nullable SwiftCompletionPriority priority,
                                           @Nullable InsertHandler<LookupElement> insertHandler,
                                           Object... keywords) {
        List<Keyword> result = ContainerUtil.newArrayList();
        for (Object keyword : keywords) {
            assert keyword instanceof IElementType || keyword instanceof String;
            result.add(new Keyword(keyword, priority, insertHandler));
        }
        return result;
    }

    /**
     * The keyword array is captured by the anonymous provider, and a new `Keyword` and lookup
     * element are built on every completion call rather than once up front.
     */
    public static CompletionProvider<CompletionParameters> keywords(@Nullable final SwiftCompletionPriority priority,
                                                                    @Nullable final InsertHandler<LookupElement> insertHandler,
                                                                    final Object... keywords) {
        return new CompletionProvider<CompletionParameters>() {
            @Override
            protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
                for (Object keyword : keywords) {
                    assert keyword instanceof IElementType || keyword instanceof String;
                    result.addElement(new Keyword(keyword, priority, insertHandler).buildLookupElement());
                }
            }
        };
    }

    /**
     * Prebuilt builders are only re-ranked through `prioritizedKeyword`; their insert handlers and
     * presentation are left as the caller configured them.
     */
    public static CompletionProvider<CompletionParameters> keywords(final LookupElementBuilder... keywords) {
        return new CompletionProvider<CompletionParameters>() {
            @Override
            protected void addCompletions(@NotNull CompletionParameters parameters,
                                          ProcessingContext context,
                                          @NotNull CompletionResultSet result) {
                result.addAllElements(ContainerUtil.map(keywords, SwiftCompletionPriority::prioritizedKeyword));
            }
        };
    }

    /**
     * The lookup object is the symbol result itself, which `withBasicPresentation` and
     * `withPresentation` later read back through `element.getObject()`; the lookup string is the
     * bare symbol name.
     */
    public static LookupElement createSwiftLookupElement(
            @NotNull SwiftSymbolResult<? extends SwiftSymbol> symbolResult,
            @Nullable SwiftReferenceExpression calledReference,
            boolean withCallableInsertHandler,
            @NotNull SwiftTypePresentationKind presentationKind
    ) {
        LookupElementBuilder element = LookupElementBuilder.create(symbolResult, symbolResult.getSymbol().getName());

        // The callable flag also decides whether the presentable text shows the parameter list and
        // whether the type text is the return type instead of the whole function type.
        element = withPresentation(element, calledReference, withCallableInsertHandler, presentationKind);

        // Callable items get the call insert handler and are forced into the auto-popup; other
        // items return the plain builder unchanged.
        if (withCallableInsertHandler) {
            return withWorthShowingInAutoPopup(element.withInsertHandler(SwiftCallableInsertHandler.INSTANCE));
        } else {
            return element;
        }
    }

    /**
     * Returns the given symbol and, for a callable with optional (defaulted) parameters,
     * an extra symbol whose signature omits those parameters.
     */
    @NotNull
    public static List<SwiftSymbolResult<? extends SwiftSymbol>> generateSymbolsForDefaultParams(
            @NotNull SwiftSymbolResult<? extends SwiftSymbol> symbolResult,
            @Nullable SwiftReferenceExpression calledReference
    ) {
        SwiftSymbol symbol = symbolResult.getSymbol();

        if (symbol instanceof SwiftCallableSymbol) {
            SwiftFunctionType type = ((SwiftCallableSymbol) symbol).getSwiftType();

            // For an implicit-self method, binding to the reference at the call site gives a
            // signature whose defaulted items match what that call would see.
            if (calledReference != null && type instanceof SwiftImplicitSelfMethodType) {
                type = ((SwiftImplicitSelfMethodType) type).bindToReference(calledReference);
            }

            SwiftFunctionDomainType domain = type.getDomain();
            // Keeps only required parameters; for `f(a: Int, b: Int = 0)` this leaves one item
            // while the domain has two, so the branch below builds a variant `f(a:)`.
            List<SwiftFunctionDomainType.ParameterItem> nonDefaultItems = ContainerUtil.filter(domain.getItems(), item -> !item.isOptional());

            // When no parameter is optional, the counts match and only the original result is
            // returned.
            if (nonDefaultItems.size() != domain.itemCount()) {
                SwiftFunctionDomainType newDomainType = SwiftFunctionDomainTypeImpl.buildDomainTypeFromItems(nonDefaultItems);
                SwiftFunctionType newType = type.substitute(newDomainType, type.getImage());

                // The substituted type is wrapped again in an implicit-self method type so the
                // variant keeps the same method form as the symbol it copies.
                if (((SwiftCallableSymbol) symbol).hasImplicitSelfParameter()) {
                    newType = new SwiftImplicitSelfMethodTypeImpl(newType);
                }

                SwiftCallableSymbol.ThrowKind kind = ((SwiftCallableSymbol) symbol).getThrowKind();
                // The variant copies the original's properties and throw kind; the anonymous
                // override makes it report the same declaration kind as the original, so
                // presentation and bolding treat both items alike.
                SwiftCallableSymbolImpl newSymbol = new SwiftCallableSymbolImpl(new SymbolProps(symbol), kind) {
                    @NotNull
                    @Override
                    public SwiftDeclarationKind getDeclarationKind() {
                        return symbol.getDeclarationKind();
                    }
                };
                newSymbol.setType(newType);
                SwiftSymbolResult<SwiftSymbol> newSymbolResult =
                        new SwiftSymbolResultImpl<>(newSymbol, symbolResult.getSubstitutor(), symbolResult.isValidResult());

                // The original comes first and the shortened variant second, with the same
                // substitutor and validity flag, so both resolve in the same context.
                List<SwiftSymbolResult<? extends SwiftSymbol>> result = new ArrayList<>(2);
                result.add(symbolResult);
                result.add(newSymbolResult);

                return result;
            }
        }

        // Non-callable symbols, and callables without defaulted parameters, yield a single-element
        // list holding the input.
        return Collections.singletonList(symbolResult);
    }

    @NotNull
    public static LookupElement createEnumCaseLookupElement(
            @NotNull SwiftSymbolResult<? extends SwiftEnumCaseSymbol> enumCaseResult,
            boolean withCallableInsertHandler,
            boolean useQualifiedName,
            @NotNull SwiftTypePresentationKind presentationKind
    ) {
        SwiftEnumCaseSymbol enumCase = enumCaseResult.getSymbol();
        SwiftTypeSymbol enumSymbol = enumCase.getContainingTypeSymbol();

        // The short form is a leading-dot reference such as ".north"; when the containing enum is
        // known the qualified form becomes "Direction.north", otherwise both forms are the same.
        String shortText = "." + enumCase.getName();
        String qualifiedNameText = enumSymbol != null ? enumSymbol.getName() + shortText : shortText;

        // Only the lookup string varies with `useQualifiedName`; it decides what is typed and
        // matched against the prefix.
        LookupElementBuilder element = LookupElementBuilder.create(enumCaseResult, useQualifiedName ? qualifiedNameText : shortText);

        // The presentable text is always set to the qualified form afterwards, overriding the bare
        // case name that `withBasicPresentation` put there.
        element = withPresentation(element, null, withCallableInsertHandler, presentationKind)
                .withPresentableText(qualifiedNameText);

        if (withCallableInsertHandler) {
            LookupElement lookupElement = withWorthShowingInAutoPopup(element.withInsertHandler(SwiftCallableInsertHandler.INSTANCE));
            @SuppressWarnings("ConstantConditions") @NotNull LookupElement elem = lookupElement;
            return elem;
        }

        @SuppressWarnings("ConstantConditions") @NotNull LookupElementBuilder builder = element;
        return builder;
    }

    /**
     * Makes two passes: the first counts how many candidate types share each parameter count and
     * each exact domain, and the second builds one element per type using those counts to decide
     * how much type detail each insert text needs.
     */
    public static void addClosureResults(@NotNull Collection<SwiftFunctionType> types, @NotNull CompletionResultSet resultSet) {
        // Counts are keyed by arity and by domain object; the domain map depends on the domain
        // types' `equals` and `hashCode` to group identical parameter lists.
        Map<Integer, Integer> sizeToCount = new HashMap<>();
        Map<SwiftFunctionDomainType, Integer> domainToCount = new HashMap<>();

        for (SwiftFunctionType type : types) {
            SwiftFunctionDomainType domain = type.getDomain();
            int size = domain.itemCount();

            if (sizeToCount.containsKey(size)) {
                sizeToCount.put(size, sizeToCount.get(size) + 1);
            } else {
                sizeToCount.put(size, 1);
            }

            if (domainToCount.containsKey(domain)) {
                domainToCount.put(domain, domainToCount.get(domain) + 1);
            } else {
                domainToCount.put(domain, 1);
            }
        }

        // Autoclosure types are counted in the first pass but never offered, because an
        // autoclosure argument is written as a plain expression rather than a closure literal.
        for (SwiftFunctionType type : types) {
            if (!type.isAutoclosure() && !type.isSwift2Autoclosure()) {
                resultSet.addElement(createClosureLookupElement(type, sizeToCount, domainToCount));
            }
        }
    }

    /**
     * Both maps must come from a counting pass over a set that contains this type, or the `get`
     * calls below return null and unboxing fails.
     */
    public static LookupElement createClosureLookupElement(
            @NotNull SwiftFunctionType type,
            @NotNull Map<Integer, Integer> sizeToCount,
            @NotNull Map<SwiftFunctionDomainType, Integer> domainToCount
    ) {
        SwiftFunctionDomainType domain = type.getDomain();
        int size = domain.itemCount();
        // The return type is written out when another candidate has the same parameter list, or
        // when the image still holds unsubstituted generics; for example two candidates `(Int) ->
        // Bool` and `(Int) -> Void` both get `-> ...` added.
        boolean showResultType = domainToCount.get(domain) > 1 ||
                !SwiftSubstitutionUtil.isFullySubstitutedType(type.getImage());
        // Parameter types are written out when another candidate has the same number of
        // parameters, or when the domain is not fully substituted; for `(Int) -> Void` and
        // `(String) -> Void` the shared arity of one forces `(name: Int)` and `(name: String)`.
        boolean showParamTypes = sizeToCount.get(size) > 1 ||
                !SwiftSubstitutionUtil.isFullySubstitutedDomain(type, SwiftSubstitutor.EMPTY);

        LookupElementBuilder builder = LookupElementBuilder.create(
                generateClosureInsertText(type, showParamTypes, showResultType)
        ).withPresentableText(
                generateClosureLookupText(type)
        ).bold().withInsertHandler(new SwiftClosureInsertHandler(type));

        // Closure literals are pinned to the highest explicit priority so they appear before other
        // matches.
        return SwiftCompletionPriority.withExplicitProximity(builder, SwiftCompletionPriority.HIGHEST_PRIORITY);
    }

    /**
     * Create lookup element for dynamic type operator `type(of: T)`
     */
    public static LookupElement createDynamicTypeOperatorLookupElement() {
        // The element matches both "type" and "type(of:)", but only "type" is inserted; the
        // handler appends the rest of the call text.
        LookupElementBuilder builder = LookupElementBuilder.create("type")
                .withLookupString("type(of:)")
                .withTypeText("Metatype")
                .withIcon(CidrLangIcons.CodeAssistantFunction)
                .withPresentableText("type(of: Type)")
                .withInsertHandler(new InsertHandler<LookupElement>() {
                    @Override
                    public void handleInsert(InsertionContext context, LookupElement item) {
                        Document document = context.getDocument();
                        int tailOffset = context.getTailOffset();
                        // Appends the argument list after the inserted "type"; the argument is a
                        // placeholder of the form "<#T##...##...#>".
                        document.insertString(tailOffset, "(of: <#T##Type##Type#>)");

                        // Move caret to the 'of' parameter
                        Editor editor = context.getEditor();
                        // The offset 5 skips "(of: " and 22 is 5 plus the 17 characters of the
                        // placeholder, so the selection covers the placeholder exactly and typing
                        // replaces it; both numbers must change if the inserted text changes.
                        editor.getSelectionModel().setSelection(tailOffset + 5, tailOffset + 22);
                        editor.getCaretModel().moveToOffset(tailOffset + 5);

                        // Fold regions are recomputed right after the insertion so the editor's
                        // folding reflects the new placeholder text.
                        CodeFoldingManager.getInstance(context.getProject()).updateFoldRegions(editor);
                    }
                });

        // Ranked with low keyword priority, below ordinary high-priority keywords.
        return SwiftCompletionPriority.withExplicitProximity(builder, SwiftCompletionPriority.LOW_KEYWORD_PRIORITY);
    }

    /**
     * Produces the text actually inserted, such as "{ (a: Int, b: Int) -> Bool in  }" with both
     * flags set, or "{ a, b in  }" with neither; the names come from external labels or name
     * suggestions.
     */
    @NotNull
    private static String generateClosureInsertText(
            @NotNull SwiftFunctionType type,
            boolean showParamTypes,
            boolean showResultType
    ) {
        SwiftFunctionDomainType domain = type.getDomain();
        StringBuilder insertText = new StringBuilder();
        insertText.append("{ ");

        // A closure with no parameters gets no parameter list, no return type and no "in", so its
        // whole text is "{  }".
        if (domain.itemCount() > 0) {
            Set<String> usedNames = new HashSet<>();
            boolean isFirst = true;

            if (showParamTypes) {
                insertText.append('(');
            }

            for (SwiftFunctionDomainType.ParameterItem item : domain.getItems()) {
                if (!isFirst) {
                    insertText.append(", ");
                }

                String name = item.getExternalName();

                // Unlabelled parameters take the first suggested name for their type and symbol;
                // this relies on `suggestNames` returning at least one name.
                if (name == null) {
                    List<String> names = SwiftNameSuggestionManager.suggestNames(item.getSwiftType(),
                            (SwiftSymbol) item.getSymbolResult().getSymbol());
                    name = names.get(0);
                }

                // Names already used in this closure are passed in so that two parameters of the
                // same type still get distinct names.
                name = SwiftNameSuggestionManager.makeUniqueName(name, usedNames);
                usedNames.add(name);
                insertText.append(name);

                // Canonical rather than presentable text is used here because this text goes into
                // source code.
                if (showParamTypes) {
                    insertText.append(": ");
                    insertText.append(item.getSwiftType().getCanonicalText());
                }

                isFirst = false;
            }

            if (showParamTypes) {
                insertText.append(')');
            }

            // The return type is only written inside the parameter branch, so `showResultType` has
            // no effect on a closure without parameters.
            if (showResultType) {
                insertText.append(" -> ");
                insertText.append(type.getImage().getCanonicalText());
            }

            // The space after "in" together with the closing " }" leaves a gap before the brace.
            insertText.append(" in ");
        }

        // The closing brace is appended in every case, so the text always forms a balanced closure
        // literal.
        insertText.append(" }");

        return insertText.toString();
    }

    /**
     * Builds the display text, which always shows parameter types and the return type in
     * presentable form, for example "{ (Int, String) -> Bool in ... }", or "{ ... }" when there
     * are no parameters.
     */
    @NotNull
    private static String generateClosureLookupText(@NotNull SwiftFunctionType type) {
        SwiftFunctionDomainType domain = type.getDomain();
        StringBuilder lookupText = new StringBuilder();
        lookupText.append("{ ");

        // Unlike the insert text, this display ignores the counting maps and always shows the full
        // signature, so every closure candidate can be told apart in the list.
        if (domain.itemCount() > 0) {
            lookupText.append("(");
            boolean isFirst = true;

            for (SwiftFunctionDomainType.ParameterItem item : domain.getItems()) {
                if (!isFirst) {
                    lookupText.append(", ");
                }

                lookupText.append(item.getSwiftType().getPresentableText());

                isFirst = false;
            }

            lookupText.append(")");

            lookupText.append(" -> ");
            lookupText.append(type.getImage().getPresentableText());

            lookupText.append(" in ");
        }

        // The ellipsis stands for the body in the popup; it is never inserted.
        lookupText.append("... }");

        return lookupText.toString();
    }

    /**
     * The lookup string is the bare keyword and only the presentation adds the hash sign;
     * parentheses take precedence over the space flag, and with both flags false no insert handler
     * is set.
     */
    @NotNull
    public static LookupElementBuilder buildAfterHashKeywordLookupElement(
            @NotNull final String keyword, final boolean parentheses, final boolean space
    ) {
        @SuppressWarnings("ConstantConditions") @NotNull LookupElementBuilder builder =
                buildKeywordLookupElementWithoutInsertHandler(keyword)
                        .withPresentableText("#" + keyword)
                        .withInsertHandler(parentheses ? ParenthesesInsertHandler.getInstance(true) :
                                space ? AddSpaceInsertHandler.INSTANCE : null);

        return builder;
    }

    /**
     * The colon is part of the inserted keyword text while the list shows only the keyword;
     * accepting it then adds a trailing space.
     */
    @NotNull
    public static LookupElementBuilder buildWithColonKeywordLookupBuilder(@NotNull final String keyword) {
        @SuppressWarnings("ConstantConditions") @NotNull LookupElementBuilder builder =
                buildKeywordLookupElementWithoutInsertHandler(keyword + ":")
                        .withPresentableText(keyword)
                        .withInsertHandler(AddSpaceInsertHandler.INSTANCE);

        return builder;
    }

    /**
     * Applies the current global scheme's Swift keyword colour and style, but sets no insert
     * handler, so callers add their own.
     */
    @NotNull
    public static LookupElementBuilder buildKeywordLookupElementWithoutInsertHandler(@NotNull String keyword) {
        @SuppressWarnings("ConstantConditions") @NotNull LookupElementBuilder builder =
                withKeywordAttributes(LookupElementBuilder.create(keyword));

        return builder;
    }

    /**
     * Used both for keywords and for initializer symbols in `withBasicPresentation`, so
     * initializers are shown styled as keywords.
     */
    @NotNull
    private static LookupElementBuilder withKeywordAttributes(@NotNull LookupElementBuilder elementBuilder) {
        @SuppressWarnings("ConstantConditions") @NotNull LookupElementBuilder builder =
                withTextAttributes(elementBuilder, SwiftHighlighterColors.SWIFT_KEYWORD);

        return builder;
    }

    /**
     * The attributes are read from the global colour scheme each time an element is built, so
     * changes to the scheme apply to later completions.
     */
    @NotNull
    private static LookupElementBuilder withTextAttributes(@NotNull LookupElementBuilder elementBuilder,
                                                           @NotNull TextAttributesKey attributesKey) {
        EditorColorsScheme scheme = EditorColorsManager.getInstance().getGlobalScheme();
        TextAttributes attributes = scheme.getAttributes(attributesKey);

        // A missing attribute set is logged and the builder is returned unstyled instead of
        // failing completion.
        if (attributes == null) {
            OCLog.LOG.warn("null attributes for attributeKey:  " + attributesKey.toString());
            return elementBuilder;
        }

        @SuppressWarnings("ConstantConditions") @NotNull LookupElementBuilder builder =
                withTextAttributes(elementBuilder, attributes);

        return builder;
    }

    /**
     * Copies foreground colour, bold and selected text effects from the editor attributes onto the
     * lookup item text; background and italic are not applied.
     */
    @NotNull
    private static LookupElementBuilder withTextAttributes(@NotNull LookupElementBuilder elementBuilder,
                                                           @NotNull TextAttributes attributes) {
        elementBuilder = elementBuilder.withItemTextForeground(attributes.getForegroundColor());

        // Bit 1 of the font type marks bold text
        if ((attributes.getFontType() & 1) != 0) {
            elementBuilder = elementBuilder.bold();
        }

        EffectType effectType = attributes.getEffectType();

        // All four underline-like effects map to plain underlining, since lookup items have one
        // underline style; effect types not listed leave the builder as it is.
        switch (effectType) {
            case LINE_UNDERSCORE:
            case WAVE_UNDERSCORE:
            case BOLD_LINE_UNDERSCORE:
            case BOLD_DOTTED_LINE: {
                elementBuilder = elementBuilder.withItemTextUnderlined(true);
                break;
            }
            case STRIKEOUT: {
                elementBuilder = elementBuilder.strikeout();
                break;
            }
        }

        @SuppressWarnings("ConstantConditions") @NotNull LookupElementBuilder builder = elementBuilder;

        return builder;
    }

    /**
     * Fills in name and icon from the lookup object; objects that are neither a module file nor a
     * symbol result pass through unchanged.
     */
    @NotNull
    public static LookupElementBuilder withBasicPresentation(@NotNull LookupElementBuilder element) {
        Object object = element.getObject();

        // Module files are shown by their module name with the framework icon.
        if (object instanceof SwiftModuleFile) {
            String text = ((SwiftModuleFile) object).getModuleName();
            element = element.withPresentableText(text);
            element = element.withIcon(CidrLangIcons.Framework);
        }

        // The symbol check guards the cast, because the result's symbol might not be a
        // `SwiftSymbol`.
        if (object instanceof SwiftSymbolResult &&
                ((SwiftSymbolResult) object).getSymbol() instanceof SwiftSymbol) {
            SwiftSymbol symbol = (SwiftSymbol) ((SwiftSymbolResult) object).getSymbol();
            String text = symbol.getName();

            element = element.withPresentableText(text);

            Icon icon = symbol.getIcon();

            if (icon != null) {
                element = element.withIcon(icon);
            }

            // Initializer entries take the keyword styling, on top of their name and icon.
            if (symbol instanceof SwiftInitializerSymbol) {
                element = withKeywordAttributes(element);
            }
        }

        @SuppressWarnings("ConstantConditions") @NotNull LookupElementBuilder builder = element;
        return builder;
    }

    /**
     * Extends `withBasicPresentation` with type-aware details: call signature, type text, bolding
     * for members of the current type and the initializer value as tail text. The result's
     * substitutor and the called reference resolve generic types before they are shown.
     */
    @NotNull
    public static LookupElementBuilder withPresentation(
            @NotNull LookupElementBuilder element,
            @Nullable SwiftReferenceExpression calledReference,
            boolean isCall,
            @NotNull SwiftTypePresentationKind presentationKind
    ) {
        // Basic presentation runs first, so the presentable text set below for calls replaces the
        // bare name it set.
        element = withBasicPresentation(element);

        Object object = element.getObject();

        if (object instanceof SwiftSymbolResult &&
                ((SwiftSymbolResult) object).getSymbol() instanceof SwiftSymbol) {
            SwiftSymbolResult<?> symbolResult = (SwiftSymbolResult<?>) object;
            SwiftSymbol symbol = (SwiftSymbol) symbolResult.getSymbol();
            SwiftSubstitutor substitutor = symbolResult.getSubstitutor();

            SwiftType symbolType = symbol.getSwiftType();

            if (symbolType != null) {
                // Substituting with the called reference specialises generic parameters to the
                // receiver, so a member of `Array<Int>` shows `Int` rather than its generic
                // parameter.
                symbolType = substitutor.substitute(symbolType, calledReference);
            }

            // For a call the list shows the name plus signature, such as "append(contentsOf:
            // [Int])", and the type text switches to the return type; the assertion expects every
            // callable symbol to have a function type.
            if (symbol.isCallable() && isCall) {
                assert symbolType instanceof SwiftFunctionType;

                SwiftFunctionType signature = (SwiftFunctionType) symbolType;
                element = element.withPresentableText(
                        symbol.getName() + printFunctionSignature(signature.getDomain(), presentationKind)
                );
                // After this the type text describes what the call returns, not the function type.
                symbolType = signature.getImage();
            }

            if (symbolType != null) {
                element = element.withTypeText(symbolType.getPresentation(presentationKind));
            }

            SwiftDeclarationKind kind = symbol.getDeclarationKind();

            // Fields and methods are bolded only when their containing class is the same symbol as
            // the substitutor's self; this is a reference comparison, so an equal but different
            // symbol object does not count.
            if (kind == SwiftDeclarationKind.field || kind == SwiftDeclarationKind.method) {
                SwiftTypeSymbol substitutorSelf = substitutor.getSelf();
                SwiftTypeSymbol symbolContainingClass = SwiftResolveUtil.findContainingClass((SwiftMemberSymbol) symbol);

                if (symbolContainingClass == substitutorSelf) {
                    element = element.bold();
                }
            }

            // Enum cases, fields and globals with a static initializer show it as grey tail text;
            // for example `let limit = 100` is shown as "limit (= 100)", and longer text is cut at
            // 25 characters with an ellipsis.
            if (kind == SwiftDeclarationKind.enumCase ||
                    kind == SwiftDeclarationKind.field ||
                    kind == SwiftDeclarationKind.globalVariable
            ) {
                String expression = findInitializerText(symbol);

                if (expression != null) {
                    element = element.withTailText(
                            " (= " + SwiftPresentationUtil.trimWithEllipsis(expression, VALUE_TAIL_TEXT_MAX_LENGTH) + ")",
                            true
                    );
                }
            }

            @SuppressWarnings("ConstantConditions") @NotNull LookupElementBuilder builder = element;
            return builder;
        }

        @SuppressWarnings("ConstantConditions") @NotNull LookupElementBuilder builder = element;
        return builder;
    }

    /**
     * The decorator forces the element into the automatic popup even where the platform would
     * otherwise leave it out; all other behaviour goes to the wrapped element.
     */
    @NotNull
    public static LookupElement withWorthShowingInAutoPopup(@NotNull LookupElement lookup) {
        @SuppressWarnings("ConstantConditions") @NotNull LookupElement element = new LookupElementDecorator<LookupElement>(lookup) {
            @Override
            public boolean isWorthShowingInAutoPopup() {
                return true;
            }
        };

        return element;
    }

    /**
     * Returns null for null symbols and for symbols that cannot own an initializer, which turns
     * off the tail text in `withPresentation`.
     */
    @Nullable
    private static String findInitializerText(@Nullable SwiftSymbol symbol) {
        if (symbol instanceof SwiftInitializerOwnerSymbol) {
            return ((SwiftInitializerOwnerSymbol) symbol).getStaticInitializerText();
        } else {
            return null;
        }
    }

    /**
     * Round-bracket form of the signature printer.
     */
    @Nls
    @NotNull
    public static String printFunctionSignature(@NotNull SwiftFunctionDomainType domain, @NotNull final SwiftTypePresentationKind presentationKind) {
        @SuppressWarnings("ConstantConditions") @NotNull String s = printFunctionSignature(domain, presentationKind, false);
        return s;
    }

    /**
     * Prints each item as "label: Type" or just "Type", for example "(x: Int, String)"; brackets
     * replace parentheses when `inBrackets` is set, and an empty domain gives "()" or "[]".
     */
    @Nls
    @NotNull
    public static String printFunctionSignature(@NotNull SwiftFunctionDomainType domain,
                                                @NotNull final SwiftTypePresentationKind presentationKind,
                                                boolean inBrackets) {
        final StringBuilder buffer = new StringBuilder();
        buffer.append(inBrackets ? "[" : "(");
        for (SwiftFunctionDomainType.ParameterItem item : domain.getItems()) {
            final String name = item.getExternalName();
            if (name != null) {
                buffer.append(name).append(": ");
            }
            buffer.append(item.getSwiftType().getPresentation(presentationKind));
            // A separator is appended after every item and the last one is cut off below, instead
            // of checking for the first item.
            buffer.append(", ");
        }
        // Removes the final ", " only when there was at least one item; without this check an
        // empty list would lose its opening bracket.
        if (domain.itemCount() > 0) {
            buffer.setLength(buffer.length() - 2);
        }
        buffer.append(inBrackets ? "]" : ")");
        @SuppressWarnings("ConstantConditions") @NotNull String s = buffer.toString();

        return s;
    }

    /**
     * Returns the index where the trailing run of optional parameters starts, or -1 when the last
     * parameter is required or there are none; for [required, optional, required, optional,
     * optional] the result is 3, and for [optional, required] it is -1.
     */
    public static int getFirstOptionalParameterIndex(@NotNull SwiftFunctionDomainType functionDomain) {
        int result = -1;
        int currentParameterIndex = 0;
        boolean lastParameterWasOptional = false;

        for (SwiftFunctionDomainType.ParameterItem item : functionDomain.getItems()) {
            // A required parameter resets the result, so only an optional run that lasts to the
            // end of the list counts.
            if (!item.isOptional()) {
                result = -1;
            } else if (!lastParameterWasOptional) {
                result = currentParameterIndex;
            }

            lastParameterWasOptional = item.isOptional();
            currentParameterIndex++;
        }

        return result;
    }

    /**
     * Handles accepting an argument label: it makes sure a colon and, if the style asks for it, a
     * space follow the label, then either moves past an existing argument expression or inserts
     * and selects a placeholder for the given element item.
     */
    public static InsertHandler<LookupElement> createParameterNameInsertHandler(final SwiftSequencedType.Item elementItem) {
        return new InsertHandler<LookupElement>() {
            @Override
            public void handleInsert(InsertionContext context, LookupElement item) {
                Document document = context.getDocument();
                // Works from the caret position after insertion, which lies just after the
                // completed label.
                int offset = context.getEditor().getCaretModel().getOffset();

                // With the caret at the very end of the document, where no character can be read,
                // nothing is inserted at all.
                if (offset < 0 || offset >= document.getTextLength()) {
                    return;
                }

                // An existing colon is reused so that re-completing a label does not produce
                // "label::".
                if (document.getCharsSequence().charAt(offset) != ':') {
                    document.insertString(offset, ":");
                }

                // The offset now points past the colon, whether it was inserted or was already
                // there.
                offset++;

                // An existing space is reused in the same way, and the offset moves past it either
                // way.
                if (context.getCodeStyleSettings().SPACE_AFTER_COLON) {
                    if (offset >= document.getTextLength() || document.getCharsSequence().charAt(offset) != ' ') {
                        document.insertString(offset, " ");
                    }

                    offset++;
                }

                // The completion character is not inserted
                context.setAddCompletionChar(false);

                PsiDocumentManager.getInstance(context.getProject()).commitDocument(document);

                // The document is committed first so the PSI reflects the inserted colon before
                // the argument is looked up at the caret.
                PsiElement elementAtCaret = context.getFile().findElementAt(context.getEditor().getCaretModel().getOffset());
                final SwiftArgument argument = PsiTreeUtil.getParentOfType(elementAtCaret, SwiftArgument.class);

                // When the argument already has a real expression, the handler only moves the
                // caret past the colon and keeps that expression.
                if (argument != null &&
                        argument.getExpression() != null &&
                        !(argument.getExpression() instanceof SwiftEmptyExpression)) {
                    context.getEditor().getCaretModel().moveToOffset(offset);
                } else {
                    // Otherwise a placeholder for the element's type is inserted right after the
                    // colon and separator.
                    String placeholder = SwiftCallableInsertHandler.INSTANCE.getArgumentPlaceholderText(elementItem);

                    document.insertString(offset, placeholder);

                    // A leading ampersand is kept out of the selection, so typing replaces only
                    // the value part of an inout placeholder.
                    int selectionOffset = placeholder.charAt(0) == '&' ? 1 : 0;
                    context.getEditor().getSelectionModel().setSelection(offset + selectionOffset, offset + placeholder.length());
                    context.getEditor().getCaretModel().moveToOffset(offset + selectionOffset);

                    // Fold regions are recomputed after the placeholder is inserted, as in the
                    // `type(of:)` handler.
                    CodeFoldingManager.getInstance(context.getProject()).updateFoldRegions(context.getEditor());
                }
            }
        };
    }

    /**
     * Resolves the type and passes it on only if it is a function type, so the consumer is called
     * at most once and never for other types.
     */
    public static void extractAndProcessFunctionType(@NotNull SwiftType type,
                                                     @NotNull Consumer<SwiftFunctionType> consumer) {
        SwiftType resolvedType = type.resolveType();

        // Exactly one level of optional is removed, so `((Int) -> Void)?` reaches the consumer but
        // a doubly optional function type does not.
        if (resolvedType instanceof SwiftOptionalType) {
            resolvedType = ((SwiftOptionalType) resolvedType).getComponent().resolveType();
        }

        if (resolvedType instanceof SwiftFunctionType) {
            consumer.consume((SwiftFunctionType) resolvedType);
        }
    }

    /**
     * A keyword together with its ranking and insert behaviour; the keyword is a token type or a
     * string and is rendered by its `toString()`.
     */
    public static class Keyword {
        @NotNull
        public final Object myKeyword;
        @NotNull
        public final SwiftCompletionPriority myPriority;
        @Nullable
        public final InsertHandler<LookupElement> myInsertHandler;

        public Keyword(@NotNull Object keyword,
                       @Nullable SwiftCompletionPriority priority,
                       @Nullable InsertHandler<LookupElement> insertHandler) {
            myKeyword = keyword;
            // Without an explicit priority, the priority is looked up from the keyword's text.
            myPriority = priority != null ?
                    priority : SwiftCompletionPriority.getKeywordPriority(keyword.toString());
            // Without an explicit handler, the default depends on membership in the two
            // no-trailing-space sets.
            myInsertHandler = insertHandler != null ?
                    insertHandler : getDefaultInsertHandler(keyword);
        }

        /**
         * Returns null, meaning nothing is added after insertion, for keywords such as "nil" or
         * "#endif" that are normally followed by punctuation or a line break; every other keyword
         * gets a trailing space.
         */
        @Nullable
        private static InsertHandler<LookupElement> getDefaultInsertHandler(Object keyword) {
            return NO_TRAILING_SPACE_KEYWORDS.contains(keyword) ||
                    NO_TRAILING_SPACE_STRINGS.contains(keyword) ?
                    null : AddSpaceInsertHandler.INSTANCE;
        }

        /**
         * Builds a fresh keyword-styled element each time, attaches the handler only when there is
         * one, and applies the priority last.
         */
        public LookupElement buildLookupElement() {
            LookupElementBuilder builder = buildKeywordLookupElementWithoutInsertHandler(myKeyword.toString());

            if (myInsertHandler != null) {
                builder = builder.withInsertHandler(myInsertHandler);
            }

            return SwiftCompletionPriority.withExplicitProximity(builder, myPriority);
        }
    }
}
