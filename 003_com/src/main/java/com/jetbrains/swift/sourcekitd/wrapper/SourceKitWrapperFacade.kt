/*
 * Builds SourceKit request dictionaries for module groups, interfaces, editor documents, cursor
 * info, code completion and type queries, and sends each one through the delegated wrapper's
 * sendRequest. The optional trailing lambda turns the raw response into a map, a string, a list or
 * a completion result using the wrapper's converters. All SourceKitWrapper members are forwarded
 * to the wrapped instance, so this class only adds request shaping. Editor requests share one
 * document name: openEditor opens it, replaceText edits it and closeEditor closes it. Completion
 * requests are likewise keyed by the file path passed as key.name.
 */
package com.jetbrains.swift.sourcekitd.wrapper

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.sourcekitd.Completion
import com.jetbrains.swift.sourcekitd.SourceKitKey
import com.jetbrains.swift.sourcekitd.SourceKitOffset
import com.jetbrains.swift.sourcekitd.handlers.SourceKitTypeHandler

class SourceKitWrapperFacade(wrapper: SourceKitWrapper) : SourceKitWrapper by wrapper {

  @Throws(SourceKitException::class)
  internal fun getModuleGroups(moduleName: QualifiedName, argsList: List<String>): List<String>? {
    return sendRequest(
      "key.request" to "source.request.module.groups",
      "key.modulename" to moduleName.toString(),
      "key.compilerargs" to argsList
    ) {
      val map = convertToMap(it)
      // Each module-group entry is itself a map, and entries without a group name are dropped. The
      // result is null when the response has no module-group list at all.
      SourceKitKey.KEY_MODULEGROUPS.getSafe(map)?.mapNotNull { groupMap -> SourceKitKey.KEY_GROUPNAME.getSafe(groupMap) }
    }
  }

  @Throws(SourceKitException::class)
  internal fun findUsr(fileId: String, usr: String): Map<String, Any>? {
    return sendRequest(
      "key.request" to "source.request.editor.find_usr",
      "key.usr" to usr,
      "key.sourcefile" to fileId
    ) {
      convertToMap(it)
    }
  }

  @Throws(SourceKitException::class)
  internal fun openInterface(
    moduleName: QualifiedName,
    fileId: String,
    groupName: String?,
    argsList: List<String>
  ): String? {
    return sendRequest(
      "key.request" to "source.request.editor.open.interface",
      "key.modulename" to moduleName.toString(),
      "key.name" to fileId,
      "key.groupname" to groupName,
      "key.compilerargs" to argsList
    ) {
      // Only the interface text under key.sourcetext is returned, and the rest of the response is
      // ignored.
      convertToString(it, "key.sourcetext")
    }
  }

  @Throws(SourceKitException::class)
  internal fun openInterfaceHeader(
    filePath: String,
    fileId: String,
    moduleName: QualifiedName?,
    argsList: List<String>
  ): String? {
    // The header's own path always comes first in the compiler arguments. Module flags follow only
    // when a module name is given, and the caller's arguments come last. For example, module Foo
    // gives [path, -fmodules, -fmodule-name=Foo] followed by argsList.
    val internalArgs = mutableListOf(filePath)
    moduleName?.let {
      internalArgs.add("-fmodules")
      internalArgs.add("-fmodule-name=${it}")
    }
    return sendRequest(
      "key.request" to "source.request.editor.open.interface.header",
      "key.name" to fileId,
      "key.filepath" to filePath,
      "key.compilerargs" to internalArgs + argsList
    ) {
      convertToString(it, "key.sourcetext")
    }
  }

  @Throws(SourceKitException::class)
  internal fun openEditor(filePath: String, sourceText: String, argsList: List<String>): Map<String, Any>? {
    // Syntax map and substructure are turned off with 0L, so the returned map carries neither.
    return sendRequest(
      "key.request" to "source.request.editor.open",
      "key.name" to filePath,
      "key.sourcetext" to sourceText,
      "key.enablesyntaxmap" to 0L,
      "key.enablesubstructure" to 0L,
      "key.compilerargs" to argsList
    ) {
      convertToMap(it)
    }
  }

  @Throws(SourceKitException::class)
  internal fun closeEditor(name: String) {
    // No response handler is passed here, so whatever SourceKit returns is discarded.
    sendRequest(
      "key.request" to "source.request.editor.close",
      "key.name" to name
    )
  }

  @Throws(SourceKitException::class)
  internal fun replaceText(
    name: String,
    offset: SourceKitOffset,
    sourceKitLength: Long,
    sourceText: String
  ): Map<String, Any>? {
    // The offset is sent as its SourceKit value, and the length is sent unchanged, so both must be
    // in the same units as that offset.
    return sendRequest(
      "key.request" to "source.request.editor.replacetext",
      "key.name" to name,
      "key.enablesyntaxmap" to 0L,
      "key.enablesubstructure" to 0L,
      "key.offset" to offset.value,
      "key.length" to sourceKitLength,
      "key.sourcetext" to sourceText
    ) {
      convertToMap(it)
    }
  }

  @Throws(SourceKitException::class)
  internal fun getCursorInfo(
    fileName: String,
    sourceText: String,
    offset: SourceKitOffset,
    args: List<String>
  ): Map<String, Any>? {
    return sendRequest(
      "key.request" to "source.request.cursorinfo",
      "key.sourcefile" to fileName,
      "key.sourcetext" to sourceText,
      "key.offset" to offset.value,
      "key.compilerargs" to args
    ) {
      convertToMap(it)
    }
  }

  // USR of the symbol at the offset, followed by the USRs of the symbols it overrides
  @Throws(SourceKitException::class)
  fun findUniversalSymbolResolution(fileText: String, offset: Int, fileName: String, args: List<String>): List<String> {
    // The SourceKit offset is derived from the file text together with the given offset instead of
    // being sent as it stands.
    val sourceKitOffset = SourceKitOffset.create(fileText, offset)
    val map = getCursorInfo(fileName, fileText, sourceKitOffset, args)
    val result = mutableListOf<String>()
    // The result puts the symbol's own USR first, when there is one, and then the USRs of its
    // overrides. Overrides that lack a USR are skipped. The list is empty when cursor info is null
    // or has neither key.
    SourceKitKey.KEY_USR.getSafe(map)?.let { result.add(it) }
    SourceKitKey.KEY_OVERRIDES.getSafe(map)?.mapNotNullTo(result) { SourceKitKey.KEY_USR.getSafe(it) }
    return result
  }

  @Throws(SourceKitException::class)
  internal fun openCompletionSession(
    filePath: String,
    sourceText: String,
    filterText: String,
    offset: SourceKitOffset,
    argsList: List<String>
  ): Completion.CompletionResult? {
    return sendRequest(
      "key.request" to "source.request.codecomplete.open",
      "key.sourcefile" to filePath,
      "key.sourcetext" to sourceText,
      "key.compilerargs" to argsList,
      "key.offset" to offset.value,
      "key.name" to filePath,
      "key.codecomplete.options" to completionSessionOptions(filterText)
    ) { parseCompletionResult(it) }
  }

  private fun completionSessionOptions(filterText: String): Map<String, Any> {
    // The cast to Any makes the map type Map<String, Any>. The flag 1L asks for reuse of the AST
    // context between completion requests.
    return mapOf("key.codecomplete.filtertext" to filterText as Any, "key.codecomplete.reuseastcontext" to 1L)
  }

  @Throws(SourceKitException::class)
  internal fun updateCompletionSession(
    filePath: String,
    filterText: String,
    offset: SourceKitOffset
  ): Completion.CompletionResult? {
    // Unlike the open request, this sends no source text or compiler arguments. It relies on the
    // session already opened under the same key.name.
    return sendRequest(
      "key.request" to "source.request.codecomplete.update",
      "key.offset" to offset.value,
      "key.name" to filePath,
      "key.codecomplete.options" to completionSessionOptions(filterText)
    ) { parseCompletionResult(it) }
  }

  @Throws(SourceKitException::class)
  internal fun closeCompletionSession(filePath: String, offset: SourceKitOffset) {
    sendRequest(
      "key.request" to "source.request.codecomplete.close",
      "key.offset" to offset.value,
      "key.name" to filePath
    )
  }

  @Throws(SourceKitException::class)
  internal fun getType(
    fileName: String,
    sourceText: String,
    args: List<String>,
    requestType: SourceKitTypeHandler.SourceKitTypeRequestType
  ): Map<String, Any>? {
    // The request kind comes from requestType, so one method serves every type request variant.
    // Names are always asked for in fully qualified form.
    return sendRequest(
      "key.request" to requestType.requestKey,
      "key.sourcefile" to fileName,
      "key.sourcetext" to sourceText,
      "key.compilerargs" to args,
      "key.fully_qualified" to true
    ) {
      convertToMap(it)
    }
  }
}
