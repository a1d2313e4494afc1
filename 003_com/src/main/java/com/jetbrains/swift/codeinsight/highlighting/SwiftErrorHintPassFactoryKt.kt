/*
 * Whether error hints show in an editor: the per-editor flag if set, otherwise the global setting.
 */
@file:JvmName("SwiftErrorHintPassFactoryKt")

package com.jetbrains.swift.codeinsight.highlighting

import com.intellij.openapi.editor.Editor
import com.jetbrains.swift.SwiftEditorSettings

val Editor.errorHintsEnabled: Boolean
    get() = getUserData(SwiftErrorHintPassFactory.ENABLED_FOR_EDITOR) ?: SwiftEditorSettings.getInstance().SHOW_ERROR_HINTS
