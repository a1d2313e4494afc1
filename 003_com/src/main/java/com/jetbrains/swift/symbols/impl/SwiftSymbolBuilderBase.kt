/*
 * Turns nodes of a parsed Swift tree, generic over node type T, into the parts that symbol
 * constructors need: names with escapes removed, source offsets, attribute sets, initializer info
 * and accessor modifier info. Subclasses supply the file context, member context, scope, type
 * builder and type factory through abstract properties. The props functions combine those
 * properties with a name node into SymbolProps. collectAttributes walks a declaration's ATTRIBUTES
 * child, sending declaration specifiers to getDeclarationSpecifier and other attributes through
 * processAttribute into buildAttribute. getModifierInfo reads accessor clauses and reuses
 * collectAttributes on each one.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.lang.ASTNode
import com.intellij.lang.NodeStructure
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.tree.IElementType
import com.intellij.util.Processor
import com.intellij.util.diff.FlyweightCapableTreeStructure
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.symbols.BuilderDriverBase
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.impl.types.SwiftCachingTypeFactory
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftSymbolAttribute
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo
import com.jetbrains.swift.symbols.impl.attribute.SwiftSymbolAttributeImpl
import com.jetbrains.swift.symbols.impl.attribute.SwiftSymbolAttributeObjcImpl
import com.jetbrains.swift.symbols.impl.variable.DefaultInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.ExpressionInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.LazyVariableInitializerInfo
import java.util.EnumMap
import java.util.EnumSet

abstract class SwiftSymbolBuilderBase<T> : BuilderDriverBase<T> {
  constructor(context: OCInclusionContext,
              text: String?,
              structure: FlyweightCapableTreeStructure<T>,
              nodeStructure: NodeStructure<T>,
              builder: Processor<OCSymbol>,
              virtualFile: VirtualFile?,
              project: Project,
              offset: Int) : super(context, text, structure, nodeStructure, builder, virtualFile, project, offset)

  /**
   * Copies the driver state of an existing builder, so a derived builder works on the same tree
   * and reports to the same symbol processor.
   */
  constructor(original: BuilderDriverBase<T>) : super(original)

  /**
   * Used by buildAttribute to turn an attribute's generic argument clause into types.
   */
  abstract val typeBuilder: SwiftTypeBuilder<T>

  /**
   * Passed into every SymbolProps except those from propsNoContext.
   */
  abstract val memberContext: SwiftMemberSymbol?

  abstract val projectFile: SwiftContext

  /**
   * propsForTailClosureTupleItem asserts this is null.
   */
  abstract val scope: TextRange?

  abstract val containingClass: SwiftTypeSymbol?

  abstract val typeFactory: SwiftCachingTypeFactory

  /**
   * Node text with Swift name escaping removed, so an escaped identifier yields the same symbol
   * name as a plain one.
   */
  fun unescapedNodeText(node: T): String {
    return SwiftNameUtil.unescapeName(nodeText(node))
  }

  fun props(attributes: SwiftAttributesInfo, nameElement: T): SymbolProps {
    return props(attributes, nameElement, unescapedNodeText(nameElement))
  }

  /**
   * The offset comes from the name node, not the declaration, so the symbol points at its
   * identifier.
   */
  fun props(attributes: SwiftAttributesInfo, nameElement: T, name: String): SymbolProps {
    return SymbolProps(projectFile, name, offset(nameElement), attributes, memberContext)
  }

  // todo: maybe `declaration` param (1st) should be replaced with `attributes: SwiftAttributesInfo`
  //  like it is done in other props/symbol creation functions. And attributes should be collected
  //  in build... functions near to where attributes ends, instead of calling props as argument in symbol creation
  fun props(declaration: T, nameElement: T): SymbolProps {
    // Attributes are collected from the whole declaration, while the name and offset come from the
    // name node.
    return SymbolProps(projectFile, unescapedNodeText(nameElement), offset(nameElement), collectAttributes(declaration), memberContext)
  }

  fun propsNoContext(declaration: T, nameElement: T): SymbolProps {
    // Same as props(declaration, nameElement) but with a null member context.
    return SymbolProps(projectFile, unescapedNodeText(nameElement), offset(nameElement), collectAttributes(declaration), null)
  }

  /**
   * Callers must pass one of the listed declaration or accessor kinds; any other node type fails
   * assertType. Names in ignoredAttributeNames are dropped from the result, but declaration
   * specifiers are always kept.
   */
  fun collectAttributes(declaration: T, vararg ignoredAttributeNames: String): SwiftAttributesInfo {
    assertType(declaration,
               arrayOf<IElementType>(SwiftParserTypes.VARIABLE_DECLARATION,
                                     SwiftParserTypes.FUNCTION_DECLARATION,
                                     SwiftParserTypes.SUBSCRIPT_DECLARATION,
                                     SwiftParserTypes.INITIALIZER_DECLARATION,
                                     SwiftParserTypes.ENUM_CASE_CLAUSE,
                                     SwiftParserTypes.TUPLE_TYPE_ITEM,
                                     SwiftParserTypes.CLOSURE_PARAMETER,
                                     SwiftParserTypes.PARAMETER,
                                     SwiftParserTypes.INLINED_PARAMETER,
                                     SwiftParserTypes.TYPE_ALIAS_DECLARATION,
                                     SwiftParserTypes.ASSOCIATED_TYPE_DECLARATION,
                                     SwiftParserTypes.IMPORT_DECLARATION,
                                     SwiftParserTypes.OPERATOR_DECLARATION,
                                     SwiftParserTypes.LABELED_STATEMENT,
                                     SwiftParserTypes.ARGUMENT_LIST_ITEM,

                                     SwiftParserTypes.GETTER_CLAUSE,
                                     SwiftParserTypes.SETTER_CLAUSE,
                                     SwiftParserTypes.DID_SET_CLAUSE,
                                     SwiftParserTypes.WILL_SET_CLAUSE,

                                     SwiftParserTypes.CLASS_DECLARATION,
                                     SwiftParserTypes.PROTOCOL_DECLARATION,
                                     SwiftParserTypes.STRUCT_DECLARATION,
                                     SwiftParserTypes.ENUM_DECLARATION,
                                     SwiftParserTypes.EXTENSION_DECLARATION,
                                     SwiftParserTypes.PRECEDENCE_GROUP_DECLARATION))
    val declarationSpecifiers = EnumSet.noneOf(SwiftDeclarationSpecifiers::class.java)
    val attributes = ArrayList<SwiftSymbolAttribute>()
    // With no ATTRIBUTES child, both collections stay empty and an attributes info is still
    // created from them.
    run {
      val attributeList = getChildByType(declaration, SwiftParserTypes.ATTRIBUTES)
      if (attributeList != null) {
        for (child in getChildren(attributeList)) {
          val type = type(child)
          if (type == SwiftParserTypes.DECLARATION_SPECIFIER) {
            // Each DECLARATION_SPECIFIER child becomes an enum value; the EnumSet makes a repeated
            // specifier count once.
            declarationSpecifiers.add(getDeclarationSpecifier(child))
          } else if (SwiftTokenTypes.ATTRIBUTE_KINDS.contains(type)) {
            // Children of any other type inside the attribute list are skipped.
            processAttribute(child, attributes, *ignoredAttributeNames)
          }
        }
      }
    }
    return SwiftAttributesInfoImpl.create(attributes, declarationSpecifiers)
  }

  /**
   * The lookup uses the full text, including any parameter, so "private" and "private(set)" are
   * looked up as different keys.
   */
  fun getDeclarationSpecifier(declarationSpecifier: T): SwiftDeclarationSpecifiers {
    assertType(declarationSpecifier, SwiftParserTypes.DECLARATION_SPECIFIER)
    val text = getDeclarationSpecifierText(declarationSpecifier)
    return SwiftDeclarationSpecifiers.get(text)
  }

  fun getDeclarationSpecifierText(declarationSpecifier: T): String {
    assertType(declarationSpecifier, SwiftParserTypes.DECLARATION_SPECIFIER)
    // A DECLARATION_SPECIFIER node is expected to contain a specifier token; the non-null
    // assertion throws if it does not.
    val specifier = getChildByType(declarationSpecifier, SwiftTokenTypes.DECLARATION_SPECIFIER_TOKENS)!!
    val specifierText = nodeText(specifier)
    assert(!specifierText.isEmpty()) { type(specifier).toString() }
    // A parameter contributes only when it contains an IDENTIFIER; otherwise the bare specifier
    // text is returned.
    val parameter = getChildByType(declarationSpecifier, SwiftParserTypes.DECLARATION_SPECIFIER_PARAMETER)
    if (parameter != null) {
      val parameterIdentifier = getChildByType(parameter, SwiftParserTypes.IDENTIFIER)
      if (parameterIdentifier != null) {
        val parameterText = nodeText(parameterIdentifier)
        // For example, specifier "private" with parameter identifier "set" gives "private(set)".
        return specifierText + '(' + parameterText + ')'
      }
    }
    return specifierText
  }

  /**
   * Collects the name, argument clause and generic argument clause from the attribute's children,
   * then adds one built attribute unless the name is missing or ignored.
   */
  fun processAttribute(node: T, attributes: MutableCollection<SwiftSymbolAttribute>,  vararg ignoredAttributeNames: String) {
    assertType(node, SwiftTokenTypes.ATTRIBUTE_KINDS)

    var name: String? = null
    var attributeArgument: T? = null
    var genericArgument: T? = null
    for (child in getChildren(node)) {
      val type = type(child)
      // If several identifiers appear, the last one seen sets the name.
      if (type == SwiftParserTypes.IDENTIFIER) {
        name = nodeText(child)
      } else if (type == SwiftParserTypes.CUSTOM_ATTRIBUTE) {
        for (child2 in getChildren(child)) {
          val type1 = type(child2)
          if (type1 === SwiftParserTypes.IDENTIFIER) {
            name = nodeText(child2)
          } else if (type1 === SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE) {
            genericArgument = child2
          }
        }
      } else if (type == SwiftParserTypes.ATTRIBUTE_ARGUMENT_CLAUSE) {
        attributeArgument = child
      } else if (type == SwiftParserTypes.AVAILABILITY_ARGUMENT_CLAUSE) {
        // Availability arguments go into the same slot as ordinary arguments; buildAttribute
        // accepts either kind.
        attributeArgument = child
      } else if (type == SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE) {
        genericArgument = child
      }
    }
    // An attribute with no identifier adds nothing.
    if (name != null && name !in ignoredAttributeNames) {
      attributes.add(buildAttribute(name, attributeArgument, genericArgument))
    }
  }

  /**
   * @param name Something like "GKInspectable"
   * @param argumentsClause Attribute arguments clause
   * @param genericArgumentClause Attribute generic arguments clause
   */
  private fun buildAttribute(name: String, argumentsClause: T?, genericArgumentClause: T?): SwiftSymbolAttribute {
    if (argumentsClause != null) {
      assertType(argumentsClause, arrayOf<IElementType>(SwiftParserTypes.ATTRIBUTE_ARGUMENT_CLAUSE,
                                                        SwiftParserTypes.AVAILABILITY_ARGUMENT_CLAUSE))
    }
    if (genericArgumentClause != null) {
      assertType(genericArgumentClause, SwiftParserTypes.GENERIC_ARGUMENT_CLAUSE)
    }

    // The objc attribute skips generic arguments and gets its own attribute type holding the
    // joined argument text.
    if (name == SwiftAttributesInfo.OBJC.type) {
      val value = StringBuilder()

      if (argumentsClause != null) {
        for (child in getChildren<T>(argumentsClause)) {
          val elementType = type(child)
          // Parentheses and block comments are dropped, and the text of every other child is
          // joined; for example, arguments "(foo:bar:)" give "foo:bar:".
          if (elementType === SwiftParserTypes.L_PAREN || elementType === SwiftParserTypes.R_PAREN || elementType === SwiftParserTypes.BLOCK_COMMENT) {
            continue
          }

          value.append(nodeText(child))
        }

        return SwiftSymbolAttributeObjcImpl.create(value.toString())
      }
      else {
        // Without an argument clause the objc value is null, not an empty string.
        return SwiftSymbolAttributeObjcImpl.create(null)
      }
    }

    // Generic arguments are built before the argument check, so an attribute with generic
    // arguments but no argument clause still carries its types.
    val genericArguments = typeBuilder.buildGenericTypes(genericArgumentClause)

    // Without an argument clause the attribute is created with null text.
    if (argumentsClause == null) {
      return SwiftSymbolAttributeImpl.createInterned(name, text = null, genericArguments = genericArguments)
    }

    // todo: Improve this to avoid string creation
    val text = nodeText(argumentsClause)
    // strip the surrounding parentheses
    val argumentText = text.substring(1, text.length - 1)

    // The first and last characters of the clause are dropped, so "(iOS 13, *)" gives "iOS 13, *".
    return SwiftSymbolAttributeImpl.createInterned(name, argumentText, genericArguments)
  }

  /**
   * Unnamed items get a fixed placeholder name and take their offset from the item node itself.
   */
  fun propsForUnnamedTupleItemOrParameter(item: T): SymbolProps {
    return SymbolProps(projectFile, "<unnamed>", offset(item), collectAttributes(item), memberContext)
  }

  fun propsForTailClosureTupleItem(item: T): SymbolProps {
    assert(scope == null)

    val name = getChildByType(item, SwiftParserTypes.ARGUMENT_NAME)
    // A trailing closure without an argument label gets a placeholder name; attributes are never
    // collected for it.
    val label = if (name == null) "<soft_closure_label>" else unescapedNodeText(name)

    return SymbolProps(projectFile, label, offset(item), SwiftAttributesInfo.EMPTY, memberContext)
  }

  /**
   * Returns null when there is no initializer or when it holds neither an expression nor a DEFAULT
   * child.
   */
  fun createVariableTypeInfoFromInitializer(initializer: T?): SwiftVariableTypeInfo? {
    if (initializer == null) {
      return null
    }
    assertType(initializer, SwiftParserTypes.INITIALIZER)

    val expression = getChildByType<T>(initializer, SwiftTokenTypes.EXPRESSIONS)
    // On an ASTNode tree the expression's PSI is used directly; on any other tree only the file
    // and initializer offset are stored, for later lookup.
    if (expression is ASTNode) {
      return ExpressionInitializerInfo(getExpression(expression))
    }
    else if (expression != null) {
      return LazyVariableInitializerInfo(projectFile, offset(initializer))
    }

    val defaultKeyword = getChildByType(initializer, SwiftParserTypes.DEFAULT)
    return if (defaultKeyword != null) DefaultInitializerInfo else null
  }

  /**
   * Requires a node whose element type is an expression and returns its PSI as a SwiftExpression.
   */
  fun getExpression(expression: ASTNode): SwiftExpression {
    assert(SwiftTokenTypes.EXPRESSIONS.contains(expression.elementType))
    return expression.getPsi(SwiftExpression::class.java)
  }

  /**
   * Only pattern initializers and subscript declarations are accepted. Accessor attributes are
   * written into the attributes Ref, which stays unset when no accessor has attributes.
   */
  fun getModifierInfo(modifierOwner: T, isVar: Boolean, isLet: Boolean,
                      attributes: Ref<MutableMap<SwiftModifierInfo.Modifier, SwiftAttributesInfo>>, inProtocol: Boolean): SwiftModifierInfo {
    assertType(modifierOwner, arrayOf<IElementType>(SwiftParserTypes.PATTERN_INITIALIZER, SwiftParserTypes.SUBSCRIPT_DECLARATION))
    val implicitGetterClause = getChildByType(modifierOwner, SwiftParserTypes.IMPLICIT_GETTER_CLAUSE)
    // An implicit getter means a read-only computed value, so GET is returned and the accessor
    // block is not examined.
    if (implicitGetterClause != null) {
      return SwiftModifierInfo.GET
    }

    val block = getChildByType(modifierOwner, SwiftParserTypes.MODIFIER_BLOCK)

    // Each accessor clause present in the block adds its modifier, for example a block with get
    // and set clauses gives {get, set}.
    if (block != null) {
      val modifiers = EnumSet.noneOf(SwiftModifierInfo.Modifier::class.java)

      processModifier(SwiftModifierInfo.Modifier.get, block, SwiftParserTypes.GETTER_CLAUSE, modifiers, attributes)
      processModifier(SwiftModifierInfo.Modifier.set, block, SwiftParserTypes.SETTER_CLAUSE, modifiers, attributes)
      processModifier(SwiftModifierInfo.Modifier.didSet, block, SwiftParserTypes.DID_SET_CLAUSE, modifiers, attributes)
      processModifier(SwiftModifierInfo.Modifier.willSet, block, SwiftParserTypes.WILL_SET_CLAUSE, modifiers, attributes)

      // let is added alongside any accessor modifiers found in the block.
      if (isLet) {
        modifiers.add(SwiftModifierInfo.Modifier.let)
      }

      return SwiftModifierInfoImpl.create(modifiers)
    }
    else if (isLet) {
      return SwiftModifierInfo.LET
    }
    else if (isVar && inProtocol) {
      // Protocol variable declarations without an accessor block are treated as get-set
      return SwiftModifierInfo.GET_SET
    }
    else {
      // Without a block: a var outside a protocol gives EMPTY, and a declaration that is neither
      // var nor let gives GET_SET.
      return if (isVar) SwiftModifierInfo.EMPTY else SwiftModifierInfo.GET_SET
    }
  }

  /**
   * Adds the modifier when its clause exists and stores that clause's attributes under the
   * modifier. The map is created on first use only.
   */
  private fun processModifier(modifier: SwiftModifierInfo.Modifier, node: T, elementType: IElementType, modifiers: EnumSet<SwiftModifierInfo.Modifier>, attributes: Ref<MutableMap<SwiftModifierInfo.Modifier, SwiftAttributesInfo>>) {
    val modifierClause = getChildByType(node, elementType)
    if (modifierClause != null) {
      modifiers.add(modifier)
      val info = collectAttributes(modifierClause)
      // Attributes are stored only when the collected info is not the EMPTY instance, so clauses
      // without attributes leave the map untouched.
      if (info !== SwiftAttributesInfo.EMPTY) {
        var map: MutableMap<SwiftModifierInfo.Modifier, SwiftAttributesInfo>? = attributes.get()
        if (map == null) {
          map = EnumMap(SwiftModifierInfo.Modifier::class.java)
          attributes.set(map)
        }
        map!![modifier] = info
      }
    }
  }
}
