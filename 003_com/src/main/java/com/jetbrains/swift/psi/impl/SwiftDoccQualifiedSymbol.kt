package com.jetbrains.swift.psi.impl

import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.jetbrains.swift.SwiftSourceKitCompileArgumentsCollector
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCacheUtils
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.SwiftDeclarationKind.*
import com.jetbrains.swift.psi.impl.SwiftDoccDisambiguationKind.*
import com.jetbrains.swift.sourcekitd.SourceKitService
import com.jetbrains.swift.sourcekitd.SourceKitServiceManager
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitException
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.concurrent.ExecutionException

val declarationKindToDoccKindIdentifierMapping = mapOf(
  associatedType to "swift.associatedtype",
  classDeclaration to "swift.class",
  enumDeclaration to "swift.enum",
  enumCase to "swift.enum.case",
  globalFunction to "swift.func",
  *SwiftDeclarationKind.OPERATOR_FUNCTIONS.map { it to "swift.func.op" }.toTypedArray(),
  initializer to "swift.init",
  method to "swift.method",
  property to "swift.property",
  protocolDeclaration to "swift.protocol",
  structDeclaration to "swift.struct",
  subscript to "swift.subscript",
  typeAlias to "swift.typealias",
  globalVariable to "swift.var",
  module to "swift.module",
)

/**
 * A symbol found for a DocC link, with the qualifiers the link needs to name it alone: the kind
 * identifier (`swift.struct`) or the USR hash, as [requirement] says. It stands for the symbol it
 * wraps wherever a symbol is expected.
 */
class SwiftDoccQualifiedSymbol(
  val symbol: SwiftSymbol,
  val typeQualifier: String?,
  val usrQualifier: String?,
  val requirement: SwiftDoccDisambiguationKind,
) : SwiftSymbol by symbol {
  /**
   * The link text for the symbol: its name (with the call signature for callables), then the
   * qualifier after a dash, the USR hash taking precedence over the kind.
   */
  val doccReferenceText: String
    get() = buildString {
      val project = symbol.findContainingPsiFile()?.project
      append(if (project != null) symbol.doccUnqualifiedName(project) else symbol.name)
      (usrQualifier ?: typeQualifier)?.let {
        append("-")
        append(it)
      }
    }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is SwiftDoccQualifiedSymbol) return false
    return symbol == other.symbol && typeQualifier == other.typeQualifier && usrQualifier == other.usrQualifier &&
           requirement == other.requirement
  }

  override fun hashCode(): Int {
    var result = symbol.hashCode()
    result = 31 * result + (typeQualifier?.hashCode() ?: 0)
    result = 31 * result + (usrQualifier?.hashCode() ?: 0)
    return 31 * result + requirement.hashCode()
  }

  override fun toString(): String = "SwiftDoccQualifiedSymbol($symbol, $requirement)"
}

fun SwiftSymbol.withDoccQualifier(requirement: SwiftDoccDisambiguationKind): SwiftDoccQualifiedSymbol {
  return when (requirement) {
    NONE -> SwiftDoccQualifiedSymbol(this, null, null, requirement)
    // A kind with no entry in the mapping yields a null type qualifier.
    TYPE -> SwiftDoccQualifiedSymbol(this, declarationKindToDoccKindIdentifierMapping[declarationKind], null, requirement)
    USR -> {
      val usr = requestUSRFromSourceKit()
      // When SourceKit returns no USR, the symbol carries no qualifier at all.
      SwiftDoccQualifiedSymbol(this, null, usr?.getStableHashString(), requirement)
    }
  }
}

/**
 * Signatures are needed for docc disambiguation. This method is essentially the same as getting
 * [SwiftSymbol.name] but will return the function call signatures for [SwiftCallableSymbol]s.
 */
fun SwiftSymbol.doccUnqualifiedName(project: Project): String {
  return if (this is SwiftCallableSymbol) {
    getSignature(project)
  }
  else {
    name
  }
}

private fun SwiftSymbol.requestUSRFromSourceKit(): String? {
  val containingFile = findContainingPsiFile()?.originalFile ?: return null
  val file = containingFile.virtualFile ?: return null
  // Only files in the local file system that are not library module files are sent to SourceKit;
  // all others get no USR.
  if (!file.isInLocalFileSystem) return null
  if (SwiftModuleIOCacheUtils.isLibraryModuleFile(file)) return null
  // The lookup still runs when no compile arguments are found, just with an empty list.
  val arguments = containingFile.collectArguments() ?: emptyList()
  val sourceKitService = SourceKitServiceManager.getInstance().sourceKit ?: return null
  // Both failure kinds end in null, so the caller falls back to an unqualified symbol.
  return try {
    val usrList = sourceKitService.findUniversalSymbolResolution(file.path, containingFile.text, offset, arguments)
    // Only the first USR returned is used.
    usrList.firstOrNull()
  }
  catch (e: SourceKitException) {
    SourceKitService.LOG.warn("Exception during USR lookup", e)
    null
  }
  catch (e: ExecutionException) {
    SourceKitService.LOG.debug(e)
    null
  }
}

private fun PsiFile.collectArguments(): List<String>? {
  val argumentCollector = SwiftSourceKitCompileArgumentsCollector.findInstance(this)
  return argumentCollector?.getArgumentsForFile(this, false)
}

private fun String.fnv1(): Int {
  var hval: Int = -0x7ee3623b // FNV_32_INIT in signed 32-bit representation
  val prime: Int = 0x01000193
  val bytes = this.toByteArray()
  // This is FNV-1 order, multiply then xor. Int arithmetic wraps at 32 bits.
  for (b in bytes) {
    hval *= prime
    hval = hval xor b.toInt()
  }
  return hval
}

@OptIn(ExperimentalStdlibApi::class)
private fun String.getStableHashString(): String {
  val hval = this.fnv1()

  // Folds the top 8 bits into the low 24, so the result always lies in 0..0xFFFFFF. For example,
  // 0x12345678 becomes 0x34566A.
  val xorVal = (hval ushr 24) xor (hval and 0x00FFFFFF)
  val xorValUInt = xorVal.toUInt()  // cast as unsigned
  // In base 36 a 24-bit value takes at most five characters.
  return xorValUInt.toString(36)
}
