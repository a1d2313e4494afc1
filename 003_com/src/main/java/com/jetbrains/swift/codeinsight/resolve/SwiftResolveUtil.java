/*
 * Static helpers for Swift name resolution. They build search scopes, find the PSI elements that
 * own local declarations, climb from an embedded Swift fragment to its host, and map call
 * arguments to parameters of resolved function signatures. They also look types up in a module's
 * global symbols and test relations between standard library types such as pointers, AnyObject and
 * AnyHashable. Several methods go through getPsiContext, so files, offsets and generic owners come
 * from the host element rather than the fragment. Argument mapping has an order:
 * getArgumentVariants or getCalledFunctionVariants produce candidate parameter lists, and
 * getFunctionParameterIndexByArgument then picks one argument's slot in a chosen list.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveState;
import com.intellij.psi.search.DelegatingGlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLanguageKind;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.preprocessor.OCFileUtil;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;
import com.jetbrains.swift.SwiftLanguage;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil;
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCacheUtils;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftTypeResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable;
import com.jetbrains.swift.codeinsight.resolve.recursive.IncompleteResolveException;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGenericReferenceInfo;
import com.jetbrains.swift.languageKind.SwiftLanguageKind;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftArgumentList;
import com.jetbrains.swift.psi.SwiftArgumentListItem;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftAttributesHolder;
import com.jetbrains.swift.psi.SwiftCall;
import com.jetbrains.swift.psi.SwiftCallableDeclaration;
import com.jetbrains.swift.psi.SwiftCallableReferenceElement;
import com.jetbrains.swift.psi.SwiftCapture;
import com.jetbrains.swift.psi.SwiftCaptureExpression;
import com.jetbrains.swift.psi.SwiftCaptureList;
import com.jetbrains.swift.psi.SwiftCatchClause;
import com.jetbrains.swift.psi.SwiftClosureExpression;
import com.jetbrains.swift.psi.SwiftClosureSignature;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDeclarationSpecifier;
import com.jetbrains.swift.psi.SwiftDeinitializerDeclaration;
import com.jetbrains.swift.psi.SwiftElseClause;
import com.jetbrains.swift.psi.SwiftEnumCaseClause;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftFile;
import com.jetbrains.swift.psi.SwiftForInStatement;
import com.jetbrains.swift.psi.SwiftGenericArgumentClause;
import com.jetbrains.swift.psi.SwiftGenericOwnerDeclaration;
import com.jetbrains.swift.psi.SwiftIfStatement;
import com.jetbrains.swift.psi.SwiftMemberDeclaration;
import com.jetbrains.swift.psi.SwiftModifierBlock;
import com.jetbrains.swift.psi.SwiftParenthesizedExpression;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.SwiftSwitchCase;
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftWhileStatement;
import com.jetbrains.swift.psi.impl.SwiftPsiUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtilKt;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.impl.SymbolProps;
import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftBuiltinProtocolImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares no fields, so every helper here is a stateless static method.
 */
public final class SwiftResolveUtil {

  /**
   * A file is in the returned scope when the project's all-scope contains it or when the module IO
   * cache reports it as a library module file. All other scope queries stay with the wrapped base
   * scope.
   */
  public static @NotNull GlobalSearchScope getAllScope(@NotNull Project project) {
    return new DelegatingGlobalSearchScope(ProjectScope.getAllScope(project)) {
      @Override
      public boolean contains(@NotNull VirtualFile file) {
        return myBaseScope.contains(file) || SwiftModuleIOCacheUtils.isLibraryModuleFile(file);
      }
    };
  }

  /**
   * Follows PSI context links rather than plain parents, so an embedded fragment can reach an
   * owner in its host. The search stops at the first element of any listed kind. SwiftFile is one
   * of those kinds, so for an element below a Swift file the search stops at that file at the
   * latest.
   */
  public static @Nullable PsiElement findVariableDeclarationOwner(@NotNull PsiElement expression) {
    return PsiTreeUtil.getContextOfType(expression, SwiftCodeBlock.class,
                                        SwiftCallableDeclaration.class,
                                        SwiftClosureExpression.class,
                                        SwiftModifierBlock.class,
                                        SwiftForInStatement.class,
                                        SwiftIfStatement.class,
                                        SwiftElseClause.class,
                                        SwiftWhileStatement.class,
                                        SwiftSwitchCase.class,
                                        SwiftDeinitializerDeclaration.class,
                                        SwiftElseClause.class,
                                        SwiftFile.class,
                                        SwiftTypeDeclaration.class,
                                        SwiftCatchClause.class);
  }

  /**
   * The outermost variable declaration owner around the place that is still inside its nearest type declaration or
   * file (a function body, closure or block); null when the place sits directly in a type or file. A local declared
   * outside it is reached from a nested type.
   */
  public static @Nullable PsiElement findTopMostLocalVariableDeclarationOwner(@NotNull PsiElement place) {
    PsiElement result = null;
    PsiElement owner = findVariableDeclarationOwner(place);
    // Each pass records the current owner and asks for the next one outward, and the walk stops at
    // the first type declaration or file. Example: for a place in a closure inside a method body
    // inside a class, the loop records the closure's owners, then the method's code block, then
    // the method. It returns the last of these before reaching the class.
    while (owner != null && !(owner instanceof SwiftTypeDeclaration) && !(owner instanceof SwiftFile)) {
      result = owner;
      owner = findVariableDeclarationOwner(owner);
    }
    return result;
  }

  /**
   * The language kind is always Swift. A resolve configuration gives a source-parsing inclusion
   * context built from it, and without one the file gets an empty context.
   */
  public static @NotNull OCInclusionContext getInclusionContext(@NotNull PsiFile file, @Nullable OCResolveConfiguration configuration) {
    OCLanguageKind kind = SwiftLanguageKind.INSTANCE;
    return configuration != null ? OCInclusionContext.sourceParsingContext(configuration, kind, file) : OCInclusionContext.empty(kind, file);
  }

  /**
   * Starts from the host context of the element and accepts that element itself if it is a generic
   * owner. A null element yields null without touching the PSI.
   */
  public static @Nullable SwiftGenericOwnerDeclaration<?> getGenericContext(@Nullable PsiElement element) {
    return element != null ? PsiTreeUtil.getNonStrictParentOfType(getPsiContext(element), SwiftGenericOwnerDeclaration.class) : null;
  }

  @Contract("null->null; !null->!null")
  public static @Nullable VirtualFile getVirtualFile(@Nullable PsiElement element) {
    // Goes through findContainingFile, so for an embedded fragment this is the host's file, not
    // the fragment's own.
    if(element == null)  return null;
    PsiFile psiFile = findContainingFile(element);
    return OCFileUtil.getVirtualFile(psiFile);
  }

  /**
   * Any enclosing code block at any depth makes the element local; a null element is never local.
   */
  public static boolean isLocalReferenceElement(SwiftReferenceTypeElement typeElement) {
    return typeElement != null && PsiTreeUtil.getParentOfType(typeElement, SwiftCodeBlock.class) != null;
  }

  /**
   * Produces one type per type element, in the clause's order; a missing clause gives an empty
   * list rather than null.
   */
  public static @NotNull List<SwiftType> getGenerics(@Nullable SwiftGenericArgumentClause clause) {
    if (clause == null) return Collections.emptyList();
    List<SwiftTypeElement> list = clause.getTypeElementList();
    return ContainerUtil.map(list, typeElement -> typeElement.getType());
  }

  public static @NotNull List<SwiftSequencedType<?>> getArgumentVariants(@NotNull SwiftArgument argument, boolean incompleteCode, boolean checkAccessModifiers,
                                                                          int checkUpToArgument) {

    final PsiElement parent = argument.getParent();
    if (parent == null) return Collections.emptyList();
    final PsiElement grandParent = parent.getParent();

    // An argument whose list sits in a parenthesized expression has no call to resolve. Candidates
    // therefore come from the types expected for the whole expression. The tuple and function
    // checks are independent, so one expected type may add a tuple, a function domain or both.
    if (grandParent instanceof SwiftParenthesizedExpression) {
      List<SwiftExpectedTypeInfo> types = SwiftExpectedTypeProvider.getExpectedTypes(grandParent, incompleteCode, checkAccessModifiers);
      List<SwiftSequencedType<?>> results = new ArrayList<>();
      for (SwiftExpectedTypeInfo info : types) {
        SwiftType type = info.getType();
        SwiftTupleType tupleType = SwiftTypeUtilKt.asTupleType(type);
        if (tupleType != null) results.add(tupleType);
        SwiftFunctionType functionType = SwiftTypeUtilKt.asFunctionType(type);
        if (functionType != null) {
          results.add(functionType.getDomain());
        }
      }
      return results;
    }
    // Otherwise the argument belongs to a call, and candidates are the parameter domains of every
    // function the invoked expression resolves to.
    SwiftCall<?> call = argument.getCall();
    if (call != null) {
      return getCalledFunctionVariants(call, call.getInvokedExpression(), incompleteCode, checkAccessModifiers, checkUpToArgument)
        .collect(Collectors.toList());
    }
    // Neither shape matched. The error is logged and an empty list is returned, so callers see no
    // candidates instead of an exception.
    OCLog.LOG.error("Unknown call for argument " + argument);
    return Collections.emptyList();
  }

  public static @NotNull Stream<SwiftFunctionDomainType> getCalledFunctionVariants(@NotNull SwiftCallableReferenceElement<?> call,
                                                                                    @Nullable SwiftExpression invokedExpression,
                                                                                    boolean incompleteCode, boolean checkAccessModifiers,
                                                                                    int checkUpToArgument) {
    // Argument labels are only available when the invoked expression is a reference expression;
    // any other callee passes null labels to type preparation.
    List<String> argumentLabels = invokedExpression instanceof SwiftReferenceExpression ? ((SwiftReferenceExpression)invokedExpression).getLabelNames() : null;
    SwiftPlace place = SwiftPlace.of(invokedExpression, call.getProject());

    // The reference is resolved eagerly here, but the access filter and type mapping run only when
    // the caller consumes the stream. Results whose prepared type is not a function type are
    // dropped, so the stream can be empty even when resolution succeeded.
    return call.multiResolveReference(false, checkUpToArgument, !incompleteCode).stream()
        .filter(result -> !checkAccessModifiers || result.isAccessible())
        .map(result -> SwiftTypeUtilKt.asFunctionType(SwiftTypeUtil.prepareType(result, argumentLabels, true, place))).filter(Objects::nonNull).map(type -> type.getDomain());
  }

  /**
   * Returns the corresponding function parameter index for given argument. In case when index can not be determined -1 is returned.
   */
  public static int getFunctionParameterIndexByArgument(@NotNull SwiftArgument argument, @NotNull SwiftFunctionDomainType functionDomain) {
    final List<SwiftFunctionDomainType.ParameterItem> parameters = functionDomain.getItems();
    // A function without parameters has no slot for any argument.
    if (parameters.isEmpty()) return -1;
    final int argumentIndex = argument.getIndex();
    assert argumentIndex != -1;

    // A named argument is matched by external name first. If no parameter carries that name, it
    // falls through to positional matching like an unnamed one.
    if (argument.isNamed()) {
      String argumentName = argument.getName();
      assert argumentName != null;
      final int parameterIndex = findParameterByName(parameters, argumentName);
      if (parameterIndex != -1) return parameterIndex;
    }

    //try to find similarity
    SwiftArgument pivotArgument = getPreviousNamedArgument(argument);
    // Positional matching counts from a pivot: the nearest earlier argument that has a name, whose
    // parameter slot is known or can be found.
    int pivotParameterIndex;
    // With no earlier named argument, the first argument of the list is the pivot and is assumed
    // to fill parameter 0.
    if (pivotArgument == null) {
      pivotArgument = Objects.requireNonNull(PsiTreeUtil.findChildOfType(argument.getParent(), SwiftArgument.class));
      pivotParameterIndex = 0;
    }
    else {
      // If the pivot's name matches no parameter, the pivot is mapped by this same method. That
      // recursion moves to an even earlier pivot, and a -1 from it ends the whole lookup.
      pivotParameterIndex = findParameterByName(parameters, pivotArgument.getName());
      if (pivotParameterIndex == -1) {
        pivotParameterIndex = getFunctionParameterIndexByArgument(pivotArgument, functionDomain);
        if (pivotParameterIndex == -1) return -1;
      }
    }

    // Without optional or variadic parameters the answer would be the pivot's slot plus this
    // distance; the loop below widens the distance for skipped optional parameters.
    int distanceFromPivotArgument = argumentIndex - pivotArgument.getIndex();
    final boolean isNamedArgument = isNamed(argument);
    final boolean isPivotArgumentNamed = isNamed(pivotArgument);
    // Each optional parameter whose namedness differs from the argument's is taken as skipped,
    // which adds one to the distance and one more loop turn. At the pivot's own slot (i is 0) it
    // is skipped only if it also differs from the pivot. Example: parameters x, optional named y,
    // unnamed z, and the call f(x: 1, 2). The pivot "x: 1" is at 0 and the distance is 1; at i
    // equal to 1, y is optional and named while "2" is not, so the distance becomes 2 and the
    // result is slot 2.
    for (int i = 0; i <= distanceFromPivotArgument; i++) {
      final int parameterIndex = pivotParameterIndex + i;
      // Running past the last parameter means the argument fits no slot.
      if (parameterIndex >= parameters.size()) return -1;
      final SwiftFunctionDomainType.ParameterItem parameter = parameters.get(parameterIndex);
      // A variadic parameter absorbs this argument and everything after it, so its slot is
      // returned at once.
      if (parameter.isVariadic()) return parameterIndex;
      if (parameter.isOptional() && (i != 0 || parameter.isNamed() != isPivotArgumentNamed) && parameter.isNamed() != isNamedArgument) {
        distanceFromPivotArgument++;
      }
    }

    return pivotParameterIndex + distanceFromPivotArgument;
  }

  private static @Nullable SwiftArgument getPreviousNamedArgument(@NotNull SwiftArgument argument) {
    SwiftArgument result = argument;
    // The do-while makes sure the argument itself is never returned, only an earlier sibling.
    // Siblings with an empty name are passed over, and null means no earlier argument has a name.
    do {
      result = PsiTreeUtil.getPrevSiblingOfType(result, SwiftArgument.class);
    }
    while (result != null && SwiftPsiUtil.isArgumentNameEmpty(result));
    return result;
  }

  private static int findParameterByName(@NotNull List<SwiftFunctionDomainType.ParameterItem> functionParameters, @Nullable String name) {
    // Returns the first match or -1. StringUtil.equals treats two nulls as equal, so a null name
    // matches the first parameter that has no external name.
    return ContainerUtil.indexOf(functionParameters, item -> StringUtil.equals(name, item.getExternalName()));
  }

  private static boolean isNamed(@NotNull SwiftArgument argument) {
    // A completion placeholder counts as named, so code being completed is matched as if a label
    // were already typed.
    return argument.isNamed() || SwiftPsiUtil.isCompletionPlaceholder(argument);
  }

  public static <T extends SwiftSymbol> SwiftResolveResult<? extends T> extractSingleResult(@NotNull List<? extends SwiftSymbolResult<? extends T>> results) {
    // Exactly one result is required. Zero or several results both give the empty result, so an
    // ambiguity counts the same as a failure.
    return results.size() == 1 ? results.get(0) : SwiftResolveResult.empty();
  }


  public static @Nullable SwiftTypeSymbol findClass(@NonNls @NotNull QualifiedName qualifiedNameOfTopLevelClass,
                                                    @NotNull SwiftContext context) {
    // The qualifier is used as the module name and the remaining name as the type name; a name
    // without a qualifier can't name a module and yields null.
    QualifiedName qualifier = qualifiedNameOfTopLevelClass.getQualifier();
    if (qualifier == null) return null;
    return findClass(qualifiedNameOfTopLevelClass.getName(), qualifier, context);
  }

  public static @Nullable SwiftTypeSymbol findClass(@NotNull QualifiedName qualifiedName, @NotNull SwiftContext context, @NotNull OCResolveConfiguration configuration) {
    QualifiedName qualifier = qualifiedName.getQualifier();
    if (qualifier == null) return null;
    return findClass(qualifiedName.getName(), qualifier, context, configuration);
  }

  public static @Nullable SwiftTypeSymbol findClass(@NonNls @NotNull String name, @NonNls @NotNull QualifiedName moduleName,
                                                    @NotNull SwiftContext context) {
    // Without an active resolve configuration for the context there are no module symbols to
    // search.
    OCResolveConfiguration configuration = SwiftConfigurationUtil.getActiveConfiguration(context);
    if (configuration == null) return null;

    return findClass(name, moduleName, context, configuration);
  }

  public static @Nullable SwiftTypeSymbol findClass(@NotNull String name, @NotNull QualifiedName moduleName, @NotNull SwiftContext context,
                                                                        @NotNull OCResolveConfiguration configuration) {
    // Only the named module's global symbols are searched. The processor uses the global access
    // context and no generic arguments, so access levels and generic arguments don't narrow the
    // matches.
    SwiftGlobalSymbols symbols = SwiftResolveService.getInstance(configuration.getProject()).getGlobalSymbolsForModule(configuration, moduleName);
    SwiftTypeResolverProcessor processor =
      new SwiftTypeResolverProcessor(name, SwiftPlace.of(context.getProject()), SwiftGenericReferenceInfo.NONE.INSTANCE, false, SwiftAccessControlContext.GLOBAL_CONTEXT);
    symbols.process(processor, new SwiftGlobalSymbols.ProcessingContext());
    List<? extends SwiftSymbolResult<? extends SwiftTypeSymbol>> results = processor.getResults();
    // Several matches are treated like none: only a unique type is returned.
    if (results.size() != 1) return null;

    return results.get(0).getSymbol();
  }

  public static @Nullable SwiftTypeSymbol findContainingClass(@NotNull SwiftMemberSymbol symbol) {
    // Lookup begins at the member's containing type symbol, not at the member, and the found type
    // is then passed through unwrapExtensionSymbol.
    return SwiftTypeUtil.unwrapExtensionSymbol(findContainingTypeByContext(symbol.getContainingTypeSymbol()));
  }

  public static @Nullable SwiftTypeSymbol findContainingTypeByContext(
    @Nullable SwiftMemberSymbol context) {
    SwiftMemberSymbol base = context;
    // Walks outward through containing type symbols, starting with the given one. Generic symbols
    // and type aliases are passed over, and null comes back when the chain ends without another
    // type symbol.
    while (base != null) {
      if (base instanceof SwiftTypeSymbol) {
        if (!(base instanceof SwiftGenericSymbol) && !(base instanceof SwiftTypeAliasSymbol)) {
          return (SwiftTypeSymbol)base;
        }
      }
      base = base.getContainingTypeSymbol();
    }
    return null;
  }

  public static @Nullable SwiftTypeSymbol getContainingClass(@NotNull PsiElement place) {
    // Uses strict PSI parents, not context links, so a place in an embedded fragment does not see
    // the host's type. A type declaration given as place is not its own container.
    SwiftTypeDeclaration typeDeclaration = PsiTreeUtil.getParentOfType(place, SwiftTypeDeclaration.class);
    return typeDeclaration != null ? typeDeclaration.getSwiftSymbol() : null;
  }

  @Contract("null -> null")
  public static PsiFile findContainingFile(@Nullable PsiElement e) {
    if (e == null) return null;
    // The file is taken from the host context, so an embedded fragment reports its host's file.
    return getPsiContext(e).getContainingFile();
  }

  public static @NotNull PsiElement getPsiContext(@NotNull PsiElement place) {
    // Throws for an invalidated element, so later steps never read a stale tree.
    PsiUtilCore.ensureValid(place);
    PsiFile file = place.getContainingFile();
    // A place without a file is logged as an error and returned unchanged, letting callers go on
    // with a best effort.
    if (file == null) {
      OCLog.LOG.error("Containing file is null for " + place);
      return place;
    }
    // Climbs while the current file has a context element in the Swift language, moving to that
    // element and its file each time. It stops at the first missing or non-Swift context, which
    // may leave the place unchanged. The null check on the file guards against a context element
    // that has no containing file.
    for (PsiElement context = file.getContext(); context != null && context.getLanguage() == SwiftLanguage.INSTANCE; context = file != null ? file.getContext() : null) {
      place = context;
      file = place.getContainingFile();
    }
    return place;
  }

  public static @Nullable Integer getContextOffset(@NotNull PsiElement element) {
    PsiElement context = getPsiContext(element);
    // An element that is its own context is not embedded and has no offset to report, so null is
    // returned; otherwise the host element's start offset is used.
    if (context != element) {
      return context.getTextRange().getStartOffset();
    }
    return null;
  }

  public static int getContextOffsetOrZero(@NotNull PsiElement element) {
    Integer startOffsetOrNull = getContextOffset(element);
    // Turns the not-embedded case (null) into an offset of zero.
    return startOffsetOrNull == null ? 0 : startOffsetOrNull.intValue();
  }

  public static @NotNull SymbolProps props(@NlsSafe @NotNull String name, @NotNull PsiElement context) {
    // The props take the context and text offset from the element and empty attributes. The last
    // component is null.
    return new SymbolProps(SwiftContext.of(context),
                           name,
                           context.getTextOffset(),
                           SwiftAttributesInfo.EMPTY,
                           null);
  }

  public static @Nullable SwiftInitializerSymbol findSingleInitializer(@NotNull QualifiedName qname, @NotNull SwiftPlace context) {
    // The place serves as the lookup context, and an unresolvable or ambiguous type name gives
    // null before any members are scanned.
    SwiftTypeSymbol typeSymbol = findClass(qname, context);
    if(typeSymbol == null)  return null;

    // A null name with only the initializer kind collects every initializer of the type, so the
    // result is non-null only for a type with exactly one.
    final SwiftResolverProcessor<SwiftInitializerSymbol> processor =
      new SwiftResolverProcessor<>(null, context, SwiftDeclarationKind.initializer.asEnumSet());
    typeSymbol.processMembers(processor, ResolveState.initial());
    List<? extends SwiftSymbolResult<? extends SwiftInitializerSymbol>> results = processor.getResults();
    if(results.size() == 1) {
      return results.get(0).getSymbol();
    }

    return null;
  }

  public static boolean isClassOrStatic(@NotNull SwiftSymbol symbol) {
    // Non-member symbols are never counted, whatever their declaration says.
    return symbol instanceof SwiftMemberSymbol && ((SwiftMemberSymbol)symbol).isStatic();
  }

  @Contract("null, _ -> false")
  public static boolean isAnyObject(@Nullable SwiftTypeSymbol possibleAnyObjectProtocol, @NotNull Project project) {
    // Both conditions must hold: the symbol must be the builtin protocol implementation and carry
    // the AnyObject name. A user type with that name does not count.
    return possibleAnyObjectProtocol instanceof SwiftBuiltinProtocolImpl && possibleAnyObjectProtocol.hasQualifiedName(SwiftCommonClassNames.swiftAnyObject, project);
  }

  public static boolean isAnyHashableAndHashable(@NotNull SwiftTypeSymbol possibleAnyHashable, @NotNull SwiftTypeSymbol possibleHashable,
                                                 @NotNull SwiftContext context) {
    // The first symbol must be named AnyHashable. The second one need not be Hashable itself; it
    // only has to be assignable to a Hashable class type created in this context.
    if (!possibleAnyHashable.hasQualifiedName(SwiftCommonClassNames.anyHashable, context.getProject())) return false;
    SwiftClassType hashable = SwiftTypeFactory.getInstance().createClassType(SwiftCommonClassNames.swiftHashable, context);
    return hashable.isAssignableFrom(possibleHashable.getSwiftType(), context);
  }

  public static boolean isImplicitlyAssignablePointer(
    SwiftSymbolResult<? extends SwiftTypeSymbol> param,
    SwiftSymbolResult<? extends SwiftTypeSymbol> arg,
    @NotNull SwiftContext context) {
    // Direction matters: the parameter must be the immutable pointer and the argument the mutable
    // one, never the reverse. Typed pointers must also agree on their element type, while raw
    // pointers have none to compare.
    return isPointerAndMutablePointer(param, arg, context) || isRawPointerAndMutableRawPointer(param.getSymbol(), arg.getSymbol(),
                                                                                           context.getProject());
  }

  private static boolean isPointerAndMutablePointer(
    SwiftSymbolResult<? extends SwiftTypeSymbol> possiblePointer,
    SwiftSymbolResult<? extends SwiftTypeSymbol> possibleMutablePointer,
    @NotNull SwiftContext context) {
    SwiftTypeSymbol possiblePointerSymbol = possiblePointer.getSymbol();
    SwiftTypeSymbol possibleMutablePointerSymbol = possibleMutablePointer.getSymbol();
    if (!possiblePointerSymbol.hasQualifiedName(SwiftCommonClassNames.swiftUnsafePointer, context.getProject())) return false;
    if (!possibleMutablePointerSymbol.hasQualifiedName(SwiftCommonClassNames.swiftUnsafeMutablePointer, context.getProject())) return false;

    // The first generic parameter of each pointer type is read through the substitutor of its
    // result; a substitution may be missing and then is null.
    SwiftType arg1 = possiblePointer.getSubstitutor().getSubstitution(possiblePointerSymbol.getGenericParameters().get(0));
    SwiftType arg2 = possibleMutablePointer.getSubstitutor().getSubstitution(possibleMutablePointerSymbol.getGenericParameters().get(0));

    // Two missing substitutions count as equal through the identity check. If only one is missing,
    // the pair is rejected.
    return arg1 == arg2 || arg1 != null && arg2 != null && arg1.equalsInContext(arg2, context);
  }

  private static boolean isRawPointerAndMutableRawPointer(@NotNull SwiftTypeSymbol possiblePointer,
                                                          @NotNull SwiftTypeSymbol possibleMutablePointer,
                                                          @NotNull Project project) {
    return possiblePointer.hasQualifiedName(SwiftCommonClassNames.swiftUnsafeRawPointer, project) &&
           possibleMutablePointer.hasQualifiedName(SwiftCommonClassNames.swiftUnsafeMutableRawPointer, project);
  }

  public static boolean isInStaticContext(@NotNull PsiElement place) {
    // Starts from the nearest member declaration reached through context links and moves outward.
    SwiftMemberDeclaration declaration = PsiTreeUtil
      .getContextOfType(place, SwiftMemberDeclaration.class);
    // A member declared directly in a type decides the answer; declarations with no containing
    // type, such as local functions, are passed over for the next one outward. An enum case is
    // always static, and any other member is static only with a class or static specifier.
    while (declaration != null) {
      SwiftTypeDeclaration containingClass = declaration.getContainingClass();
      if (containingClass != null) {
        if (declaration instanceof SwiftEnumCaseClause) {
          return true;
        }
        if (declaration instanceof SwiftAttributesHolder) {
          SwiftAttributes attributes = ((SwiftAttributesHolder)declaration).getAttributes();
          return attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.CLASS) ||
                 attributes.hasDeclarationSpecifier(SwiftDeclarationSpecifiers.STATIC);
        }
        // Such a member is logged as an error and treated as an instance context.
        OCLog.LOG.error("member declaration without attributes: " + declaration.getClass());
        return false;
      }
      declaration = PsiTreeUtil.getContextOfType(declaration, true, SwiftMemberDeclaration.class);
    }
    return false;
  }

  public static boolean isTypeOfSymbol(@NotNull SwiftSymbol symbol) {
    VirtualFile file = symbol.getContainingFile();
    // All four checks must hold: a function symbol, of global function kind, named "type", in a
    // file that SwiftModuleUtil accepts as a Swift module.
    return symbol instanceof SwiftFunctionSymbol
           && symbol.getDeclarationKind() == SwiftDeclarationKind.globalFunction
           && "type".equals(symbol.getName()) && SwiftModuleUtil.isSwiftModule(file);
  }

  /**
   * For a call argument expression finds the single expected parameter type.
   *
   * @param expression function argument expression
   * @return found parameter type or null
   */
  public static @Nullable SwiftType findCorrespondingParameterType(@NotNull SwiftExpression expression) {
    // Only expressions in an argument position of a call are considered, and anything else gives
    // null at once.
    if (!SwiftResolveUtil.isCallArgument(expression)) return null;

    List<SwiftExpectedTypeInfo> types = SwiftExpectedTypeProvider.getExpectedTypes(expression, false);
    // Several expected types, for example from overloads, count as no answer, the same as none.
    return types.size() == 1 ? types.get(0).getType() : null;
  }

  public static boolean isCallArgument(@NotNull SwiftExpression expression) {
    // Two shapes count as call arguments: an item of an argument list that belongs to a call, and
    // a trailing closure placed directly under a call.
    final PsiElement parent = expression.getParent();
    if (parent == null) return false;
    else if (parent instanceof SwiftArgumentListItem) {
      PsiElement grandParent = parent.getParent();
      return grandParent instanceof SwiftArgumentList && grandParent.getParent() instanceof SwiftCall;
    }
    else if (parent instanceof SwiftTrailingClosureArgument) {
      return parent.getParent() instanceof SwiftCall;
    }
    return false;
  }

  public static boolean isWeakReference(@NotNull SwiftExpression expr, @NotNull Condition<? super SwiftCapture> captureChecker) {
    PsiElement place = expr;
    while (place != null) {
      // Each search moves to the next enclosing closure but stops at a type declaration. Capture
      // lists outside the nearest type declaration are never consulted.
      SwiftClosureExpression closure = PsiTreeUtil.<SwiftClosureExpression>getParentOfType(place, SwiftClosureExpression.class, true, SwiftTypeDeclaration.class);
      if (closure != null) {
        SwiftClosureSignature signature = closure.getClosureSignature();
        // A closure whose signature contains the expression is skipped. For that expression the
        // closure's own capture list is not an outer capture.
        if (signature != null && !PsiTreeUtil.isAncestor(signature, expr, true)) {
          SwiftCaptureList captureList = signature.getCaptureList();
          if (captureList != null) {
            for (SwiftCapture capture: captureList.getCaptureList()) {
              if (capture instanceof SwiftCaptureExpression) {
                SwiftDeclarationSpecifier specifier = capture.getDeclarationSpecifier();
                // Only capture expressions marked weak count, and the caller's checker decides
                // which of them refer to the expression.
                if (specifier != null &&
                    specifier.getDeclarationSpecifier() == SwiftDeclarationSpecifiers.WEAK && captureChecker.value(capture))
                  return true;
              }
            }
          }
        }
      }
      // The next search starts from the closure just found and moves outward. The loop ends when
      // no further closure exists before a type declaration.
      place = closure;
    }
    return false;
  }

  public static void checkNotGenericVariable(@NotNull SwiftType type) {
    // If the type resolves to a generic variable, resolution can't finish yet. The exception
    // carries that variable, and any other outcome returns normally.
    SwiftResolveResult<? extends SwiftTypeSymbol> result = SwiftTypeUtil.resolveSymbolResult(type);
    SwiftTypeSymbol symbol = result.getSymbol();
    if (symbol instanceof GenericVariable) {
      throw new IncompleteResolveException((GenericVariable)symbol);
    }
  }

  /** The state with its validity set to the given one (the candidate is still passed on, marked). */
  @NotNull
  public static ResolveState putValidityMark(@NotNull ResolveState state, @NotNull SwiftResolveResult.Validity validity) {
    return SwiftResolveStateUtil.withValidity(state, validity);
  }

  /** The state with its validity set to INVALID (the candidate is still passed on, marked). */
  @NotNull
  public static ResolveState putInvalidMark(@NotNull ResolveState state) {
    return SwiftResolveStateUtil.withInvalidMark(state);
  }
}
