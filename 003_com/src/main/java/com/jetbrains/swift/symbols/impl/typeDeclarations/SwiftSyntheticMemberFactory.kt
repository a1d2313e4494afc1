/*
 * Builds synthetic Swift members that a given type symbol exposes without having them in source:
 * properties, associated types, key-path subscripts, key-value observing methods and an enum `==`
 * operator. Every symbol gets its SymbolProps from createProps (owned by the type symbol, tagged
 * NONOBJC) or createParameterProps (owned by a member, no attributes), and all share the type
 * symbol's offset and a SwiftContext derived from it. Function and subscript creators first
 * construct the member symbol, then build parameters and generic parameters owned by it, and only
 * then assign declaredType and generics, so the owner exists before anything refers to it.
 */
package com.jetbrains.swift.symbols.impl.typeDeclarations

import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.anyKeyPath
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.foundationIndexSet
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.foundationKeyValueChange
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.foundationKeyValueObservation
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.foundationKeyValueObservedChange
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.foundationKeyValueObservingOptions
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.foundationKeyValueSetMutationKind
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.keyPath
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.partialKeyPath
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.swiftBool
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.swiftSet
import com.jetbrains.swift.codeinsight.SwiftCommonClassNames.writableKeyPath
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftClassType
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftSelfType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.psi.types.SwiftTypeFactory
import com.jetbrains.swift.symbols.SwiftAssociatedTypeSymbol
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftFunctionSymbol
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo
import com.jetbrains.swift.symbols.SwiftLowPrioritySymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftParameterNameInfo
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol
import com.jetbrains.swift.symbols.SwiftSymbolAttribute
import com.jetbrains.swift.symbols.SwiftSymbolAttributes
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableSymbol
import com.jetbrains.swift.symbols.impl.SwiftGenericParametersInfoImpl
import com.jetbrains.swift.symbols.impl.SwiftSyntheticAssociatedTypeSymbol
import com.jetbrains.swift.symbols.impl.SwiftSyntheticFunctionSymbol
import com.jetbrains.swift.symbols.impl.SwiftSyntheticGenericParameterSymbol
import com.jetbrains.swift.symbols.impl.SwiftSyntheticPropertySymbol
import com.jetbrains.swift.symbols.impl.SwiftSyntheticSubscriptSymbol
import com.jetbrains.swift.symbols.impl.SymbolProps
import com.jetbrains.swift.symbols.impl.parameter.SwiftSyntheticParameterSymbol
import com.jetbrains.swift.symbols.impl.variable.SwiftSyntheticVariableTypeInfo
import java.util.EnumSet

/**
 * The type symbol passed in owns every member built here and supplies the offset and context they
 * share.
 */
class SwiftSyntheticMemberFactory(val typeSymbol: SwiftTypeSymbol) {
  private val typeFactory = SwiftTypeFactory.getInstance()
  /**
   * A getter rather than a stored value, so SwiftContext.of runs again on every access.
   */
  private val context get() = SwiftContext.of(typeSymbol, typeSymbol.project)

  /**
   * Builds a public static get-only property whose type is an array of enumType; for an enum E the
   * result is `allCases: [E]`.
   */
  fun createAllCasesProperty(enumType: SwiftType): SwiftVariableSymbol {
    val props = createProps("allCases", SwiftDeclarationSpecifiers.PUBLIC, SwiftDeclarationSpecifiers.STATIC)
    val type = SwiftTypeFactory.getInstance().createArrayType(enumType, context)
    val typeInfo = SwiftSyntheticVariableTypeInfo(type = type)
    return SwiftSyntheticPropertySymbol(props, SwiftModifierInfo.GET, typeInfo)
  }

  /**
   * Unlike allCases this property is not static and carries EMPTY modifier info rather than GET.
   */
  fun createSyntheticRawRepresentableRawValue(rawValueType: SwiftType): SwiftVariableSymbol {
    val props = createProps("rawValue", SwiftDeclarationSpecifiers.PUBLIC)
    val typeInfo = SwiftSyntheticVariableTypeInfo(type = rawValueType)
    return SwiftSyntheticPropertySymbol(props, SwiftModifierInfo.EMPTY, typeInfo)
  }

  /**
   * Resolves the default type name as a class type with no generic arguments, looked up with the
   * type symbol as context, then delegates to the private overload.
   */
  fun createSyntheticAssociatedType(name: String, defaultType: String): SwiftAssociatedTypeSymbol {
    val defaultTypeValue = typeFactory.createClassType(defaultType, emptyList(), typeSymbol, context)
    return createSyntheticAssociatedType(name, defaultTypeValue)
  }

  /**
   * With no default given, the default type is UNKNOWN. Generics and super-protocols are set
   * empty, so the associated type carries no generic parameters or protocol constraints.
   */
  private fun createSyntheticAssociatedType(name: String, defaultType: SwiftType = SwiftType.UNKNOWN): SwiftAssociatedTypeSymbol {
    return SwiftSyntheticAssociatedTypeSymbol(createProps(name), defaultType).also {
      it.generics = SwiftGenericParametersInfo.EMPTY
      it.superProtocols = emptyList()
    }
  }

  /**
   * Builds a get-only subscript taking a parameter labelled keyPath/path of class type anyKeyPath
   * and returning an optional of ANY. A generic parameter Root is declared on it, though the
   * signature does not use it.
   */
  fun createAnyKeyPathSubscript(): SwiftSubscriptSymbol {
    // The function reference serves as the subscript's id, so each of the four key-path subscript
    // kinds gets a distinct identifier.
    val symbol = createKeyPathSubscriptSymbol(SwiftSyntheticMemberFactory::createAnyKeyPathSubscript, SwiftModifierInfo.GET)
    val root = createGenericParameter("Root", symbol, null)
    val returnType = typeFactory.createClassType(anyKeyPath, emptyList(), symbol, context)
    val imageType = typeFactory.createOptionalType(SwiftType.ANY, context)

    symbol.declaredType = createKeyPathFunctionType(symbol, returnType, imageType)
    symbol.generics = SwiftGenericParametersInfoImpl.create(listOf(root), emptyList())
    return symbol
  }

  /**
   * Same shape as the anyKeyPath subscript, but the parameter is partialKeyPath parameterised by
   * the subscript's Self type, and the result is ANY without an optional wrapper.
   */
  fun createPartialKeyPathSubscript(): SwiftSubscriptSymbol {
    val symbol = createKeyPathSubscriptSymbol(SwiftSyntheticMemberFactory::createPartialKeyPathSubscript, SwiftModifierInfo.GET)
    val root = createGenericParameter("Root", symbol, null)
    val returnType = typeFactory.createClassType(partialKeyPath, listOf(parameterSelf(symbol)), symbol, context)
    val imageType = SwiftType.ANY

    symbol.declaredType = createKeyPathFunctionType(symbol, returnType, imageType)
    symbol.generics = SwiftGenericParametersInfoImpl.create(listOf(root), emptyList())
    return symbol
  }

  /**
   * Declares a generic parameter Value owned by the subscript; the key path is keyPath<Self,
   * Value>, and reading through it yields Value.
   */
  fun createKeyPathSubscript(): SwiftSubscriptSymbol {
    val symbol = createKeyPathSubscriptSymbol(SwiftSyntheticMemberFactory::createKeyPathSubscript, SwiftModifierInfo.GET)
    val value = createValueGenericVariable(symbol)
    val returnType = typeFactory.createClassType(keyPath, listOf(parameterSelf(symbol), value.swiftType), symbol, context)

    symbol.declaredType = createKeyPathFunctionType(symbol, returnType, value.swiftType)
    symbol.generics = SwiftGenericParametersInfoImpl.create(listOf(value), emptyList())
    return symbol
  }

  /**
   * Same signature as the keyPath subscript but over writableKeyPath, with GET_SET modifiers so
   * the subscript can also be assigned through.
   */
  fun createWritableKeyPathSubscript(): SwiftSubscriptSymbol {
    val symbol = createKeyPathSubscriptSymbol(SwiftSyntheticMemberFactory::createWritableKeyPathSubscript, SwiftModifierInfo.GET_SET)
    val value = createValueGenericVariable(symbol)
    // This key-path class type is resolved with the type symbol as context, whereas the other
    // subscripts pass the subscript symbol.
    val returnType = typeFactory.createClassType(writableKeyPath, listOf(parameterSelf(symbol), value.swiftType), typeSymbol, context)

    symbol.declaredType = createKeyPathFunctionType(symbol, returnType, value.swiftType)
    symbol.generics = SwiftGenericParametersInfoImpl.create(listOf(value), emptyList())
    return symbol
  }

  /**
   * Builds a generic method over Value with three parameters in this order: a keyPath<Self,
   * Value>, an options value with a default, and an escaping change handler. It returns
   * foundationKeyValueObservation.
   */
  fun createObserveMethod(): SwiftFunctionSymbol {
    val props = createProps("observe", SwiftDeclarationSpecifiers.PUBLIC)
    val symbol = SwiftSyntheticFunctionSymbol(props, SwiftDeclarationKind.method, null)
    val value = createValueGenericVariable(symbol)
    val keyPathType = typeFactory.createClassType(keyPath, listOf(parameterSelf(symbol), value.swiftType), symbol, context)
    // The key-path parameter is marked OWNED; its second name is null, so only "keyPath" is given
    // as a name.
    val keyPathParam = createParameter("keyPath", null, symbol, keyPathType, specifiers = arrayOf(SwiftDeclarationSpecifiers.OWNED))
    val optionsType = typeFactory.createClassType(foundationKeyValueObservingOptions, emptyList(), symbol, context)
    // hasDefaultValue becomes hasInitializer on the parameter type info, which lets a call omit
    // the options argument.
    val optionsParam = createParameter("options", "options", symbol, optionsType, hasDefaultValue = true)
    val changeHandlerParamType = typeFactory.createClassType(foundationKeyValueObservedChange, listOf(value.swiftType), symbol, context)
    // The handler type takes (Self, foundationKeyValueObservedChange<Value>), returns VOID, does
    // not throw and is not async, and carries the ESCAPING attribute.
    val changeHandlerType = typeFactory.createFunctionType(
      typeFactory.createDomainType(parameterSelf(symbol), changeHandlerParamType),
      SwiftType.VOID,
      SwiftAsyncThrowsKind.NONE,
      SwiftAttributesInfo.create(SwiftSymbolAttributes.ESCAPING)
    )
    val changeHandlerParam = createParameter("changeHandler", "changeHandler", symbol, changeHandlerType)
    val returnType = typeFactory.createClassType(foundationKeyValueObservation, emptyList(), symbol, context)

    // The array order fixes the parameter order in the function's domain.
    symbol.declaredType = createFunction(arrayOf(keyPathParam, optionsParam, changeHandlerParam), returnType)
    symbol.generics = SwiftGenericParametersInfoImpl.create(listOf(value), emptyList())
    return symbol
  }

  fun createWillChangeValue(): SwiftFunctionSymbol = createDidWillChangeValue("willChangeValue")

  fun createDidChangeValue(): SwiftFunctionSymbol = createDidWillChangeValue("didChangeValue")

  /**
   * Produces `name<Value>(for keyPath: keyPath<Self, Value>)` returning VOID; the two public
   * wrappers above differ only in the name passed.
   */
  private fun createDidWillChangeValue(name: String): SwiftSyntheticFunctionSymbol {
    val props = createProps(name, SwiftDeclarationSpecifiers.PUBLIC)
    val symbol = SwiftSyntheticFunctionSymbol(props, SwiftDeclarationKind.method, null)
    val value = createValueGenericVariable(symbol)
    val parameter = createKeyPathParameter(value, symbol)

    symbol.declaredType = createFunction(arrayOf(parameter), SwiftType.VOID)
    symbol.generics = SwiftGenericParametersInfoImpl.create(listOf(value), emptyList())
    return symbol
  }

  fun createWillChangeValueWithSetMutation(): SwiftFunctionSymbol = createDidWillChangeValueWithSetMutation("willChangeValue")

  fun createDidChangeValueWithSetMutation(): SwiftFunctionSymbol = createDidWillChangeValueWithSetMutation("didChangeValue")

  /**
   * Extends the will/did-change shape with two more parameters after the key path:
   * withSetMutation/mutation of foundationKeyValueSetMutationKind and using/set of type
   * swiftSet<Value>.
   */
  private fun createDidWillChangeValueWithSetMutation(name: String): SwiftSyntheticFunctionSymbol {
    val props = createProps(name, SwiftDeclarationSpecifiers.PUBLIC)
    val symbol = SwiftSyntheticFunctionSymbol(props, SwiftDeclarationKind.method, null)
    val value = createValueGenericVariable(symbol)
    val keyPathParam = createKeyPathParameter(value, symbol)

    val changeType = typeFactory.createClassType(foundationKeyValueSetMutationKind, emptyList(), symbol, context)
    val changeParam = createParameter("withSetMutation", "mutation", symbol, changeType)

    // The set element type is the same Value generic parameter that the key path produces, tying
    // the two parameters together.
    val setType = typeFactory.createClassType(swiftSet, listOf(value.swiftType), symbol, context)
    val setParam = createParameter("using", "set", symbol, setType)

    symbol.declaredType = createFunction(arrayOf(keyPathParam, changeParam, setParam), SwiftType.VOID)
    symbol.generics = SwiftGenericParametersInfoImpl.create(listOf(value), emptyList())
    return symbol
  }

  fun createWillChange(): SwiftFunctionSymbol = createDidWillChange("willChange")

  fun createDidChange(): SwiftFunctionSymbol = createDidWillChange("didChange")

  /**
   * Builds a method whose parameters are the change kind, valuesAt/indexes as foundationIndexSet,
   * and the key path last. Value is created after the first two parameters, which is harmless
   * because only the key-path parameter uses it.
   */
  private fun createDidWillChange(name: String): SwiftSyntheticFunctionSymbol {
    val props = createProps(name, SwiftDeclarationSpecifiers.PUBLIC)
    val symbol = SwiftSyntheticFunctionSymbol(props, SwiftDeclarationKind.method, null)
    val kindType = typeFactory.createClassType(foundationKeyValueChange, emptyList(), symbol, context)
    val kindParam = createParameter("changeKind", null, symbol, kindType)
    val indexesType = typeFactory.createClassType(foundationIndexSet, emptyList(), symbol, context)
    val indexesParam = createParameter("valuesAt", "indexes", symbol, indexesType)
    val value = createValueGenericVariable(symbol)
    val parameter = createKeyPathParameter(value, symbol)

    symbol.declaredType = createFunction(arrayOf(kindParam, indexesParam, parameter), SwiftType.VOID)
    symbol.generics = SwiftGenericParametersInfoImpl.create(listOf(value), emptyList())
    return symbol
  }

  /**
   * Shared by the will/did-change builders: an OWNED parameter labelled for/keyPath of type
   * keyPath<Self, Value>, where Value must already be a generic parameter of the same symbol.
   */
  private fun createKeyPathParameter(value: SwiftGenericParameterSymbol,
                                     symbol: SwiftSyntheticFunctionSymbol): SwiftFunctionDomainType.ParameterItem {
    val keyPathType = typeFactory.createClassType(keyPath, listOf(parameterSelf(symbol), value.swiftType), symbol, context)
    return createParameter("for", "keyPath", symbol, keyPathType, specifiers = arrayOf(SwiftDeclarationSpecifiers.OWNED))
  }

  /**
   * Gives the named property type SOFT and EMPTY modifier info, so it has a name and public access
   * but no concrete type.
   */
  fun createInvalidSyntheticDynamicProperty(name: String): SwiftVariableSymbol {
    val props = createProps(name, SwiftDeclarationSpecifiers.PUBLIC)
    val type = SwiftType.SOFT
    val typeInfo = SwiftSyntheticVariableTypeInfo(type = type)
    return SwiftSyntheticPropertySymbol(props, SwiftModifierInfo.EMPTY, typeInfo)
  }

  /**
   * Builds a public static infix operator `==`. The anonymous subclass also implements
   * SwiftLowPrioritySymbol, marking this synthetic operator as low priority. It has no generics.
   */
  fun createSyntheticEnumEquals(): SwiftFunctionSymbol {
    val props = createProps("==", SwiftDeclarationSpecifiers.PUBLIC, SwiftDeclarationSpecifiers.STATIC)
    val symbol = object : SwiftSyntheticFunctionSymbol(props, SwiftDeclarationKind.infixOperatorFunction, null),
                          SwiftLowPrioritySymbol {}
    symbol.declaredType = createSyntheticEnumEqualsType(symbol)
    symbol.generics = SwiftGenericParametersInfo.EMPTY
    return symbol
  }

  private fun createSyntheticEnumEqualsType(symbol: SwiftFunctionSymbol): SwiftFunctionType {
    // Throws ClassCastException if the owning type's swiftType is not a SwiftClassType, so this
    // may only be called for types whose swiftType is a class type.
    val typeSelf = typeSymbol.swiftType as SwiftClassType
    val leftParams = createParameter("left", null, symbol, typeSelf)
    val rightParams = createParameter("right", null, symbol, typeSelf)
    // Both operands have the owning type and the result is swiftBool, giving (left: T, right: T)
    // -> Bool for owning type T.
    val bool = typeFactory.createClassType(swiftBool, context)
    return createFunction(arrayOf(leftParams, rightParams), bool)
  }

  /**
   * Every key-path subscript is named "subscript" and is public; the id and modifier info are what
   * tell the kinds apart.
   */
  private fun createKeyPathSubscriptSymbol(id: Any, modifierInfo: SwiftModifierInfo): SwiftSyntheticSubscriptSymbol {
    val props = createProps("subscript", SwiftDeclarationSpecifiers.PUBLIC)
    return SwiftSyntheticSubscriptSymbol(props, id, modifierInfo)
  }

  /**
   * Builds a one-parameter function type: keyPath/path of keyPathType, returning imageType, which
   * is the value read through the subscript.
   */
  private fun createKeyPathFunctionType(subscript: SwiftSyntheticSubscriptSymbol, keyPathType: SwiftClassType,
                                        imageType: SwiftType): SwiftFunctionType {
    val keyPathParam = createParameter("keyPath", "path", subscript, keyPathType)
    return createFunction(arrayOf(keyPathParam), imageType)
  }

  private fun createValueGenericVariable(symbol: SwiftMemberSymbol): SwiftGenericParameterSymbol {
    return createGenericParameter("Value", symbol, null)
  }

  /**
   * Wraps the parameter items into a domain type in array order and pairs it with imageType as the
   * result.
   */
  private fun createFunction(parameters: Array<SwiftFunctionDomainType.ParameterItem>, imageType: SwiftType): SwiftFunctionType =
    typeFactory.createFunctionType(typeFactory.createDomainTypeOfItems(parameters), imageType)

  /**
   * hasDefaultValue sits before the vararg, so callers that want specifiers must pass them by
   * name, as `specifiers = arrayOf(...)`.
   */
  private fun createParameter(
    firstName: String,
    secondName: String?,
    owner: SwiftCallableSymbol,
    type: SwiftType,
    hasDefaultValue: Boolean = false,
    vararg specifiers: SwiftDeclarationSpecifiers,
  ): SwiftFunctionDomainType.ParameterItem {
    val typeInfo = SwiftSyntheticVariableTypeInfo(type = type, hasInitializer = hasDefaultValue)
    val nameInfo = SwiftParameterNameInfo.create(firstName, secondName, false)
    // The parameter props are named after the external name from nameInfo; if that is null,
    // createParameterProps substitutes "<unnamed>".
    val props = createParameterProps(nameInfo.externalName, owner, *specifiers)
    return SwiftSyntheticParameterSymbol(props, owner, typeInfo, nameInfo)
  }

  /**
   * A null superType yields an empty bound list; otherwise the generic parameter has exactly one
   * bound.
   */
  private fun createGenericParameter(name: String, owner: SwiftMemberSymbol, superType: SwiftClassType?): SwiftGenericParameterSymbol {
    return SwiftSyntheticGenericParameterSymbol(
      createParameterProps(name, owner),
      superType?.let(::listOf) ?: emptyList()
    )
  }

  /**
   * Parameter and generic-parameter props get no attributes, only the given specifiers, and are
   * owned by the member rather than by the type symbol.
   */
  private fun createParameterProps(name: String?, owner: SwiftMemberSymbol, vararg specifiers: SwiftDeclarationSpecifiers): SymbolProps {
    return SymbolProps(context, name ?: "<unnamed>", typeSymbol.offset, attributesOf(emptyArray(), specifiers), owner)
  }

  /**
   * Member props always include the NONOBJC attribute plus the given specifiers, with the type
   * symbol as owner.
   */
  private fun createProps(name: String, vararg specifiers: SwiftDeclarationSpecifiers): SymbolProps {
    return SymbolProps(context, name, typeSymbol.offset, attributesOf(arrayOf(SwiftSymbolAttributes.NONOBJC), specifiers), typeSymbol)
  }

  private fun attributesOf(attributes: Array<SwiftSymbolAttribute>, specifiers: Array<out SwiftDeclarationSpecifiers>): SwiftAttributesInfo {
    // Starting from EnumSet.noneOf and then calling addAll works for an empty specifiers array,
    // where EnumSet.copyOf on an empty collection would throw; duplicate specifiers collapse into
    // one entry.
    return SwiftAttributesInfo.create(attributes, EnumSet.noneOf(SwiftDeclarationSpecifiers::class.java).apply { addAll(specifiers) })
  }

  /**
   * Returns the Self type seen from the given member; key-path types use it as their root, so a
   * key path's root is the type that declares the member.
   */
  private fun parameterSelf(memberContext: SwiftMemberSymbol): SwiftSelfType {
    return typeFactory.createSelfType(memberContext, true)
  }
}
