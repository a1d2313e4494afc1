/*
 * Walks the top-level children of a Swift syntax tree and hands each recognised declaration to a
 * specialised builder, which reports symbols through the shared state. processTopLevelElements is
 * the entry point. For the group-less main file of a module that has groups, it processes only
 * operators and precedence groups. Otherwise each child is dispatched by element type, while the
 * latest preceding end-of-line or block comment is carried along so a declaration can receive it.
 * #if directives feed their elements back into the same loop, and imports become import symbols
 * passed to process.
 */
package com.jetbrains.swift.symbols.impl.builder

import com.intellij.psi.tree.IElementType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleUtil
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCacheUtils
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.symbols.impl.SwiftImportSymbolImpl

internal class SwiftSymbolBuilder<T>(delegate: SwiftSymbolBuilderState<T>) : SwiftSymbolBuilderBase<T>(delegate) {
  fun processTopLevelElements(root: T) {
    // Top-level processing must start from a state with no enclosing type symbol.
    assert(containingClass == null)
    if (isMainFileOfSwiftModuleWithGroups()) {
      OperatorBuilder(this).processOperatorsAndPrecedenceGroupsOnlyOfMainFileOfSwiftModuleWithGroups(root)
    }
    else {
      doProcessTopLevelElements(root)
    }
  }

  private fun doProcessTopLevelElements(parent: T) {
    // Holds the comment that precedes the current child, or null once any non-comment,
    // non-whitespace element has intervened.
    var recentEolComment: T? = null
    for (child in parent.getChildren()) {
      val type = child.type()
      // The child is processed before the tracker is updated, so a declaration sees only comments
      // before it and never itself.
      processTopLevelElement(child, type, recentEolComment)
      recentEolComment = updateLastComment(type, recentEolComment, child)
    }
  }

  /**
   * Children whose type matches no branch, such as statements or stray tokens, are skipped without
   * producing a symbol.
   */
  private fun processTopLevelElement(element: T, type: IElementType, eolComment: T?) {
    when {
      SwiftTokenTypes.TYPE_DECLARATIONS_AND_FUNCTIONS.contains(type) -> {
        SwiftTopLevelDeclarationSymbolBuilder(this).processTopLevelDeclaration(element, type, eolComment)
      }
      type == SwiftParserTypes.VARIABLE_DECLARATION -> {
        val kind = SwiftDeclarationKind.globalVariable
        element.assertType(SwiftParserTypes.VARIABLE_DECLARATION)
        val attributes = element.collectAttributes()
        // A LET child marks an immutable binding; without it the declaration is handled as a
        // mutable global.
        val isLet = element.getChildByType(SwiftParserTypes.LET) != null
        VariableScope(this, attributes, kind, isLet).processVariableDeclaration(element)
      }
      type == SwiftParserTypes.IMPORT_DECLARATION -> processImportDeclaration(element)
      type == SwiftParserTypes.IF_DIRECTIVE -> {
        // The directive parser gets doProcessTopLevelElements as its callback, so elements it
        // hands back go through this same dispatch and comment tracking.
        DirectiveParser(this).processIfDirective(element, ::doProcessTopLevelElements)
      }
      type == SwiftParserTypes.OPERATOR_DECLARATION || type == SwiftParserTypes.PRECEDENCE_GROUP_DECLARATION -> {
        OperatorBuilder(this).processOperatorOrPrecedenceGroup(element, type)
      }
    }
  }

  // A run of EOL comments keeps its first one; whitespace keeps the current comment, anything else drops it.
  private fun updateLastComment(type: IElementType, lastComment: T?, curComment: T): T? {
    // Example: for "// a", newline, "// b", newline, "func f()", the tracker holds "// a" when f
    // is reached; a block comment, or an EOL comment following a block comment, replaces what was
    // held.
    return when (type) {
      SwiftParserTypes.EOL_COMMENT -> if (lastComment != null && lastComment.type() == SwiftParserTypes.EOL_COMMENT) lastComment else curComment
      SwiftParserTypes.BLOCK_COMMENT -> curComment
      in SwiftTokenTypes.WHITESPACES -> lastComment
      else -> null
    }
  }

  private fun isMainFileOfSwiftModuleWithGroups(): Boolean {
    return if (SwiftModuleUtil.isSwiftModule(virtualFile)) {
      val groupInfo = SwiftModuleIOCacheUtils.getGroupInfo(virtualFile!!)
      // True only when the module has groups and this file itself belongs to none of them.
      groupInfo.groupName == null && groupInfo.isModuleWithGroups
    }
    else false
  }

  private fun processImportDeclaration(node: T) {
    node.assertType(SwiftParserTypes.IMPORT_DECLARATION)
    // An import with no path yields no symbol at all.
    val path = node.getChildByType(SwiftParserTypes.IMPORT_PATH) ?: return
    val attributes = node.collectAttributes()
    val qualifiedName = SwiftNameUtil.unescapeQualifiedTypeName(path.asQualifiedName())
    // The kind is null when there is no import modifier or its text is not a key of the map.
    val kind = getImportKind(node.getChildByType(SwiftParserTypes.IMPORT_KIND))
    val importSymbol = SwiftImportSymbolImpl(props(attributes, path, "<unnamed>"), qualifiedName, kind)
    process(importSymbol)
  }

  private fun getImportKind(kindElement: T?): SwiftDeclarationKind? {
    // Lookup uses the modifier's source text exactly as written.
    return if (kindElement != null) SwiftDeclarationKind.IMPORT_MODIFIER_TO_SYMBOL_KIND_MAP[kindElement.nodeText()] else null
  }
}
