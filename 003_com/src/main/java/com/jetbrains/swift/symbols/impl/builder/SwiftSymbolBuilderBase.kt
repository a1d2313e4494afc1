/*
 * Builds symbol property records, attribute sets, initializer type info, accessor modifier info
 * and qualified import names from syntax nodes of a generic type T. The props overloads pair a
 * name element's unescaped text and offset with collected attributes and with the state's
 * projectFile and memberContext. collectAttributes walks a node's ATTRIBUTES child: it turns
 * DECLARATION_SPECIFIER children into specifiers through getDeclarationSpecifier, and attribute
 * nodes into SwiftSymbolAttribute values through buildAttribute. getModifierInfo calls
 * collectAttributes again for each accessor clause it finds. Several extension functions have
 * @JvmName twins that take the node as a plain argument.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.lang.ASTNode
import com.intellij.psi.tree.IElementType
import com.intellij.psi.tree.TokenSet
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.BuilderDriver
import com.jetbrains.swift.SwiftParserTypes.*
import com.jetbrains.swift.codeinsight.attributes.SwiftAttributeKind
import com.jetbrains.swift.lexer.SwiftTokenTypes.ATTRIBUTE_KINDS
import com.jetbrains.swift.lexer.SwiftTokenTypes.DECLARATION_SPECIFIER_TOKENS
import com.jetbrains.swift.lexer.SwiftTokenTypes.EXPRESSIONS
import com.jetbrains.swift.lexer.SwiftTokenTypes.MODIFIERS
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.symbols.SwiftAttributesInfo
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftModifierInfo
import com.jetbrains.swift.symbols.SwiftSymbolAttribute
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo
import com.jetbrains.swift.symbols.impl.SymbolProps
import com.jetbrains.swift.symbols.impl.attribute.SwiftSymbolAttributeImpl
import com.jetbrains.swift.symbols.impl.attribute.SwiftSymbolAttributeObjcImpl
import com.jetbrains.swift.symbols.impl.variable.DefaultInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.ExpressionInitializerInfo
import com.jetbrains.swift.symbols.impl.variable.LazyVariableInitializerInfo

import java.util.EnumMap
import java.util.EnumSet

/**
 * Implements SwiftSymbolBuilderState and BuilderDriver only by delegation, so subclasses call
 * state members such as projectFile and memberContext, and driver operations, directly on this.
 */
abstract class SwiftSymbolBuilderBase<T>(delegate: SwiftSymbolBuilderState<T>) :
  SwiftSymbolBuilderState<T> by delegate,
  BuilderDriver<T> by delegate.builderDriver {
  /**
   * The name defaults to the unescaped text of nameElement. The offset is always the name
   * element's, even when a different name is passed in.
   */
  fun props(attributes: SwiftAttributesInfo, nameElement: T, name: String = nameElement.unescapedNodeText()): SymbolProps {
    return SymbolProps(projectFile, name, nameElement.offset(), attributes, memberContext)
  }

  /**
   * Attributes come from the declaration node, while the name and offset come from nameElement,
   * which may be a different child node.
   */
  fun props(declaration: T, nameElement: T): SymbolProps {
    return SymbolProps(projectFile,
                       nameElement.unescapedNodeText(),
                       nameElement.offset(),
                       declaration.collectAttributes(),
                       memberContext)
  }

  /**
   * Items without a name still get a symbol: it is named "<unnamed>" and placed at the item's own
   * offset.
   */
  fun propsForUnnamedTupleItemOrParameter(item: T): SymbolProps {
    return SymbolProps(projectFile,
                       "<unnamed>",
                       item.offset(),
                       item.collectAttributes(),
                       memberContext)
  }

  fun T.unescapedNodeText(): String = SwiftNameUtil.unescapeName(nodeText())

  @JvmName("unescapedNodeTextOf") fun unescapedNodeText(node: T): String = node.unescapedNodeText()

  @JvmName("propsOf") fun SwiftAttributesInfo.props(nameElement: T): SymbolProps = props(this, nameElement)

  /**
   * The receiver is the declaration and the argument is the name element, matching the order used
   * by props(declaration, nameElement).
   */
  @JvmName("declarationPropsOf") fun T.props(nameElement: T): SymbolProps = props(this, nameElement)

  /**
   * Names in ignoredAttributeNames reach buildAttribute, which returns null for them, so those
   * attributes are dropped rather than recorded.
   */
  fun T.collectAttributes(vararg ignoredAttributeNames: String): SwiftAttributesInfo {
    assertType(VARIABLE_DECLARATION, FUNCTION_DECLARATION, SUBSCRIPT_DECLARATION, INITIALIZER_DECLARATION,
               ENUM_CASE_CLAUSE,
               TUPLE_TYPE_ITEM, CLOSURE_PARAMETER, PARAMETER, INLINED_PARAMETER,
               TYPE_ALIAS_DECLARATION, ASSOCIATED_TYPE_DECLARATION,
               IMPORT_DECLARATION,
               OPERATOR_DECLARATION,
               LABELED_STATEMENT,
               ARGUMENT_LIST_ITEM,
               GETTER_CLAUSE, SETTER_CLAUSE, DID_SET_CLAUSE, WILL_SET_CLAUSE,
               CLASS_DECLARATION, ACTOR_DECLARATION, PROTOCOL_DECLARATION,
               STRUCT_DECLARATION, ENUM_DECLARATION,
               EXTENSION_DECLARATION, PRECEDENCE_GROUP_DECLARATION)

    // The owner's node type picks the kind given to every attribute on it. For example, an
    // attribute on a CLOSURE_PARAMETER gets PARAMETER, and one on a FUNCTION_DECLARATION gets
    // OTHER.
    val attKind = when (type()) {
      ENUM_CASE_CLAUSE -> SwiftAttributeKind.SWITCH
      PARAMETER, CLOSURE_PARAMETER, INLINED_PARAMETER -> SwiftAttributeKind.PARAMETER
      else -> SwiftAttributeKind.OTHER
    }

    // Specifiers go into an EnumSet, so a repeated specifier is stored once. Attributes go into a
    // list, which keeps them in source order, duplicates included.
    val declarationSpecifiers = EnumSet.noneOf(SwiftDeclarationSpecifiers::class.java)
    val attributes = ArrayList<SwiftSymbolAttribute>()
    // Without an ATTRIBUTES child, both collections stay empty. Children of any other type inside
    // the list are skipped.
    getChildByType(ATTRIBUTES)?.let { attributeList ->
      for (child in attributeList.children) {
        when (child.type()) {
          DECLARATION_SPECIFIER -> {
            declarationSpecifiers += child.getDeclarationSpecifier()
          }
          in ATTRIBUTE_KINDS -> {
            child.buildAttribute(attKind, *ignoredAttributeNames)?.let { attributes.add(it) }
          }
        }
      }
    }
    // Only the accessors in MODIFIERS read the async/throws clause (a callable's declared function type
    // carries its own); there any IDENTIFIER child counts as ASYNC and a THROWS token as THROWS.
    if (type() in MODIFIERS) {
      getChildByType(ASYNC_THROWS_CLAUSE)?.let { asyncThrowsClause ->
        for (child in asyncThrowsClause.children) {
          when (child.type()) {
            IDENTIFIER -> declarationSpecifiers += SwiftDeclarationSpecifiers.ASYNC
            THROWS -> declarationSpecifiers += SwiftDeclarationSpecifiers.THROWS
          }
        }
      }
    }

    return SwiftAttributesInfo.create(attributes.toTypedArray<SwiftSymbolAttribute>(), declarationSpecifiers)
  }

  @JvmName("collectAttributesOf") fun collectAttributes(node: T): SwiftAttributesInfo = node.collectAttributes()

  @JvmName("declarationSpecifierOf") fun getDeclarationSpecifier(node: T): SwiftDeclarationSpecifiers = node.getDeclarationSpecifier()

  @JvmName("buildAttributeOf") fun buildAttribute(node: T, kind: SwiftAttributeKind): SwiftSymbolAttribute? = node.buildAttribute(kind)

  /**
   * The text is built by getDeclarationSpecifierText and then mapped to an enum value by
   * SwiftDeclarationSpecifiers.get.
   */
  fun T.getDeclarationSpecifier(): SwiftDeclarationSpecifiers {
    assertType(DECLARATION_SPECIFIER)

    val text = getDeclarationSpecifierText(this)
    return SwiftDeclarationSpecifiers.get(text)
  }

  /**
   * Needs a child in DECLARATION_SPECIFIER_TOKENS, and the !! throws if there is none. With token
   * "private" and a parameter child holding identifier "set", the result is "private(set)". With
   * no parameter, or a parameter that has no IDENTIFIER, the result is just "private".
   */
  private fun getDeclarationSpecifierText(element: T): String {
    element.assertType(DECLARATION_SPECIFIER)

    val specifier = element.getChildByType(DECLARATION_SPECIFIER_TOKENS)!!
    val specifierText = specifier.nodeText()
    assert(specifierText.isNotEmpty()) { specifier.type() }

    val parameter = element.getChildByType(DECLARATION_SPECIFIER_PARAMETER) ?: return specifierText

    val parameterIdentifier = parameter.getChildByType(IDENTIFIER) ?: return specifierText
    val parameterText = parameterIdentifier.nodeText()
    return "$specifierText($parameterText)"
  }

  /**
   * The name comes from a direct IDENTIFIER or from the IDENTIFIER inside CUSTOM_ATTRIBUTE. The
   * generic clause may also sit at either level. For every slot, the last matching child wins. The
   * result is null when no name is found or the name is ignored.
   */
  fun T.buildAttribute(kind: SwiftAttributeKind, vararg ignoredAttributeNames: String): SwiftSymbolAttribute? {
    assertType(ATTRIBUTE_KINDS)
    var name: String? = null
    var genericArgumentClause: T? = null
    var argumentsClause: T? = null

    for (child in children) {
      when (child.type()) {
        IDENTIFIER -> name = child.nodeText()
        CUSTOM_ATTRIBUTE -> for (child2 in child.children) {
          when (child2.type()) {
            IDENTIFIER -> name = child2.nodeText()
            GENERIC_ARGUMENT_CLAUSE -> genericArgumentClause = child2
          }
        }
        ATTRIBUTE_ARGUMENT_CLAUSE, AVAILABILITY_ARGUMENT_CLAUSE -> argumentsClause = child
        GENERIC_ARGUMENT_CLAUSE -> genericArgumentClause = child
      }
    }

    return if (name == null || name in ignoredAttributeNames) null else buildAttribute(name, kind, argumentsClause, genericArgumentClause)
  }

  private fun buildAttribute(name: String,
                             kind: SwiftAttributeKind,
                             argumentsClause: T?,
                             genericArgumentClause: T?): SwiftSymbolAttribute? {
    if (argumentsClause != null)
      argumentsClause.assertType(ATTRIBUTE_ARGUMENT_CLAUSE, AVAILABILITY_ARGUMENT_CLAUSE)
    if (genericArgumentClause != null)
      genericArgumentClause.assertType(GENERIC_ARGUMENT_CLAUSE)

    // For objc, the argument text is the concatenated text of the clause's children, minus the
    // parentheses and block comments. For example, children "(", "name", ")" give "name". The
    // generic clause is not used here, and no arguments gives create(null).
    if (name == "objc") {
      val value = StringBuilder()
      if (argumentsClause != null) {
        for (child in argumentsClause.children) {
          if (child.type() !in TokenSet.create(L_PAREN, R_PAREN, BLOCK_COMMENT)) {
            value.append(child.nodeText())
          }
        }
        return SwiftSymbolAttributeObjcImpl.create(value.toString())
      }
      else {
        return SwiftSymbolAttributeObjcImpl.create(null)
      }
    }

    val typeBuilder = SwiftTypeBuilder(this)
    val genericTypes = typeBuilder.buildGenericTypes(genericArgumentClause)

    return if (argumentsClause == null) {
      SwiftSymbolAttributeImpl.createInterned(name, kind, null, genericTypes)
    }
    else {
      // substring drops the first and last characters, so "(iOS 13, *)" becomes "iOS 13, *". The
      // clause text must be at least two characters long.
      val text = argumentsClause.nodeText()

      // Remove parentheses
      val argumentText = text.substring(1, text.length - 1)
      SwiftSymbolAttributeImpl.createInterned(name, kind, argumentText, genericTypes)
    }
  }

  /**
   * A null initializer gives null. An expression child that is an ASTNode is wrapped as PSI. With
   * no expression, a DEFAULT child gives the shared DefaultInitializerInfo, and otherwise the
   * result is null.
   */
  fun T?.createVariableTypeInfoFromInitializer(): SwiftVariableTypeInfo? {
    val element = this ?: return null
    element.assertType(INITIALIZER)
    return when (val expression = element.getChildByType(EXPRESSIONS)) {
      is ASTNode -> ExpressionInitializerInfo(expression.asPsi())
      null -> element.getChildByType(DEFAULT)?.let { DefaultInitializerInfo.INSTANCE }
      // Expression nodes that are not AST nodes are resolved later by offset
      else -> LazyVariableInitializerInfo(projectFile, element.offset())
    }
  }

  @JvmName("initializerTypeInfoOf") fun createVariableTypeInfoFromInitializer(initializer: T?): SwiftVariableTypeInfo? = initializer.createVariableTypeInfoFromInitializer()

  @JvmName("asPsiOf") fun asPsi(node: ASTNode): SwiftExpression = node.asPsi()

  /**
   * Asserts that the node is an expression before asking for its PSI as SwiftExpression.
   */
  fun ASTNode.asPsi(): SwiftExpression {
    assert(elementType in EXPRESSIONS)
    return getPsi(SwiftExpression::class.java)
  }

  /**
   * Cases are checked in order: an implicit getter returns GET at once, an explicit modifier block
   * comes next, and only then do the flags decide. isLet wins over isVar. Some worked cases:
   * isVar=true with inProtocol=false gives EMPTY, isVar=true with inProtocol=true gives GET_SET,
   * and neither flag set gives GET_SET.
   */
  fun T.getModifierInfo(isVar: Boolean, isLet: Boolean, inProtocol: Boolean): SwiftModifierInfo {
    assertType(PATTERN_INITIALIZER, SUBSCRIPT_DECLARATION)

    if (getChildByType(IMPLICIT_GETTER_CLAUSE) != null) {
      return SwiftModifierInfo.GET
    }

    // Only accessor clauses present in the block get map entries, each holding that clause's own
    // attributes. For a let, LET is added with empty attributes before the map is interned.
    getChildByType(MODIFIER_BLOCK)?.let { modifierBlock ->
      val modifiers = EnumMap<SwiftModifierInfo.Modifier, SwiftAttributesInfo>(SwiftModifierInfo.Modifier::class.java)
      processModifier(modifierBlock, SwiftModifierInfo.Modifier.GET, GETTER_CLAUSE, modifiers)
      processModifier(modifierBlock, SwiftModifierInfo.Modifier.SET, SETTER_CLAUSE, modifiers)
      processModifier(modifierBlock, SwiftModifierInfo.Modifier.DID_SET, DID_SET_CLAUSE, modifiers)
      processModifier(modifierBlock, SwiftModifierInfo.Modifier.WILL_SET, WILL_SET_CLAUSE, modifiers)
      if (isLet) {
        modifiers[SwiftModifierInfo.Modifier.LET] = SwiftAttributesInfo.EMPTY
      }
      return SwiftModifierInfo.createInterned(modifiers)
    }

    return when {
      isLet -> SwiftModifierInfo.LET
      isVar && inProtocol -> SwiftModifierInfo.GET_SET
      isVar -> SwiftModifierInfo.EMPTY
      else -> SwiftModifierInfo.GET_SET
    }
  }

  /**
   * If the clause is missing, the map is left unchanged, so absent accessors have no entry at all.
   */
  private fun processModifier(element: T,
                              modifier: SwiftModifierInfo.Modifier,
                              type: IElementType,
                              attributes: MutableMap<SwiftModifierInfo.Modifier, SwiftAttributesInfo>) {
    element.getChildByType(type)?.let { modifierClause ->
      attributes[modifier] = modifierClause.collectAttributes()
    }
  }


  /**
   * Walks down through nested IMPORT_PATH children and takes the first IDENTIFIER or OPERATOR_SIGN
   * at each level. A level with neither adds nothing, but the walk continues.
   */
  protected fun T.asQualifiedName(): QualifiedName {
    assertType(IMPORT_PATH)

    val pathElements = ArrayList<String>()
    var current: T? = this
    while (current != null) {
      val children = current.children
      children.firstOrNull { it.type() == IDENTIFIER || it.type() == OPERATOR_SIGN }?.let { pathElements += it.nodeText() }
      current = children.firstOrNull { it.type() == IMPORT_PATH }
    }

    // The outermost node holds the last component. If the levels give "c", "b", "a" from outside
    // in, reversing them yields a.b.c.
    return QualifiedName.interned(pathElements.asReversed())
  }
}
