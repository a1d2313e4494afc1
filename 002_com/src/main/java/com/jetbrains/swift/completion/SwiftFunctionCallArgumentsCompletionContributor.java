/*
 * Offers argument-label completions inside a Swift call's argument list, for both basic and smart
 * completion. It triggers when the caret is on a reference that forms a whole argument and either
 * comes right before ":" or sits in an unnamed argument not preceded by a dot. For each resolved
 * callee variant that is a function signature, the arguments written before the caret are mapped
 * to parameters to find where to resume, and skipped labeled parameters are offered up to the
 * first non-optional one. Tuple variants offer their labels minus those already typed elsewhere in
 * the list. Nothing is offered while the project's KEYWORDS_ONLY flag is TRUE.
 */
package com.jetbrains.swift.completion;

import com.intellij.codeInsight.completion.AutoCompletionContext;
import com.intellij.codeInsight.completion.AutoCompletionDecision;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.StandardPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.mapping.ArgumentResult;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftArgumentList;
import com.jetbrains.swift.psi.SwiftReferenceElement;
import com.jetbrains.swift.psi.impl.types.sequence.SwiftTypeAssignabilityChecker;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftBuildingService;

import icons.CidrLangIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.patterns.PlatformPatterns.psiElement;

public class SwiftFunctionCallArgumentsCompletionContributor extends CompletionContributor {
  @Nullable
  @Override
  public AutoCompletionDecision handleAutoCompletionPossibility(@NotNull AutoCompletionContext context) {
    // Always asks for the lookup list instead of inserting a single candidate on its own, so a
    // lone label is never applied without the user picking it.
    return AutoCompletionDecision.SHOW_LOOKUP;
  }

  /**
   * The first alternative covers an argument that already has a label; the second covers a bare
   * expression argument, and its not-after-dot check keeps member access such as ".foo" out.
   */
  private static final ElementPattern<PsiElement> IN_ARGUMENT_LABEL =
    StandardPatterns.or(
      psiElement().withParent(psiElement(SwiftReferenceElement.class).withParent(SwiftArgument.class)).beforeLeaf(psiElement().withText(":")),
      StandardPatterns.and(
        StandardPatterns.not(psiElement().afterLeaf(psiElement(SwiftParserTypes.DOT))),
        psiElement().withParent(psiElement(SwiftReferenceElement.class).withParent(SwiftArgument.class)).with(new PatternCondition<PsiElement>("without name") {
          @Override
          public boolean accepts(@NotNull PsiElement element, ProcessingContext context) {
            // The withParent chain above already requires an enclosing SwiftArgument, so the
            // assert holds whenever this condition is evaluated.
            SwiftArgument argument = PsiTreeUtil.getNonStrictParentOfType(element, SwiftArgument.class);
            assert argument != null;
            return SwiftCompletionUtil.isArgumentNameEmpty(argument);
          }
        })
      )
    );
  public SwiftFunctionCallArgumentsCompletionContributor() {
    extend(CompletionType.BASIC, IN_ARGUMENT_LABEL, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
        SwiftFunctionCallArgumentsCompletionContributor.addLabelCompletions(parameters, result);
      }
    });
    extend(CompletionType.SMART, IN_ARGUMENT_LABEL, new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters, ProcessingContext context, @NotNull CompletionResultSet result) {
        SwiftFunctionCallArgumentsCompletionContributor.addLabelCompletions(parameters, result);
      }
    });
  }

  private static void addLabelCompletions(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    Project project = parameters.getOriginalFile().getProject();
    if (project.getUserData(SwiftKeywordCompletionContributor.KEYWORDS_ONLY) == Boolean.TRUE) return;

    SwiftArgument argument = PsiTreeUtil.getParentOfType(parameters.getPosition(), SwiftArgument.class);
    if (argument == null) return;
    SwiftArgumentList arguments = PsiTreeUtil.getParentOfType(argument, SwiftArgumentList.class);
    if (arguments == null) return;

    int index = argument.getIndex();
    SwiftTypeAssignabilityChecker checker = new SwiftTypeAssignabilityChecker(argument);
    // Only the arguments before the caret are turned into a tuple type, at positions 0..index-1.
    // The first argument has none before it, so the empty VOID tuple is used. In f(a: 1, b: 2, |)
    // index is 2, and the type is built from the two earlier arguments.
    SwiftTupleType argumentsType = index == 0 ? SwiftType.VOID : SwiftBuildingService.buildArgumentListType(arguments, index - 1, false);
    List<SwiftSequencedType> variants = SwiftResolveUtil.getCalledFunctionVariants(argument, true);
    // Used only by the tuple branch below.
    List<String> typedNames = collectTypedParameterNames(parameters);
    // From Swift 3 on, an optional parameter matched by an earlier argument also moves the resume
    // point; before that, only non-optional matched parameters do.
    boolean isSwift3 = SwiftCompilerSettings.getSwiftVersion(argument).isOrGreaterThan(3, 0);

    for (SwiftSequencedType variant : variants) {
      if (variant instanceof SwiftFunctionDomainType) {
        SwiftFunctionDomainType domain = (SwiftFunctionDomainType)variant;
        // A variant whose signature cannot take the arguments typed so far gives no mapping and is
        // skipped.
        SwiftCallArgumentMap<Object> callMap = domain.mapTupleArguments(argumentsType, argument, checker, true, true);
        if (callMap == null) continue;

        // exclude already known parameters
        int parameterToStart = -1;
        // Ends up holding the parameter matched by the last qualifying earlier argument, or -1 if
        // none qualified.
        for (int i = 0; i < index; i++) {
          int parameterIndex = callMap.getParameter(i);
          if (parameterIndex != -1) {
            SwiftFunctionDomainType.ParameterItem parameter = domain.get(parameterIndex);
            if (!parameter.isOptional() || isSwift3) {
              parameterToStart = parameterIndex;
            }
          }
        }

        // complete skipped and not yet known parameters
        parameterToStart++;
        // Example: for parameters (x: Int = 0, y: Int, z: Int) with nothing matched, optional x is
        // offered if mapped as Skipped and the loop goes on. Non-optional y is offered and ends
        // the loop, so z is never offered.
        for (int i = parameterToStart; i < domain.itemCount(); i++) {
          SwiftFunctionDomainType.ParameterItem parameter = domain.get(i);
          final ArgumentResult mapping = callMap.getMapping(i);
          if ((mapping instanceof ArgumentResult.Skipped) && parameter.getExternalName() != null) {
            result.addElement(createParameterLookupElement(parameter, parameter.getExternalName()));
          }
          if (!parameter.isOptional())
            break;
        }
      }
      else if (variant instanceof SwiftTupleType) {
        // Copied per variant so each variant starts from the full typed list. Each typed name
        // cancels only one equal label, so a label that occurs twice in a tuple is still offered
        // once.
        List<String> typedNamesCopy = ContainerUtil.newArrayList(typedNames);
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
   * Shows the label with a ":" tail and the parameter's type, and ranks it with the explicit
   * proximity HIGH_PRIORITY40. The insert handler comes from the item itself.
   */
  private static LookupElement createParameterLookupElement(SwiftSequencedType.Item item, String name) {
    LookupElementBuilder element = LookupElementBuilder.create(name)
      .withTailText(":")
      .withTypeText(item.getSwiftType().getPresentableText())
      .withIcon(CidrLangIcons.CodeAssistantParameter)
      .withInsertHandler(SwiftCompletionUtil.createParameterNameInsertHandler(item));
    return SwiftCompletionPriority.withExplicitProximity(element, SwiftCompletionPriority.HIGH_PRIORITY40);
  }

  @NotNull
  private static List<String> collectTypedParameterNames(@NotNull CompletionParameters parameters) {
    List<String> names = ContainerUtil.newArrayList();
    // Used to leave the caret's own argument out, since its text is still being typed.
    SwiftArgument argumentAtCaret = PsiTreeUtil.getNonStrictParentOfType(parameters.getPosition(), SwiftArgument.class);
    SwiftArgumentList arguments = PsiTreeUtil.getNonStrictParentOfType(parameters.getPosition(), SwiftArgumentList.class);

    // With no enclosing argument list the result is an empty list.
    if (arguments != null) {
      for (SwiftArgument argument : arguments.getArgumentList()) {
        if (argument != argumentAtCaret && argument.isNamed()) {
          names.add(argument.getName());
        }
      }
    }

    return names;
  }
}
