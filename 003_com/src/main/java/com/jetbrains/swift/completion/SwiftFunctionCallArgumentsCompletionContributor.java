/*
 * Offers argument labels as completion items inside Swift call and tuple argument lists. A pattern
 * picks caret positions in an argument's reference that sit right before ':' or belong to an
 * argument with no label yet, excluding positions after a dot and empty call or subscript lists.
 * Basic and smart completion both route to one method that resolves candidate signatures for the
 * argument and turns their external parameter names into lookup items. Function signatures are
 * walked from the parameter matched to the argument, while tuple types offer names not already
 * typed in the list.
 */
package com.jetbrains.swift.completion;

import com.intellij.codeInsight.completion.AutoCompletionContext;
import com.intellij.codeInsight.completion.AutoCompletionDecision;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.PsiElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftArgumentList;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;

import icons.CidrLangIcons;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftFunctionCallArgumentsCompletionContributor extends com.jetbrains.swift.completion.SwiftCompletionContributor {
  /**
   * The leaf must be inside a reference that is itself inside an argument. The "without name"
   * condition looks up the enclosing argument and throws through requireNonNull if none is found.
   */
  private static final ElementPattern<PsiElement> IN_ARGUMENT_LABEL = PlatformPatterns.psiElement()
    .withParent(PlatformPatterns.psiElement(SwiftReferenceElement.class)
                  .withParent(SwiftArgument.class))
    .andOr(PlatformPatterns.psiElement().beforeLeaf(":"),
           PlatformPatterns.psiElement()
             .with(new PatternCondition<PsiElement>("without name") {
               @Override
               public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
                 return SwiftPsiUtil.isArgumentNameEmpty(Objects.requireNonNull(PsiTreeUtil.getParentOfType(element, SwiftArgument.class)));
               }
             })
             .andNot(PlatformPatterns.psiElement()
                       .afterLeaf(PlatformPatterns.psiElement(SwiftParserTypes.DOT)))
             .andNot(SwiftCompletionLocations.IN_EMPTY_SUBSCRIPT_ARGUMENT_LIST)
             .andNot(SwiftCompletionLocations.IN_EMPTY_CALL_ARGUMENT_LIST));

  public SwiftFunctionCallArgumentsCompletionContributor() {
    // The same label logic is registered for basic and smart completion, so labels appear in
    // either mode.
    extend(CompletionType.BASIC, IN_ARGUMENT_LABEL, new CompletionProvider<CompletionParameters>() {

      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
        addLabelCompletions(parameters, result);
      }

    });

    extend(CompletionType.SMART, IN_ARGUMENT_LABEL, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
        addLabelCompletions(parameters, result);
      }
    });
  }

  private static void addLabelCompletions(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    // When the project's KEYWORDS_ONLY data is TRUE, no labels are added.
    if (parameters.getOriginalFile().getProject().getUserData(SwiftKeywordCompletionContributor.KEYWORDS_ONLY) == Boolean.TRUE) {
      return;
    }

    SwiftArgument argument = PsiTreeUtil.getParentOfType(parameters.getPosition(), SwiftArgument.class);
    if (argument == null) return;
    SwiftArgumentList arguments = PsiTreeUtil.getParentOfType(argument, SwiftArgumentList.class);
    if (arguments == null) return;

    // Only the first invocation checks access modifiers, so invoking completion again also shows
    // candidates that those checks would drop.
    boolean checkAccessModifiers = parameters.getInvocationCount() <= 1;
    final List<SwiftSequencedType<?>> variants = SwiftResolveUtil.getArgumentVariants(argument, true, checkAccessModifiers, argument.getIndex());
    final List<String> typedNames = collectTypedParameterNames(parameters);

    for (SwiftSequencedType<?> variant : variants) {
      if (variant instanceof SwiftFunctionDomainType) {
        final SwiftFunctionDomainType domain = (SwiftFunctionDomainType)variant;
        // A negative index means the argument maps to no parameter of this signature, so the
        // signature contributes nothing.
        final int parameterToStart = SwiftResolveUtil.getFunctionParameterIndexByArgument(argument, domain);
        if (parameterToStart < 0) continue;

        // This is a budget of labels to offer. Each variadic or optional parameter adds one, and
        // each parameter that reaches the end of the loop spends one. For example, with (a: Int =
        // 0, b: Int, c: Int) starting at a, the budget goes 1→2→1 at a and 1→0 at b, so a and b
        // are offered and c is not.
        int parametersToShow = 1;
        for (int i = parameterToStart; i < domain.itemCount(); i++) {
          final SwiftFunctionDomainType.ParameterItem parameter = domain.get(i);

          if (parameter.isVariadic() || parameter.isOptional()) parametersToShow++;
          // If the previous argument already maps to this same variadic parameter, the caret
          // continues that variadic run, which takes no label. The continue skips both the label
          // and the budget decrement.
          if (parameter.isVariadic()) {
            final SwiftArgument prevArgument = PsiTreeUtil.getPrevSiblingOfType(argument, SwiftArgument.class);
            boolean startsVariadic = prevArgument == null ||
                                     SwiftResolveUtil.getFunctionParameterIndexByArgument(prevArgument, domain) != i;
            if (!startsVariadic) continue;
          }

          // Parameters without an external name still spend budget but add no item.
          if (parameter.isNamed()) {
            result.addElement(createParameterLookupElement(parameter, parameter.getExternalName()));
          }

          if (--parametersToShow <= 0) break;
        }
      }
      else if (variant instanceof SwiftTupleType) {
        // Each tuple variant gets its own copy so one variant's removals don't affect the next.
        // remove drops a single occurrence: with typed ["x"] and items x, y, only y is offered.
        List<String> typedNamesCopy = new ArrayList<>(typedNames);
        for (SwiftSequencedType.Item item : ((SwiftTupleType)variant).getItems()) {
          String name = item.getExternalName();
          if (!StringUtil.isEmpty(name) && !typedNamesCopy.remove(name)) {
            result.addElement(createParameterLookupElement(item, name));
          }
        }
      }
    }
  }

  /**
   * Builds an item that shows the label with a ':' tail and the item's type, uses the item's
   * insert handler, and ranks it at the argument-label priority.
   */
  private static LookupElement createParameterLookupElement(SwiftSequencedType.Item item, String name) {
    final LookupElementBuilder element = LookupElementBuilder
      .create(name)
      .withTailText(":")
      .withTypeText(item.getSwiftType().getPresentableText())
      .withIcon(CidrLangIcons.CodeAssistantParameter)
      .withInsertHandler(SwiftCompletionUtil.createParameterNameInsertHandler(item));
    return SwiftCompletionPriority.withPriority(element, SwiftCompletionPriority.ARGUMENT_LABEL_PRIORITY);
  }

  @NotNull
  private static List<String> collectTypedParameterNames(@NotNull CompletionParameters parameters) {
    final List<String> names = new ArrayList<>();
    final SwiftArgument argumentAtCaret = PsiTreeUtil.getNonStrictParentOfType(parameters.getPosition(), SwiftArgument.class);
    final SwiftArgumentList arguments = PsiTreeUtil.getNonStrictParentOfType(parameters.getPosition(), SwiftArgumentList.class);
    if (arguments != null) {
      for (SwiftArgument argument : arguments.getArgumentList()) {
        if (argument != argumentAtCaret && argument.isNamed()) {
          names.add(argument.getName());
        }
      }
    }
    return names;
  }

  @Nullable
  @Override
  public AutoCompletionDecision handleAutoCompletionPossibility(@NotNull final AutoCompletionContext context) {
    // Always asks for the lookup to be shown, so a single candidate label is never inserted on its
    // own.
    return AutoCompletionDecision.SHOW_LOOKUP;
  }
}
