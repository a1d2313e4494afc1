/*
 * Resolves a Swift type name, written bare or after a qualifier, to type symbols, module symbols
 * or both, and renders it as text. multiResolve runs a SwiftTypeResolverProcessor through
 * doResolve. A qualified name is looked up only inside what its qualifier resolves to. A bare name
 * is looked up first in scopes picked from the enclosing member symbol and the Place, then
 * globally, and finally against module names. Place.getPlace derives that Place from the syntax
 * tree, and getPresentation and printReference build the display form from the resolved symbol or
 * from the written text.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.lang.NodeStructure;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Conditions;
import com.intellij.openapi.util.Version;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.impl.source.tree.ASTStructure;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.diff.FlyweightCapableTreeStructure;
import com.jetbrains.cidr.lang.symbols.BuilderDriverBase;
import com.jetbrains.cidr.lang.symbols.ProjectAndVirtualFileOwner;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftModuleProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftTypeResolverProcessor;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftNameUtil;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftSelfTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftPresentableType;
import com.jetbrains.swift.psi.types.SwiftSelfType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypePresentationKind;
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftFunctionSymbol;
import com.jetbrains.swift.symbols.SwiftGenericOwnerSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftGenericSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftModuleSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftTypeReference extends SwiftReferenceBase<SwiftSymbol> implements ProjectAndVirtualFileOwner, SwiftPresentableType {

  /**
   * Member symbol the reference occurs in. When null, processContext adds nothing and a bare name
   * is looked up only globally and among modules.
   */
  @Nullable
  private SwiftMemberSymbol myContext;
  /**
   * Syntactic position of the reference. It chooses which context scopes processContext searches,
   * and fillAssociatedTypes rewrites results only for inTypeInheritanceClause.
   */
  @NotNull
  private SwiftTypeReference.Place myPlaceInfo;

  public SwiftTypeReference() {}

  public SwiftTypeReference(@NotNull String text, @NotNull List<? extends SwiftType> generics, @Nullable SwiftMemberSymbol context, @NotNull Place placeInfo) {
    super(text, generics);

    // The text must be one name component. Qualification is carried by getQualifier(), which
    // toString and printReference join with dots.
    assert !text.contains(".") : text;

    this.myContext = context;
    this.myPlaceInfo = placeInfo;
  }

  @Override
  public boolean multiResolve(@Nullable String name, boolean incompleteCode, @NotNull final Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor) {
    // The processor collects candidates named name, and the outcome depends on the context, the
    // written generic arguments and the access-control context.
    SwiftTypeResolverProcessor processor = new SwiftTypeResolverProcessor(name, getContext(), getGenerics(), getAccessControlContext());

    // doResolve's boolean is not used here; results are read back from the processor afterwards.
    doResolve(processor);

    // Output order is valid type candidates, then modules (for bare names only), then invalid
    // candidates last. A false from resultProcessor stops the chain and is returned.
    if (processor.hasValidResults()) {
      List<? extends SwiftSymbolResult<? extends SwiftTypeSymbol>> results = processor.getResults();
      results = fillAssociatedTypes(results, incompleteCode);
      if (!resultProcessor.process(results)) {
        return false;
      }
    }

    // Only a bare name can name a module, so a bare name like Foo is also offered as a module
    // candidate after any valid type results.
    if (getQualifier() == null && !processModules(name, false, resultProcessor)) {
      return false;
    }

    // When invalid candidates exist, getResults() is handed to resultProcessor a second time,
    // after the module step.
    if (processor.hasInvalidResults()) {
      if (!resultProcessor.process(processor.getResults())) {
        return false;
      }
    }

    return true;
  }

  /**
   * A qualified name searches only the qualifier's scope. For a bare name the && short-circuits,
   * so the global scope is skipped once the context pass has stopped the processor.
   */
  private boolean doResolve(@NotNull SwiftTypeResolverProcessor processor) {
    SwiftTypeReference qualifier = getQualifier();

    if (qualifier != null) {
      return processQualifier(qualifier, processor);
    }

    return processContext(processor) && processGlobal(processor);
  }

  private boolean processContext(@NotNull SwiftTypeResolverProcessor memberResolverProcessor) {
    if (myContext == null) {
      return true;
    }

    // Functions, initializers and type aliases first offer their own generic parameters, which is
    // why the cast to SwiftGenericOwnerSymbol is needed there. If that processing stops, the
    // method returns false and no switch branch runs.
    if (!(myContext instanceof SwiftFunctionSymbol) && !(myContext instanceof SwiftInitializerSymbol) && !(myContext instanceof SwiftTypeAliasSymbol) || ContainerUtil.process(((SwiftGenericOwnerSymbol) myContext).getGenericParameters(), memberResolverProcessor)) {
      switch (myPlaceInfo) {
        // Return types and ordinary places see the members of the type containing the context and
        // of every enclosing type.
        case inFunctionReturnType:
        case inAnotherPlace: {
          return processContainingClass(myContext, memberResolverProcessor);
        }
        // In inheritance and requirement clauses the search offers the context's generic
        // parameters, then starts from the context's containing type rather than the context
        // itself. So in class A: B, the name B is not looked up among A's own members.
        case inTypeInheritanceClause:
        case inGenericInheritanceClause:
        case inGenericRequirementClause: {
          if (myContext instanceof SwiftGenericOwnerSymbol) {
            List<SwiftGenericParameterSymbol> generics = ((SwiftGenericOwnerSymbol) myContext).getGenericParameters();
            if (!ContainerUtil.process(generics, memberResolverProcessor)) {
              return false;
            }
          }
          return processContainingClass(myContext.getContainingTypeSymbol(), memberResolverProcessor);
        }
        // In an extension's where clause, names come from the associated types of an extended
        // protocol or the generic parameters of an extended type. If the base type is unresolved,
        // nothing from the context is offered and resolution continues globally.
        case inExtensionRequirementClause: {
          assert myContext instanceof SwiftExtensionSymbol : myContext.getClass();

          SwiftTypeSymbol baseClassSymbol = ((SwiftExtensionSymbol) myContext).getBaseTypeSymbol();

          if (baseClassSymbol instanceof SwiftProtocolSymbol) {
            return ContainerUtil.process(((SwiftProtocolSymbol) baseClassSymbol).getAssociatedTypes(), memberResolverProcessor);
          }
          else if (baseClassSymbol != null) {
            List<SwiftGenericParameterSymbol> generics = baseClassSymbol.getGenericParameters();

            return ContainerUtil.process(generics, memberResolverProcessor);
          }
          break;
        }
        // The extended type's own name, as in extension X, takes nothing from the context and
        // resolves only globally.
        case inExtensionBaseReference:
          break;
        default: {
          throw new AssertionError("unknown myPlaceInfo: " + myPlaceInfo);
        }
      }

      return true;
    }

    return false;
  }

  /**
   * Walks outward from the type containing context: first that type, then each enclosing type.
   * Each one is wrapped in a self type so its members are seen as from inside. The walk stops with
   * false as soon as the processor does.
   */
  private static boolean processContainingClass(@Nullable SwiftMemberSymbol context, @NotNull SwiftTypeResolverProcessor processor) {
    if (context == null) {
      return true;
    }

    SwiftTypeSymbol containingClass = SwiftResolveUtil.findContainingTypeByContext(context);
    if (containingClass == null) {
      return true;
    }

    if (!processClass(new SwiftSelfTypeImpl(containingClass), processor)) {
      return false;
    }

    // Resolve members of all enclosing types
    for (SwiftTypeSymbol symbol = containingClass.getContainingTypeSymbol(); symbol != null; symbol = symbol.getContainingTypeSymbol()) {
      if (!processClass(new SwiftSelfTypeImpl(symbol), processor)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Feeds the members of classType and its supertypes to the processor. If the type resolves to no
   * symbol, only a self type whose self is an extension is searched, and only its own members.
   * Otherwise the search returns true with no candidates.
   */
  private static boolean processClass(@NotNull SwiftClassType classType, @NotNull SwiftTypeResolverProcessor processor) {
    SwiftTypeSymbol clazz = SwiftTypeUtil.resolveClassTypeSymbol(classType);

    if (clazz == null) {
      if (classType instanceof SwiftSelfType) {
        SwiftTypeSymbol self = ((SwiftSelfType) classType).getSelf();

        if (self instanceof SwiftExtensionSymbol) {
          return SwiftResolveUtil.processClassOwnMembers(self, processor, ResolveState.initial());
        }
      }

      return true;
    }

    Condition<SwiftTypeSymbol> superTypeCondition;
    boolean rawTypes;

    // Protocols, associated types and generic parameters walk every supertype, protocols included,
    // using raw types. Concrete types skip protocol supertypes.
    if (isProtocolOrGenericParameterOrAssociatedType(clazz)) {
      superTypeCondition = Conditions.alwaysTrue();
      rawTypes = true;
    }
    else {
      superTypeCondition = SwiftSuperTypesWalker.SKIP_PROTOCOLS;
      rawTypes = false;
    }

    // For each supertype the walker visits, the callback offers that symbol's own members,
    // carrying the resolve state built up along the walk.
    SwiftSuperTypesWalker walker = new SwiftSuperTypesWalker(processor.getContext(), superTypeCondition, SwiftResolveUtil.containsMembersCondition(processor), rawTypes,
                                                             (symbol, state) -> SwiftResolveUtil.processClassOwnMembers(symbol, processor, state));

    if (!walker.process(classType, ResolveState.initial())) {
      return false;
    }

    return true;
  }

  /**
   * These are the three declaration kinds for which processClass also walks protocol supertypes.
   */
  private static boolean isProtocolOrGenericParameterOrAssociatedType(@NotNull SwiftTypeSymbol containingClass) {
    SwiftDeclarationKind kind = containingClass.getDeclarationKind();

    return kind == SwiftDeclarationKind.protocolDeclaration || kind == SwiftDeclarationKind.associatedType || kind == SwiftDeclarationKind.genericParameter;
  }

  /**
   * Offers module names matching name. Only valid module candidates reach resultProcessor; invalid
   * ones are dropped, and a false from resultProcessor is returned.
   */
  protected boolean processModules(@Nullable String name, boolean forceModuleReadingIfUnknown, @NotNull final Processor<? super List<? extends SwiftSymbolResult<? extends SwiftSymbol>>> resultProcessor) {
    SwiftModuleProcessor moduleProcessor = new SwiftModuleProcessor(name, getContext());

    processModules(moduleProcessor, forceModuleReadingIfUnknown);

    if (moduleProcessor.hasValidResults()) {
      if (!resultProcessor.process(moduleProcessor.getResults())) {
        return false;
      }
    }

    return true;
  }

  /**
   * Resolves the qualifier first. A module qualifier limits the search to that module's symbols.
   * Any other symbol becomes a class type built from the qualifier reference, so its generic
   * arguments apply when its members are walked. An unresolved qualifier yields no candidates but
   * does not stop resolution.
   */
  private boolean processQualifier(@NotNull SwiftTypeReference qualifier, @NotNull SwiftTypeResolverProcessor memberResolverProcessor) {
    SwiftSymbolResult<? extends SwiftSymbol> qualifierResult = qualifier.advancedResolve();
    SwiftSymbol symbol = qualifierResult.getSymbol();

    if (symbol instanceof SwiftModuleSymbol) {
      return processModuleSymbolsForQualifier((SwiftModuleSymbol) symbol, memberResolverProcessor);
    }

    if (symbol != null) {
      SwiftClassType qualifierType = SwiftReferenceClassTypeImpl.createFromReference(qualifier);

      return processClass(qualifierType, memberResolverProcessor);
    }

    return true;
  }

  @NotNull
  private List<? extends SwiftSymbolResult<? extends SwiftTypeSymbol>> fillAssociatedTypes(@NotNull List<? extends SwiftSymbolResult<? extends SwiftTypeSymbol>> results, boolean incompleteCode) {
    if (myPlaceInfo == SwiftTypeReference.Place.inTypeInheritanceClause && myContext instanceof SwiftTypeSymbol && myContext.getDeclarationKind() != SwiftDeclarationKind.protocolDeclaration) {
      if (!incompleteCode && results.size() == 1) {
        SwiftSymbolResult<? extends SwiftTypeSymbol> result = results.get(0);
        SwiftTypeSymbol symbol = result.getSymbol();

        if (symbol instanceof SwiftProtocolSymbol) {
          SwiftSymbolResult<SwiftTypeSymbol> newResult = new SwiftSymbolResult<SwiftTypeSymbol>() {
            // Null until the first getSubstitutor call, which computes it through the project
            // cache and keeps it.
            private SwiftSubstitutor mySubstitutor = null;

            @Override
            public SwiftTypeSymbol getSymbol() {
              return result.getSymbol();
            }

            @Override
            @NotNull
            public SwiftSubstitutor getSubstitutor() {
              if (mySubstitutor == null) {
                SwiftTypeSymbol symbol = result.getSymbol();
                SwiftSubstitutionCache cache = SwiftSubstitutionCache.getInstance(symbol.getProject());
                SwiftTypeSymbol contextClass = (SwiftTypeSymbol)myContext;

                // The base substitutor has Self set to the conforming type before the cache
                // derives the final substitutor for that type and protocol pair.
                mySubstitutor = cache.get(contextClass, symbol, result.getSubstitutor().setSelf(contextClass), SwiftTypeReference.this.getContext());
              }

              return mySubstitutor;
            }

            @Override
            public boolean isValidResult() {
              return result.isValidResult();
            }

            @Override
            public boolean isAccessible() {
              return result.isAccessible();
            }

            @Override
            @Nullable
            public PsiElement getElement() {
              return result.getElement();
            }
          };
          // The wrapper delegates symbol, validity, accessibility and element to the original
          // result; only the substitutor differs.
          return Collections.singletonList(newResult);
        }
      }
    }
    return results;
  }

  /**
   * Returns null for a bare name; otherwise the reference for the part before the last dot.
   */
  @Nullable
  public abstract SwiftTypeReference getQualifier();

  @Nullable
  public SwiftMemberSymbol getMemberContext() {
    return myContext;
  }

  @Override
  public String toString() {
    // Recurses through the qualifier chain, so qualifier A with text B prints as A.B, followed by
    // whatever the superclass adds.
    SwiftTypeReference qualifier = getQualifier();

    if (qualifier != null) {
      return qualifier + "." + super.toString();
    }
    else {
      return super.toString();
    }
  }

  @NotNull
  public Place getPlaceInfo() {
    return myPlaceInfo;
  }


  /**
   * Position of a type reference in the syntax, as computed by getPlace; processContext switches
   * on it.
   */
  public enum Place {
    inTypeInheritanceClause,
    inGenericInheritanceClause,
    inGenericRequirementClause,
    inExtensionRequirementClause,
    inExtensionBaseReference,
    inFunctionReturnType,
    inAnotherPlace;

    @NotNull
    public static Place getPlace(@NotNull SwiftReferenceTypeElement ref) {
      // Builds an AST structure over the whole containing file so the generic overload can walk
      // parents of the PSI node.
      return getPlace(ref.getNode(), new ASTStructure(ref.getContainingFile().getNode()), BuilderDriverBase.AST_NAMED_NODE_STRUCTURE);
    }

    @NotNull
    public static <T> Place getPlace(@NotNull T node, @NotNull FlyweightCapableTreeStructure<T> structure, @NotNull NodeStructure<T> nodeStructure) {
      IElementType nodeType = nodeStructure.getTokenType(node);

      assert SwiftTokenTypes.TYPE_ELEMENTS.contains(nodeType);

      T parent = structure.getParent(node);
      if (parent == null) {
        return inAnotherPlace;
      }

      IElementType parentType = nodeStructure.getTokenType(parent);

      if (parentType == SwiftParserTypes.TYPE_INHERITANCE_CLAUSE) {
        return inTypeInheritanceClause;
      }

      if (parentType == SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE) {
        T parent2 = structure.getParent(parent);

        if (parent2 != null) {
          IElementType parent2Type = nodeStructure.getTokenType(parent2);

          if (parent2Type == SwiftParserTypes.REFERENCE_TYPE_ELEMENT) {
            return getPlace(parent2, structure, nodeStructure);
          }
        }
      }

      // For a requirement, the node three levels up decides the result: an extension declaration
      // gives the extension where clause, and a generic parameter clause gives the generic
      // requirement clause.
      if (SwiftTokenTypes.REQUIREMENTS.contains(parentType)) {
        T parent2 = structure.getParent(parent);

        if (parent2 != null) {
          T parent3 = structure.getParent(parent2);

          if (parent3 != null) {
            IElementType parent3Type = nodeStructure.getTokenType(parent3);

            if (parent3Type == SwiftParserTypes.EXTENSION_DECLARATION) {
              return inExtensionRequirementClause;
            }
            else if (parent3Type == SwiftParserTypes.GENERIC_PARAMETER_CLAUSE) {
              return inGenericRequirementClause;
            }
          }
        }
      }

      if (parentType == SwiftParserTypes.FUNCTION_RESULT) {
        return inFunctionReturnType;
      }

      if (parentType == SwiftParserTypes.EXTENSION_DECLARATION) {
        return inExtensionBaseReference;
      }

      if (parentType == SwiftParserTypes.GENERIC_PARAMETER) {
        return inGenericInheritanceClause;
      }

      if (parentType == SwiftParserTypes.TUPLE_TYPE_ITEM) {
        T parent2 = structure.getParent(parent);
        // A tuple item must sit directly in a tuple type element, whose own position is then
        // classified.
        assert nodeStructure.getTokenType(ObjectUtils.assertNotNull(parent2)) == SwiftParserTypes.TUPLE_TYPE_ELEMENT;
        return getPlace(ObjectUtils.assertNotNull(parent2), structure, nodeStructure);
      }

      // A type nested in another type element takes the position of the outer element.
      if (SwiftTokenTypes.TYPE_ELEMENTS.contains(parentType)) {
        return getPlace(parent, structure, nodeStructure);
      }

      return inAnotherPlace;
    }
  }

  @NotNull
  @Override
  public String getPresentation(@NotNull SwiftTypePresentationKind kind) {
    StringBuilder buffer = new StringBuilder();

    // A kind without a Swift version takes this reference's version, so name escaping always has a
    // version to use.
    if (kind.getSwiftVersion() == null) {
      kind = kind.withSwiftVersion(getSwiftVersion());
    }

    Version version = kind.getSwiftVersion();
    assert version != null;

    // The canonical form prints the resolved symbol's qualified name with substituted generic
    // arguments. Non-canonical kinds and unresolved or other symbols print the written text
    // through printReference.
    if (kind.isCanonical()) {
      SwiftSymbolResult<? extends SwiftSymbol> result = advancedResolve();
      SwiftSymbol symbol = result.getSymbol();

      if (symbol instanceof SwiftModuleSymbol) {
        buffer.append(SwiftNameUtil.escapeName(symbol.getName(), version));
      }
      else if (symbol instanceof SwiftTypeSymbol) {
        // For an associated type reached through a qualifier that resolves to a generic symbol,
        // the output keeps that qualifier. A generic parameter T with the associated type Element
        // prints T.Element rather than the associated type's own qualified name.
        SwiftSymbol qualifierSymbol = (symbol instanceof SwiftAssociatedTypeSymbol && getQualifier() != null) ? getQualifier().advancedResolve().getSymbol() : null;

        if (qualifierSymbol instanceof SwiftGenericSymbol) {
          buffer.append(SwiftNameUtil.escapeQualifiedName(((SwiftTypeSymbol)qualifierSymbol).getQualifiedName(), version));
          buffer.append(".");
          buffer.append(symbol.getName());
          appendGenericParameters(buffer, (SwiftTypeSymbol)symbol, result.getSubstitutor(), kind);
        }
        else {
          buffer.append(SwiftNameUtil.escapeQualifiedName(((SwiftTypeSymbol)symbol).getQualifiedName(), version));
          appendGenericParameters(buffer, (SwiftTypeSymbol)symbol, result.getSubstitutor(), kind);
        }
      }
      else {
        printReference(buffer, kind);
      }
    }
    else {
      printReference(buffer, kind);
    }

    return buffer.toString();
  }

  /**
   * Appends generic arguments only if every parameter substitutes to a known type. If any comes
   * back UNKNOWN, nothing is appended at all, and a type with no parameters also gets nothing.
   */
  private static void appendGenericParameters(@NotNull StringBuilder buffer, @NotNull SwiftTypeSymbol symbol, @NotNull SwiftSubstitutor substitutor, @NotNull SwiftTypePresentationKind kind) {
    List<SwiftGenericParameterSymbol> parameters = symbol.getGenericParameters();

    if (parameters.size() == 0) {
      return;
    }

    ArrayList<SwiftType> args = ContainerUtil.newArrayList();

    for (SwiftGenericParameterSymbol parameter : parameters) {
      SwiftType type = substitutor.substitute(parameter);

      if (type == SwiftType.UNKNOWN) {
        return;
      }

      args.add(type);
    }

    SwiftTypeUtil.appendGenerics(buffer, args, kind);
  }

  /**
   * Prints the written qualifier chain, then the escaped name and the written generic arguments. A
   * module qualifier is left out unless the kind is canonical, so Mod.T prints T non-canonically
   * when Mod is a SwiftModuleTypeReference.
   */
  protected void printReference(@NotNull StringBuilder buffer, @NotNull SwiftTypePresentationKind kind) {
    Version version = kind.getSwiftVersion();
    assert version != null;

    SwiftTypeReference qualifier = getQualifier();

    if (qualifier != null && (kind.isCanonical() || !(qualifier instanceof SwiftModuleTypeReference))) {
      qualifier.printReference(buffer, kind);
      buffer.append(".");
    }

    buffer.append(SwiftNameUtil.escapeName(getText(), version));
    SwiftTypeUtil.appendGenerics(buffer, getGenerics(), kind);
  }

  /**
   * Supplies the version used by getPresentation when the presentation kind carries none.
   */
  @NotNull
  protected abstract Version getSwiftVersion();
}
