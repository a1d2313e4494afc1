/*
 * Resolves a Swift reference expression to candidate symbols and hands them in batches to a
 * caller-supplied processor, which can stop the search by returning false. multiResolve picks
 * where to search: a qualifier that resolves to a module searches that module, a qualifier with a
 * type searches that type's members plus initializers reached through self, super or a metatype,
 * and an unqualified name searches locals, enclosing type members and generic parameters, then
 * globals and modules. resolve then runs one of two modes. Complete mode reports only when exactly
 * one category of declaration matched, while incomplete mode reports every category. In both
 * modes, a call whose name resolves to a single type is turned into that type's initializers.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftCallableResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftFieldEnumCaseResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftInitializerResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftLocalResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftMergingProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftRecursiveTypeResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftTypeResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.psi.SwiftArgument;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftControlFlowOwner;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftOptionalBindingVariable;
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList;
import com.jetbrains.swift.psi.SwiftPsiElement;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftSelfExpression;
import com.jetbrains.swift.psi.SwiftSuperExpression;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftSelfTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftSelfType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModuleSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftReferenceImpl extends SwiftCallableReferenceBase<SwiftReferenceExpression> {
    /**
     * Declaration kinds collected by the catch-all processor when the reference has no qualifier.
     * Locals, parameters and modules appear here but not in the qualified set.
     */
    private static final EnumSet<SwiftDeclarationKind> NO_QUALIFIER_OTHER_VARIANTS =
            EnumSet.of(SwiftDeclarationKind.localVariable, SwiftDeclarationKind.globalVariable, SwiftDeclarationKind.parameter,
                    SwiftDeclarationKind.inlinedParameter, SwiftDeclarationKind.tupleTypeItem, SwiftDeclarationKind.argument,
                    SwiftDeclarationKind.module);
    /**
     * For a qualified reference such as a.b, the catch-all processor accepts only tuple items,
     * arguments and global variables, so b never matches a local variable or a module name this
     * way.
     */
    private static final EnumSet<SwiftDeclarationKind> QUALIFIER_OTHER_VARIANTS =
            EnumSet.of(SwiftDeclarationKind.tupleTypeItem, SwiftDeclarationKind.argument, SwiftDeclarationKind.globalVariable);

    /**
     * The name and any explicit generic arguments are read from the expression once, when the
     * reference is built, and are fixed for its lifetime.
     */
    public SwiftReferenceImpl(@NotNull SwiftReferenceExpression expr) {
        super(expr.getName(), SwiftResolveUtil.getGenerics(expr), expr);
    }

    /**
     * Returns false as soon as resultProcessor returns false, and true otherwise. The three
     * branches are exclusive and tried in order: module qualifier, typed qualifier, no qualifier.
     */
    @Override
    public boolean multiResolve(
            @Nullable final String name,
            final int checkUpToArgument,
            boolean checkTypes,
            @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor
    ) {
        // Reference 'Module.someGlobal' is actually qualified by module
        SwiftExpression qualifier = myRef.getQualifier();
        if (qualifier instanceof SwiftReferenceExpression) {
            // Only a reference-expression qualifier can name a module, so it is resolved before
            // its type is asked for. A module has no useful member type for this lookup.
            SwiftSymbol resolvedQualifier = ((SwiftReferenceExpression) qualifier).resolveToSymbol();
            if (resolvedQualifier instanceof SwiftModuleSymbol) {
                return resolve(
                        name,
                        symbolProcessor -> processModuleSymbolsForQualifier(
                                ((SwiftModuleSymbol) resolvedQualifier),
                                symbolProcessor
                        ),
                        resultProcessor,
                        checkUpToArgument
                );
            }
        }
        // A null type here means the reference is unqualified and falls through to the scope
        // search at the end.
        SwiftType qualifierType = getQualifierType();
        if (qualifierType != null) {
            if (qualifierType == SwiftType.UNKNOWN) {
                return true; /// Type can't be resolved
            }
            // process initializers reached through super.init / self.init inside an initializer
            assert qualifier != null;
            // The self/super initializer lookup runs before member lookup, so those results reach
            // resultProcessor first. Each step passes a false result straight back to stop the
            // whole search.
            if (!processInitializersAfterSelfOrSuperQualifier(qualifier, qualifierType, name, checkUpToArgument, checkTypes, resultProcessor)) {
                return false;
            }
            if (!resolve(
                    name,
                    symbolProcessor -> SwiftResolveUtil.processQualifierType(
                            qualifierType,
                            symbolProcessor
                    ),
                    resultProcessor,
                    checkUpToArgument
            )) {
                return false;
            }
            // Handles initializers reached through a metatype qualifier, for example Foo.init.
            // This runs after ordinary member lookup on the same qualifier type.
            if (!processInitializersAfterQualifier(qualifierType, name, myRef, checkUpToArgument, checkTypes, resultProcessor)) {
                return false;
            }
            return true;
        }
        return resolve(
                name,
                symbolProcessor -> {
                    // Scope lookups start from the PSI context of the reference rather than from
                    // the reference itself.
                    PsiElement place = SwiftResolveUtil.getPsiContext(myRef);
                    // Locals are searched first through a wrapper that forwards into the shared
                    // symbolProcessor, so they share one result set with the member lookup that
                    // follows.
                    if (!processLocal(place, new SwiftLocalResolverProcessor(place, symbolProcessor))) {
                        return false;
                    }
                    // Adds members of the enclosing types and their generic parameters, innermost
                    // first.
                    if (!processContext(place, symbolProcessor)) {
                        return false;
                    }
                    // Local and member results shadow globals, unless this is an if-let variable used in its own initializer
                    if (name != null && symbolProcessor.hasAnyResults() && !isReferenceToIfLetVariableFromItsOwnInitializer(symbolProcessor)) {
                        return true;
                    }
                    // Globals and modules are only reached when the name is null (all names, for
                    // example completion), when nothing was found locally, or in the if-let case.
                    if (!processGlobal(symbolProcessor)) {
                        return false;
                    }
                    if (!processModules(symbolProcessor, false)) {
                        return false;
                    }
                    return true;
                },
                resultProcessor,
                checkUpToArgument
        );
    }

    /**
     * Handles self.init / super.init inside an initializer, and returns true without reporting
     * anything whenever the pattern does not apply. Example: in an init of class B whose
     * superclass is A, super.init(x:) takes its type from super (A) and processes A's designated
     * initializers.
     */
    private boolean processInitializersAfterSelfOrSuperQualifier(
            @NotNull SwiftExpression qualifier,
            @NotNull SwiftType qualifierType,
            @Nullable String name,
            int checkUpToArgument,
            boolean checkTypes,
            @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor
    ) {
        // A null name stands for all names, so it is treated like init here.
        if (name != null && !"init".equals(name)) {
            return true;
        }
        // Only super, or self used as an instance, qualifies. Other qualifiers fall back to the
        // ordinary lookups.
        if (!(qualifier instanceof SwiftSuperExpression || (qualifier instanceof SwiftSelfExpression && ((SwiftSelfExpression) qualifier).isInstanceSelf()))) {
            return true;
        }

        // The nearest enclosing control-flow owner must itself be an initializer declaration;
        // otherwise nothing is reported.
        SwiftControlFlowOwner flowOwner = PsiTreeUtil.getParentOfType(myRef, SwiftControlFlowOwner.class);
        if (!(flowOwner instanceof SwiftInitializerDeclaration)) return true;
        SwiftInitializerSymbol currentInitializer = ((SwiftInitializerDeclaration) flowOwner).getSwiftSymbol();
        if (currentInitializer == null) return true;
        SwiftTypeSymbol containingTypeSymbol = currentInitializer.getContainingTypeSymbol();
        if (containingTypeSymbol == null) return true;

        SwiftSymbolResult<? extends SwiftTypeSymbol> symbolResult = SwiftTypeUtil.resolveSymbolResult(qualifierType);
        SwiftTypeSymbol symbol = symbolResult.getSymbol();
        if (symbol == null) return true;

        SwiftInitializerResolverProcessor symbolProcessor = new SwiftInitializerResolverProcessor(myRef, myCallInfo, checkUpToArgument, checkTypes);
        // Self is bound to the type that contains the current initializer, not to the qualifier's
        // type. Through super, Self therefore stays the subclass B while A's initializers are
        // searched.
        SwiftSubstitutor substitutor = symbolResult.getSubstitutor().setSelf(containingTypeSymbol);
        ResolveState state = ResolveState.initial().put(SwiftSubstitutor.KEY, substitutor);
        // super reaches only designated initializers of the resolved type, while self reaches the
        // type's initializers in general.
        if (qualifier instanceof SwiftSuperExpression) {
            SwiftInitializers.processDesignatedInitializers(symbol, state, symbolProcessor);
        } else {
            SwiftInitializers.processTypeInitializers(symbol, state, symbolProcessor, true);
        }
        // The collected initializers are reported as a single batch, and the processor's answer is
        // returned unchanged.
        return resultProcessor.process(symbolProcessor.getResults());
    }

    /**
     * Reports initializers when the qualifier's type resolves to a metatype, as for Foo.init. The
     * type inside the metatype is resolved to a symbol, and its initializers are checked against
     * the call arguments.
     */
    private boolean processInitializersAfterQualifier(
            @NotNull final SwiftType type,
            @Nullable final String name,
            @Nullable PsiElement context,
            final int checkUpToArgument,
            final boolean checkTypes,
            @NotNull final Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor

    ) {
        if (name != null && !"init".equals(name)) {
            return true;
        }
        // Without resolveType, an alias of a metatype would not be recognised by the instanceof
        // check below.
        SwiftType resolvedType = type.resolveType();
        if (!(resolvedType instanceof SwiftImplementationMetaType)) {
            return true;
        }
        SwiftType component = ((SwiftImplementationMetaType) resolvedType).getComponent();
        SwiftSymbolResult<? extends SwiftTypeSymbol> qualifierClassResult = SwiftTypeUtil.resolveSymbolResult(component);
        if (qualifierClassResult.getSymbol() == null) {
            return true;
        }
        List<? extends SwiftSymbolResult<? extends SwiftInitializerSymbol>> results = resolveInitializers(qualifierClassResult, context, checkUpToArgument, checkTypes);
        return resultProcessor.process(results);
    }

    /**
     * Detects code like if let x = x. There the inner x is inside the binding of the same name,
     * and the lookup found only that binding as an invalid local variable. Returning true lets the
     * unqualified search go on to globals instead of stopping at the binding. The parent search
     * stops at the nearest control-flow owner.
     */
    private boolean isReferenceToIfLetVariableFromItsOwnInitializer(SwiftResolverProcessor<SwiftSymbol> processor) {
        SwiftPsiElement optionalBinding = PsiTreeUtil.getParentOfType(myRef, SwiftOptionalBindingVariable.class, true, SwiftControlFlowOwner.class);
        if (optionalBinding != null && !processor.hasValidResults()) {
            List<? extends SwiftSymbolResult<? extends SwiftSymbol>> results = processor.getResults();
            // Two or more results, or any valid result, mean the name really refers to something
            // else, so shadowing stays in force.
            if (results.size() != 1) return false;
            SwiftSymbol symbol = results.get(0).getSymbol();
            if (symbol.getDeclarationKind() != SwiftDeclarationKind.localVariable) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a result for the built-in type(of:) form when ordinary function lookup found nothing
     * valid. Returns null whenever the call does not match, so the caller carries on with the
     * normal results.
     */
    @Nullable
    private List<? extends SwiftSymbolResult<? extends SwiftFunctionSymbol>> processTypeOfOperator(SwiftAbstractResolverProcessor<SwiftFunctionSymbol> functionSymbolProcessor) {
        // only an unqualified `type(of:)` call, Swift 3 and later
        if (((SwiftReferenceExpression) myRef).getQualifier() != null) return null;
        if (!(myRef.getParent() instanceof SwiftCallExpression)) return null;
        if (SwiftCompilerSettings.getSwiftVersion(myRef).lessThan(3, 0)) return null;
        SwiftCallExpression parentCall = ((SwiftCallExpression) myRef.getParent());
        if (!"type".equals(myRef.getName())) return null;
        if (parentCall.getArgumentList() == null) return null;
        List<SwiftArgument> argumentList = parentCall.getArgumentList().getArgumentList();
        // Exactly one argument, labelled of, is required. Example: type(of: x) matches, but
        // type(x) and type(of: x, y) do not.
        if (argumentList.size() != 1) return null;
        if (!"of".equals(argumentList.get(0).getName())) return null;
        // The synthetic symbol goes through the same function processor, so its argument checks
        // apply, and only a valid outcome is returned.
        functionSymbolProcessor.process(SwiftResolveUtil.createTypeOfSymbol(myRef), ResolveState.initial());
        if (functionSymbolProcessor.hasValidResults()) {
            return functionSymbolProcessor.getResults();
        }
        return null;
    }

    /**
     * Complete mode needs a concrete name and checkUpToArgument == -1. Example: name "foo" with -1
     * uses complete mode, while a null name or a limited argument check uses incomplete mode.
     */
    protected boolean resolve(
            @Nullable final String name,
            @NotNull Processor<SwiftResolverProcessor<SwiftSymbol>> symbolProvider,
            @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor,
            int checkUpToArgument
    ) {
        boolean completeMode = (name != null) && (checkUpToArgument == -1);
        if (completeMode) {
            return doResolveComplete(name, symbolProvider, resultProcessor);
        } else {
            return doResolveIncomplete(name, symbolProvider, resultProcessor, checkUpToArgument);
        }
    }

    /**
     * Collects candidates into four category processors through one merging processor, then
     * reports only if the match is unambiguous across categories.
     */
    private boolean doResolveComplete(
            @NotNull final String name,
            @NotNull Processor<SwiftResolverProcessor<SwiftSymbol>> symbolProvider,
            @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor
    ) {
        final PsiElement context = getContext();
        SwiftCallableResolverProcessor<SwiftFunctionSymbol> functionsProcessor =
                new SwiftCallableResolverProcessor<>(name, context, SwiftAbstractResolverProcessor.FUNCTION_KINDS, myCallInfo, -1, true);
        // When the reference is the callee of a call, a plain type processor is used, because the
        // matched type is later replaced by its initializers. Otherwise a recursive type processor
        // that takes the call info is used.
        SwiftAbstractResolverProcessor<SwiftTypeSymbol> typesProcessor = myRef.getParent() instanceof SwiftCallExpression ?
                new SwiftTypeResolverProcessor(name, context, getGenerics(), getAccessControlContext()) :
                new SwiftRecursiveTypeResolverProcessor(name, context, myCallInfo, true);
        SwiftFieldEnumCaseResolverProcessor fieldsAndEnumCasesProcessor =
                new SwiftFieldEnumCaseResolverProcessor(name, context, myCallInfo, -1, true, false);
        // Other declaration kinds depend on whether the reference is qualified.
        final EnumSet<SwiftDeclarationKind> otherVariants =
                ((SwiftReferenceExpression) myRef).getQualifier() != null ? QUALIFIER_OTHER_VARIANTS : NO_QUALIFIER_OTHER_VARIANTS;
        final SwiftResolverProcessor<SwiftSymbol> otherProcessor =
                new SwiftResolverProcessor<>(name, context, otherVariants, false, SwiftAccessControlContext.GLOBAL_CONTEXT);
        // The merging processor passes each symbol from the provider to the four category
        // processors.
        SwiftMergingProcessor<SwiftSymbol> symbolProcessor = new SwiftMergingProcessor<>(
                name,
                context,
                functionsProcessor,
                typesProcessor,
                fieldsAndEnumCasesProcessor,
                otherProcessor
        );
        symbolProvider.process(symbolProcessor);
        // The type(of:) fallback is tried only when no real function matched, so a user-declared
        // type function takes precedence.
        if (!functionsProcessor.hasValidResults()) {
            List<? extends SwiftSymbolResult<? extends SwiftFunctionSymbol>> typeOfResult = processTypeOfOperator(functionsProcessor);
            if (typeOfResult != null) {
                return resultProcessor.process(typeOfResult);
            }
        }
        // Counts how many categories produced accessible results. Example: if name Foo matches
        // both a type and a function, the count is 2 and nothing is reported.
        int resultCount = (typesProcessor.hasAccessibleResults() ? 1 : 0)
                + (functionsProcessor.hasAccessibleResults() ? 1 : 0)
                + (fieldsAndEnumCasesProcessor.hasAccessibleResults() ? 1 : 0)
                + (otherProcessor.hasAccessibleResults() ? 1 : 0);
        // When nothing accessible matched, inaccessible matches are counted instead, so a single
        // inaccessible candidate can still be reported.
        if (resultCount == 0) {
            resultCount = (typesProcessor.hasInaccessibleResults() ? 1 : 0)
                    + (functionsProcessor.hasInaccessibleResults() ? 1 : 0)
                    + (fieldsAndEnumCasesProcessor.hasInaccessibleResults() ? 1 : 0)
                    + (otherProcessor.hasInaccessibleResults() ? 1 : 0);
        }
        // With zero or several matching categories, nothing is reported and true is returned, so
        // the caller is not told to stop.
        if (resultCount != 1) {
            return true;
        }
        // A single type used as a call is reported as its initializers instead of the type itself,
        // even when none of them matched.
        if (typesProcessor.hasValidResults() && isCall()) {
            List<? extends SwiftSymbolResult<? extends SwiftInitializerSymbol>> callables = processPossibleInitCall(typesProcessor, context, -1, true);
            return resultProcessor.process(callables);
        }
        // Categories are reported in a fixed order, and the && chain stops at the first batch the
        // processor rejects.
        return resultProcessor.process(functionsProcessor.getResults()) &&
                resultProcessor.process(fieldsAndEnumCasesProcessor.getResults()) &&
                resultProcessor.process(typesProcessor.getResults()) &&
                resultProcessor.process(otherProcessor.getResults());
    }

    /**
     * Unlike complete mode, every category's results are reported, whether or not the match is
     * ambiguous, and arguments are checked only up to checkUpToArgument.
     */
    private boolean doResolveIncomplete(
            @Nullable final String name,
            @NotNull Processor<SwiftResolverProcessor<SwiftSymbol>> symbolProvider,
            @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor,
            int checkUpToArgument
    ) {
        final PsiElement context = getContext();
        SwiftAbstractResolverProcessor<?> functionsProcessor = new SwiftCallableResolverProcessor<>(name, context, SwiftAbstractResolverProcessor.FUNCTION_KINDS, myCallInfo, checkUpToArgument, false);
        SwiftAbstractResolverProcessor<SwiftTypeSymbol> typesProcessor = new SwiftTypeResolverProcessor(name, context, getGenerics(), getAccessControlContext());
        SwiftAbstractResolverProcessor<?> fieldsAndEnumCasesProcessor = new SwiftFieldEnumCaseResolverProcessor(name, context, myCallInfo, checkUpToArgument, false, true);
        // Other declaration kinds depend on whether the reference is qualified.
        final EnumSet<SwiftDeclarationKind> otherVariants = ((SwiftReferenceExpression) myRef).getQualifier() != null ? QUALIFIER_OTHER_VARIANTS : NO_QUALIFIER_OTHER_VARIANTS;
        final SwiftAbstractResolverProcessor<?> otherProcessor = new SwiftResolverProcessor<>(name, context, otherVariants, true, SwiftAccessControlContext.GLOBAL_CONTEXT);
        symbolProvider.process(new SwiftMergingProcessor<>(name, context, functionsProcessor, typesProcessor, fieldsAndEnumCasesProcessor, otherProcessor));
        // By default the type results are reported. They are replaced by initializers only when at
        // least one was found, so calling a type with no matching initializer still yields the
        // type.
        List<? extends SwiftSymbolResult<? extends SwiftSymbol>> typesOrInits = typesProcessor.getResults();
        if (isCall() && typesProcessor.hasValidResults()) {
            List<? extends SwiftSymbolResult<? extends SwiftInitializerSymbol>> initCalls = processPossibleInitCall(typesProcessor, context, checkUpToArgument, false);
            if (!initCalls.isEmpty()) {
                typesOrInits = initCalls;
            }
        }
        return resultProcessor.process(functionsProcessor.getResults()) &&
                resultProcessor.process(fieldsAndEnumCasesProcessor.getResults()) &&
                resultProcessor.process(typesOrInits) &&
                resultProcessor.process(otherProcessor.getResults());
    }

    /**
     * Turns a call on a type name into initializer candidates, but only when exactly one valid
     * type matched. Otherwise it returns an empty list.
     */
    private List<? extends SwiftSymbolResult<? extends SwiftInitializerSymbol>> processPossibleInitCall(
            @NotNull SwiftAbstractResolverProcessor<SwiftTypeSymbol> typeResolverProcessor,
            @Nullable PsiElement context,
            int checkUpToArgument,
            boolean checkTypes
    ) {
        if (isCall() && typeResolverProcessor.hasValidResults() && typeResolverProcessor.getResults().size() == 1) {
            SwiftSymbolResult<? extends SwiftTypeSymbol> typeResult = typeResolverProcessor.getResults().get(0);
            return resolveInitializers(typeResult, context, checkUpToArgument, checkTypes);
        }
        return Collections.emptyList();
    }

    /**
     * Collects the initializers of a type, checking them against the call arguments. A type alias
     * is unwrapped through its substituted target, recursively. An alias with no valid target
     * yields an empty list.
     */
    private List<? extends SwiftSymbolResult<? extends SwiftInitializerSymbol>> resolveInitializers(
            @NotNull SwiftSymbolResult<? extends SwiftTypeSymbol> typeResult,
            @Nullable PsiElement context,
            int checkUpToArgument,
            boolean checkTypes
    ) {
        SwiftTypeSymbol classSymbol = typeResult.getSymbol();
        if (classSymbol instanceof SwiftTypeAliasSymbol) {
            SwiftType target = SwiftTypeUtil.getTypeAliasTarget(((SwiftTypeAliasSymbol) classSymbol), typeResult.getSubstitutor());
            SwiftSymbolResult<? extends SwiftTypeSymbol> aliasedSymbolResult = SwiftTypeUtil.resolveSymbolResult(target);
            if (target == classSymbol || !aliasedSymbolResult.isValidResult()) {
                return Collections.emptyList();
            }
            return resolveInitializers(aliasedSymbolResult, context, checkUpToArgument, checkTypes);
        }
        // Self is bound to the type being constructed, so initializer signatures that mention Self
        // are read against this type.
        SwiftSubstitutor substitutor = typeResult.getSubstitutor().setSelf(classSymbol);
        SwiftInitializerResolverProcessor initProcessor = new SwiftInitializerResolverProcessor(context, myCallInfo, checkUpToArgument, checkTypes);
        ResolveState resolveState = ResolveState.initial().put(SwiftSubstitutor.KEY, substitutor);
        // If the type itself is inaccessible, its initializers carry the inaccessible mark. This
        // feeds the accessible/inaccessible counting in complete mode.
        if (!typeResult.isAccessible()) {
            resolveState = SwiftAbstractSymbolProcessor.putInaccessibleMark(resolveState);
        }
        SwiftInitializers.processTypeInitializers(classSymbol, resolveState, initProcessor, true);
        return initProcessor.getResults();
    }

    /**
     * Null for an unqualified reference. The type can be SwiftType.UNKNOWN, which multiResolve
     * treats as unresolvable.
     */
    @Nullable
    public SwiftType getQualifierType() {
        SwiftExpression qualifier = myRef.getQualifier();
        return qualifier != null ? qualifier.getType() : null;
    }

    /**
     * Walks from the member that contains place out through its enclosing contexts. At each level
     * it reports type members and generic parameters to processor, and returns false as soon as
     * the processor stops.
     */
    private boolean processContext(@NotNull PsiElement place, @NotNull SwiftSymbolProcessor processor) {
        SwiftMemberSymbol context = getResolveService().getContainingMemberSymbol(place);
        ResolveState resolveState = ResolveState.initial();
        // The static key is decided only once, from the innermost member. Inside a class or static
        // member, the lookup is done in static mode for every level.
        if (context != null && SwiftResolveUtil.isClassOrStatic(context)) {
            resolveState = SwiftResolveUtil.putStaticKey(resolveState);
        }
        for (; context != null; context = context.getContext()) {
            if (context instanceof SwiftTypeSymbol) {
                SwiftSelfType type = new SwiftSelfTypeImpl((SwiftTypeSymbol) context);
                if (!SwiftResolveUtil.processClassTypeMembers(type, processor, resolveState)) return false;
                // After the first enclosing type, later results carry the invalid mark. Members of
                // outer types are still seen, but do not count as valid matches.
                resolveState = SwiftAbstractSymbolProcessor.putInvalidMark(resolveState);
            }
            // A context can be both a type and a generic owner, so both checks run on the same
            // level. Its generic parameters are reported after its members.
            if (context instanceof SwiftGenericOwnerSymbol) {
                List<SwiftGenericParameterSymbol> parameters = ((SwiftGenericOwnerSymbol) context).getGenericParameters();
                if (!ContainerUtil.process(parameters, processor)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * For a callee, resolution depends on the call's argument list, so those dependencies are
     * returned. A call without an argument list has none. Any other reference uses the superclass
     * dependencies.
     */
    @NotNull
    @Override
    public List<Pair<Object, CacheKind>> getDependencies() {
        if (myRef.getParent() instanceof SwiftCallExpression) {
            SwiftParenthesizedArgumentList list = ((SwiftCallExpression) myRef.getParent()).getArgumentList();
            if (list != null) {
                List dependencyList = SwiftResolveUtil.collectDependencies(list);
                return dependencyList;
            }
            List dependencyList = Collections.emptyList();
            return dependencyList;
        }
        List dependencies = super.getDependencies();
        return dependencies;
    }
}
