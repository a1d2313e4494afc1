/*
 * Resolves a Swift type reference to type symbols, and also to modules when the reference can name
 * one. multiResolve drives the lookup through doResolve. A qualified reference is looked up only
 * among the members of its qualifier. An unqualified one is looked up first in its enclosing
 * declarations, then in global scope, then among protocol associated types and type aliases. The
 * results are then merged. The syntactic Place of the reference, computed by the static getPlace
 * from ancestor node types, decides which processor is built, which scopes are walked and whether
 * a lone protocol result gets associated-type substitution.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.lang.NodeStructure;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.RecursionManager;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.ResolveState;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.diff.FlyweightCapableTreeStructure;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolUtil;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftDelegatingProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftMergingProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftPropertyWrapperResolverProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftTypeResolverProcessor;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftTypeReferenceHolder;
import com.jetbrains.swift.psi.impl.types.AbstractDelegatingSymbolResult;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftSelfType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.psi.types.SwiftTypePresentationKind;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModuleSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.swift.SwiftParserTypes.ASSOCIATED_TYPE_DECLARATION;
import static com.jetbrains.swift.SwiftParserTypes.ATTRIBUTE_QUALIFIER;
import static com.jetbrains.swift.SwiftParserTypes.CLASS_DECLARATION;
import static com.jetbrains.swift.SwiftParserTypes.COMMA;
import static com.jetbrains.swift.SwiftParserTypes.CUSTOM_ATTRIBUTE;
import static com.jetbrains.swift.SwiftParserTypes.EXTENSION_DECLARATION;
import static com.jetbrains.swift.SwiftParserTypes.FUNCTION_DECLARATION;
import static com.jetbrains.swift.SwiftParserTypes.GENERIC_PARAMETER;
import static com.jetbrains.swift.SwiftParserTypes.GENERIC_PARAMETER_CLAUSE;
import static com.jetbrains.swift.SwiftParserTypes.INITIALIZER_DECLARATION;
import static com.jetbrains.swift.SwiftParserTypes.PROTOCOL_DECLARATION;
import static com.jetbrains.swift.SwiftParserTypes.STRUCT_DECLARATION;
import static com.jetbrains.swift.SwiftParserTypes.SUBSCRIPT_DECLARATION;
import static com.jetbrains.swift.SwiftParserTypes.TUPLE_TYPE_ELEMENT;
import static com.jetbrains.swift.SwiftParserTypes.TUPLE_TYPE_ITEM;
import static com.jetbrains.swift.SwiftParserTypes.TYPE_INHERITANCE_CLAUSE;
import static com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor.GENERIC_PARAMETERS;
import static com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor.GENERIC_PARAMETERS_AND_ASSOCIATED_TYPES;
import static com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference.Place.attribute;
import static com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference.Place.inExtensionBaseReference;
import static com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference.Place.inExtensionRequirementClause;
import static com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference.Place.inGenericInheritanceClause;
import static com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference.Place.inGenericRequirementClause;
import static com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference.Place.inTypeInheritanceClause;
import static com.jetbrains.swift.lexer.SwiftTokenTypes.COVARIANT_TYPE_ELEMENTS;
import static com.jetbrains.swift.lexer.SwiftTokenTypes.REQUIREMENTS;
import static com.jetbrains.swift.lexer.SwiftTokenTypes.TYPE_ELEMENTS;
import static com.jetbrains.swift.psi.SwiftDeclarationKind.associatedType;
import static com.jetbrains.swift.psi.SwiftDeclarationKind.genericParameter;
import static com.jetbrains.swift.psi.SwiftDeclarationKind.protocolDeclaration;
import static com.jetbrains.swift.psi.SwiftDeclarationKind.typeAlias;

@SuppressWarnings("UnstableApiUsage")
public abstract class SwiftTypeReferenceImpl extends SwiftReferenceBase<SwiftSymbol> implements SwiftTypeReference, SwiftGenericReferenceInfo {
  /**
   * Element types that, found three levels above a type element inside a requirement clause, mark
   * that element as being in a generic requirement clause. EXTENSION_DECLARATION is tested before
   * this set, so it wins.
   */
  private static final TokenSet GENERIC_REQUIREMENT_PARENTS = TokenSet.create(
    GENERIC_PARAMETER_CLAUSE, CLASS_DECLARATION, PROTOCOL_DECLARATION, STRUCT_DECLARATION, ASSOCIATED_TYPE_DECLARATION,
    FUNCTION_DECLARATION, INITIALIZER_DECLARATION, SUBSCRIPT_DECLARATION);


  @Override
  public boolean multiResolve(boolean incompleteName, boolean incompleteCode,
                              @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends @NotNull SwiftSymbol>>> resultProcessor) {
    // Accessible type results are passed on first, after fillAssociatedTypes. A false from
    // resultProcessor stops everything and is returned at once. Inaccessible results are reported
    // only when there are no accessible ones.
    final SwiftAbstractResolverProcessor<SwiftTypeSymbol> processor = doResolve(incompleteName, incompleteCode);

    if (processor.hasAccessibleResults()) {
      List<? extends SwiftSymbolResult<? extends SwiftTypeSymbol>> results = processor.getResults();

      results = fillAssociatedTypes(results, incompleteCode);
      // In a module file, modules with the same name are handed to resultProcessor before the type
      // results, so a same-named module comes first.
      if (!resolveSameNameModuleReferenceInLibraryModule(incompleteName, incompleteCode, resultProcessor)) return false;
      if (!resultProcessor.process(results)) return false;
    }

    // True exactly when resolveSameNameModuleReferenceInLibraryModule has already had its chance
    // to process modules above. It keeps the module lookup below from running a second time.
    final boolean modulesOffered = processor.hasAccessibleResults() && !incompleteCode && SwiftModuleUtil.isModuleFile(getContainingFile());
    //noinspection SimplifiableIfStatement
    if (!modulesOffered && mayResolveToModule(incompleteCode) && !processModules(incompleteName, false, resultProcessor)) return false;
    // Inaccessible results are a fallback, so something is still reported when only inaccessible
    // symbols match.
    if (!processor.hasAccessibleResults() && processor.hasInaccessibleResults() && !resultProcessor.process(processor.getResults())) {
      return false;
    }
    return true;
  }

  /**
   * Offers same-named modules only for complete code, only when this reference may name a module,
   * and only inside a module file. In every other case it returns true so multiResolve goes on.
   * The result is false only when resultProcessor stops.
   */
  private boolean resolveSameNameModuleReferenceInLibraryModule(boolean incompleteName,
                                                                boolean incompleteCode,
                                                                @NotNull Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> processor) {
    if(incompleteCode) return true;


    if( !mayResolveToModule(false) ) return true;

    if ( !SwiftModuleUtil.isModuleFile( getContainingFile() ) ) return true;

    return processModules(incompleteName, false, processor);
  }

  /**
   * Whether this reference may resolve to a module. The static overload below gives one such rule:
   * the element is its parent's qualifier.
   */
  protected abstract boolean mayResolveToModule(boolean incompleteCode);

  /**
   * The context processor accepts a single result and the global processor accepts several. Both
   * feed one merging processor. For a qualified reference only the qualifier's members are
   * searched. The context processor also collects protocol associated types and type aliases when
   * the global lookup found nothing accessible, or during completion.
   */
  private SwiftAbstractResolverProcessor<SwiftTypeSymbol> doResolve(final boolean incompleteName,
                                                                   final boolean incompleteCode) {
    final SwiftTypeReference qualifier = getQualifier();
    // A null name carries no filter into the processors, and later makes processClass skip only
    // empty extensions rather than those lacking the name.
    final String name = incompleteName ? null : getText();

    final SwiftAbstractResolverProcessor<SwiftTypeSymbol> typeProcessor = createProcessor(name, false, incompleteCode);

    if( qualifier != null ){
      // The qualifier processor alone is returned; global and context scopes are never consulted
      // for a qualified name.
      processQualifier(qualifier, typeProcessor);
      return typeProcessor;
    }

    // non-qualified reference (simple or compound)
    if( !processContext(typeProcessor) ) return typeProcessor;

    final SwiftAbstractResolverProcessor<SwiftTypeSymbol> multiTypeProcessor = createProcessor(name, true, incompleteCode);
    // non-qualified reference (simple or compound)
    processGlobal( multiTypeProcessor );

    // For completion we always return all processed data
    // The condition here is optimization to shorten the tail when we already resolved to some types/typealias
    if( incompleteCode || !multiTypeProcessor.hasAccessibleResults() ){
      // The containing type decides whether the associated-type walk skips itself. For example, in
      // a generic requirement clause inside a protocol, skipSelf is false and the protocol's own
      // associated types are found.
      final SwiftTypeSymbol clazz = SwiftResolveUtil.findContainingTypeByContext(getMemberContext());

      final Place placeInfo = getPlaceInfo();

      // In a type inheritance clause, associated types and type aliases of protocols are not
      // looked up at all.
      if (placeInfo != inTypeInheritanceClause) {
        final boolean isInRequirementClause = placeInfo == inGenericInheritanceClause || placeInfo == inExtensionRequirementClause
                                        || (placeInfo == inGenericRequirementClause && !(clazz instanceof SwiftProtocolSymbol) );


        processProtocolAssociatedTypesAndTypeAliases(clazz, typeProcessor, isInRequirementClause);
      }
    }

    // Merges context results with global ones under the reference's name, so doResolve always
    // returns a single processor.
    return new SwiftMergingProcessor<SwiftTypeSymbol>(name, SwiftPlace.of( getProject()), typeProcessor, multiTypeProcessor );
  }

  @NotNull
  protected SwiftAbstractResolverProcessor<SwiftTypeSymbol> createProcessor(@Nullable final String name, final boolean acceptMultipleResults, boolean incompleteCode) {
    // The attribute place builds a property-wrapper processor; every other place builds a plain
    // type processor. Both get the same context, access control and multiplicity flag.
    final SwiftPlace context = SwiftPlace.of(getContext(), getProject());
    final SwiftAccessControlContext accessControlContext = getAccessControlContext();
    final Place placeInfo = getPlaceInfo();

    return placeInfo == attribute
           ? new SwiftPropertyWrapperResolverProcessor(name, context, this, acceptMultipleResults, accessControlContext)
           : new SwiftTypeResolverProcessor(name, context, this, acceptMultipleResults, accessControlContext);
  }

  /**
   * Feeds declarations visible from the member context to the processor, choosing the scopes by
   * place. Returns false only when the processor stopped, and doResolve then skips the global
   * lookup. A null context contributes nothing and returns true.
   */
  private boolean processContext(@NotNull SwiftAbstractResolverProcessor<SwiftTypeSymbol> memberResolverProcessor) {
    final SwiftMemberSymbol context = getMemberContext();
    if( context == null ) return true;

    final Place placeInfo = getPlaceInfo();

    switch (placeInfo) {
      case inAnotherPlace:
      case attribute:
      case inFunctionReturnTypeTopLevel:
      case inFunctionReturnTypeNested:
        return processContextRecursively(context, memberResolverProcessor);
      case inTypeInheritanceClause:
      case inGenericInheritanceClause:
      case inGenericRequirementClause: {
        // Process context that may be type, and so on to the very global scope
        if (context instanceof SwiftGenericOwnerSymbol) {
          final List<SwiftGenericParameterSymbol> generics = ((SwiftGenericOwnerSymbol)context).getGenericParameters();
          if( !ContainerUtil.process(generics,  memberResolverProcessor) ) return false;
        }
        return processContextRecursively(context.getContext(), memberResolverProcessor);
      }

      case inExtensionRequirementClause:
        // The extension-requirement place implies the member context is the extension itself; the
        // assertion message names the unexpected class.
        assert context instanceof SwiftExtensionSymbol : context.getClass();

        //Skip generic arguments and don't use memberContext. We can only reference the extended type here and there may be more generic arguments
        //then defined in this extension.
        final SwiftTypeSymbol baseClassSymbol = ((SwiftExtensionSymbol)context).resolveBaseTypeSymbol();
        // Lookup starts from the extended type's declaration, so nested types of the extended type
        // and its enclosing scopes are visible.
        return processContextRecursively(baseClassSymbol, memberResolverProcessor);

      case inExtensionBaseReference:
        // The extended type is named from outside, so no enclosing scope is searched; only global
        // lookup applies.
        return true;

      default:
        throw new AssertionError("unknown placeInfo: " + placeInfo);
    }
  }


  /**
   * Feeds associated types and type aliases from the protocols in clazz's supertype hierarchy to
   * processor. Extensions are unwrapped first. A recursion guard keyed by the unwrapped class and
   * the processor's name covers the walk. If the guard detects recursion, an error is logged and
   * the walk counts as unfinished rather than stopped. When skipSelf is true, the unwrapped
   * class's own members are skipped.
   */
  public static boolean processProtocolAssociatedTypesAndTypeAliases(@Nullable final SwiftTypeSymbol clazz,
                                                                     @NotNull final SwiftSymbolProcessor processor,
                                                                     final boolean skipSelf) {
    if( clazz == null ) return true;

    final SwiftTypeSymbol unwrappedClass = SwiftSymbolUtil.unwrapExtension(clazz);

    final SwiftSuperTypesWalker walker = createWalkerForProtocolAssociatedTypesAndTypeAliases(processor, skipSelf ? unwrappedClass : null );
    // A null walker means the processor does not accept both associated types and type aliases, so
    // there is nothing to look for.
    if (walker == null) return true;
    final Boolean result = RecursionManager.doPreventingRecursion(Pair.create(unwrappedClass, processor.getName()), false,
                                                                  () -> walker.walkUnsubstituted(unwrappedClass));
    if (result == null) {
      OCLog.LOG.error("Recursion happened while looking up " + processor.getName());
    }
    // Only an explicit FALSE from the walk stops the caller. Both TRUE and the null from a
    // detected recursion return true.
    return !Boolean.FALSE.equals(result);
  }

  /**
   * Both kinds must be accepted for the associated-type walk to run, and the delegating processor
   * restricts results to these two kinds.
   */
  private static final EnumSet<SwiftDeclarationKind> ASSOCIATED_TYPE_AND_TYPE_ALIAS
    = EnumSet.of(associatedType, typeAlias);

  @Nullable
  private static SwiftSuperTypesWalker createWalkerForProtocolAssociatedTypesAndTypeAliases(@NotNull SwiftSymbolProcessor processor,
                                                                                            @Nullable SwiftTypeSymbol skip) {
      // containsAll requires both kinds. A processor accepting only one of them gets no
      // associated-type walk.
      if( !processor.getKinds().containsAll(ASSOCIATED_TYPE_AND_TYPE_ALIAS) ) return null;
      // associated type from protocol is a generic parameter substituted during implementation
      // the same is true for type aliases: they can be redefined by a type in extension with the name matching the type alias' name
      final SwiftSymbolProcessor delegateProcessor = new SwiftDelegatingProcessor<>(processor, ASSOCIATED_TYPE_AND_TYPE_ALIAS);

      // Non-protocol types and the skipped symbol return true, so the walk passes through them
      // without processing their members. Only protocols and protocol extensions contribute
      // members, through the restricted delegate. Raw types are used because associated types must
      // not be replaced by their substitutions.
      return new SwiftSuperTypesWalker(processor.getContext(), (s, state) -> !SwiftTypeUtil.isProtocolOrProtocolExtension(s) || s.equals(skip) || s.processMembers(delegateProcessor, state)).
        withSubstitutionMode(SwiftSuperTypesWalker.SuperTypeSubstitutionMode.RawTypesAllExtensions).
        withContext(processor.getContext());
  }

  /**
   * Processes declarations visible from <code>context</code>, walking from <code>context</code> itself up to the outermost scope.
   */
  private boolean processContextRecursively(@Nullable SwiftMemberSymbol context, @NotNull final SwiftSymbolProcessor processor) {
    if( context == null ) return true;
    // For each scope from context outward, a concrete type contributes its members and supertypes
    // via processClass. Any other generic owner contributes only its generic parameters. Generic
    // and type-alias symbols are not walked as classes, but may still add generic parameters.
    final SwiftTypeFactory factory = SwiftTypeFactory.getInstance();

    // Computed once from the starting context, and passed to every processClass call as the class
    // whose substitution maps associated types.
    final SwiftTypeSymbol containingClass = SwiftResolveUtil.findContainingTypeByContext(context);
    SwiftMemberSymbol symbol = context;
    while( symbol != null ){
      if( symbol instanceof SwiftTypeSymbol && !(symbol instanceof SwiftGenericSymbol) && !(symbol instanceof SwiftTypeAliasSymbol) ){
        // Wrapping the symbol in a Self type lets processClass walk it as a class, unqualified, so
        // generic parameters are not filtered out.
        if ( !processClass(factory.createSelfType(symbol, false), context, containingClass,false, processor) ) return false;
      }
      else {
        if( symbol instanceof SwiftGenericOwnerSymbol ){
          final List<SwiftGenericParameterSymbol> genericParameters = ((SwiftGenericOwnerSymbol) symbol).getGenericParameters();
          if( !ContainerUtil.process( genericParameters,processor ) ) return false;
        }
      }

      symbol = symbol.getContext();
    }
    return true;
  }

  private boolean processClass(@NotNull final SwiftType classType,
                               @Nullable SwiftMemberSymbol context,
                               @Nullable SwiftTypeSymbol containingClass,
                               boolean isQualified,
                               @NotNull final SwiftSymbolProcessor originalProcessor) {
    // Processes the members of classType and of its supertypes and extensions. Returns false as
    // soon as the processor stops. When the type does not resolve, only a Self type naming an
    // extension is handled, through its own members. For an associated type, the lookup is
    // repeated on its substituted type within containingClass.
    SwiftTypeSymbol clazz = SwiftTypeUtil.resolveClassTypeSymbol(classType);
    if( clazz == null ) {
      if ( classType instanceof SwiftSelfType ) {
        SwiftTypeSymbol self = ((SwiftSelfType)classType).getSelf();
        if( self instanceof SwiftExtensionSymbol ){
          return SwiftResolveUtil.processClassOwnMembers( self, originalProcessor, ResolveState.initial() );
        }
      }
      return true;
    }

    // Extensions are unwrapped so the walk starts at the extended type and sees all of its
    // extensions.
    clazz = SwiftSymbolUtil.unwrapExtension(clazz);

    // A qualified lookup never yields generic parameters. It also drops associated types unless
    // SwiftTypeUtil allows resolving them through this qualifier.
    SwiftSymbolProcessor processor = isQualified ? qualifiedReferenceProcessor(originalProcessor,
                                                                               !SwiftTypeUtil.isResolveAssociatedTypesInQualifiedExpression(classType, clazz)) :
                                   originalProcessor;

    // We should traverse protocols' declaration space in depth and in any case without substituting them
    // in order not to replace associated type, type aliases and similar declarations with their real types
    // considering them generic parameters in disguise
    Condition<SwiftTypeSymbol> superTypesCondition;
    SwiftSuperTypesWalker.SuperTypeSubstitutionMode substitutionMode;
    // Protocols, generic parameters and associated types are walked raw into every supertype.
    // Concrete types skip protocol supertypes and are substituted. Protocol associated types and
    // type aliases are looked up separately by processProtocolAssociatedTypesAndTypeAliases.
    if (isProtocolOrGenericParameterOrAssociatedType(clazz)) {
      superTypesCondition = Conditions.alwaysTrue();
      substitutionMode = SwiftSuperTypesWalker.SuperTypeSubstitutionMode.RawTypesAllExtensions;
    } else {
      superTypesCondition = s -> s.getDeclarationKind() != protocolDeclaration;
      substitutionMode = SwiftSuperTypesWalker.SuperTypeSubstitutionMode.SubstitutedAllExtensions;
    }
    final String expectedName = processor.getName();

    SwiftSuperTypesWalker walker = new SwiftSuperTypesWalker(processor.getContext(),(s, state) -> {
        if( !SwiftResolveUtil.processClassOwnMembers( s, processor, state) ) return false;

        return true;
      }).withContext(context).withSuperTypeCondition(superTypesCondition).withSubstitutionMode(substitutionMode);
      // With a known name, extensions with no raw member of that name are skipped cheaply. Without
      // one, as in completion, only empty extensions are skipped. The cast assumes the predicate
      // is only tried on extension symbols.
      walker = expectedName == null ? walker.skipEmptyExtensions() : walker.addFastExtensionPredicate(s -> ((SwiftExtensionSymbol) s).getRawMembers().containsKey(expectedName));
      if (!walker.walk(classType)) return false;

    // associated types can be substituted to something
    if( clazz instanceof SwiftAssociatedTypeSymbol && containingClass != null ) {
      //we're finding associated types of runtime class of current place class type (if any)
      //since current processor was used to find type for self type from the corresponding context
      //we should use the same context here taking some and finding corresponding modified type
      final Boolean result = RecursionManager.doPreventingRecursion(classType, false, () -> {
        final SwiftSubstitutor substitutor = SwiftSubstitutionCache.getInstance(getProject()).get(containingClass);
        final SwiftType substitutedType = substitutor.substitute(classType);
        if(substitutedType instanceof SwiftClassType) {
          return processClass(substitutedType, context, null, isQualified, originalProcessor);
        }
        return true;
      });
      if (result == Boolean.FALSE) return false;
    }

    return true;
  }


  /**
   * Wraps the processor to hide generic parameters always. When isSkipAssociatedTypes is true it
   * also hides associated types, since a qualified name such as A.B should not reach A's generic
   * parameters.
   */
  private static @NotNull SwiftSymbolProcessor qualifiedReferenceProcessor(final @NotNull SwiftSymbolProcessor originalProcessor, final boolean isSkipAssociatedTypes) {
    if (isSkipAssociatedTypes) {
      final SwiftSymbolProcessor proc = SwiftDelegatingProcessor.withoutKinds(originalProcessor, GENERIC_PARAMETERS_AND_ASSOCIATED_TYPES);
      return proc;
    } else {
      final SwiftSymbolProcessor proc = SwiftDelegatingProcessor.withoutKinds(originalProcessor, GENERIC_PARAMETERS);
      return proc;
    }
  }

  /**
   * True for the kinds whose declaration space is walked raw and through protocol supertypes in
   * processClass.
   */
  private static boolean isProtocolOrGenericParameterOrAssociatedType(@NotNull SwiftTypeSymbol containingClass) {
    final SwiftDeclarationKind kind = containingClass.getDeclarationKind();
    return kind == protocolDeclaration || kind == associatedType || kind == genericParameter;
  }

  private boolean processQualifier(@NotNull SwiftTypeReference qualifier, @NotNull final SwiftSymbolProcessor memberResolverProcessor) {
    // The qualifier is resolved first. A module qualifier searches that module's symbols. A
    // resolved type searches its members and then its protocols' associated types and type
    // aliases. An unresolved qualifier adds nothing and returns true.
    final SwiftResolveResult<? extends SwiftSymbol> qualifierResult = qualifier.advancedResolve();
    final SwiftSymbol symbol = qualifierResult.getSymbol();
    if( symbol instanceof SwiftModuleSymbol ) {
      return processModuleSymbolsForQualifier((SwiftModuleSymbol)symbol, memberResolverProcessor);
    } else if( symbol != null ) {
      final SwiftMemberSymbol myContext = getMemberContext();
      // getQualifierType is non-null whenever getQualifier is, so requireNonNull cannot fail here.
      final SwiftType qualifierType = Objects.requireNonNull(getQualifierType());

      // A Self qualifier counts as unqualified, so generic parameters stay visible through it.
      if( !processClass(qualifierType, myContext, SwiftResolveUtil.findContainingTypeByContext(myContext), !(qualifier instanceof SwiftTypeSelfReference), memberResolverProcessor)) return false;

      final SwiftTypeSymbol clazz = SwiftTypeUtil.resolveClassTypeSymbol(qualifierType);
      // For a non-protocol qualifier outside an extension base, associated types and type aliases
      // inherited from its protocols are offered. Protocol qualifiers already reach them through
      // processClass's raw walk.
      if( getPlaceInfo() != inExtensionBaseReference && !(clazz instanceof SwiftProtocolSymbol) && !processProtocolAssociatedTypesAndTypeAliases(clazz, memberResolverProcessor, false) ) return false;
    }
    return true;
  }

  @NotNull
  private List<? extends SwiftSymbolResult<? extends SwiftTypeSymbol>> fillAssociatedTypes(@NotNull final List<? extends SwiftSymbolResult<? extends SwiftTypeSymbol>> results,
                                                                                          boolean incompleteCode) {
    // The only case handled is a single, complete protocol result in the type inheritance clause
    // of a non-protocol type. That result is replaced by a wrapper whose substitutor relates the
    // conforming type to the protocol. Every other list is returned unchanged.
    final SwiftMemberSymbol memberContext = getMemberContext();
    if ( getPlaceInfo() == inTypeInheritanceClause && memberContext instanceof SwiftTypeSymbol &&
         memberContext.getDeclarationKind() != protocolDeclaration && !incompleteCode
         && results.size() == 1 ) {
      SwiftSymbolResult<? extends SwiftTypeSymbol> result = results.get(0);
      final SwiftTypeSymbol symbol = result.getSymbol();
      if (symbol instanceof SwiftProtocolSymbol) {
        //fill associated types
        SwiftSymbolResult<SwiftTypeSymbol> newResult = new AbstractDelegatingSymbolResult<SwiftTypeSymbol>(result) {
          private SwiftSubstitutor mySubstitutor = null;
          @Override
          public @NotNull SwiftSubstitutor getSubstitutor() {
            // Computed on the first call and cached in the field. It comes from the substitution
            // cache for the conforming type and the protocol, using the original substitutor with
            // its selves cleared.
            if( mySubstitutor == null ){
              final SwiftTypeSymbol symbol = result.getSymbol();

              final SwiftSubstitutionCache cache = SwiftSubstitutionCache.getInstance(SwiftTypeReferenceImpl.this.getProject());
              final SwiftTypeSymbol aClass = (SwiftTypeSymbol)memberContext;
              mySubstitutor = cache.get(aClass, symbol, result.getSubstitutor().setSelves(null),
                                        SwiftContext.of(SwiftTypeReferenceImpl.this.getContext(), SwiftTypeReferenceImpl.this.getProject()));
            }
            return mySubstitutor;
          }
        };

        // The wrapper replaces the original result, so callers see the protocol with this
        // substitutor.
        return Collections.<SwiftSymbolResult<? extends SwiftTypeSymbol>>singletonList(newResult);
      }
    }
    return results;
  }

  @Override
  public abstract @Nullable SwiftTypeReference getQualifier();

  @Nullable
  protected SwiftType getQualifierType() {
    // Builds a class type from the qualifier reference, or null when there is no qualifier.
    final SwiftTypeReference qualifier = getQualifier();
    return qualifier != null ? SwiftTypeFactory.getInstance().createClassType(qualifier) : null;
  }

  @Override
  public abstract @Nullable SwiftMemberSymbol getMemberContext();

  @Override
  public String toString() {
    // The qualifier is printed recursively before a dot. For example, qualifier A and text B give
    // A.B, followed by any explicit generic arguments in presentable form.
    final StringBuilder buffer = new StringBuilder();
    final SwiftTypeReference qualifier = getQualifier();
    if( qualifier != null ){
      buffer.append( qualifier ).append(".");
    }
    buffer.append(getText());

    SwiftTypeUtil.appendGenerics(buffer, getExplicitGenericArguments(), SwiftTypePresentationKind.PRESENTABLE);
    return buffer.toString();
  }

  @Override
  public abstract @NotNull SwiftTypeReference.Place getPlaceInfo();

  // Determines the place of a type element from the types of its ancestors in the tree structure
  @NotNull
  static <T> SwiftTypeReference.Place getPlace(@NotNull T node,
                                               @NotNull FlyweightCapableTreeStructure<T> structure,
                                               @NotNull NodeStructure<T> nodeStructure) {
    // The checks run in order and the first match wins. Attribute nodes are classified before the
    // assertion that the node is a type element. Places for nested elements are derived by
    // recomputing the place of an enclosing type element, with top-level return types turned into
    // nested ones where needed.
    final IElementType nodeType = nodeStructure.getTokenType(node);

    if (nodeType == CUSTOM_ATTRIBUTE) {
      return SwiftTypeReference.Place.attribute;
    }

    if (nodeType == ATTRIBUTE_QUALIFIER) {
      return SwiftTypeReference.Place.inAnotherPlace;
    }

    assert TYPE_ELEMENTS.contains(nodeType);
    // it's better not to use SwiftElementType here, because place should be determined for type elements inside stubs too
    final T parent = structure.getParent(node);
    if (parent == null) {
      // The type element has no parent
      return SwiftTypeReference.Place.inAnotherPlace;
    }
    final IElementType parentType = nodeStructure.getTokenType(parent);

    // A direct child of an inheritance clause, as Base in class C: Base.
    if (parentType == TYPE_INHERITANCE_CLAUSE) {
      return SwiftTypeReference.Place.inTypeInheritanceClause;
    }

    if (parentType == SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE) {
      // well, <A<B>> is generic arguments clause for A
      T genericArgumentsContainer = structure.getParent(parent);
      if (genericArgumentsContainer != null) {
        IElementType prevGrandParentType = nodeStructure.getTokenType(genericArgumentsContainer);
        if (prevGrandParentType == SwiftParserTypes.REFERENCE_TYPE_ELEMENT) {
          final SwiftTypeReference.Place prevPlace = SwiftTypeReference.Place.getPlace(genericArgumentsContainer, structure, nodeStructure);
          if (prevPlace == SwiftTypeReference.Place.inTypeInheritanceClause) {
            return SwiftTypeReference.Place.inGenericInheritanceClause;
          }
          if (prevPlace == SwiftTypeReference.Place.inFunctionReturnTypeTopLevel) {
            return SwiftTypeReference.Place.inFunctionReturnTypeNested;
          }

          return prevPlace;
        }
      }
    }

    // Requirement clause of an extension or of a generic declaration
    if (REQUIREMENTS.contains(parentType)) {
      // Looks three levels up from the node. An extension there gives the extension requirement
      // place, and a generic owner listed in GENERIC_REQUIREMENT_PARENTS gives the generic
      // requirement place.
      final T parentsParent = structure.getParent(parent);
      if (parentsParent != null) {
        final T parentsParentsParent = structure.getParent(parentsParent);
        if (parentsParentsParent != null) {
          IElementType prevGParent = nodeStructure.getTokenType(parentsParentsParent);
          if (prevGParent == EXTENSION_DECLARATION) {
            return SwiftTypeReference.Place.inExtensionRequirementClause;
          }

          if (GENERIC_REQUIREMENT_PARENTS.contains(prevGParent)) {
            return SwiftTypeReference.Place.inGenericRequirementClause;
          }
        }
      }
    }

    // The type written directly after the arrow of a function.
    if (parentType == SwiftParserTypes.FUNCTION_RESULT) {
      return SwiftTypeReference.Place.inFunctionReturnTypeTopLevel;
    }

    // The extended type named by the extension declaration itself.
    if (parentType == SwiftParserTypes.EXTENSION_DECLARATION) {
      return SwiftTypeReference.Place.inExtensionBaseReference;
    }

    // A constraint on a generic parameter, as P in T: P, is treated like a generic inheritance
    // clause.
    if (parentType == GENERIC_PARAMETER) {
      return SwiftTypeReference.Place.inGenericInheritanceClause;
    }

    if (parentType == TUPLE_TYPE_ITEM) {
      // A tuple item is expected inside a tuple element; requireNonNull and the assertion enforce
      // that shape.
      final T tupleDecl = Objects.requireNonNull(structure.getParent(parent));
      assert nodeStructure.getTokenType(tupleDecl) == TUPLE_TYPE_ELEMENT;
      final SwiftTypeReference.Place parentPlace = SwiftTypeReference.Place.getPlace(tupleDecl, structure, nodeStructure);

      // `(Foo, Bar)` are, in fact, the function's return type
      // However, `(Foo)` is not a tuple with one element but plain `Foo`
      if (parentPlace == SwiftTypeReference.Place.inFunctionReturnTypeTopLevel && !isSingleElementTuple(tupleDecl, structure, nodeStructure)) {
        return SwiftTypeReference.Place.inFunctionReturnTypeNested;
      }
      return parentPlace;
    }

    if (TYPE_ELEMENTS.contains(parentType)) {
      // Covariant type elements keep the top-level return type place, other type elements make it nested
      final SwiftTypeReference.Place parentPlace = SwiftTypeReference.Place.getPlace(parent, structure, nodeStructure);
      // Covariant type elements keep the top-level return-type place; any other wrapping element
      // makes it nested. Non-return places pass through unchanged.
      if (parentPlace == SwiftTypeReference.Place.inFunctionReturnTypeTopLevel) {
        return COVARIANT_TYPE_ELEMENTS.contains(parentType)
               ? SwiftTypeReference.Place.inFunctionReturnTypeTopLevel
               : SwiftTypeReference.Place.inFunctionReturnTypeNested;
      }
      return parentPlace;
    }

    return SwiftTypeReference.Place.inAnotherPlace;
  }

  private static <T> boolean isSingleElementTuple(@NotNull T node,
                                                  @NotNull FlyweightCapableTreeStructure<T> structure,
                                                  @NotNull NodeStructure<T> nodeStructure) {
    // A tuple of several elements has a comma among its children
    Ref<T[]> refTuple = Ref.create(null);
    // With at most two children there is no room for a comma between two items, so the tuple
    // counts as single. The array may be longer than the count, hence the limit.
    int childCount = structure.getChildren(node, refTuple);
    if (childCount <= 2 || refTuple.isNull()) {
      return true;
    }

    return Stream.of(refTuple.get()).limit(childCount).map(nodeStructure::getTokenType).noneMatch(it -> it == COMMA);
  }

  /**
   * True only when the element is its parent's qualifier, as M in M.T, where M could name a
   * module.
   */
  static boolean mayResolveToModule(@NotNull SwiftTypeReferenceHolder<?> typeElement) {
    return typeElement.getParent() instanceof SwiftTypeReferenceHolder && typeElement == ((SwiftTypeReferenceHolder<?>)typeElement.getParent()).getQualifier();
  }

  @Override
  public boolean getHasExplicitGenerics() {
    // Exposes hasExplicitGenerics through the generic reference info interface.
    return hasExplicitGenerics();
  }
}
