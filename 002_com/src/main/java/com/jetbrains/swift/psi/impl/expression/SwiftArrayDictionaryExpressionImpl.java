/*
 * Works out the Swift type of a square-bracket literal, which is either an array or a dictionary.
 * getType tries four steps in order. First it checks whether the literal is a metatype reference
 * such as [Int] or [String: Int]. Next it infers a nominal Array/Dictionary type from the element
 * types and the expected type. Then it looks for an actual type conforming to the
 * literal-convertible protocol whose initializer accepts the elements. Last comes a fallback built
 * from the element types alone. NominalValue and LiteralConvertibleValue each turn the literal
 * into generic variables plus equations that the recursive resolve context solves.
 * LiteralConvertibleValue keeps a flag to stop its own equation from being re-entered during one
 * solve.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.MultiMap;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames;
import com.jetbrains.swift.codeinsight.resolve.SwiftExpectedTypeProvider;
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResultImpl;
import com.jetbrains.swift.codeinsight.resolve.processor.GenericValueImpl;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.codeinsight.resolve.recursive.ConcreteTypeEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericResolverImplKt;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable;
import com.jetbrains.swift.codeinsight.resolve.recursive.IncompleteResolveException;
import com.jetbrains.swift.codeinsight.resolve.recursive.InferenceFail;
import com.jetbrains.swift.codeinsight.resolve.recursive.LazyTypeEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext;
import com.jetbrains.swift.codeinsight.resolve.recursive.Relation;
import com.jetbrains.swift.codeinsight.resolve.recursive.Substitution;
import com.jetbrains.swift.codeinsight.resolve.recursive.TooComplexInferenceException;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGlobalTypeReferenceImpl;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftArrayDictionaryExpression;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.SwiftDictionaryItem;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftTypedElement;
import com.jetbrains.swift.psi.impl.types.SwiftArrayTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftDictionaryTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftImmediateClassType;
import com.jetbrains.swift.psi.impl.types.SwiftImplementationMetaType;
import com.jetbrains.swift.psi.impl.types.SwiftReferenceClassTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTupleTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftContravariantExpectedTypeInfo;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.search.SwiftSearchUtil;
import com.jetbrains.swift.symbols.SwiftArgumentSymbol;
import com.jetbrains.swift.symbols.SwiftAttributesInfo;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.SymbolProps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftArrayDictionaryExpressionImpl extends SwiftExpressionImpl implements SwiftArrayDictionaryExpression {
  public SwiftArrayDictionaryExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public boolean isDictionary() {
    // A literal counts as a dictionary when it has at least one key/value item or a colon child
    // token, so [:] is a dictionary while [] is an array.
    return !getDictionaryItems().isEmpty() || findChildByType(SwiftParserTypes.COLON) != null;
  }

  @NotNull
  @Override
  public SwiftType getType() {
    // The lambda receives the expression as expr and casts it back to this class, then runs the
    // inference steps in order and returns the first usable type.
    return getSymbolsManager().getType(this, expr -> {
      try {
        SwiftType refinedMetaType = ((SwiftArrayDictionaryExpressionImpl)expr).inferMetaType();
        if (refinedMetaType != null) {
          return refinedMetaType;
        }

        SwiftType type = ((SwiftArrayDictionaryExpressionImpl)expr).inferNominalType();
        // The nominal type is returned only when it is known and isNominalTypeExpected accepts it;
        // otherwise it becomes the default result of inferActualType.
        if (type != SwiftType.UNKNOWN && SwiftLiteralExpressionImpl.isNominalTypeExpected(expr, type)) {
          return type;
        }

        // inferActualType returns the nominal type unchanged when the protocol route yields
        // nothing, so UNKNOWN here means both routes failed.
        type = ((SwiftArrayDictionaryExpressionImpl)expr).inferActualType(type);
        if (type != SwiftType.UNKNOWN) {
          return type;
        }
      }
      catch (TooComplexInferenceException ignored) {}

      // Reached when every step gave UNKNOWN and also when a TooComplexInferenceException cut
      // inference short; the result is still an Array or Dictionary shape built from element
      // types.
      return createFallbackType();
    });
  }

  @NotNull
  private SwiftType createFallbackType() {
    RecursiveResolveContext context = getSymbolsManager().getResolveContext(false);
    VirtualFile file = SwiftResolveUtil.getVirtualFile(this);
    if (isDictionary()) {
      // The least upper bound of all entry pairs is computed through the recursive context with
      // SwiftType.UNKNOWN as its default. A pair that is not a tuple, such as UNKNOWN, yields a
      // dictionary of two unknown types.
      SwiftType pair = context.tryRecursiveInference(this, SwiftType.UNKNOWN, CacheKind.type, this::getDictionaryKeyValuePair);
      if (pair instanceof SwiftTupleType) {
        // Tuple element 0 is the key type and element 1 the value type, matching how
        // SwiftDictionaryItem.getPairType is combined.
        SwiftType key = ((SwiftTupleType)pair).get(0).getSwiftType();
        SwiftType value = ((SwiftTupleType)pair).get(1).getSwiftType();
        return SwiftDictionaryTypeImpl.createMaybeDictionaryType(key, value, file, getProject());
      }
      else {
        return SwiftDictionaryTypeImpl.createMaybeDictionaryType(SwiftType.UNKNOWN, SwiftType.UNKNOWN, file, getProject());
      }
    }
    else {
      // The item type is the least upper bound of all array items; a literal with no items still
      // yields an array type, built from whatever the context returns.
      SwiftType item = context.tryRecursiveInference(this, SwiftType.UNKNOWN, CacheKind.type, this::getArrayItemType);
      return SwiftArrayTypeImpl.createMaybeArrayType(item, file, getProject());
    }
  }

  @NotNull
  private SwiftType inferActualType(@NotNull SwiftType nominalType) {
    // The protocol name depends on the literal kind, for example the dictionary-literal protocol
    // for [k: v].
    SwiftCommonClassNames names = SwiftCommonClassNames.getInstance(this);
    String qname =
      isDictionary() ? names.getSwiftDictionaryLiteralConvertible() : names.getSwiftArrayLiteralConvertible();
    SwiftClassType literalConvertible = getLiteralConvertible(qname);
    SwiftInitializerSymbol protocolInitializer = SwiftResolveUtil.findSingleInitializer(qname, this, getProject());
    // Without the protocol's single initializer no call equation can be built, so the nominal
    // result from the earlier step is kept.
    if (protocolInitializer == null) {
      return nominalType;
    }
    RecursiveResolveContext context = getSymbolsManager().getResolveContext(false);
    LiteralConvertibleValue value = new LiteralConvertibleValue(literalConvertible, protocolInitializer);
    // Solves LiteralConvertibleValue's equations; a non-null substitutor maps the synthetic
    // squareLiteral parameter to a concrete conforming type.
    SwiftSubstitutor substitutor = context.tryRecursiveGenericInference(this, value, CacheKind.type);
    if (substitutor != null) {
      // Substituting the parameter's own type yields the concrete type chosen for the literal.
      return substitutor.substitute(value.myExpectedTypeVariable.getOriginalGenericParameter().getSwiftType());
    }
    return nominalType;
  }

  @Nullable
  private SwiftType inferMetaType() {
    if (isDictionary()) {
      List<SwiftDictionaryItem> dictionaryItems = getDictionaryItems();
      // Only a single-entry dictionary can name a type, so [A: B, C: D] or an empty [:] returns
      // null here.
      if (dictionaryItems.size() != 1) return null;
      SwiftDictionaryItem dictionaryItem = dictionaryItems.get(0);
      List<SwiftExpression> expressionList = dictionaryItem.getExpressionList();
      // An entry must hold exactly a key expression and a value expression to be read as [Key:
      // Value].
      if (expressionList.size() != 2) return null;

      SwiftType keyType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(expressionList.get(0));
      SwiftType valueType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(expressionList.get(1));
      // Both sides must be type references; [String: 1] has a value that is not a type, so it
      // returns null and normal inference continues.
      if (keyType == null || valueType == null) {
        return null;
      }
      return new SwiftImplementationMetaType(
        SwiftDictionaryTypeImpl.createMaybeDictionaryType(keyType, valueType, SwiftResolveUtil.getVirtualFile(this), getProject()));
    }
    else {
      List<SwiftExpression> arrayItems = getArrayItems();

      // Only a one-item array can be a type reference: [Int] gives the metatype of an Int array,
      // while [1, 2] has two items and returns null.
      if (arrayItems.size() == 1) {
        SwiftType itemType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(arrayItems.get(0));
        return itemType == null
               ? null
               : new SwiftImplementationMetaType(
                 SwiftArrayTypeImpl.createMaybeArrayType(itemType, SwiftResolveUtil.getVirtualFile(this), getProject()));
      }
      else {
        return null;
      }
    }
  }

  @Override
  public boolean isMetaTypeReference() {
    // This runs the full type inference of getType, including its caching path, and answers true
    // only for the metatype branch.
    SwiftType type = getType();
    return type instanceof SwiftMetaType;
  }

  @NotNull
  private SwiftClassType getLiteralConvertible(String qname) {
    // Builds a reference to the top-level protocol by its qualified name, resolved in the context
    // of this literal's file.
    SwiftGlobalTypeReferenceImpl ref =
      SwiftGlobalTypeReferenceImpl.createQualifiedReferenceForTopLevelClass(qname, SwiftResolveUtil.getVirtualFile(this), getProject());
    SwiftReferenceClassTypeImpl impl = SwiftReferenceClassTypeImpl.createFromReference(ref);
    return impl;
  }

  @NotNull
  private SwiftType inferNominalType() {
    // NominalValue builds Array<item> or Dictionary<key, value> over synthetic variables together
    // with the equations that constrain them.
    NominalValue value = new NominalValue();
    RecursiveResolveContext context = getSymbolsManager().getResolveContext(false);
    SwiftSubstitutor substitutor = context.tryRecursiveGenericInference(this, value, CacheKind.type);
    // A null substitutor means the solve failed; substitute then returns UNKNOWN, which getType
    // treats as no result.
    return value.substitute(substitutor);
  }

  /**
   * Generic template for the plain Array/Dictionary type of the literal. One equation ties the
   * variables to the element types and another ties the whole type to the single expected type.
   */
  private class NominalValue implements GenericValue<SwiftType> {
    @NotNull private final List<GenericVariable> myVariables;
    @NotNull private final SwiftClassType myValue;
    @NotNull private final List<Equation> myEquations;

    public NominalValue() {
      // Both branches add exactly two equations: one for the elements and one for the expected
      // type.
      myEquations = new ArrayList<>(2);

      VirtualFile file = SwiftResolveUtil.getVirtualFile(SwiftArrayDictionaryExpressionImpl.this);
      if (isDictionary()) {
        // The order in myVariables matters, because substitute reads index 0 as the key and index
        // 1 as the value.
        GenericVariable key = GenericVariable.createSyntheticVariable("key", SwiftArrayDictionaryExpressionImpl.this);
        GenericVariable value = GenericVariable.createSyntheticVariable("value", SwiftArrayDictionaryExpressionImpl.this);
        myVariables = ContainerUtil.newArrayList(key, value);
        SwiftType keyType = key.getSwiftType();
        SwiftType valueType = value.getSwiftType();
        myValue = SwiftDictionaryTypeImpl.createMaybeDictionaryType(keyType, valueType, file, getProject());
        SwiftTupleType keyValuePair = SwiftTupleTypeImpl.buildTupleType(SwiftAttributesInfo.EMPTY, keyType, valueType);
        // The (key, value) tuple must accept the least upper bound of all entry pairs, which is
        // computed lazily when the solver needs it.
        myEquations.add(new LazyTypeEquation(keyValuePair, () -> getDictionaryKeyValuePair(), SwiftArrayDictionaryExpressionImpl.this, Relation.assignable));
      }
      else {
        GenericVariable item = GenericVariable.createSyntheticVariable("item", SwiftArrayDictionaryExpressionImpl.this);
        SwiftType itemType = item.getSwiftType();
        myVariables = Collections.singletonList(item);
        myValue = SwiftArrayTypeImpl.createMaybeArrayType(itemType, file, getProject());
        // The item variable must accept the least upper bound of the array items' types.
        myEquations.add(
          new LazyTypeEquation(itemType, () -> getArrayItemType(), SwiftArrayDictionaryExpressionImpl.this, Relation.assignable));
      }
      // The whole Array/Dictionary type must conform to the expected type. That type is used only
      // when exactly one is known; zero or several expected types give UNKNOWN, which leaves this
      // constraint open.
      myEquations.add(new LazyTypeEquation(myValue, () -> {
        List<SwiftExpectedTypeInfo> expectedTypes = SwiftExpectedTypeProvider.getExpectedTypes(SwiftArrayDictionaryExpressionImpl.this, false);
        if (expectedTypes.size() == 1) {
          return expectedTypes.get(0).getType();
        }
        return SwiftType.UNKNOWN;
      }, SwiftArrayDictionaryExpressionImpl.this, Relation.conforms));
    }

    @Override
    public SwiftType getValue() {
      return myValue;
    }

    @NotNull
    @Override
    public List<GenericVariable> getGenericVariables() {
      return myVariables;
    }

    @NotNull
    @Override
    public SwiftSubstitutor getOriginalSubstitutor() {
      return SwiftSubstitutor.EMPTY;
    }

    @NotNull
    public SwiftType substitute(@Nullable SwiftSubstitutor substitutor) {
      // No substitutor means inference did not succeed, so no type is produced.
      if (substitutor == null) return SwiftType.UNKNOWN;
      VirtualFile file = SwiftResolveUtil.getVirtualFile(SwiftArrayDictionaryExpressionImpl.this);
      if (isDictionary()) {
        // Each synthetic variable is replaced by its solved type, and the collection type is
        // rebuilt from those results.
        SwiftType key = substitutor.substitute(myVariables.get(0).getOriginalGenericParameter().getSwiftType());
        SwiftType value = substitutor.substitute(myVariables.get(1).getOriginalGenericParameter().getSwiftType());
        return SwiftDictionaryTypeImpl.createMaybeDictionaryType(key, value, file, getProject());
      }
      else {
        SwiftType item = substitutor.substitute(myVariables.get(0).getOriginalGenericParameter().getSwiftType());
        return SwiftArrayTypeImpl.createMaybeArrayType(item, file, getProject());
      }
    }

    @NotNull
    @Override
    public List<Equation> getEquations() {
      return myEquations;
    }

    @NotNull
    @Override
    public List<Equation> getAdditionalEquations() {
      return Collections.emptyList();
    }

    @Nullable
    @Override
    public PsiElement getContext() {
      return SwiftArrayDictionaryExpressionImpl.this;
    }
  }

  @NotNull
  @Override
  public List<SwiftDictionaryItem> getDictionaryItems() {
    // Key/value entries are direct children of type DICTIONARY_ITEM; an array literal has none.
    return findChildrenByType(SwiftParserTypes.DICTIONARY_ITEM);
  }

  @NotNull
  @Override
  public List<SwiftExpression> getArrayItems() {
    // Array items are the direct child expressions; for a dictionary the expressions live inside
    // the items instead.
    return findChildrenByType(SwiftTokenTypes.EXPRESSIONS);
  }

  @NotNull
  private SwiftType getArrayItemType() {
    // Each item is cast to SwiftTypedElement and the common supertype of their types is taken.
    return SwiftTypeUtil.getLeastUpperBoundType(getArrayItems(), element -> ((SwiftTypedElement)element).getType());
  }

  @NotNull
  private SwiftType getDictionaryKeyValuePair() {
    // Each entry's (key, value) pair type is combined into one common supertype tuple.
    return SwiftTypeUtil.getLeastUpperBoundType(getDictionaryItems(), element -> ((SwiftDictionaryItem)element).getPairType());
  }

  /**
   * Resolves the candidate type to its type symbol and walks its initializers named init. It
   * returns the first one that inherits from the protocol initializer, or null when none does.
   */
  @Nullable
  private SwiftSymbolResult<SwiftInitializerSymbol> findActualInitializer(@NotNull SwiftType literalConvertibleCandidate,
                                                                          @NotNull SwiftInitializerSymbol protocolInitializer) {
    SwiftSymbolResult<? extends SwiftTypeSymbol> classResult = SwiftTypeUtil.resolveSymbolResult(literalConvertibleCandidate);
    SwiftTypeSymbol clazz = classResult.getSymbol();

    Ref<SwiftSymbolResult<SwiftInitializerSymbol>> actualInitializer = Ref.create();
    SwiftSymbolProcessor processor = new SwiftAbstractSymbolProcessor<SwiftInitializerSymbol>(
      "init", this, SwiftAbstractSymbolProcessor.INITIALIZERS) {
      @Override
      protected boolean processImpl(@NotNull SwiftInitializerSymbol symbol, @NotNull ResolveState state) {
        if (!SwiftSearchUtil.checkInheriting(protocolInitializer, symbol)) {
          // Returning true skips this initializer and keeps searching.
          return true;
        }
        // The match keeps the substitutor carried in the resolve state, and returning false stops
        // processing, so the first match wins.
        actualInitializer.set(new SwiftSymbolResultImpl<>(symbol, state.get(SwiftSubstitutor.KEY), true));
        return false;
      }
    };
    //noinspection ConstantConditions
    ResolveState state = ResolveState.initial().put(SwiftSubstitutor.KEY, classResult.getSubstitutor().setSelf(classResult.getSymbol()));
    // The state is seeded with the class's own substitutor with Self bound to the class symbol, so
    // the found initializer carries the candidate's generic bindings.
    SwiftInitializers.processTypeInitializers(clazz, state, processor, true);
    return actualInitializer.get();
  }

  /**
   * Generic template for a literal typed by a literal-convertible type. It holds one synthetic
   * variable bounded by the protocol and two equations: the variable conforms to the expected
   * type, and a custom equation finds that type's matching initializer and infers its generics
   * from the elements.
   */
  private class LiteralConvertibleValue implements GenericValue<SwiftType> {
    @NotNull public final GenericVariable myExpectedTypeVariable;
    @NotNull private final List<GenericVariable> myVariables;
    @NotNull private final SwiftInitializerSymbol myProtocolInitializer;
    @NotNull private final List<Equation> myEquations;
    /**
     * Set while applySubstitutor is running, so a nested call for the same literal is detected
     * instead of recursing.
     */
    private boolean myInferenceStarted;

    public LiteralConvertibleValue(@NotNull SwiftClassType literalConvertible, @NotNull SwiftInitializerSymbol protocolInitializer) {
      myProtocolInitializer = protocolInitializer;
      // The synthetic generic parameter gets the protocol as its only superclass, so any solution
      // must conform to that protocol.
      SymbolProps props = SwiftResolveUtil.props("squareLiteral", SwiftArrayDictionaryExpressionImpl.this, SwiftDeclarationKind.genericParameter);
      SwiftGenericParameterSymbol generic = new SwiftGenericParameterSymbol(props);
      generic.setSuperClasses(Collections.singletonList(literalConvertible));
      myExpectedTypeVariable = new GenericVariable(generic);
      myVariables = ContainerUtil.newArrayList();
      myVariables.add(myExpectedTypeVariable);

      myEquations = new ArrayList<>(2);
      // Same expected-type rule as in NominalValue: a single expected type constrains the
      // variable, otherwise UNKNOWN.
      myEquations.add(new LazyTypeEquation(myExpectedTypeVariable.getSwiftType(), () -> {
        List<SwiftExpectedTypeInfo> expectedTypes = SwiftExpectedTypeProvider.getExpectedTypes(SwiftArrayDictionaryExpressionImpl.this, false);
        if (expectedTypes.size() == 1) {
          return expectedTypes.get(0).getType();
        }
        return SwiftType.UNKNOWN;
      }, SwiftArrayDictionaryExpressionImpl.this, Relation.conforms));

      // Custom equation that turns the expected type into a concrete class type by inferring the
      // generic arguments of its initializer call.
      myEquations.add(new Equation() {
          @Nullable
          @Override
          public PsiElement getContext() {
            return SwiftArrayDictionaryExpressionImpl.this.getContext();
          }

          @NotNull
          @Override
          public SwiftSubstitutor resolve() {
            // This equation has no standalone resolve; it yields results only through
            // applySubstitutor.
            throw new UnsupportedOperationException();
          }

          @NotNull
          @Override
          public SwiftType getActualType() {
            return SwiftType.ANY;
          }

          @NotNull
          @Override
          public Equation applySubstitutor(@NotNull SwiftSubstitutor substitutor,
                                           @NotNull MultiMap<GenericVariable, Substitution> partialSubstitutions) {
            // re-entering while this literal's type is still being inferred cannot be resolved
            if (myInferenceStarted) {
              throw new IncompleteResolveException();
            }
            try {
              // The flag is set inside try so the finally block clears it even when one of the
              // exceptions below is thrown.
              myInferenceStarted = true;
              // Reads the variable's current value from the substitutor and the partial
              // substitutions; null means it is not yet determined.
              SwiftType expectedType = GenericResolverImplKt.inferType(myExpectedTypeVariable, substitutor, partialSubstitutions);
              if (expectedType == null) {
                throw new IncompleteResolveException();
              }
              SwiftSymbolResult<? extends SwiftTypeSymbol> result = SwiftTypeUtil.resolveSymbolResult(expectedType);
              SwiftTypeSymbol symbol = result.getSymbol();
              // An expected type that resolves to a generic variable, or to nothing, gives no
              // concrete type whose initializers could be searched.
              if (symbol instanceof GenericVariable || symbol == null) {
                throw new IncompleteResolveException();
              }

              // For example, with an expected type that conforms to the array-literal protocol,
              // this finds that type's init that inherits from the protocol initializer.
              SwiftSymbolResult<SwiftInitializerSymbol> actualInitializer = findActualInitializer(expectedType, myProtocolInitializer);
              if (actualInitializer == null) {
                // A concrete type without a matching initializer cannot be built from this
                // literal, so the inference fails outright rather than waiting.
                throw new InferenceFail("no actual initializer");
              }

              ConvertibleCallInfo callInfo = new ConvertibleCallInfo();
              GenericValue<SwiftType> value =
                new GenericValueImpl<SwiftType, SwiftInitializerSymbol>(actualInitializer, callInfo, SwiftArrayDictionaryExpressionImpl.this, -1) {
                  @Override
                  protected SwiftType getValue(SwiftSymbolResult<SwiftInitializerSymbol> symbolResult) {
                    return SwiftTypeUtil.getFunctionType(symbolResult).getImage();
                  }
                };
              SwiftSubstitutor inferredSubstitutor = getSymbolsManager().getResolveContext(false)
                .tryRecursiveGenericInference(new Object(), value, CacheKind.type);
              if (inferredSubstitutor == null) {
                throw new InferenceFail("substitutor is null");
              }

              SwiftMemberSymbol member = getResolveService().getContainingMemberSymbol(SwiftArrayDictionaryExpressionImpl.this);
              // The solved type is the resolved symbol with its inferred generic arguments, bound
              // to the member that contains this literal.
              SwiftImmediateClassType actualType = new SwiftImmediateClassType(symbol, inferredSubstitutor, member);
              // The variable must conform to this concrete type, which replaces the custom
              // equation in the next solving round.
              return new ConcreteTypeEquation(myExpectedTypeVariable.getSwiftType(), actualType, Relation.conforms, SwiftArrayDictionaryExpressionImpl.this);
            }
            finally {
              myInferenceStarted = false;
            }
          }

          @Override
          public void check(@NotNull SwiftSubstitutor substitutor) {
            // check runs the same logic with an empty partial-substitution map and drops the
            // result, so any exception it throws reaches the caller.
            applySubstitutor(substitutor, MultiMap.empty());
          }

          @NotNull
          @Override
          public Set<GenericVariable> getVariables() {
            // Only the expected-type variable is constrained by this equation.
            return Collections.singleton(myExpectedTypeVariable);
          }
        }
      );
    }

    @Override
    public SwiftType getValue() {
      // The value is the variable's type itself, which inferActualType later substitutes to obtain
      // the concrete type.
      return myExpectedTypeVariable.getSwiftType();
    }

    @NotNull
    @Override
    public List<GenericVariable> getGenericVariables() {
      return myVariables;
    }

    @NotNull
    @Override
    public SwiftSubstitutor getOriginalSubstitutor() {
      return SwiftSubstitutor.EMPTY;
    }

    @NotNull
    @Override
    public List<Equation> getEquations() {
      return myEquations;
    }

    @NotNull
    @Override
    public List<Equation> getAdditionalEquations() {
      return Collections.emptyList();
    }

    @Nullable
    @Override
    public PsiElement getContext() {
      return SwiftArrayDictionaryExpressionImpl.this;
    }

    /**
     * Describes a synthetic call of the form init(label: elements) so the initializer's generics
     * can be inferred from the literal's contents.
     */
    private class ConvertibleCallInfo implements SwiftCallableReferenceInfo {
      @NotNull
      @Override
      public SwiftTupleType getCallArguments(int upToArgument, boolean inferTypes) {
        // When types are not inferred the argument is SwiftType.SOFT; otherwise it is the
        // entry-pair bound for a dictionary or the item bound for an array.
        SwiftType item = inferTypes ? isDictionary() ? getDictionaryKeyValuePair() : getArrayItemType() : SwiftType.SOFT;
        // The argument label comes from the first parameter of the protocol initializer; the
        // assertion logs the protocol's qualified name when that label is null.
        String externalLabel = myProtocolInitializer.getSwiftType().getDomain().get(0).getExternalName();
        OCLog.LOG.assertTrue(externalLabel != null, myProtocolInitializer.getContainingTypeSymbol().getQualifiedName());
        SymbolProps props = SwiftResolveUtil.props(externalLabel, SwiftArrayDictionaryExpressionImpl.this, SwiftDeclarationKind.argument);
        SwiftArgumentSymbol argumentSymbol = new SwiftArgumentSymbol(props, null, item);
        // The call takes exactly one labeled argument, built as a tuple expression.
        return SwiftTupleTypeImpl.buildTupleTypeFromItems(Collections.singletonList(argumentSymbol), SwiftTupleType.Producer.TupleExpression);
      }

      @NotNull
      @Override
      public List<SwiftExpectedTypeInfo> getExpectedTypes(boolean incomplete) {
        // The call's result is matched contravariantly against the expected-type variable.
        return Collections.singletonList(new SwiftContravariantExpectedTypeInfo(myExpectedTypeVariable.getSwiftType()));
      }

      @NotNull
      @Override
      public List<SwiftType> getGenerics() {
        return Collections.emptyList();
      }

      @NotNull
      @Override
      public PsiElement getPlace() {
        return SwiftArrayDictionaryExpressionImpl.this;
      }

      @NotNull
      @Override
      public Object getCacheKey() {
        // No cache key exists for this synthetic call, so asking for one throws.
        throw new UnsupportedOperationException();
      }

      @Override
      public boolean isQualified() {
        return false;
      }

      @Override
      public boolean isCall() {
        // The info describes a call (isCall is true) that is not qualified (isQualified is false).
        return true;
      }
    }
  }
}
