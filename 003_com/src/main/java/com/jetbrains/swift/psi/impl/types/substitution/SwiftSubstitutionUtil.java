/*
 * Builds and inspects Swift generic substitutors: compose and merge combine two substitutors into
 * a new one, and the fully-substituted checks compare a symbol's collected generic parameters with
 * a substitutor's map or walk a type's resolved class types. Type walks all go through
 * processGenericParameters, whose recursive visitor resolves each class type and hands any generic
 * symbol it finds to a Processor. The collectors gather generic parameters, generic variables and
 * associated types, and eraseGenerics fills in missing parameters with non-substituted
 * placeholders. No state is kept between calls.
 */
package com.jetbrains.swift.psi.impl.types.substitution;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolUtil;
import com.jetbrains.swift.codeinsight.resolve.processor.CollectingSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable;
import com.jetbrains.swift.codeinsight.resolve.recursive.NonSubstitutedGenericParameter;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftSymbolDeclarator;
import com.jetbrains.swift.psi.impl.types.SwiftNonSubstitutedGenericType;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftInoutType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftRecursiveTypeVisitor;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeObject;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftEnumCaseSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helper class for SwiftSubstitutor
 */
public class SwiftSubstitutionUtil {

    /**
     * Rewrites each value of first through second, so if first maps T to Array<U> and second maps
     * U to Int, T ends up as Array<Int>. When addItemsFromSecondSubstitutor is set, keys that only
     * second has are copied over unchanged, and second's self types are used only where first has
     * none.
     */
    @NotNull
    public static SwiftSubstitutor compose(@NotNull SwiftSubstitutor first, @NotNull SwiftSubstitutor second,
                                           boolean addItemsFromSecondSubstitutor) {
        // These shortcuts compare by reference with EMPTY, so an empty substitutor that is a
        // different object still goes through the full path below.
        if (second == SwiftSubstitutor.EMPTY) return first;
        // Without adding items from second, nothing of second can survive when first has no
        // entries to rewrite, so the result is EMPTY.
        if (first == SwiftSubstitutor.EMPTY) return addItemsFromSecondSubstitutor ? second : SwiftSubstitutor.EMPTY;

        final Map<SwiftGenericParameterSymbol, SwiftType> map = new HashMap<>();
        final Map<String, SwiftType> associatedTypesMap = new HashMap<>();
        for (Map.Entry<SwiftGenericParameterSymbol, SwiftType> entry : first.getGenericParameterSubstitutionMap().entrySet()) {
            final SwiftGenericParameterSymbol key = entry.getKey();
            final SwiftType value = entry.getValue();
            // Only the value is substituted; the key stays a generic parameter of first.
            map.put(key, second.substitute(value));
        }
        for (Map.Entry<String, SwiftType> entry : first.getAssociatedTypeSubstitutionMap().entrySet()) {
            final String key = entry.getKey();
            final SwiftType value = entry.getValue();
            associatedTypesMap.put(key, second.substitute(value));
        }
        if (addItemsFromSecondSubstitutor) {
            for (Map.Entry<SwiftGenericParameterSymbol, SwiftType> entry : second.getGenericParameterSubstitutionMap().entrySet()) {
                final SwiftGenericParameterSymbol key = entry.getKey();
                // Entries already composed from first win over second's entries for the same key.
                if (!map.containsKey(key)) {
                    map.put(key, entry.getValue());
                }
            }
            for (Map.Entry<String, SwiftType> entry : second.getAssociatedTypeSubstitutionMap().entrySet()) {
                final String key = entry.getKey();
                if (!associatedTypesMap.containsKey(key)) {
                    associatedTypesMap.put(key, entry.getValue());
                }
            }
        }

        SwiftTypeSymbol self = first.getSelf();
        if (self == null && addItemsFromSecondSubstitutor && second.getSelf() != null) {
            self = second.getSelf();
        }

        SwiftTypeSymbol contravariantSelf = first.getParameterSelf();
        if (contravariantSelf == null && addItemsFromSecondSubstitutor && second.getParameterSelf() != null) {
            contravariantSelf = second.getParameterSelf();
        }

        // Both maps are local to this call and are not touched after this point, so they are
        // handed over without a copy.
        return SwiftSubstitutorImpl.createWithoutCopying(map, associatedTypesMap, self, contravariantSelf);
    }

    /**
     * A plain union where first wins on any key clash, with no substitution of values: second {T:
     * Int, U: String} merged under first {T: Bool} gives {T: Bool, U: String}. Unlike compose,
     * second's self types fill gaps without needing a flag.
     */
    public static SwiftSubstitutor merge(@NotNull SwiftSubstitutor first, @NotNull SwiftSubstitutor second) {
        if (second == SwiftSubstitutor.EMPTY) return first;
        if (first == SwiftSubstitutor.EMPTY) return second;

        final Map<SwiftGenericParameterSymbol, SwiftType> map = new HashMap<>(second.getGenericParameterSubstitutionMap());
        // putAll from first runs after second's copy, which is what makes first's entries
        // override.
        map.putAll(first.getGenericParameterSubstitutionMap());

        final Map<String, SwiftType> associatedTypesMap = new HashMap<>(second.getAssociatedTypeSubstitutionMap());
        associatedTypesMap.putAll(first.getAssociatedTypeSubstitutionMap());

        SwiftTypeSymbol self = first.getSelf();
        if (self == null) {
            self = second.getSelf();
        }
        SwiftTypeSymbol Self = first.getParameterSelf();
        if (Self == null) {
            Self = second.getParameterSelf();
        }

        return SwiftSubstitutorImpl.createWithoutCopying(map, associatedTypesMap, self, Self);
    }

    /**
     * Checks that there is exactly one result and the generics of its declaration are fully substituted
     */
    public static boolean isSingleFullySubstitutedResult(@NotNull List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results,
                                                         boolean processContainingClassGenerics) {
        // Both an empty list and several candidates count as not fully substituted.
        if (results.size() != 1) return false;
        final SwiftSymbolResult<? extends SwiftSymbol> result = results.get(0);
        return isFullySubstitutedSymbolResult(result, processContainingClassGenerics);
    }

    public static boolean isFullySubstitutedSymbolResult(@NotNull SwiftSymbolResult<? extends SwiftSymbol> result,
                                                         boolean processContainingClassGenerics) {
        // An invalid result is rejected before its substitutor is looked at.
        return result.isValidResult() && isFullySubstitutedSymbolResult(result.getSymbol(), result.getSubstitutor(), processContainingClassGenerics);
    }

    public static boolean isFullySubstitutedSymbolResult(@NotNull SwiftSymbol symbol,
                                                         @NotNull SwiftSubstitutor substitutor,
                                                         boolean processContainingClassGenerics) {
        // Protocol symbols pass no matter what the substitutor holds.
        if (symbol instanceof SwiftProtocolSymbol) {
            // allow to pass protocol symbols as a fully substituted result
            return true;
        }

        // The flag decides whether the containing type's generics must be substituted as well as
        // the symbol's own.
        final List<SwiftGenericParameterSymbol> generics = collectGenerics(symbol, processContainingClassGenerics);
        if (generics.isEmpty()) {
            return true;
        }

        return isFullySubstitutedSymbolResultImpl(substitutor, generics);
    }

    /**
     * Only checks that each generic has a key with a non-null value; the mapped type itself may
     * still contain unsubstituted generics.
     */
    private static boolean isFullySubstitutedSymbolResultImpl(@NotNull SwiftSubstitutor substitutor,
                                                              @NotNull List<? extends SwiftGenericParameterSymbol> generics) {
        Map<SwiftGenericParameterSymbol, SwiftType> substitutionMap = substitutor.getGenericParameterSubstitutionMap();
        for (SwiftGenericParameterSymbol generic : generics) {
            final SwiftType substitution = substitutionMap.get(generic);
            if (substitution == null) {
                return false;
            }
        }
        return true;
    }

    public static boolean isFullySubstitutedType(@NotNull SwiftType type) {
        // Accepts generic symbols other than GenericVariable and NonSubstitutedGenericParameter; a
        // class type that does not resolve makes the visitor return false for it.
        return processGenericParameters(type, generic -> !(generic instanceof GenericVariable) && !(generic instanceof NonSubstitutedGenericParameter));
    }

    /** Any generic symbol, or a class type that does not resolve, in the type. */
    public static boolean hasUnsubstitutedGenerics(@NotNull SwiftType type) {
        return SwiftSubstitutionUtilKt.hasUnsubstitutedGenerics(type);
    }

    /** Any generic symbol, or a class type that does not resolve, in the parameter types (the result type is not checked). */
    public static boolean hasUnsubstitutedGenerics(@NotNull SwiftFunctionType type) {
        return SwiftSubstitutionUtilKt.hasUnsubstitutedGenerics(type);
    }

    /**
     * The domain is substituted first and each parameter type is then checked on its own; the
     * result type is never examined, and an empty parameter list gives true.
     */
    public static boolean isFullySubstitutedDomain(@NotNull SwiftFunctionType type, @NotNull SwiftSubstitutor substitutor) {
        final SwiftFunctionDomainType domain = type.getDomain();
        final SwiftFunctionDomainType substitutedDomain = substitutor.substitute(domain);
        for (SwiftFunctionDomainType.ParameterItem item : substitutedDomain.getItems()) {
            if (!isFullySubstitutedType(item.getSwiftType())) {
                return false;
            }
        }
        return true;
    }

    private static boolean processGenericParameters(@NotNull SwiftTypeObject type, @NotNull final Processor<? super SwiftGenericSymbol> genericProcessor) {
        return type.accept(new SwiftRecursiveTypeVisitor() {
            @Override
            public Boolean visitClassType(@NotNull SwiftClassType type) {
                // Generic parameters appear here as class types, so resolving is how a generic is
                // told apart from a concrete type.
                final SwiftResolveResult<? extends SwiftTypeSymbol> result = type.advancedResolve();
                final SwiftTypeSymbol symbol = result.getSymbol();
                if (symbol == null) {
                    // An unresolved name is treated as not substituted, without calling the
                    // processor.
                    return false;
                }

                if (symbol instanceof SwiftGenericSymbol) {
                    // A generic symbol is passed to the processor and the base visitor is not
                    // called for this type.
                    return genericProcessor.process((SwiftGenericSymbol)symbol);
                }

                // Resolved non-generic types defer to the base visitor for the rest of the walk.
                return super.visitClassType(type);
            }
        });
    }

    // searches for all generics starting from a place and going upward
    @NotNull
    public static Set<SwiftGenericParameterSymbol> collectFreeGenerics(@Nullable PsiElement place) {
        if (place == null) {
            // A null place gives an immutable empty set, so callers must not add to it.
            return Collections.emptySet();
        }

        HashSet<SwiftGenericParameterSymbol> freeGenerics = new HashSet<>();
        while (true) {
            // getParentOfType skips the element itself, so each loop step climbs to the next
            // enclosing declarator and the loop ends at the top of the tree.
            final SwiftSymbolDeclarator<?> parent = PsiTreeUtil.getParentOfType(place, SwiftSymbolDeclarator.class);
            if (parent == null) {
                return freeGenerics;
            }
            SwiftSymbol parentSymbol = parent.getSwiftSymbol();
            if (parentSymbol instanceof SwiftGenericOwnerSymbol) {
                // Generics of every enclosing generic owner are added; the HashSet drops
                // duplicates and keeps no order.
                freeGenerics.addAll(((SwiftGenericOwnerSymbol)parentSymbol).getGenericParameters());
            }
            place = parent;
        }
    }

    // adds (possibly extension) generics. Also generics from containing classes of members, initializers, operator functions and enum cases.
    @NotNull
    public static List<SwiftGenericParameterSymbol> collectGenerics(@NotNull SwiftSymbol symbol, boolean processContainingClassGenerics) {
        // Containing-type generics are added first, innermost type first, then the symbol's own;
        // for an init in Outer<A>.Inner<B> the list starts with B, then A. The list may hold
        // duplicates.
        final List<SwiftGenericParameterSymbol> generics = new ArrayList<>();
        // Members count only when processContainingClassGenerics is set; initializers, operator
        // functions and enum cases always pull in their containing types' generics.
        if (symbol instanceof SwiftMemberSymbol && processContainingClassGenerics ||
            symbol instanceof SwiftInitializerSymbol ||
            symbol instanceof SwiftFunctionSymbol && symbol.getDeclarationKind().isOperatorFunction() ||
            symbol instanceof SwiftEnumCaseSymbol) {
            // for initializers and members we also need the containing type's generics
            if (symbol instanceof SwiftExtensionSymbol) {
                // An extension symbol is replaced by the type it extends before its containing
                // type is asked for.
                symbol = SwiftSymbolUtil.unwrapExtension((SwiftExtensionSymbol)symbol);
            }
            SwiftTypeSymbol containingClass = ((SwiftMemberSymbol)symbol).getContainingTypeSymbol();
            while (containingClass != null) {
                // Each level is unwrapped so that an extension contributes the generic parameters
                // of the type it extends.
                containingClass = SwiftSymbolUtil.unwrapExtension(containingClass);
                generics.addAll(containingClass.getGenericParameters());
                containingClass = containingClass.getContainingTypeSymbol();
            }
        }
        if (symbol instanceof SwiftGenericOwnerSymbol) {
            // Effective generic parameters come from the owner itself, in addition to any
            // containing-type generics added above.
            generics.addAll(((SwiftGenericOwnerSymbol)symbol).getEffectiveGenericParameters());
        }
        return generics;
    }

    @NotNull
    public static LinkedHashSet<? extends SwiftGenericSymbol> collectUsedGenericParameters(@NotNull SwiftTypeObject type,
                                                                                           @NotNull final Condition<? super SwiftGenericSymbol> condition) {
        // The LinkedHashSet keeps generics in first-met order without repeats.
        final LinkedHashSet<SwiftGenericSymbol> result = new LinkedHashSet<>();
        processGenericParameters(type, generic -> {
            if (condition.value(generic)) {
                result.add(generic);
            }
            // Returning true keeps the walk going past every generic, and the walk's own boolean
            // result is ignored.
            return true;
        });
        return result;
    }

    @NotNull
    public static LinkedHashSet<GenericVariable> collectUsedGenericVariables(@NotNull SwiftTypeObject type) {
        // The cast holds because the condition admits only GenericVariable instances.
        return (LinkedHashSet<GenericVariable>)collectUsedGenericParameters(type, generic -> generic instanceof GenericVariable);
    }

    @NotNull
    public static List<SwiftAssociatedTypeSymbol> collectAssociatedTypes(@NotNull SwiftTypeSymbol typeSymbol, @NotNull SwiftPlace context) {
        // Associated types are looked up from the extended type when given an extension.
        final SwiftTypeSymbol clazz = SwiftSymbolUtil.unwrapExtension(typeSymbol);

        final CollectingSymbolProcessor<SwiftAssociatedTypeSymbol> collector = new CollectingSymbolProcessor<>(null, context, SwiftAbstractSymbolProcessor.ASSOCIATED_TYPES);
        // Limits the supertype walk to the class itself, protocols and extensions, so associated
        // types reachable only through other types are not visited.
        final Condition<SwiftTypeSymbol> condition = classSymbol ->
        // collect alias names from the complete class hierarchy. Also it might be needed to collect names from extensions
                // and protocol declarations
                classSymbol == clazz ||
                classSymbol.getDeclarationKind() == SwiftDeclarationKind.protocolDeclaration ||
                classSymbol.getDeclarationKind() == SwiftDeclarationKind.extensionDeclaration;
        // The walk runs on raw, unsubstituted supertypes, and extensions that declare no supertype
        // are skipped.
        SwiftSuperTypesWalker.withRawTypes(context, (protocol, state) -> {
            // only process alias names from protocols
            if (protocol.getDeclarationKind() != SwiftDeclarationKind.protocolDeclaration) {
                return true;
            }
            //noinspection ConstantConditions
            protocol.processMembers(collector, ResolveState.initial());
            return true;
        }).withSuperTypeCondition(condition).skipExtensionsWithoutSuperType().walkUnsubstituted(clazz);

        return collector.getCollectedSymbols();
    }

    @NotNull
    public static SwiftType prepareTypeToBeSubstitution(@NotNull SwiftType arg) {
        // Only one inout layer is removed, so a substitution binds to the underlying type rather
        // than the inout wrapper.
        if (arg instanceof SwiftInoutType) {
            arg = ((SwiftInoutType)arg).getComponent();
        }
        return arg;
    }


    /**
     * For a generic owner, gives each of its own generic parameters that the substitutor lacks a
     * SwiftNonSubstitutedGenericType placeholder, which isFullySubstitutedType later reports as
     * unsubstituted. Containing-type generics are not filled in.
     */
    @NotNull
    public static <T extends SwiftSymbol> SwiftSymbolResult<T> eraseGenerics(@NotNull SwiftSymbolResult<T> r) {
        final T symbol = r.getSymbol();
        if (!(symbol instanceof SwiftGenericOwnerSymbol)) {
            // Non-generic symbols and owners with no parameters come back as the same result
            // object.
            return r;
        }

        SwiftSubstitutor substitutor = r.getSubstitutor();
        final List<SwiftGenericParameterSymbol> genericParameters = ((SwiftGenericOwnerSymbol)symbol).getGenericParameters();
        if (genericParameters.isEmpty()) {
            return r;
        }
        // The map is copied so the original result's substitutor is left unchanged.
        final Map<SwiftGenericParameterSymbol, SwiftType> map = new HashMap<>(substitutor.getGenericParameterSubstitutionMap());

        boolean updated = false;
        for (SwiftGenericParameterSymbol parameter : genericParameters) {
            // Parameters already mapped keep their existing type, even if it is not concrete.
            if (!map.containsKey(parameter)) {
                map.put(parameter, new SwiftNonSubstitutedGenericType(new NonSubstitutedGenericParameter(parameter)));
                updated = true;
            }
        }
        if (!updated) {
            // If nothing was missing the original result is returned, so callers can compare by
            // reference.
            return r;
        }

        // Associated types and both self types are carried over unchanged from the original
        // substitutor.
        return r.withSubstitutor(SwiftSubstitutorImpl.createWithoutCopying(
          map, substitutor.getAssociatedTypeSubstitutionMap(), substitutor.getSelf(), substitutor.getParameterSelf()));
    }

    /**
     * True when the type mentions any generic that collectGenerics finds for typeSymbol, with
     * containing-type generics included when typeSymbol is a member; an unresolved class type adds
     * nothing.
     */
    public static boolean isGenericParameterOfSymbolUsed(@NotNull SwiftType type, @NotNull SwiftTypeSymbol typeSymbol) {
        final List<SwiftGenericParameterSymbol> genericParameters = collectGenerics(typeSymbol, true);
        return !collectUsedGenericParameters(type, generic -> genericParameters.contains(generic)).isEmpty();
    }
}
