/*
 * A stateless consumer that unpacks a pair of handler and update request and passes the request to
 * that handler's performUpdateText.
 */
package com.jetbrains.swift.sourcekitd.handlers

import com.intellij.util.Consumer
import kotlin.Pair

internal object UpdateRequestConsumer : Consumer<Pair<SourceKitEditorStateHandler, SourceKitEditorStateHandler.UpdateRequest>> {
    override fun consume(pair: Pair<SourceKitEditorStateHandler, SourceKitEditorStateHandler.UpdateRequest>) =
        pair.first.performUpdateText(pair.second)
}
