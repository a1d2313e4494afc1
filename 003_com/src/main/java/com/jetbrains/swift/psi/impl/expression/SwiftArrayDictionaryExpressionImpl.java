/*
 * Works out the Swift type of an array or dictionary literal, and keeps separating commas in place
 * when its items are added or removed. inferType tries four things in turn. First, a literal that
 * names a type, such as [Int] or [String: Int], becomes a metatype. Second, a nominal Array or
 * Dictionary type is solved from synthetic generic variables bound by the items, and is used when
 * the context expects it. Third, the expected type is solved through the ExpressibleByArrayLiteral
 * or ExpressibleByDictionaryLiteral required initializer. Last, it falls back to a
 * least-upper-bound type. Each inference step goes through the recursive resolve context from
 * getSymbolsManager, cached under CacheKind.type.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.codeinsight.resolve.SwiftInitializers;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.codeinsight.resolve.recursive.ConcreteTypeEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.Equation;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValues;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericVariable;
import com.jetbrains.swift.codeinsight.resolve.recursive.LazyTypeEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext;
import com.jetbrains.swift.codeinsight.resolve.recursive.SwiftAdditionalExpectedTypeEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.SwiftExpectedTypeEquation;
import com.jetbrains.swift.codeinsight.resolve.recursive.TooComplexInferenceException;
import com.jetbrains.swift.codeinsight.resolve.recursive.TypeMemberEquation;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftAbstractCallInfo;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftArrayDictionaryExpression;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftDictionaryItem;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftImplicitMemberExpression;
import com.jetbrains.swift.psi.SwiftImplicitSelfExpression;
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl;
import com.jetbrains.swift.psi.impl.types.SwiftArrayTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftDictionaryTypeImpl;
import com.jetbrains.swift.psi.impl.types.SwiftTypeBoundUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtilKt;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftDictionaryType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftMetaType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;
import com.jetbrains.swift.psi.types.SwiftVoidType;
import com.jetbrains.swift.search.SwiftSearchUtil;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;
import com.jetbrains.swift.symbols.impl.SwiftArgumentSymbol;
import com.jetbrains.swift.symbols.impl.SwiftSyntheticGenericParameterSymbol;
import com.jetbrains.swift.symbols.impl.SymbolProps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI element for a square-bracket literal; whether it is an array or a dictionary is decided from
 * its children, not from its node type.
 */
public class SwiftArrayDictionaryExpressionImpl extends SwiftExpressionGenImpl implements SwiftArrayDictionaryExpression {

  public SwiftArrayDictionaryExpressionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public boolean isDictionary() {
    // A colon child marks "[:]", which has no items but is still an empty dictionary; "[]" has
    // neither and is treated as an array.
    return !getDictionaryItems().isEmpty() || findChildByType(SwiftParserTypes.COLON) != null;
  }

  @NotNull
  @Override
  protected SwiftType inferType() {
    // Order matters: a type-reference literal such as [Int] must be caught before item typing, or
    // the item Int would be typed as a value expression.
    try {
      SwiftType metaType = inferMetaType();
      if (metaType != null) {
        return metaType;
      }

      // The nominal type is returned early only when it is known and
      // SwiftLiteralExpressionImpl.isNominalTypeExpected accepts it for this element; otherwise
      // the protocol-driven inference below may find a non-standard literal type.
      SwiftType nominalType = getNominalType();
      if (nominalType != SwiftType.UNKNOWN && SwiftLiteralExpressionImpl.isNominalTypeExpected(this, nominalType)) {
        return nominalType;
      }

      SwiftType actualType = inferActualType(nominalType);
      // When nothing can be inferred, a bare Swift.Dictionary or Swift.Array class type without
      // generic arguments is returned.
      if (actualType == SwiftType.UNKNOWN) {
        return createUnsubstitutedType();
      }
      return actualType;
    }
    catch (TooComplexInferenceException ignored) {
    }
    return createFallbackType();
  }

  @NotNull
  private SwiftType createFallbackType() {
    // Item types are computed through tryRecursiveInference with SwiftType.UNKNOWN as its
    // alternative result, so a literal whose items refer back to it does not loop.
    RecursiveResolveContext context = getSymbolsManager().getResolveContext(false);
    SwiftContext context1 = this;
    if (isDictionary()) {
      SwiftType pair = context.tryRecursiveInference(this, SwiftType.UNKNOWN, CacheKind.type, () -> getDictionaryKeyValuePair());
      SwiftTupleType tuple = SwiftTypeUtilKt.asTupleType(pair);
      // getDictionaryKeyValuePair always builds a 2-tuple; any other result, such as UNKNOWN from
      // the recursive path, yields Dictionary with both arguments unknown.
      if (tuple != null && tuple.itemCount() == 2) {
        SwiftType key = tuple.get(0).getSwiftType();
        SwiftType value = tuple.get(1).getSwiftType();
        SwiftClassType type = SwiftDictionaryTypeImpl.createMaybeDictionaryType(key, value, context1);
        return type;
      }
      SwiftClassType type = SwiftDictionaryTypeImpl.createMaybeDictionaryType(SwiftType.UNKNOWN, SwiftType.UNKNOWN, context1);
      return type;
    }
    // For an array, the element type is the least upper bound of the item types, or Any.
    SwiftType item = context.tryRecursiveInference(this, SwiftType.UNKNOWN, CacheKind.type, () -> getArrayItemType());
    SwiftClassType type = SwiftArrayTypeImpl.createMaybeArrayType(item, context1);
    return type;
  }

  @NotNull
  private SwiftClassType createUnsubstitutedType() {
    // Used only when every inference step produced UNKNOWN.
    if (isDictionary()) {
      SwiftClassType type = SwiftTypeFactory.getInstance().createClassType("Swift.Dictionary", this);
      return type;
    }
    SwiftClassType type = SwiftTypeFactory.getInstance().createClassType("Swift.Array", this);
    return type;
  }

  @NotNull
  private SwiftType inferActualType(@NotNull SwiftType nominalType) {
    // The protocol name is chosen by literal kind, so [1, 2] looks up
    // Swift.ExpressibleByArrayLiteral and [1: 2] looks up Swift.ExpressibleByDictionaryLiteral.
    String qname = isDictionary() ? "Swift.ExpressibleByDictionaryLiteral" : "Swift.ExpressibleByArrayLiteral";
    SwiftPlace context = this;
    SwiftClassType expressibleByLiteralType = SwiftTypeFactory.getInstance().createClassType(qname, context);
    SwiftInitializerSymbol protocolInitializer = SwiftResolveUtil.findSingleInitializer(qname, context);
    // Without the protocol's single required initializer there is nothing to solve against, so the
    // nominal type (possibly UNKNOWN) is kept.
    if (protocolInitializer == null) {
      return nominalType;
    }

    RecursiveResolveContext resolveContext = getSymbolsManager().getResolveContext(false);
    ExpressibleByLiteralValue value = new ExpressibleByLiteralValue(expressibleByLiteralType, protocolInitializer);
    // Solves the synthetic "squareLiteral" variable; a null result from the context also falls
    // back to the nominal type.
    SwiftType inferred = resolveContext.tryRecursiveGenericInference(this, value, CacheKind.type);
    SwiftType type = inferred != null ? inferred : nominalType;
    return type;
  }

  /**
   * Recognizes literals used as type references: [T] gives the metatype of Array<T>, and [K: V]
   * gives the metatype of Dictionary<K, V>. It returns null when the item count or the item shape
   * does not match.
   */
  @Nullable
  private SwiftType inferMetaType() {
    if (isDictionary()) {
      final List<SwiftDictionaryItem> dictionaryItems = getDictionaryItems();
      if (dictionaryItems.size() != 1) {
        return null;
      }
      SwiftDictionaryItem dictionaryItem = dictionaryItems.get(0);
      List<SwiftExpression> expressionList = dictionaryItem.getExpressionList();
      // A dictionary item lacking its value expression cannot form a type such as [String: Int],
      // so null is returned.
      if (expressionList.size() != 2) {
        return null;
      }
      SwiftType keyType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(expressionList.get(0));
      SwiftType valueType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(expressionList.get(1));
      if (keyType != null && valueType != null) {
        SwiftTypeFactory factory = SwiftTypeFactory.getInstance();
        return factory.createImplementationMetaType(SwiftDictionaryTypeImpl.createMaybeDictionaryType(keyType, valueType, this));
      }
      return null;
    }
    else {
      final List<SwiftExpression> arrayItems = getArrayItems();
      // Only a single-item array can be a type reference; [Int, Int] is always a value.
      if (arrayItems.size() == 1) {
        SwiftType itemType = SwiftTypeUtil.extractTypeOfTypeReferenceExpression(arrayItems.get(0));
        SwiftTypeFactory factory = SwiftTypeFactory.getInstance();
        return itemType == null ? null : factory.createImplementationMetaType(SwiftArrayTypeImpl.createMaybeArrayType(itemType, this));
      }
      return null;
    }
  }

  @Override
  public boolean isMetaTypeReference() {
    // Relies on getType returning a SwiftMetaType only when inferMetaType succeeded.
    return this.getType() instanceof SwiftMetaType;
  }

  @NotNull
  @Override
  public SwiftType getNominalType() {
    // Solves Array<item> or Dictionary<key, value> from the item equations and expected-type
    // equations collected by NominalValue.
    NominalValue nominalValue = new NominalValue();
    SwiftType result = getSymbolsManager().getResolveContext(false)
      .tryRecursiveGenericInference(this, nominalValue, CacheKind.type);
    // A null result from the resolve context is reported as UNKNOWN, which inferType treats as "no
    // nominal type".
    if (result == null) {
      SwiftType type = SwiftType.UNKNOWN;
      return type;
    }
    // When the key variable resolves to Any, the key is replaced by Swift.AnyHashable and the
    // solved value type is kept, so Dictionary<Any, V> becomes Dictionary<AnyHashable, V>.
    if (result instanceof SwiftDictionaryType && ((SwiftDictionaryType)result).getKeyType() == SwiftType.ANY) {
      SwiftDictionaryType type = SwiftTypeFactory.getInstance()
        .createDictionaryType(createAnyHashable(), ((SwiftDictionaryType)result).getValueType(), this);
      return type;
    }
    return result;
  }

  @NotNull
  @Override
  public List<SwiftDictionaryItem> getDictionaryItems() {
    List<SwiftDictionaryItem> list = findChildrenByType(SwiftParserTypes.DICTIONARY_ITEM);
    return list;
  }

  @NotNull
  @Override
  public List<SwiftExpression> getArrayItems() {
    List<SwiftExpression> list = findChildrenByType(SwiftTokenTypes.EXPRESSIONS);
    return list;
  }

  @NotNull
  private SwiftType getArrayItemType() {
    // When SwiftTypeBoundUtil finds no least upper bound for the item types, Any is used as the
    // element type.
    SwiftType type = ObjectUtils.coalesce(SwiftTypeBoundUtil.getLeastUpperBoundType(getArrayItems(), item -> item.getType(), this), SwiftType.ANY);
    return type;
  }

  @NotNull
  private SwiftType getDictionaryKeyValuePair() {
    SwiftPlace context = this;
    // The key bound falls back to AnyHashable and the value bound to Any, mirroring the key
    // replacement done in getNominalType.
    SwiftType key = SwiftTypeBoundUtil.getLeastUpperBoundType(getDictionaryItems(), item -> item.getKey().getType(), context);
    if (key == null) {
      key = createAnyHashable();
    }

    // An item without a value expression contributes null to the bound instead of a type.
    SwiftType value =
      SwiftTypeBoundUtil.getLeastUpperBoundType(getDictionaryItems(), item -> item.getValue() == null ? null : item.getValue().getType(),
                                                context);
    if (value == null) {
      value = SwiftType.ANY;
    }
    // The pair is returned as a tuple so that it can serve both as a cached single value and as
    // the single literal argument type.
    SwiftTupleType type = SwiftTypeFactory.getInstance().createTupleType(Arrays.asList(key, value));
    return type;
  }

  @NotNull
  private SwiftClassType createAnyHashable() {
    SwiftClassType type = SwiftTypeFactory.getInstance().createClassType("Swift.AnyHashable", this);
    return type;
  }

  /**
   * Wraps a concrete initializer as a generic value whose solved result is the initializer's
   * return type. ConvertibleCallInfo supplies the literal as its only argument, which lets the
   * initializer's generic parameters be solved from the items.
   */
  @NotNull
  private GenericValue<SwiftType, SwiftSymbolResult<SwiftInitializerSymbol>> newInitializerValue(
    @NotNull SwiftSymbolResult<SwiftInitializerSymbol> actualInitializer,
    @NotNull ExpressibleByLiteralValue.ConvertibleCallInfo callInfo
  ) {
    GenericValue value1 = GenericValues.createGenericValue(actualInitializer, callInfo, this,symbolResult -> extractImage((SwiftSymbolResult)symbolResult));
    return value1;
  }

  @NotNull
  private static SwiftType extractImage(@NotNull SwiftSymbolResult<SwiftInitializerSymbol> symbolResult) {
    // Throws NullPointerException if the symbol result has no function type; otherwise the
    // function type's image is the type the initializer constructs.
    SwiftType image = Objects.requireNonNull(SwiftTypeUtil.getFunctionType(symbolResult)).getImage();
    return image;
  }

  @Nullable
  private SwiftSymbolResult<SwiftInitializerSymbol> findActualInitializer(@NotNull SwiftType expressibleByLiteralType,
                                                                          @NotNull SwiftInitializerSymbol protocolInitializer) {
    // Resolves the candidate literal type to its type symbol and scans its initializers for the
    // first one that inherits from the protocol's required initializer; returns null when the type
    // does not resolve or no initializer matches.
    SwiftSymbolResult<? extends SwiftTypeSymbol> classResult = SwiftTypeUtil.resolveSymbolResult(expressibleByLiteralType).asSymbolResult();
    if (classResult == null) {
      return null;
    }
    SwiftTypeSymbol clazz = classResult.getSymbol();
    Ref<SwiftSymbolResult<SwiftInitializerSymbol>> actualInitializer = Ref.create();
    SwiftSymbolProcessor processor =
      SwiftSymbolProcessor.create("init", this,
                                  SwiftAbstractSymbolProcessor.INITIALIZERS,
                                              (initializerSymbol, symbolSubstitutor) -> {
                                                // Returning true keeps the scan going past
                                                // initializers unrelated to the protocol
                                                // requirement.
                                                if (!SwiftSearchUtil.checkInheriting(protocolInitializer, initializerSymbol)) {
                                                  return true;
                                                }
                                                actualInitializer.set(SwiftSymbolResult
                                                                        .create(initializerSymbol, symbolSubstitutor, true));
                                                // Returning false stops processing, so only the
                                                // first matching initializer is kept.
                                                return false;
                                              });

    SwiftSubstitutor substitutor = classResult.getSubstitutor();
    // Self in the initializer signatures is bound to the resolved type before the initializers are
    // processed.
    substitutor = substitutor.setSelves(clazz);
    ResolveState state = ResolveState.initial().put(SwiftSubstitutor.KEY, substitutor);
    SwiftInitializers.getInstance(getProject()).processTypeInitializers(clazz, state, processor, true);
    return actualInitializer.get();
  }

  @Override
  public ASTNode addInternal(ASTNode first, ASTNode last, ASTNode anchor, Boolean before) {
    // New items are inserted before the closing bracket when no anchor is given, so appending to
    // "[1, 2]" places the item inside the brackets; a comma is then added to separate it from its
    // neighbours.
    if (SwiftTokenTypes.ARRAY_DICTIONARY_CONTENTS.contains(first.getElementType())) {
      if (anchor == null && PsiUtilCore.getElementType(getNode().getLastChildNode()) == SwiftParserTypes.R_BRAKET) {
        anchor = getNode().getLastChildNode();
        before = true;
      }

      ASTNode firstAdded = super.addInternal(first, last, anchor, before);
      addSeparatingComma(first, SwiftTokenTypes.ARRAY_DICTIONARY_CONTENTS);
      return firstAdded;
    }
    return super.addInternal(first, last, anchor, before);
  }

  @Override
  public void deleteChildInternal(@NotNull ASTNode child) {
    // The comma next to an item is removed before the item itself, so deleting the middle item of
    // "[1, 2, 3]" leaves "[1, 3]".
    if (SwiftTokenTypes.ARRAY_DICTIONARY_CONTENTS.contains(child.getElementType())) {
      deleteSeparatingComma(child);
    }
    super.deleteChildInternal(child);
  }

  /**
   * Generic value for the nominal type. It creates synthetic key and value variables (or a single
   * item variable), binds each item's type to them, and adds the expected type and an Any fallback
   * as additional equations.
   */
  private class NominalValue implements GenericValue<SwiftType, SwiftType> {
    @NotNull
    private final Set<GenericVariable> myVariables;
    @NotNull
    private final SwiftClassType myValue;
    @NotNull
    private final List<Equation> myEquations = new ArrayList<>();
    @NotNull
    private final List<Equation> myAdditionalEquations = new ArrayList<>();

    NominalValue() {
      // The two variables go into a LinkedHashSet so that inferResult can read them back in
      // key-then-value order.
      if (isDictionary()) {
        GenericVariable keyVariable = GenericVariable.createSyntheticVariable("key", SwiftArrayDictionaryExpressionImpl.this);
        GenericVariable valueVariable = GenericVariable.createSyntheticVariable("value", SwiftArrayDictionaryExpressionImpl.this);
        myVariables = ContainerUtil.newLinkedHashSet(keyVariable, valueVariable);
        SwiftType keyType = keyVariable.getSwiftType();
        SwiftType valueType = valueVariable.getSwiftType();
        myValue = SwiftDictionaryTypeImpl.createMaybeDictionaryType(keyType, valueType, SwiftArrayDictionaryExpressionImpl.this);
        // Lets an expected type such as [String: Int] from the surrounding context constrain the
        // variables.
        myAdditionalEquations.add(createExpectedTypeEquation(myValue, "Dictionary expression expected type"));
        List<SwiftDictionaryItem> dictionaryItems = getDictionaryItems();
        // The Any fallbacks are added only for non-empty literals, so an empty literal is fixed
        // solely by its expected type.
        if (dictionaryItems.size() > 0) {
          myAdditionalEquations.add(new ConcreteTypeEquation(keyType, SwiftExpectedTypeInfo.contravariant(SwiftType.ANY), ContainerUtil.set(keyVariable),
                                                             SwiftArrayDictionaryExpressionImpl.this, "key fallback type"));
          myAdditionalEquations.add(new ConcreteTypeEquation(valueType, SwiftExpectedTypeInfo.contravariant(SwiftType.ANY), ContainerUtil.set(valueVariable),
                                                             SwiftArrayDictionaryExpressionImpl.this, "value fallback type"));
        }
        for (int i = 0; i < dictionaryItems.size(); i++) {
          SwiftDictionaryItem item = dictionaryItems.get(i);
          SwiftExpression key = item.getKey();
          // Items that take their type from context, such as ".red", would create circular
          // constraints, so they add no equation.
          if (canAffectType(key)) {
            myEquations.add(createItemEquation(keyType, key, "Dictionary expression key type at index " + i));
          }
          SwiftExpression value = item.getValue();
          if (value != null && canAffectType(value)) {
            myEquations.add(createItemEquation(valueType, value, "Dictionary expression value type at index " + i));
          }
        }
      }
      else {
        GenericVariable itemVariable = GenericVariable.createSyntheticVariable("item", SwiftArrayDictionaryExpressionImpl.this);
        SwiftType itemType = itemVariable.getSwiftType();
        // An array has exactly one variable, so inferResult reads a single value from the
        // iterator.
        myVariables = Collections.singleton(itemVariable);
        myValue = SwiftArrayTypeImpl.createMaybeArrayType(itemType, SwiftArrayDictionaryExpressionImpl.this);
        myAdditionalEquations.add(createExpectedTypeEquation(myValue, "Array expression expected type"));
        List<SwiftExpression> arrayItems = getArrayItems();
        if (arrayItems.size() > 0) {
          myAdditionalEquations.add(new ConcreteTypeEquation(itemType, SwiftExpectedTypeInfo.contravariant(SwiftType.ANY), ContainerUtil.set(itemVariable),
                                                             SwiftArrayDictionaryExpressionImpl.this, "item fallback type"));
        }
        for (int i = 0; i < arrayItems.size(); i++) {
          SwiftExpression item = arrayItems.get(i);
          if (canAffectType(item)) {
            myEquations.add(createItemEquation(itemType, item, "Array expression value type at index " + i));
          }
        }
      }
    }

    @NotNull
    private LazyTypeEquation createItemEquation(@NotNull SwiftType variableType,
                                                @NotNull SwiftExpression expression,
                                                @NonNls @NotNull String comment) {
      // The item's type is computed only when the equation is evaluated; an unresolved item
      // contributes Any as a covariant bound instead of UNKNOWN, so [1, unknownCall()] still
      // solves its element variable.
      return new LazyTypeEquation(variableType, partialSubstitutor -> {
        SwiftType type = expression.getType();
        return SwiftExpectedTypeInfo.covariant(type == SwiftType.UNKNOWN ? SwiftType.ANY : type);
      }, myVariables, SwiftArrayDictionaryExpressionImpl.this, comment);
    }

    // Implicit member and implicit self expressions (also as call targets) take their type from the context
    private boolean canAffectType(SwiftExpression item) {
      if (item instanceof SwiftImplicitMemberExpression || item instanceof SwiftImplicitSelfExpression) {
        return false;
      }
      // A call such as ".make()" is judged by its callee, so it is skipped just like the bare
      // implicit member it invokes.
      if (item instanceof SwiftCallExpression) {
        return canAffectType(((SwiftCallExpression)item).getInvokedExpression());
      }
      return true;
    }

    private Equation createExpectedTypeEquation(SwiftClassType value, @NonNls @NotNull String comment) {
      return new SwiftAdditionalExpectedTypeEquation(value, myVariables, SwiftArrayDictionaryExpressionImpl.this, comment);
    }

    @Override
    public SwiftType getValue() {
      return myValue;
    }

    @NotNull
    @Override
    public Set<GenericVariable> getGenericVariables() {
      Set myVariables = this.myVariables;
      return myVariables;
    }

    @NotNull
    @Override
    public SwiftType inferResult(@NotNull SwiftSubstitutor result) {
      // Reads the solved variables in insertion order: the key and then the value for a
      // dictionary, or the single item for an array.
      Iterator<GenericVariable> variableIterator = myVariables.iterator();
      if (isDictionary()) {
        SwiftType key = result.substitute(variableIterator.next());
        SwiftType value = result.substitute(variableIterator.next());
        SwiftClassType type = SwiftDictionaryTypeImpl.createMaybeDictionaryType(key, value, SwiftArrayDictionaryExpressionImpl.this);
        return type;
      }
      SwiftType item = result.substitute(variableIterator.next());
      SwiftClassType type = SwiftArrayTypeImpl.createMaybeArrayType(item, SwiftArrayDictionaryExpressionImpl.this);
      return type;
    }

    @NotNull
    @Override
    public List<Equation> getEquations() {
      List myEquations = this.myEquations;
      return myEquations;
    }

    @NotNull
    @Override
    public List<Equation> getAdditionalEquations() {
      List myAdditionalEquations = this.myAdditionalEquations;
      return myAdditionalEquations;
    }
  }

  /**
   * Generic value for protocol-based literal typing. It has one synthetic "squareLiteral"
   * parameter bounded by the ExpressibleBy...Literal protocol type. One equation binds the
   * parameter to the expected type, and the other requires that a candidate type offer an
   * initializer implementing the protocol's requirement.
   */
  private class ExpressibleByLiteralValue implements GenericValue<SwiftType, SwiftType> {
    @NotNull
    public final GenericVariable myExpectedTypeVariable;
    @NotNull
    private final Set<GenericVariable> myVariables;
    @NotNull
    private final SwiftInitializerSymbol myProtocolInitializer;
    @NotNull
    private final List<Equation> myEquations;

    ExpressibleByLiteralValue(@NotNull SwiftClassType expressibleByLiteralValueType,
                              @NotNull SwiftInitializerSymbol protocolInitializer) {
      myProtocolInitializer = protocolInitializer;
      SymbolProps props = SwiftResolveUtil.props("squareLiteral", SwiftArrayDictionaryExpressionImpl.this);
      SwiftGenericParameterSymbol generic = new SwiftSyntheticGenericParameterSymbol(props, Collections.singletonList(expressibleByLiteralValueType));
      myExpectedTypeVariable = new GenericVariable(generic);
      myVariables = Collections.singleton(myExpectedTypeVariable);
      myEquations = new ArrayList<>(2);
      // Links the synthetic variable to the type expected at this literal's position.
      myEquations.add(new SwiftExpectedTypeEquation(myExpectedTypeVariable.getSwiftType(), myVariables,
                                                    SwiftArrayDictionaryExpressionImpl.this, true,
                                                    "array/dictionary literal expected type"));
      // The member equation checks every candidate type for the parameter by searching for the
      // required literal initializer.
      myEquations.add(new ExpressibleByArrayDictionaryLiteral());
    }

    /**
     * Describes the implicit initializer call that the literal stands for, so ordinary generic
     * call inference can be applied to it.
     */
    private class ConvertibleCallInfo extends SwiftAbstractCallInfo {
      @Override
      @NotNull
      public SwiftTupleType getCallArguments(int upToArgument, boolean inferTypes) {
        // An empty literal passes no arguments, so the call is given the Void argument type.
        if ((isDictionary() && getDictionaryItems().isEmpty()) ||
            (!isDictionary() && getArrayItems().isEmpty())) {
          SwiftVoidType type = SwiftType.VOID;
          return type;
        }
        // Without type inference, SOFT is passed as the argument type; otherwise the argument type
        // is the element bound or the key/value tuple, e.g. Int for [1, 2].
        SwiftType item = inferTypes ? (isDictionary() ? getDictionaryKeyValuePair() : getArrayItemType())
                                    : SwiftType.SOFT;
        // The argument label comes from the first parameter of the protocol initializer, such as
        // arrayLiteral in the standard init(arrayLiteral:). A missing label logs an assertion
        // naming the containing type and uses "0".
        String externalName = myProtocolInitializer.getSwiftType().getDomain().get(0).getExternalName();
        String name = externalName != null ? externalName : "0";
        OCLog.LOG.assertTrue(externalName != null, myProtocolInitializer.getContainingTypeSymbol().getQualifiedName());
        SymbolProps props = SwiftResolveUtil.props(name, SwiftArrayDictionaryExpressionImpl.this);
        SwiftArgumentSymbol argumentSymbol = new SwiftArgumentSymbol(props, externalName, (SwiftExpression)null, item);
        SwiftTupleType type = SwiftTypeFactory.getInstance()
          .createTupleTypeOfItems(Collections.singletonList(argumentSymbol), SwiftTupleType.Producer.TupleExpression);
        return type;
      }

      @Override
      @NotNull
      public List<SwiftExpectedTypeInfo> getExpectedTypes(boolean incomplete, @NotNull SwiftPartialSubstitutor partialSubstitutor) {
        // The call's expected result is the synthetic variable, bound contravariantly, which ties
        // the initializer's return type to the literal's solved type.
        List list = Collections.singletonList(SwiftExpectedTypeInfo.contravariant(myExpectedTypeVariable.getSwiftType()));
        return list;
      }

      @Override
      @NotNull
      public List<SwiftType> getExplicitGenericArguments() {
        List list = Collections.emptyList();
        return list;
      }

      @Override
      public boolean getHasExplicitGenerics() {
        return false;
      }

      @Override
      @NotNull
      public PsiElement getPlace() {
        SwiftArrayDictionaryExpressionImpl impl = SwiftArrayDictionaryExpressionImpl.this;
        return impl;
      }

      @Override
      @NotNull
      public Object getCacheKey() {
        // Throws UnsupportedOperationException on any call, so this call info has no cache key of
        // its own.
        throw new UnsupportedOperationException();
      }

      @Override
      public boolean isQualified() {
        return false;
      }

      @Override
      public boolean isCall() {
        return true;
      }

      @Nullable
      @Override
      public List<String> getArgumentLabels() {
        return null;
      }
    }

    @Override
    public SwiftType getValue() {
      return myExpectedTypeVariable.getSwiftType();
    }

    @NotNull
    @Override
    public Set<GenericVariable> getGenericVariables() {
      Set myVariables = this.myVariables;
      return myVariables;
    }

    @NotNull
    @Override
    public List<Equation> getEquations() {
      List myEquations = this.myEquations;
      return myEquations;
    }

    @NotNull
    @Override
    public List<Equation> getAdditionalEquations() {
      // All constraints are regular equations; this value has no additional equations.
      List list = Collections.emptyList();
      return list;
    }

    @Override
    public SwiftType inferResult(@NotNull SwiftSubstitutor substitutor) {
      // The result is whatever type the substitutor solved for the squareLiteral variable.
      return substitutor.substitute(myExpectedTypeVariable);
    }

    /**
     * Member equation on the squareLiteral variable; it resolves the protocol's required
     * initializer on each candidate type.
     */
    private final class ExpressibleByArrayDictionaryLiteral extends TypeMemberEquation<SwiftInitializerSymbol> {
      private ExpressibleByArrayDictionaryLiteral() {
        super(SwiftArrayDictionaryExpressionImpl.this, myExpectedTypeVariable);
      }

      @Override
      protected boolean isOptionalUnwrappingAllowed() {
        // The candidate type is not unwrapped from Optional before the initializer is looked up.
        return false;
      }

      @NotNull
      @Override
      protected List<SwiftSymbolResult<? extends SwiftInitializerSymbol>> resolveMember(@NotNull SwiftType qualifierType) {
        // A candidate type without an initializer implementing the requirement yields no members,
        // so the equation fails for it.
        SwiftSymbolResult<SwiftInitializerSymbol> initializer = findActualInitializer(qualifierType, myProtocolInitializer);
        if (initializer == null) {
          List list = Collections.emptyList();
          return list;
        }
        ConvertibleCallInfo callInfo = new ConvertibleCallInfo();
        GenericValue<SwiftType, SwiftSymbolResult<SwiftInitializerSymbol>> value = newInitializerValue(initializer, callInfo);
        SwiftSymbolResult<SwiftInitializerSymbol> inferred =
          SwiftArrayDictionaryExpressionImpl.this.getSymbolsManager().getResolveContext(false)
          .tryRecursiveGenericInference(new Object(), value, CacheKind.type);
        List list = ContainerUtil.createMaybeSingletonList(inferred);
        return list;
      }

      @NotNull
      @Override
      protected SwiftType inferReturnType(@NotNull SwiftSymbolResult<? extends SwiftInitializerSymbol> symbolResult) {
        // The resolved member is an initializer, so its inferred type is a function type; the
        // constructed type is that function's image.
        SwiftType image = ((SwiftFunctionType)super.inferReturnType(symbolResult)).getImage();
        return image;
      }

      @NotNull
      @Override
      public String getComment() {
        return "ExpressibleBy(Array/Dictionary)Literal's required initializer searching equation";
      }
    }
  }
}
