/*
 * Builds closure-literal completion items for Swift parameters of function type. Callers first
 * register each candidate signature with addSignature, which counts how often each label,
 * parameter count and parameter domain occurs. generateClosureInsertText reads those counts to
 * decide whether parameter types, the result type, parentheses and the "in" keyword must be
 * written out to tell closures apart. The call-argument flag, computed from the surrounding PSI
 * unless passed in, makes a lone tuple parameter appear as its elements. Lookup strings are built
 * in the element constructor, so every signature must be registered before
 * createClosureLookupElement is called.
 */
package com.jetbrains.swift.completion;

import com.intellij.application.options.CodeStyle;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ObjectIntHashMap;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.completion.inserthandlers.SwiftClosureInsertHandler;
import com.jetbrains.swift.lang.generate.SwiftGenerateUtils;
import com.jetbrains.swift.lang.generate.SwiftParameterName;
import com.jetbrains.swift.psi.SwiftBracketArgumentList;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SwiftClosureCompleter {
  /**
   * Number of registered signatures per label; null labels are never counted.
   */
  private final ObjectIntHashMap<String> myNameToCount = new ObjectIntHashMap<>();
  /**
   * Number of registered signatures per parameter count after unwrapping; fastutil's addTo treats
   * an absent key as the default value 0.
   */
  private final Int2IntOpenHashMap mySizeToCount = new Int2IntOpenHashMap();
  /**
   * Number of registered signatures per unwrapped domain, keyed by the domain type's equality.
   */
  private final ObjectIntHashMap<SwiftSequencedType<?>> myDomainToCount = new ObjectIntHashMap<>();

  private final boolean myIsCallArgument;
  private final PsiElement myContext;
  @NotNull
  private final CommonCodeStyleSettings myCodeStyle;

  @SuppressWarnings("UnusedDeclaration")
  public SwiftClosureCompleter(@NotNull PsiElement context) {
    // Treated as a call argument when a call expression or bracket argument list encloses the
    // context.
    this(context, isCallArgument(context));
  }

  public SwiftClosureCompleter(@NotNull PsiElement context, boolean isCallArgument) {
    myIsCallArgument = isCallArgument;
    myContext = context;

    myCodeStyle = CodeStyle.getLanguageSettings(context.getContainingFile());
  }

  private static boolean isCallArgument(@Nullable PsiElement context) {
    // The parent search is strict and stops at the nearest SwiftControlFlowOwner, so a call
    // outside an enclosing closure or function body does not count.
    return PsiTreeUtil.getParentOfType(context, SwiftCallExpression.class,
                                       true, SwiftControlFlowOwner.class) != null ||
           PsiTreeUtil.getParentOfType(context, SwiftBracketArgumentList.class,
                                       true, SwiftControlFlowOwner.class) != null;
  }

  public void addSignature(@Nullable String name, @NotNull SwiftFunctionType type) {
    // Only logs the error; the signature is still counted below.
    if (type.isAutoclosure()) {
      OCLog.LOG.error("it's not allowed to pass a closure as @autoclosure argument: " + type.getPresentableText());
    }
    SwiftSequencedType<?> domain = unwrapDomain(type);
    int size = domain.itemCount();

    // increment returns false for an absent key, so the first occurrence is stored as 1 instead.
    if (name != null && !myNameToCount.increment(name)) {
      myNameToCount.put(name, 1);
    }
    mySizeToCount.addTo(size, 1);
    if (!myDomainToCount.increment(domain)) {
      myDomainToCount.put(domain, 1);
    }
  }

  // In call arguments a single tuple parameter is presented as the tuple's own elements
  @NotNull
  private SwiftSequencedType<? extends SwiftSequencedType.Item> unwrapDomain(@NotNull SwiftFunctionType type) {
    SwiftFunctionDomainType domain = type.getDomain();
    // Example: a call-argument domain whose only item is (Int, String) is returned as that
    // two-item tuple, so its size becomes 2 and two closure parameters are generated.
    if (myIsCallArgument && domain.itemCount() == 1) {
      SwiftType singleArgument = domain.get(0).getSwiftType();
      if (shouldUnwrapDomainArgument(singleArgument)) {
        // The type is resolved before the tuple check, so a non-tuple type that resolves to a
        // tuple is also unwrapped.
        singleArgument = singleArgument.resolveType();
        if (singleArgument instanceof SwiftTupleType) {
          return ((SwiftTupleType)singleArgument);
        }
      }
    }

    return domain;
  }

  private static boolean shouldUnwrapDomainArgument(SwiftType singleArgument) {
    if (singleArgument instanceof SwiftTupleType) {
      SwiftTupleType tuple = (SwiftTupleType)singleArgument;
      // One-element tuples and tuples containing a nested tuple stay wrapped; any non-tuple passes
      // and is unwrapped only if it resolves to a tuple.
      return tuple.itemCount() != 1 && tuple.getItems().stream().noneMatch(it -> (it.getSwiftType() instanceof SwiftTupleType));
    }
    return true;
  }

  @NotNull
  public LookupElement createClosureLookupElement(@Nullable @NlsSafe String label, @NotNull SwiftFunctionType type,
                                                  boolean skipClosingBrace) {
    if (type.isAutoclosure()) {
      OCLog.LOG.error("it's not allowed to pass a closure as @autoclosure argument: " + type.getPresentableText());
    }
    LookupElement element = new SwiftClosureLookupElement(label, type, skipClosingBrace);
    return SwiftCompletionPriority.withPriority(element, SwiftCompletionPriority.CLOSURE_ARGUMENT_PRIORITY);
  }

  @NotNull
  public SwiftClosureInsertHandler createInsertHandler(@NotNull SwiftFunctionType type) {
    return new SwiftClosureInsertHandler(type, unwrapDomain(type));
  }

  @NotNull
  @NlsSafe
  public String generateClosureInsertText(@Nullable @NlsSafe String name, @NotNull SwiftFunctionType type, boolean skipClosingBrace) {
    SwiftSequencedType<? extends SwiftSequencedType.Item> domain = unwrapDomain(type);
    int parameterCount = domain.itemCount();

    // Types are shown when the label is not unique and another signature has the same parameter
    // count, or when the domain still holds unsubstituted generics. Example: two signatures with
    // label "f" and two parameters each give a name count of 2 and a size count of 2, so types are
    // written.
    boolean showParamTypes = myNameToCount.get(name) != 1 && mySizeToCount.get(parameterCount) > 1 ||
                             !SwiftSubstitutionUtil.isFullySubstitutedDomain(type, SwiftSubstitutor.EMPTY);
    // The result type is shown when the label is not unique and another signature shares the same
    // domain, or when the result type is not fully substituted.
    boolean showResultType = myNameToCount.get(name) != 1 && myDomainToCount.get(domain) > 1 ||
                             !SwiftSubstitutionUtil.isFullySubstitutedType(type.getImage());
    // Typed parameters need parentheses, as does a result type with no parameters, giving "() ->
    // T".
    boolean showDomainParentheses = showParamTypes || showResultType && parameterCount == 0;
    // With no parameters and nothing typed, "in" is dropped. Example: two untyped parameters x and
    // y give "{x, y in }" when SPACE_WITHIN_BRACES is off.
    boolean showInKeyword = showParamTypes || showResultType || parameterCount > 0;

    @NlsSafe StringBuilder insertText = new StringBuilder();

    insertText.append("{");
    if (myCodeStyle.SPACE_WITHIN_BRACES) {
      insertText.append(" ");
    }
    if (showDomainParentheses) {
      insertText.append('(');
    }

    // Names are suggested from the domain items, so the list has one entry per item read in the
    // loop.
    List<SwiftParameterName> parameterNames = SwiftGenerateUtils.suggestParameterNames(null, domain.getItems());
    for (int i = 0; i < domain.itemCount(); ++i) {
      if (i > 0) {
        insertText.append(", ");
      }
      insertText.append(SwiftGenerateUtils.prepareParameterText(parameterNames.get(i), SwiftDeclarationKind.closure));

      if (showParamTypes) {
        insertText.append(": ");
        // Types are rendered relative to the completion context.
        insertText.append(domain.get(i).getSwiftType().getReferenceAdjustedText(myContext));
      }
    }
    if (showDomainParentheses) {
      insertText.append(')');
    }
    if (showResultType) {
      insertText.append(" -> ");
      insertText.append(type.getImage().getReferenceAdjustedText(myContext));
    }
    if (showInKeyword) {
      insertText.append(" in ");
    }
    if (myCodeStyle.SPACE_WITHIN_BRACES) {
      insertText.append(" ");
    }
    // With skipClosingBrace set, the text ends open after "in".
    if (!skipClosingBrace) {
      insertText.append("}");
    }

    return insertText.toString();
  }

  @NlsSafe
  @NotNull
  private String generateClosureLookupText(@NotNull SwiftFunctionType type) {
    SwiftSequencedType<?> domain = unwrapDomain(type);
    @NlsSafe StringBuilder lookupText = new StringBuilder();
    lookupText.append("{");
    if (myCodeStyle.SPACE_WITHIN_BRACES) {
      lookupText.append(" ");
    }

    // Unlike the insert text, the display form always shows parentheses, parameter types and the
    // result type, followed by an ellipsis for the body.
    lookupText.append("(");
    StringUtil.join(domain.getItems(), it -> it.getSwiftType().getPresentableText(), ", ", lookupText);
    lookupText.append(") -> ");
    lookupText.append(type.getImage().getPresentableText());
    lookupText.append(" in \u2026");

    if (myCodeStyle.SPACE_WITHIN_BRACES) {
      lookupText.append(" ");
    }
    lookupText.append("}");

    return lookupText.toString();
  }

  /**
   * An inner class, so it reads the enclosing completer's counts and code style; the lookup string
   * is fixed at construction.
   */
  class SwiftClosureLookupElement extends SwiftLookupElement<SwiftFunctionType> {
    @NotNull private final String myPrefix;
    @NotNull private final String myLookupString;

    SwiftClosureLookupElement(@Nullable @NlsSafe String label, @NotNull SwiftFunctionType type, boolean skipClosingBrace) {
      super(type);

      // A label becomes a "label: " prefix on both the lookup string and the displayed text.
      myPrefix = label != null ? label + ": " : "";
      myLookupString = myPrefix + generateClosureInsertText(label, type, skipClosingBrace);
    }

    @Override
    @Nullable
    protected InsertHandler<? super SwiftLookupElement<? super SwiftFunctionType>> getInsertHandler() {
      // A new insert handler is built on each call from the stored function type.
      return createInsertHandler(getObject());
    }

    @Override
    public void renderElementForCache(@NotNull LookupElementPresentation presentation) {
      // The displayed text is the fully typed form, while completion matching uses the shorter
      // insert text.
      presentation.setItemText(myPrefix + generateClosureLookupText(getObject()));
      presentation.setItemTextBold(true);
      presentation.setIcon(AllIcons.Nodes.Lambda);
    }

    @Override
    @NotNull
    public String getLookupString() {
      return myLookupString;
    }
  }
}
