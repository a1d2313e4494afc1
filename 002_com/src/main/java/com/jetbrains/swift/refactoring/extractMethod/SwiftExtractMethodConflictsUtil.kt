/*
 * Collects conflict messages for a method about to be extracted, keyed by the PSI element each one
 * concerns, or by null when there is none. collectConflicts builds a function type from the
 * available parameters and the return type. When there is a containing type, it searches that
 * type's members through the supertype walker; otherwise it searches global symbols. It then adds
 * conflicts that come from the parameters themselves. Each name-search processor returns false
 * after it records a conflict, which asks the search to stop. hasSameSignatures decides whether a
 * callable with the same name really clashes.
 */
package com.jetbrains.swift.refactoring.extractMethod

import com.intellij.psi.PsiElement
import com.intellij.psi.ResolveState
import com.intellij.util.containers.MultiMap
import com.jetbrains.swift.SwiftBundle
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.codeinsight.resolve.SwiftSuperTypesWalker
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.SymbolStateProcessor
import com.jetbrains.swift.codeinsight.resolve.processor.SwiftAbstractSymbolProcessor
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.types.SwiftFunctionDomainTypeImpl
import com.jetbrains.swift.psi.impl.types.SwiftFunctionTypeImpl
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.SwiftType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftCanBeStatic
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import com.jetbrains.swift.symbols.variable.SwiftPropertySymbol
import com.jetbrains.swift.symbols.variable.SwiftVariableSymbol
import java.util.EnumSet

fun collectConflicts(context: PsiElement,
                     containingType: SwiftTypeSymbol?,
                     extractInfo: SwiftExtractMethodInfo,
                     returnType: SwiftType): MultiMap<PsiElement, String> {
  // All helpers write into this one map, and name conflicts are added before parameter conflicts.
  val conflicts = MultiMap.create<PsiElement, String>()
  val functionType = createFunctionType(extractInfo, returnType)
  val functionName = extractInfo.functionName
  if (containingType != null) {
    addConflictsFromSuperclasses(extractInfo, functionType, containingType, context, conflicts)
  } else {
    addConflictsFromFunctions(functionName, functionType, context, conflicts)
  }
  addConflictsFromParameters(extractInfo, conflicts)
  return conflicts
}

private fun createFunctionType(extractInfo: SwiftExtractMethodInfo, returnType: SwiftType): SwiftFunctionType {
  // Only available parameters take part in the type. An empty name becomes null, so the parameter
  // has no label. No item carries a symbol or initializer, and none is ever optional or variadic.
  val items: List<SwiftFunctionDomainType.ParameterItem> = extractInfo.parameterInfo.filter(ExtractMethodParameterInfo::isAvailable).map {
    info ->
    object : SwiftFunctionDomainType.ParameterItem {
      override fun getSwiftType(): SwiftType = info.type

      override fun getSymbolResult(): SwiftSymbolResult<SwiftSymbol> = SwiftSymbolResult.empty()

      override fun getExternalName(): String? = if (info.name.isEmpty()) null else info.name

      override fun isOptional(): Boolean = false

      override fun getInternalName(): String? = if (info.internalName.isEmpty()) null else info.internalName

      override fun isVariadic(): Boolean = false

      override fun getInitializer(): Void? = null
    }
  }

  // The throwing flag of the built type comes from extractInfo.canThrow.
  val functionType = SwiftFunctionTypeImpl(SwiftFunctionDomainTypeImpl.buildDomainTypeFromItems(items), returnType, extractInfo.canThrow)
  return functionType
}

/**
 * A parameter that is unavailable or has an empty local name gets a null-keyed "no longer
 * accessible" message. A repeated name is reported once, so locals a, a, a give a single message
 * for a. A shadowing entry is reported only when its name matches a kept parameter name.
 */
private fun addConflictsFromParameters(extractInfo: SwiftExtractMethodInfo, conflicts: MultiMap<PsiElement, String>) {

  val names = HashSet<String>()
  val duplicates = HashSet<String>()

  for (param in extractInfo.parameterInfo) {
    val name = param.localName
    if (param.isAvailable && name.isNotEmpty()) {
      if (names.contains(name)) {
        duplicates.add(name)
      } else {
        names.add(name)
      }
    } else {
      conflicts.putValue(null, SwiftBundle.message("extract.method.variable.0.will.no.longer.be.accessible", param.originalName))
    }
  }

  // Duplicates are reported after all "no longer accessible" messages.
  for (duplicate in duplicates) {
    conflicts.putValue(null, SwiftBundle.message("extract.method.at.least.two.parameters.have.name.0", duplicate))
  }

  // The names set holds every distinct kept name, including the duplicated ones.
  for (possibleConflict in extractInfo.shadowInfo) {
    val name = possibleConflict.name
    if (names.contains(name)) {
      conflicts.putValue(possibleConflict.symbol.targetElement, possibleConflict.createMessage())
    }
  }
}

private fun addConflictsFromSuperclasses(extractInfo: SwiftExtractMethodInfo,
                                         functionType: SwiftFunctionType,
                                         containingType: SwiftTypeSymbol,
                                         context: PsiElement,
                                         conflicts: MultiMap<PsiElement, String>) {
  val functionName = extractInfo.functionName
  val isStatic = extractInfo.isStatic
  // Properties are searched only when the extracted method has no parameters. For example,
  // extracting total() also clashes with a property total, but total(x:) is checked against
  // methods only.
  val kinds = if (functionType.domain.itemCount() != 0) EnumSet.of(SwiftDeclarationKind.method)!! else EnumSet.of(SwiftDeclarationKind.method, SwiftDeclarationKind.field)!!
  val memberProcessor = object : SwiftAbstractSymbolProcessor<SwiftMemberSymbol>(functionName, context, kinds) {
    override fun processImpl(symbol: SwiftMemberSymbol, state: ResolveState): Boolean {
      val containingTypeSymbol = symbol.containingTypeSymbol
      if (containingTypeSymbol != null) {
        val conflictDeclarationType = containingTypeSymbol
        // Static-ness must match, and a symbol that is not SwiftCanBeStatic counts as an instance
        // member. A static extracted method therefore never clashes with an instance method of the
        // same name.
        if (((symbol is SwiftCanBeStatic) && symbol.isStatic) == isStatic) {
          // A property clashes regardless of signature, while a callable clashes only when
          // hasSameSignatures agrees.
          if (symbol is SwiftPropertySymbol) {
            addConflict(symbol, conflictDeclarationType)
            return false
          } else if (symbol is SwiftCallableSymbol) {
            if (hasSameSignatures(functionType, symbol.swiftDeclaredType)) {
              addConflict(symbol, conflictDeclarationType)
              return false
            }
          }
        }
      }
      return true
    }

    private fun addConflict(conflictSymbol: SwiftMemberSymbol, conflictType: SwiftTypeSymbol) {
      val conflictTypeDeclarationKind = conflictType.declarationKind
      val conflictTypeName: String?
      if (conflictTypeDeclarationKind == SwiftDeclarationKind.extensionDeclaration) {
        // For an extension, the message names the extended type when it is known, and otherwise
        // falls back to the extension's own name.
        conflictTypeName = (conflictType as SwiftExtensionSymbol).baseTypeSymbol?.name ?: conflictType.name
      } else {
        conflictTypeName = conflictType.name
      }
      val message = SwiftBundle.message("extract.method.method.0.will.conflict.with.1.in.2.3", functionName, conflictSymbol.declarationKind.descriptiveText, conflictTypeDeclarationKind.descriptiveText, conflictTypeName)
      conflicts.putValue(conflictSymbol.targetElement, message)
    }
  }
  // Every type handed over by the walker has all its members fed to memberProcessor with a fresh
  // ResolveState, starting from containingType.
  val walker = SwiftSuperTypesWalker(context, object : SymbolStateProcessor {
    override fun process(type: SwiftTypeSymbol, state: ResolveState): Boolean {
      return type.processMembers(memberProcessor, ResolveState.initial())
    }
  })
  walker.process(containingType, ResolveState.initial())
}

private fun addConflictsFromFunctions(functionName: String,
                                      functionType: SwiftFunctionType,
                                      context: PsiElement,
                                      conflicts: MultiMap<PsiElement, String>) {
  // Same rule as for members: global variables are searched only when the function takes no
  // parameters.
  val kinds = if (functionType.domain.itemCount() != 0) EnumSet.of(SwiftDeclarationKind.globalFunction) else EnumSet.of(SwiftDeclarationKind.globalFunction, SwiftDeclarationKind.globalVariable)
  val memberProcessor = object : SwiftAbstractSymbolProcessor<SwiftSymbol>(functionName, context, kinds) {
    override fun processImpl(symbol: SwiftSymbol, state: ResolveState): Boolean {
      var isConflict = false
      // Any global variable found by name is a conflict, and a callable is one only if its
      // signature matches.
      if (symbol is SwiftVariableSymbol) {
        isConflict = true
      }
      else if (symbol is SwiftCallableSymbol) {
        isConflict = hasSameSignatures(functionType, symbol.swiftDeclaredType)
      }

      if (isConflict) {
        conflicts.putValue(symbol.targetElement, SwiftBundle.message("extract.method.function.0.will.conflict.with.1.2", functionName, symbol.declarationKind.descriptiveText, symbol.name))
        return false
      }
      return true
    }
  }
  val configuration = SwiftResolveService.getInstance(context.project).getConfiguration(context)
  // The global symbols are the ones visible from context under its resolve configuration.
  val globalSymbols = SwiftResolveService.getInstance(context.project).getGlobalSymbolsFor(context, configuration)
  globalSymbols.process(memberProcessor)
}

/**
 * Requires an equal parameter count and identical external labels position by position before it
 * compares the whole types. For example, (x: Int) and (y: Int) fail at the label check even though
 * their types agree, while two null labels count as equal.
 */
private fun hasSameSignatures(first: SwiftFunctionType, second: SwiftFunctionType): Boolean {
  val firstItems = first.domain.items
  val secondItems = second.domain.items
  if (firstItems.size != secondItems.size) {
    return false
  }
  for (pair in firstItems.zip(secondItems)) {
    val firstItem = pair.first
    val secondItem = pair.second
    if (firstItem.externalName != secondItem.externalName) {
      return false
    }
  }
  return first == second
}
