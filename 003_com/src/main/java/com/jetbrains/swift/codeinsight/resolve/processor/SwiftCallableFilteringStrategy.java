/*
 * Ranks two accessible candidates from a Swift name lookup against each other, so that lookup can
 * drop the weaker one or keep both. compareAccessibleResults is the entry point. It sends pairs of
 * callables through compareCallables and pairs of non-callables through compareProperties. When
 * either of those returns Incompatible, it tries filterDuplicatingDeclarations and then
 * filterLowPriorityDeclarations. compareCallables is an ordered cascade of tie-breakers:
 * static-ness, inheritance, async match, arity, requirement priority, conversion cost, generics,
 * signature specificity and declaration origin. The first rule that decides returns. The call
 * flag, the async-context flag and the inheritance service are fixed at construction and shared by
 * every comparison.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCFileType;
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.codeinsight.resolve.SwiftCallableSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftInheritanceService;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFileHelper;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo;
import com.jetbrains.swift.codeinsight.resolve.requirements.SwiftRequirementPriorityComparator;
import com.jetbrains.swift.lang.parser.SwiftFileType;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.SwiftDynamicDomain;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftConversionCost;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftEllipsisType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftOptionalType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.symbols.SwiftCallableSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo;
import com.jetbrains.swift.symbols.SwiftLowPrioritySymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftRequirementInfo;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SwiftVariableSymbol;
import com.jetbrains.swift.symbols.swiftoc.SwiftObjcModuleDetector;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Each Dominance result is read from the first candidate's side. More, Shadows and Overrides
 * favour the first, while Less, IsShadowed and IsOverridden favour the second. Incompatible leaves
 * both candidates standing.
 */
class SwiftCallableFilteringStrategy<T extends SwiftSymbol> extends SwiftAccessControlFilteringStrategy<T> {

    /**
     * True when the reference is an actual call. It gates the rules about parameter count,
     * extension requirements, conversion cost, generics and zero-parameter preference, so a bare
     * reference to a function skips all of them.
     */
    private final boolean isCall;
    /**
     * Compared with each candidate's async flag, so that the candidate whose async status matches
     * the surrounding context wins.
     */
    private final boolean myIsInAsyncContext;
    /**
     * Obtained once from the context and used for every override, containing-type and
     * protocol-inheritor check in this strategy.
     */
    private final SwiftInheritanceService inheritanceService;

    /**
     * Takes the call and async-context flags from the reference being resolved.
     */
    SwiftCallableFilteringStrategy(@NotNull SwiftContext context, @NotNull SwiftCallableReferenceInfo callInfo) {
        this(context, callInfo.isCall(), callInfo.isInAsyncContext());
    }

    SwiftCallableFilteringStrategy(@NotNull SwiftContext context, boolean isCall, boolean inAsyncContext) {
        super(context);
        this.isCall = isCall;
        myIsInAsyncContext = inAsyncContext;
        inheritanceService = SwiftInheritanceService.getInstance(context);
    }

    /**
     * Mixed pairs, one callable and one not, are settled by the resolve state alone. Each
     * same-kind pair runs its specific comparison first. The duplicate-declaration and
     * low-priority fallbacks run only while the result is still Incompatible, so they never
     * override a decision already made.
     */
    @Override
    @NotNull
    public SwiftComparingFilteringStrategy.Dominance compareAccessibleResults(
            @NotNull SwiftSymbolResult<? extends T> symbolResult1,
            @NotNull SwiftSymbolResult<? extends T> symbolResult2,
            @NotNull ResolveState resolveState) {
        final T symbol1 = symbolResult1.getSymbol();
        final T symbol2 = symbolResult2.getSymbol();

        final boolean isFirstCallable = symbol1 instanceof SwiftCallableSymbol;
        final boolean isSecondCallable = symbol2 instanceof SwiftCallableSymbol;
        if (isFirstCallable && isSecondCallable) {
            // These casts rely on the instanceof checks just above. Both symbols are callables
            // here, so the results can be treated as callable results.
            Dominance dominance = compareCallables((SwiftSymbolResult<? extends SwiftCallableSymbol>)symbolResult1,
                                                   (SwiftSymbolResult<? extends SwiftCallableSymbol>)symbolResult2,
                                                   resolveState);
            // The fallbacks are tried in a fixed order. Library-module duplicates are checked
            // before low-priority symbols, and each runs only if the previous step left the pair
            // undecided.
            if (dominance == Dominance.Incompatible) {
                dominance = filterDuplicatingDeclarations(symbol1, symbol2, resolveState);
            }
            if (dominance == Dominance.Incompatible) {
                dominance = filterLowPriorityDeclarations(symbol1, symbol2, resolveState);
            }
            return dominance;
        } else if (!isFirstCallable && !isSecondCallable) {
            Dominance dominance = compareProperties(symbolResult1, symbolResult2);
            if (dominance == Dominance.Incompatible) {
                dominance = filterDuplicatingDeclarations(symbol1, symbol2, resolveState);
            }
            if (dominance == Dominance.Incompatible) {
                dominance = filterLowPriorityDeclarations(symbol1, symbol2, resolveState);
            }
            return dominance;
        }
        // if one symbol is callable and other is not, prefer the non-callable one
        return switch (resolveState) {
            // How strong the preference is depends on the state. An invalid state lets the
            // non-callable shadow the callable outright. Fully checked only ranks it higher. The
            // incomplete and arguments-only states decide nothing, so both candidates stay.
            case invalid -> isFirstCallable ? Dominance.IsShadowed : Dominance.Shadows;
            case fullyChecked -> isFirstCallable ? Dominance.Less : Dominance.More;
            case incomplete, argumentsOnlyChecked -> Dominance.Incompatible;
        };
    }

    /**
     * A result that is not a callable result counts as having no conversions. In such a pair, the
     * callable side's real cost is compared against NONE.
     */
    private static SwiftConversionCost getTypeConversions(@NotNull SwiftSymbolResult<?> r) {
        return r instanceof SwiftCallableSymbolResult ? ((SwiftCallableSymbolResult)r).getTypeConversions() : SwiftConversionCost.NONE;
    }

    /**
     * Decides only for pairs of properties that both have a containing type. With a Self
     * available, it checks overriding in both directions. Failing that, a member of a protocol
     * extension loses to one declared elsewhere. Every other pair is Incompatible.
     */
    @NotNull
    private SwiftComparingFilteringStrategy.Dominance compareProperties(
            @NotNull SwiftSymbolResult<? extends T> result1,
            @NotNull SwiftSymbolResult<? extends T> result2
    ) {
        final SwiftSymbol symbol1 = result1.getSymbol();
        final SwiftSymbol symbol2 = result2.getSymbol();

        if (symbol1.getDeclarationKind() == SwiftDeclarationKind.property && symbol2.getDeclarationKind() == SwiftDeclarationKind.property) {
            final SwiftTypeSymbol containingType1 = getContainingType(symbol1);
            final SwiftTypeSymbol containingType2 = getContainingType(symbol2);
            if (containingType1 != null && containingType2 != null) {
                var self = getCommonSelf(result1, result2);
                // Members looked up on a value's type share no Self: a protocol's requirement and the member of the one
                // concrete type are related in that type (as compareCallables takes a Self where there is none).
                final boolean isProtocol1 = containingType1 instanceof SwiftProtocolSymbol, isProtocol2 = containingType2 instanceof SwiftProtocolSymbol;
                if (self == null && isProtocol1 != isProtocol2 && !SwiftTypeUtil.isProtocolExtension(isProtocol1 ? containingType2 : containingType1)) {
                    self = isProtocol1 ? containingType2 : containingType1;
                }
                if (self != null) {
                    // The casts assume that a symbol of property kind is always a variable symbol.
                    final SwiftVariableSymbol memberSymbol1 = (SwiftVariableSymbol) symbol1;
                    final SwiftVariableSymbol memberSymbol2 = (SwiftVariableSymbol) symbol2;

                    // Both checks run against the same Self. If each direction holds, the two are
                    // Equal. If only one holds, the first is either overridden or overriding.
                    final boolean isOverridden = inheritanceService.checkInheriting(memberSymbol1, memberSymbol2, self);
                    final boolean overrides = inheritanceService.checkInheriting(memberSymbol2, memberSymbol1, self);

                    if (overrides && isOverridden) {
                        return Dominance.Equal;
                    } else if (isOverridden) {
                        return Dominance.IsOverridden;
                    } else if (overrides) {
                        return Dominance.Overrides;
                    }
                }
                // Reached when no Self was found or no override relation held. For example, a
                // property from a protocol extension paired with one from a struct gives
                // IsShadowed for the extension's property when it is first.
                final boolean isProtocolExtension1 = SwiftTypeUtil.isProtocolExtension(containingType1);
                final boolean isProtocolExtension2 = SwiftTypeUtil.isProtocolExtension(containingType2);
                if (isProtocolExtension1 && !isProtocolExtension2) {
                    return Dominance.IsShadowed;
                } else if (!isProtocolExtension1 && isProtocolExtension2) {
                    return Dominance.Shadows;
                }
            }
        }
        // TODO: compare more sophisticated
        return Dominance.Incompatible;
    }

    /**
     * The order of the checks below is the priority order of the rules. Each check returns as soon
     * as it decides, so moving a block changes which rule wins when two of them disagree.
     */
    private Dominance compareCallables(
            @NotNull SwiftSymbolResult<? extends SwiftCallableSymbol> result1,
            @NotNull SwiftSymbolResult<? extends SwiftCallableSymbol> result2,
            @NotNull ResolveState resolveState
    ) {
        final SwiftCallableSymbol method1 = result1.getSymbol();
        final SwiftCallableSymbol method2 = result2.getSymbol();

        // For states that are not valid, local and global functions are never ranked. Both stay as
        // candidates until the arguments are known.
        if (!resolveState.isValid()) {
            SwiftDeclarationKind declarationKind1 = method1.getDeclarationKind();
            if (declarationKind1 == SwiftDeclarationKind.localFunction || declarationKind1 == SwiftDeclarationKind.globalFunction) {
                return Dominance.Incompatible;
            }
            SwiftDeclarationKind declarationKind2 = method2.getDeclarationKind();
            if (declarationKind2 == SwiftDeclarationKind.localFunction || declarationKind2 == SwiftDeclarationKind.globalFunction) {
                return Dominance.Incompatible;
            }
        }

        SwiftFunctionType type1 = method1.getSwiftDeclaredType();
        SwiftFunctionType type2 = method2.getSwiftDeclaredType();

        // Operator-ness is taken from the first candidate only, and it also selects the
        // operator-specific inheritance branch below.
        final boolean isOperator = method1.getDeclarationKind().isOperatorFunction();

        // For non-operators, a static member beats an instance member before any inheritance or
        // signature checks run.
        if (!isOperator) {
            var static1 = method1.isStatic();
            var static2 = method2.isStatic();
            // prefer a static member to an instance member
            if (static1 && !static2) {
                return Dominance.More;
            } else if (!static1 && static2) {
                return Dominance.Less;
            }
        }

        var containingType1 = method1.getContainingTypeSymbol();
        var containingType2 = method2.getContainingTypeSymbol();
        var domain1 = type1.getDomain();
        var domain2 = type2.getDomain();

        // Member-to-member comparison with equal arity goes through checkInheritance. A null
        // result there means no decision, and the cascade continues.
        if (containingType1 != null && containingType2 != null && domain1.itemCount() == domain2.itemCount()) {
            var dominace = checkInheritance(result1, result2);
            if (dominace != null) {
                return dominace;
            }
        } else if (isOperator) {
            // For operators whose arity differs or that lack a containing type on one side: if
            // there is no common Self, the Self of whichever side has a containing type is used. A
            // global operator paired with a member operator is one such case.
            var inheritanceSelf = getCommonSelf(result1, result2);
            if (inheritanceSelf == null) {
                if (containingType1 == null && containingType2 != null) {
                    inheritanceSelf = result2.getSubstitutor().getSelf();
                } else if (containingType1 != null && containingType2 == null) {
                    inheritanceSelf = result1.getSubstitutor().getSelf();
                }
            }
            if (inheritanceSelf != null) {
                if (inheritanceService.checkInheriting(method1, method2, inheritanceSelf)) {
                    return Dominance.IsOverridden;
                } else if (inheritanceService.checkInheriting(method2, method1, inheritanceSelf)) {
                    return Dominance.Overrides;
                }
            }
        }

        var async1 = type1.isAsync();
        var async2 = type2.isAsync();
        // For example, in an async context an async first candidate against a sync second gives
        // More. Outside an async context, the same pair gives Less.
        if (async1 != async2) {
            // prefer the one whose async status matches the context
            return async1 == myIsInAsyncContext ? Dominance.More : Dominance.Less;
        }

        // For calls, fewer non-variadic parameters win when both candidates take at least one.
        // Ties and variadic domains fall through.
        if (isCall) {
            final Dominance parametersCountDominance = checkNonEmptyParameterCount(domain1, domain2);
            if (parametersCountDominance != null) {
                return parametersCountDominance;
            }
        }

        // Every rule below runs only for valid resolve states. Invalid or partial states stop here
        // with both candidates kept.
        if (!resolveState.isValid()) {
            return Dominance.Incompatible;
        }

        // choose callable from requirements extension according to priority rules
        if (isCall && containingType1 instanceof SwiftExtensionSymbol c1 && containingType2 instanceof SwiftExtensionSymbol c2 &&
            !containingType1.equals(containingType2) &&
            Objects.equals(c1.resolveBaseTypeSymbol(), c2.resolveBaseTypeSymbol())) {
            // This applies when both are members of different extensions of the same base type.
            // The requirement comparator ranks their requirement lists. An Ambiguous ranking ends
            // the comparison as Incompatible, and any other outcome continues down the cascade.
            List<SwiftRequirementInfo> r1 = containingType1.getRequirements();
            List<SwiftRequirementInfo> r2 = containingType2.getRequirements();
            switch (SwiftRequirementPriorityComparator.compareRequirements(r1, r2, getContext())) {
                case More: return Dominance.More;
                case Less: return Dominance.Less;
                case Ambiguous: return Dominance.Incompatible;
                default: break;
            }
        }

        if (isCall && domain1.itemCount() > 0 && domain2.itemCount() > 0) { // for function with no parameters type conversions is not computed
            var conv1 = getTypeConversions(result1);
            var conv2 = getTypeConversions(result2);
            // The lower conversion cost wins. A candidate that needs fewer argument conversions
            // gets More, and equal costs fall through.
            if (conv1.compareTo(conv2) < 0) {
                return Dominance.More;
            } else if (conv1.compareTo(conv2) > 0) {
                return Dominance.Less;
            }
        }

        if (isCall) {
            // A non-generic callable is preferred over a generic one for calls. When both are
            // generic or neither is, the comparison continues.
            final boolean hasGenericParameters1 = hasGenericParameters(method1);
            final boolean hasGenericParameters2 = hasGenericParameters(method2);

            if (hasGenericParameters1 && !hasGenericParameters2) {
                return Dominance.Less;
            } else if (!hasGenericParameters1 && hasGenericParameters2) {
                return Dominance.More;
            }
        }

        if (isCall) {
            // The callable with more requirements on its own generic parameters wins as the more
            // constrained candidate. For example, two requirements beat one.
            long requirements1 = countOwnGenericRequirements(method1);
            long requirements2 = countOwnGenericRequirements(method2);
            if (requirements1 < requirements2) {
                return Dominance.Less;
            } else if (requirements1 > requirements2) {
                return Dominance.More;
            }
        }

        // This runs only with equal parameter counts, which checkSignatureTypes relies on for its
        // indexing. Generic parameters are replaced by their supertypes, and each signature is
        // tested against the other. For example, f(Int) against f(Any) gives More then Less, so
        // the first wins as more specific.
        if (domain1.itemCount() == domain2.itemCount()) {
            final SwiftFunctionType signature1 = substituteGenericsWithTheirSuperTypes(method1);
            final SwiftFunctionType signature2 = substituteGenericsWithTheirSuperTypes(method2);
            final Dominance first_compare_to_second = checkSignatureTypes(signature1, signature2);
            final Dominance second_compare_to_first = checkSignatureTypes(signature2, signature1);
            if (first_compare_to_second == Dominance.Incompatible || second_compare_to_first == Dominance.Incompatible) {
                return Dominance.Incompatible;
            }

            if (first_compare_to_second == Dominance.Less && second_compare_to_first == Dominance.More) {
                return Dominance.Less;
            } else if (first_compare_to_second == Dominance.More && second_compare_to_first == Dominance.Less) {
                return Dominance.More;
            }

            // The pairs that remain here are More/More, where the signatures are mutually
            // assignable, and Less/Less, where they are unrelated. Both fall through to the later
            // rules.
            assert (first_compare_to_second == Dominance.More && second_compare_to_first == Dominance.More)
                    || (first_compare_to_second == Dominance.Less && second_compare_to_first == Dominance.Less);
        }

        if (isCall) {
            // With equal generic parameter counts, the parameters are compared pairwise in
            // declaration order. The first pair whose supertype counts differ decides, and the
            // parameter with more supertypes wins.
            List<SwiftGenericParameterSymbol> g1 = method1.getGenericParameters();
            List<SwiftGenericParameterSymbol> g2 = method2.getGenericParameters();
            if (g1.size() == g2.size()) {
                for (Pair<SwiftGenericParameterSymbol, SwiftGenericParameterSymbol> pair : ContainerUtil.zip(g1, g2)) {
                    SwiftGenericParameterSymbol p1 = pair.first;
                    SwiftGenericParameterSymbol p2 = pair.second;
                    List<SwiftClassType> s1 = p1.getSuperTypes(getProject());
                    List<SwiftClassType> s2 = p2.getSuperTypes(getProject());
                    if (s1.size() < s2.size()) {
                        return Dominance.Less;
                    } else if (s1.size() > s2.size()) {
                        return Dominance.More;
                    }
                }
            }
        }

        // Once fully checked, a member declared outside a protocol extension shadows one declared
        // inside a protocol extension.
        final boolean isProtocolExtension1 = SwiftTypeUtil.isProtocolExtension(containingType1);
        final boolean isProtocolExtension2 = SwiftTypeUtil.isProtocolExtension(containingType2);
        if (resolveState == ResolveState.fullyChecked) {
            if (!isProtocolExtension1 && isProtocolExtension2) {
                return Dominance.Shadows;
            } else if (isProtocolExtension1 && !isProtocolExtension2) {
                return Dominance.IsShadowed;
            }
        }

        final boolean isProtocol1 = containingType1 instanceof SwiftProtocolSymbol;
        final boolean isProtocol2 = containingType2 instanceof SwiftProtocolSymbol;

        // When both are protocol requirements, they are treated as Equal, and neither is
        // preferred.
        if (isProtocol1 & isProtocol2) {
            return Dominance.Equal;
        }

        if (isCall && resolveState == ResolveState.fullyChecked) {
            // prefer the function without parameters over one with parameters
            if (domain1.itemCount() == 0 && domain2.itemCount() > 0) {
                return Dominance.More;
            } else if (domain1.itemCount() > 0 && domain2.itemCount() == 0) {
                return Dominance.Less;
            }
        }

        // a Swift function shadows an Objective-C function with the same parameter names
        if (firstIsObjcAndSecondIsSwift(method1, method2) && checkSameNameSignatures(method1, method2)) {
            return Dominance.IsShadowed;
        } else if (firstIsObjcAndSecondIsSwift(method2, method1) && checkSameNameSignatures(method1, method2)) {
            return Dominance.Shadows;
        }

        // After a fully checked pass, a protocol requirement is shadowed by the other candidate.
        // This covers the case where exactly one side is a protocol member, because Equal already
        // returned when both were.
        if (resolveState == ResolveState.fullyChecked) {
            if (isProtocol2) {
                return Dominance.Shadows;
            } else if (isProtocol1) {
                return Dominance.IsShadowed;
            }

            // protocol extension shadows parent protocol extension
            if (isProtocolExtension1) {
                // At this point both containers are protocol extensions, since the mixed case
                // already returned above under the same fully checked state. That is why the
                // second cast and the two asserts hold.
                SwiftTypeSymbol base1 = ((SwiftExtensionSymbol)containingType1).resolveBaseTypeSymbol();
                SwiftTypeSymbol base2 = ((SwiftExtensionSymbol)containingType2).resolveBaseTypeSymbol();

                assert base1 instanceof SwiftProtocolSymbol;
                assert base2 instanceof SwiftProtocolSymbol;

                if (!base1.equals(base2)) {
                    // For different base protocols, the inheritance service decides which
                    // extension shadows the other. Unrelated protocols fall through to
                    // Incompatible.
                    if (inheritanceService.checkInheritorOrSelf(base2, base1)) {
                        return Dominance.Shadows;
                    } else if (inheritanceService.checkInheritorOrSelf(base1, base2)) {
                        return Dominance.IsShadowed;
                    }
                }
            }
        }

        // No rule decided, so both candidates are kept.
        return Dominance.Incompatible;
    }

    /**
     * Counts only the requirements whose target type text equals one of this callable's own
     * generic parameter names. For example, with parameter T, the requirements T: A and U: B count
     * as 1, and a requirement on T.Element does not count.
     */
    private static long countOwnGenericRequirements(@NotNull SwiftCallableSymbol method) {
        SwiftGenericParametersInfo parametersInfo = method.getGenericParametersInfo();
        final Set<String> names = parametersInfo.getGenericParameters().stream()
                .map(OCSymbol::getName)
                .collect(Collectors.toSet());
        return parametersInfo.getRequirements().stream()
                .filter(x -> names.contains(x.getTargetType().getReference().getText()))
                .count();
    }

    /**
     * Replaces each generic parameter with the protocol composition of its supertypes, so
     * signatures can be compared by plain assignability. A callable without generics returns its
     * declared type unchanged.
     */
    @NotNull
    private SwiftFunctionType substituteGenericsWithTheirSuperTypes(@NotNull SwiftCallableSymbol symbol) {
        final SwiftFunctionType declaredType = symbol.getSwiftDeclaredType();
        final List<SwiftGenericParameterSymbol> genericParameters = symbol.getGenericParameters();
        if (genericParameters.isEmpty()) {
            return declaredType;
        }

        // The map keeps the order in which the generic parameters are declared.
        final Map<SwiftGenericParameterSymbol, SwiftType> map = new LinkedHashMap<>();
        final SwiftTypeFactory factory = SwiftTypeFactory.getInstance();
        for (var parameterSymbol : genericParameters) {
            final SwiftType substitution = factory.createProtocolCompositionType(parameterSymbol.getSuperTypes(getProject()));
            map.put(parameterSymbol, substitution);
        }

        final SwiftSubstitutor substitutor = SwiftSubstitutorImpl.create(map);
        final SwiftFunctionType type = (SwiftFunctionType)substitutor.substitute(declaredType);
        return type;
    }

    private static boolean hasGenericParameters(@NotNull SwiftCallableSymbol method) {
        return !method.getGenericParameters().isEmpty();
    }

    /**
     * Returns true only when the first symbol's file is an Objective-C file and the second's is a
     * Swift file. A missing file on either side gives false.
     */
    private static boolean firstIsObjcAndSecondIsSwift(@NotNull SwiftSymbol symbol1, @NotNull SwiftSymbol symbol2) {
        VirtualFile f1 = symbol1.getContainingFile();
        VirtualFile f2 = symbol2.getContainingFile();
        return f1 != null && FileTypeRegistry.getInstance().isFileOfType(f1, OCFileType.INSTANCE) && f2 != null &&
               FileTypeRegistry.getInstance().isFileOfType(f2, SwiftFileType.INSTANCE);
    }

    /**
     * Returns null when no inheritance-based decision applies, which lets compareCallables go on
     * with its later rules. It checks overriding under a common Self first. Only for identical
     * substituted signatures does it then rank by container kind, by containing-type inheritance
     * and by library module.
     */
    @Nullable
    private SwiftComparingFilteringStrategy.Dominance checkInheritance(
            @NotNull SwiftSymbolResult<? extends SwiftCallableSymbol> result1,
            @NotNull SwiftSymbolResult<? extends SwiftCallableSymbol>  result2
    ) {
        final SwiftCallableSymbol method1 = result1.getSymbol();
        final SwiftSubstitutor substitutor1 = result1.getSubstitutor();

        final SwiftCallableSymbol method2 = result2.getSymbol();
        final SwiftSubstitutor substitutor2 = result2.getSubstitutor();

        final SwiftFunctionType type1 = method1.getSwiftDeclaredType();
        final SwiftFunctionType type2 = method2.getSwiftDeclaredType();

        var self = getCommonSelf(result1, result2);
        if (self != null) {
            final boolean isOverridden = inheritanceService.checkInheriting(method1, method2, self);
            final boolean overrides = inheritanceService.checkInheriting(method2, method1, self);
            if (isOverridden && overrides) {
                return Dominance.Equal;
            } else if (isOverridden) {
                return Dominance.IsOverridden;
            } else if (overrides) {
                return Dominance.Overrides;
            }
        }

        // Both declared types are passed through their own result's substitutor, so the
        // same-signature test compares the instantiated signatures.
        final SwiftFunctionType signature1 = (SwiftFunctionType)substitutor1.substitute(type1);
        final SwiftFunctionType signature2 = (SwiftFunctionType)substitutor2.substitute(type2);
        if (signature1.hasSameSignature(signature2, getContext())) {
            final SwiftTypeSymbol containingType1 = method1.getContainingTypeSymbol();
            final SwiftTypeSymbol containingType2 = method2.getContainingTypeSymbol();

            final boolean isProtocol1 = containingType1 instanceof SwiftProtocolSymbol;
            final boolean isProtocol2 = containingType2 instanceof SwiftProtocolSymbol;
            // With identical signatures, a member of a concrete type overrides a protocol
            // requirement. After that, a member outside a protocol extension beats one inside one.
            if (!isProtocol1 && isProtocol2) {
                return Dominance.Overrides;
            } else if (isProtocol1 && !isProtocol2) {
                return Dominance.IsOverridden;
            }

            final boolean isProtocolExtension1 = SwiftTypeUtil.isProtocolExtension(containingType1);
            final boolean isProtocolExtension2 = SwiftTypeUtil.isProtocolExtension(containingType2);
            if (!isProtocolExtension1 && isProtocolExtension2) {
                return Dominance.More;
            } else if (isProtocolExtension1 && !isProtocolExtension2) {
                return Dominance.Less;
            }

            // The containing-type inheritance check needs a common Self and uses the same four-way
            // mapping as the method override check above.
            if (self != null) {
                final boolean isContainingTypeInheriting1 = inheritanceService.checkContainingTypeInheriting(method1, method2, self);
                final boolean isContainingTypeInheriting2 = inheritanceService.checkContainingTypeInheriting(method2, method1, self);
                if (isContainingTypeInheriting1 && isContainingTypeInheriting2) {
                    return Dominance.Equal;
                } else if (isContainingTypeInheriting1) {
                    return Dominance.IsOverridden;
                } else if (isContainingTypeInheriting2) {
                    return Dominance.Overrides;
                }
            }

            // When both come from the same container and at least one substitutor is not EMPTY,
            // the bare symbols are compared again through compareCallables as fully checked.
            if (Comparing.equal(containingType1, containingType2)) {
                if (substitutor1 != SwiftSubstitutor.EMPTY || substitutor2 != SwiftSubstitutor.EMPTY) {
                    final SwiftSymbolResult<? extends SwiftCallableSymbol> wrappedResult1 = SwiftSymbolResult.create(method1);
                    final SwiftSymbolResult<? extends SwiftCallableSymbol> wrappedResult2 = SwiftSymbolResult.create(method2);
                    return compareCallables(wrappedResult1, wrappedResult2, ResolveState.fullyChecked);
                }
            } else {
                // Members of two different extensions are left undecided here, so the
                // requirement-priority rule in compareCallables can rank them.
                if (containingType1 instanceof SwiftExtensionSymbol && containingType2 instanceof SwiftExtensionSymbol) {
                    return null;
                }
            }

            // Both containers are non-null here, because compareCallables only calls this method
            // when both have containing types.
            final boolean isSwiftLibraryModule1 = SwiftObjcModuleDetector.isSwiftLibraryModule(containingType1.getContainingFile());
            final boolean isSwiftLibraryModule2 = SwiftObjcModuleDetector.isSwiftLibraryModule(containingType2.getContainingFile());

            // Same-signature members that both come from Swift library modules count as Equal. Any
            // other same-signature pair is Incompatible.
            if (isSwiftLibraryModule1 && isSwiftLibraryModule2) {
                return Dominance.Equal;
            }

            return Dominance.Incompatible;
        }

        return null;
    }

    /**
     * Uses reference identity rather than equals. It returns null when either result has no Self
     * or when the two Selfs are different objects.
     */
    @Nullable
    private static SwiftTypeSymbol getCommonSelf(@NotNull SwiftSymbolResult<? extends SwiftSymbol> result1, @NotNull SwiftSymbolResult<? extends SwiftSymbol> result2) {
        var s1 = result1.getSubstitutor().getSelf();
        var s2 = result2.getSubstitutor().getSelf();
        if (s1 != null && s1 == s2) {
            return s1;
        }
        return null;
    }

    /**
     * For example, two non-variadic domains with 1 and 2 parameters give More for the first. A
     * variadic domain or a zero-parameter domain on either side yields null.
     */
    @Nullable
    private static SwiftComparingFilteringStrategy.Dominance checkNonEmptyParameterCount(@NotNull SwiftFunctionDomainType domain1,
                                                                                        @NotNull SwiftFunctionDomainType domain2) {
        final boolean isVariadic1 = domain1.isVariadic();
        final boolean isVariadic2 = domain2.isVariadic();
        if (!isVariadic1 && !isVariadic2) {
            final int parameterCount1 = domain1.itemCount();
            final int parameterCount2 = domain2.itemCount();
            if (parameterCount1 > 0 && parameterCount2 > 0) {
                if (parameterCount1 < parameterCount2) {
                    return SwiftComparingFilteringStrategy.Dominance.More;
                } else if (parameterCount1 > parameterCount2) {
                    return SwiftComparingFilteringStrategy.Dominance.Less;
                }
            }
        }
        return null;
    }

    /**
     * Returns More when each parameter of the first signature is assignable to the matching
     * parameter of the second, meaning the first is at least as specific. The loop indexes the
     * first list by the second's size, so the caller must pass domains of equal length.
     */
    @NotNull
    private SwiftComparingFilteringStrategy.Dominance checkSignatureTypes(@NotNull SwiftFunctionType signature1, @NotNull SwiftFunctionType signature2) {
        final SwiftFunctionDomainType domain1 = signature1.getDomain();
        final SwiftFunctionDomainType domain2 = signature2.getDomain();
        // A pair of dynamic domains compares their single parameter types. If the first accepts
        // the second, the first is the wider one and gets Less.
        if (domain1 instanceof SwiftDynamicDomain && domain2 instanceof SwiftDynamicDomain) {
            final SwiftType parameterType1 = ((SwiftDynamicDomain)domain1).getParameterType();
            final SwiftType parameterType2 = ((SwiftDynamicDomain)domain2).getParameterType();
            if (parameterType1.isAssignableFrom(parameterType2, getContext())) {
                return SwiftComparingFilteringStrategy.Dominance.Less;
            } else {
                return SwiftComparingFilteringStrategy.Dominance.More;
            }
        }

        final List<SwiftFunctionDomainType.ParameterItem> params1 = domain1.getItems();
        final List<SwiftFunctionDomainType.ParameterItem> params2 = domain2.getItems();

        for (int index = 0; index < params2.size(); index++) {
            final SwiftFunctionDomainType.ParameterItem item1 = params1.get(index);
            final SwiftFunctionDomainType.ParameterItem item2 = params2.get(index);
            final SwiftType type1 = item1.getEffectiveType();
            final SwiftType type2 = item2.getEffectiveType();

            // For two variadic parameters, their element types are compared instead of the
            // variadic wrappers.
            if (type1 instanceof SwiftEllipsisType && type2 instanceof SwiftEllipsisType) {
                final SwiftType componentType1 = ((SwiftEllipsisType)type1).getComponent();
                final SwiftType componentType2 = ((SwiftEllipsisType)type2).getComponent();
                if (!componentType2.isAssignableFrom(componentType1, getContext())) {
                    return SwiftComparingFilteringStrategy.Dominance.Less;
                }
            } else if (!type2.isAssignableFrom(type1, getContext())) {
                return SwiftComparingFilteringStrategy.Dominance.Less;
            }
        }

        return SwiftComparingFilteringStrategy.Dominance.More;
    }

    /**
     * Ranks the same declaration when it appears in two library module files. Both symbols must be
     * members of extensions whose base class types match, or both must have no containing type.
     * Their module names must be related by prefix, and their types must agree. Any failing
     * condition gives Incompatible.
     */
    @NotNull
    private SwiftComparingFilteringStrategy.Dominance filterDuplicatingDeclarations(
            @NotNull T symbol1,
            @NotNull T symbol2,
            @NotNull SwiftFilteringStrategy.ResolveState resolveState
    ) {
        final VirtualFile f1 = symbol1.getContainingFile();
        final VirtualFile f2 = symbol2.getContainingFile();
        final SwiftLibraryModuleFileHelper helper1 = SwiftLibraryModuleFileHelper.forLibraryModuleFile(f1);
        final SwiftLibraryModuleFileHelper helper2 = SwiftLibraryModuleFileHelper.forLibraryModuleFile(f2);
        if (helper1 != null && helper2 != null) {
            final SwiftTypeSymbol t1 = SwiftCallableFilteringStrategy.getContainingType(symbol1);
            final SwiftTypeSymbol t2 = SwiftCallableFilteringStrategy.getContainingType(symbol2);
            if (t1 != null && t2 != null) {
                if (!(t1 instanceof SwiftExtensionSymbol))
                    return SwiftComparingFilteringStrategy.Dominance.Incompatible;
                if (!(t2 instanceof SwiftExtensionSymbol))
                    return SwiftComparingFilteringStrategy.Dominance.Incompatible;
                final SwiftClassType baseType1 = ((SwiftExtensionSymbol)t1).getBaseClassType();
                if (baseType1 == null)
                    return SwiftComparingFilteringStrategy.Dominance.Incompatible;
                final SwiftClassType baseType2 = ((SwiftExtensionSymbol)t2).getBaseClassType();
                if (baseType2 == null)
                    return SwiftComparingFilteringStrategy.Dominance.Incompatible;
                // In the incomplete state, base types are matched by shape. In every other state
                // they must be equal.
                if (!compareTypes(baseType1, baseType2, resolveState))
                    return SwiftComparingFilteringStrategy.Dominance.Incompatible;
            }
            else if (t1 != null || t2 != null) {
                return SwiftComparingFilteringStrategy.Dominance.Incompatible;
            }
            final QualifiedName m1 = helper1.getModuleName(); // Cocoa
            final QualifiedName m2 = helper2.getModuleName(); // Cocoa.NSObject
            // In invalid states, modules whose names share no prefix are not compared further.
            // Valid states go on to the type check regardless of module names.
            if (!resolveState.isValid() && !m1.startsWith(m2) && !m2.startsWith(m1)) {
                return SwiftComparingFilteringStrategy.Dominance.Incompatible;
            }

            if (!checkTypesAreEqual(symbol1, symbol2, resolveState)) {
                return SwiftComparingFilteringStrategy.Dominance.Incompatible;
            }

            if (m1.equals(m2)) { // priority to function which is declared later in module
                // For example, if the first symbol sits at a larger offset in the same module, it
                // gives Overrides.
                return symbol1.getOffset() > symbol2.getOffset() ? SwiftComparingFilteringStrategy.Dominance.Overrides
                                                                 : SwiftComparingFilteringStrategy.Dominance.IsOverridden;
            } else if (m1.startsWith(m2)) { // priority to function from the nested module
                // For example, with a first module named A.B and a second named A, the first
                // starts with the second and gets Overrides.
                return SwiftComparingFilteringStrategy.Dominance.Overrides;
            } else if (m2.startsWith(m1)) { // priority to function from the nested module
                return SwiftComparingFilteringStrategy.Dominance.IsOverridden;
            }

            return SwiftComparingFilteringStrategy.Dominance.Incompatible;
        }

        return SwiftComparingFilteringStrategy.Dominance.Incompatible;
    }

    /**
     * In the incomplete state, two nulls count as equal, a single null counts as different, and
     * two non-nulls are compared by shape. All other states use Objects.equals, so there two nulls
     * are also equal.
     */
    private static boolean compareTypes(@Nullable SwiftType type1, @Nullable SwiftType type2, @NotNull ResolveState resolveState) {
        if (resolveState == ResolveState.incomplete) {
            // two missing types are treated as equal
            if (type1 == null && type2 == null) {
                return true;
            } else if (type1 != null && type2 != null) {
                return compareTypesByShape(type1, type2);
            } else {
                return false;
            }
        } else {
            return Objects.equals(type1, type2);
        }
    }

    /**
     * The two types must have the same runtime class. Optionals are unwrapped recursively, class
     * types must have equal reference names, and the final test compares the presentable text.
     */
    private static boolean compareTypesByShape(@NotNull SwiftType type1, @NotNull SwiftType type2) {
        if (type1.getClass() != type2.getClass()) {
            return false;
        }
        if (type1 instanceof SwiftOptionalType) {
            return compareTypesByShape(((SwiftOptionalType)type1).getComponent(), ((SwiftOptionalType)type2).getComponent());
        }
        if (type1 instanceof SwiftClassType && !((SwiftClassType)type1).getReferenceName().equals(((SwiftClassType)type2).getReferenceName())) {
            return false;
        }
        // compare by presentable text
        return type1.getPresentableText().equals(type2.getPresentableText());
    }

    /**
     * Returns null for any symbol that is not a member symbol.
     */
    @Nullable
    private static SwiftTypeSymbol getContainingType(@NotNull SwiftSymbol symbol) {
        return symbol instanceof SwiftMemberSymbol ? ((SwiftMemberSymbol)symbol).getContainingTypeSymbol() : null;
    }

    /**
     * Callables must first have equal parameter names. After that, every symbol's type is compared
     * using the rules of the current resolve state.
     */
    private boolean checkTypesAreEqual(
            @NotNull T symbol1,
            @NotNull T symbol2,
            @NotNull ResolveState resolveState
    ) {
        if (symbol1 instanceof SwiftCallableSymbol && symbol2 instanceof SwiftCallableSymbol) {
            if (!checkSameNameSignatures((SwiftCallableSymbol)symbol1, (SwiftCallableSymbol)symbol2)) {
                return false;
            }
        }

        final SwiftType type1 = symbol1.getSwiftType();
        final SwiftType type2 = symbol2.getSwiftType();
        return compareTypes(type1, type2, resolveState);
    }

    /**
     * Compares only the parameter names of the two declared function types.
     */
    private static boolean checkSameNameSignatures(
            @NotNull SwiftCallableSymbol symbol1,
            @NotNull SwiftCallableSymbol symbol2
    ) {
        final SwiftFunctionType type1 = symbol1.getSwiftDeclaredType();
        final SwiftFunctionType type2 = symbol2.getSwiftDeclaredType();
        return SwiftTypeUtil.checkParameterNamesEqual(type1, type2);
    }

    /**
     * When exactly one symbol is low priority, that symbol loses. When both are, or neither is,
     * the pair stays Incompatible.
     */
    private Dominance filterLowPriorityDeclarations(@NotNull T symbol1,
                                                    @NotNull T symbol2,
                                                    @NotNull ResolveState state) {
        if (symbol1 instanceof SwiftLowPrioritySymbol || symbol2 instanceof SwiftLowPrioritySymbol) {
            if (symbol1 instanceof SwiftLowPrioritySymbol && symbol2 instanceof SwiftLowPrioritySymbol) {
                return Dominance.Incompatible;
            } else if (symbol1 instanceof SwiftLowPrioritySymbol) {
                return Dominance.IsOverridden;
            }
            return Dominance.Overrides;
        }

        return SwiftComparingFilteringStrategy.Dominance.Incompatible;
    }
}
