/*
 * Fetches the generated interface text of a Swift module or header through the SourceKit wrapper,
 * using a temporary editor under a random id that is closed afterwards. Module results are kept as
 * futures in a concurrent map and handed out once, by removal. Group-less module requests and
 * every header request first make each high-priority runner check for running high-priority
 * requests.
 */
package com.jetbrains.swift.sourcekitd.handlers

import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.util.ExceptionUtil
import com.intellij.util.concurrency.FutureResult
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.sourcekitd.SourceKitRequestExecutor
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitException
import com.jetbrains.swift.sourcekitd.wrapper.SourceKitWrapperFacade
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

class SourceKitModuleTextHandler(
    private val wrapperFacade: SourceKitWrapperFacade,
    private val highPriorityRequestsRunners: List<SourceKitHighPriorityRequestsRunner>
) {
    /**
     * Holds finished module results, keyed by module name, group and argument hash, until a caller
     * takes them out.
     */
    private val moduleReadingResults: MutableMap<String, Future<String?>> = ConcurrentHashMap()

    @Throws(SourceKitException::class, ExecutionException::class)
    fun getModuleText(
        moduleName: QualifiedName, groupName: String? = null, argsList: List<String>
    ): String? {
        // A null group becomes the text "null", so module Foo with no group and arguments hashing
        // to 5 gives the key "Foonull5".
        val key = moduleName.toString() + groupName + argsList.hashCode()
        // Only group-less requests check for cancellation, both when sending the request and while
        // waiting.
        val checkCancellation = groupName == null
        var requestedFuture: Future<String?>? = null
        if (!moduleReadingResults.containsKey(key)) {
            if (checkCancellation) {
                ensureHighPriorityRequestsAreNotRunning()
            }
            SourceKitRequestExecutor.getInstance().executeRequest(checkCancellation = checkCancellation) {
                val future = FutureResult<String?>()
                // The future is kept locally so this caller can still read its own result if
                // another caller has already removed the map entry.
                requestedFuture = future
                try {
                    val moduleText = requestAndCloseEditor { fileId ->
                        wrapperFacade.openInterface(moduleName, fileId, groupName, argsList)
                    }
                    future.set(moduleText)
                } catch (throwable: Throwable) {
                    // A failure is stored in the future, so reading the result rethrows it
                    // wrapped, and the catch below unwraps it.
                    future.setException(throwable)
                } finally {
                    // The result is published only once the request has completed
                    moduleReadingResults[key] = future
                }
            }
        }
        return try {
            // Removing the entry makes the next call for the same key send a fresh request. If the
            // key is already gone, this call's own request is used, or the result is null.
            (moduleReadingResults.remove(key) ?: requestedFuture)?.let {
                // Waiting with cancellation checks is used only for a future that is not yet done.
                if (checkCancellation && !it.isDone) {
                    ProgressIndicatorUtils.awaitWithCheckCanceled(it)
                } else {
                    it.get()
                }
            }
        } catch (t: Throwable) {
            // Rethrows a SourceKitException found in the cause chain, such as one inside an
            // ExecutionException, or else the original throwable.
            throw (ExceptionUtil.findCause(t, SourceKitException::class.java) ?: t)
        }
    }

    @Suppress("SameParameterValue")
    @Throws(SourceKitException::class, ExecutionException::class)
    fun getHeaderText(
        filePath: String, moduleName: QualifiedName? = null, argsList: List<String>
    ): String? {
        ensureHighPriorityRequestsAreNotRunning()
        return SourceKitRequestExecutor.getInstance().executeRequest {
            requestAndCloseEditor { fileId ->
                wrapperFacade.openInterfaceHeader(filePath, fileId, moduleName, argsList)
            }
        }
    }

    /**
     * The editor is closed in the finally block even when the request throws.
     */
    private fun requestAndCloseEditor(request: (fileId: String) -> String?): String? {
        val fileId = UUID.randomUUID().toString()
        try {
            return request.invoke(fileId)
        } finally {
            wrapperFacade.closeEditor(fileId)
        }
    }

    private fun ensureHighPriorityRequestsAreNotRunning() {
        highPriorityRequestsRunners.forEach { it.ensureHighPriorityRequestsAreNotRunning() }
    }
}
