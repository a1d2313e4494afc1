/*
 * Picks which Xcode installation to use from a non-empty list and builds a notification explaining
 * the choice. Selection keeps the current installation if it is installed and otherwise falls back
 * to another one. It then checks the choice and appends suggestions; each step appends to the
 * shared messages list and may set shouldOfferAllInstallations. setupNotification renders that
 * list as HTML, turning each message that has an action into a link whose target is the message's
 * index, and LinkClicker maps clicks back to the same list.
 */
package com.jetbrains.cidr.xcode

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.NotificationType.INFORMATION
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.StringUtil
import com.intellij.util.SmartList
import com.intellij.util.containers.CollectionFactory
import com.jetbrains.cidr.CocoaCommonBundle
import com.jetbrains.cidr.xcode.Message.Companion.newBundleMessage
import com.jetbrains.cidr.xcode.Message.Companion.newMessage
import com.jetbrains.cidr.xcode.Message.Companion.newSelectXcodeManuallyMessage
import com.jetbrains.cidr.xcode.Message.Companion.newSeparator
import com.jetbrains.cidr.xcode.Message.Companion.newSwitchMessage

class InstallationSelector(private val installations: List<XcodeInstallation>,
                           private val currentInstallation: XcodeInstallation?,
                           private val currentlyKnownXcodePaths: List<String>) {
    /**
     * Ordered lines of the notification. Separators are entries with empty text, and indices
     * double as link targets.
     */
    private val messages = SmartList<Message>()
    /**
     * Set when the chosen installation is missing or unsupported, or was chosen by fallback. It
     * widens suggestions from newly found paths to every other valid installation and adds the
     * manual-selection link.
     */
    private var shouldOfferAllInstallations = false

    /**
     * Note: installations must not be empty
     */
    init {
        XCLog.LOG.assertTrue(installations.isNotEmpty())
    }

    /**
     * Selection must run first because it fills messages, which setupNotification reads; the same
     * list is also handed to Result.
     */
    fun selectInstallationAndShowCorrespondingNotification(): Result {
        val currentInstallation = selectInstallation()
        val notification = setupNotification()
        return Result(currentInstallation, notification, messages)
    }

    private fun selectInstallation(): XcodeInstallation {
        // A current installation that is no longer installed is treated like having none.
        val selectedInstallation = currentInstallation?.takeIf { it.isInstalled } ?: chooseBetterInstallation()

        checkInstalledAndSupported(selectedInstallation)

        suggestInstallations(selectedInstallation)

        return selectedInstallation
    }

    private fun checkInstalledAndSupported(currentInstallation: XcodeInstallation) {
        if (!currentInstallation.isInstalled) {
            messages.add(newBundleMessage(NotificationType.ERROR, "settings.xcode.notFound", currentInstallation.basePath))
            shouldOfferAllInstallations = true
        } else {
            // A non-null result is shown as a warning using its toString text.
            currentInstallation.isSupportedVersion()?.run {
                messages.add(newMessage(NotificationType.WARNING, toString()))
                shouldOfferAllInstallations = true
            }
        }
    }

    private fun suggestInstallations(selectedInstallation: XcodeInstallation) {
        val candidates = installations
            .asSequence()
            .filterNot { it == selectedInstallation }
            .filter { it.isValid }
        // Example: with three other valid installations, two of whose paths are already in
        // currentlyKnownXcodePaths, only one is suggested unless shouldOfferAllInstallations is
        // set.
        val toSuggest = (if (shouldOfferAllInstallations) candidates else filterNewInstallations(candidates)).toList()
        val hasInstallations = toSuggest.isNotEmpty()
        val suggestSelectXcodeManually = shouldOfferAllInstallations

        // Nothing new to offer and no problem found, so messages can stay empty and no
        // notification is built.
        if (!hasInstallations && !suggestSelectXcodeManually) {
            return
        }

        // Adds a headline naming the version in use only when no error, warning or switching
        // message came before.
        if (messages.isEmpty()) {
            messages.add(newBundleMessage(INFORMATION, "settings.xcode.using.version.at.path",
                    selectedInstallation.displayVersion,
                    selectedInstallation.basePath))
        }

        if (hasInstallations) {
            messages.add(newSeparator())

            val s = StringUtil.pluralize("version", toSuggest.size)
            messages.add(newBundleMessage(INFORMATION, "settings.xcode.alternative.version.available", s))

            messages.addAll(toSuggest.asSequence().map {
                val message = CocoaCommonBundle.message("settings.xcode.switch.to.version", it.displayVersion)
                newSwitchMessage(message, it.baseFile)
            })
        }

        if (suggestSelectXcodeManually) {
            // With no suggestion block, a separator is still needed between the headline and the
            // manual-selection link.
            if (!hasInstallations) {
                messages.add(newSeparator())
            }
            messages.add(newSelectXcodeManuallyMessage(CocoaCommonBundle.message("settings.xcode.select.xcode.manually")))
        }

        messages.add(newSeparator())
        messages.add(newBundleMessage(INFORMATION, "settings.xcode.restart.required"))
    }

    private fun filterNewInstallations(installationsSequence: Sequence<XcodeInstallation>): Sequence<XcodeInstallation> {
        // Built as a file-path set, so lookups use file-path comparison rather than plain string
        // equality.
        val previouslyFound = CollectionFactory.createFilePathSet(currentlyKnownXcodePaths)
        return installationsSequence.filterNot { previouslyFound.contains(it.basePath) }
    }

    private fun chooseBetterInstallation(): XcodeInstallation {
        shouldOfferAllInstallations = true
        // Takes the first valid installation, else the first entry; the indexing relies on the
        // non-empty check in init.
        val defaultInstallation = installations.firstOrNull { it.isValid } ?: installations[0]
        // With no current installation, the default is taken silently. If the current one is
        // missing and a valid default exists, it switches and says so. Otherwise it keeps the
        // missing current one, which checkInstalledAndSupported then reports as not found.
        val selectedInstallation = when {
            currentInstallation == null -> defaultInstallation
            defaultInstallation.isValid -> {
                messages.add(newBundleMessage(INFORMATION, "settings.xcode.switching.to.version.at.path",
                        defaultInstallation.displayVersion, defaultInstallation.basePath))
                defaultInstallation
            }
            else -> currentInstallation
        }
        return selectedInstallation
    }

    private fun setupNotification(): Notification? {
        if (messages.isEmpty()) {
            return null
        }

        val text = HtmlBuilder().apply {
            messages.forEachIndexed { i, message ->
                if (i > 0) {
                    br()
                }
                // the link target is the message index, resolved back by LinkClicker
                if (message.action != null) {
                    appendLink(i.toString(), message.message)
                } else {
                    // Separators append empty text between breaks, which leaves a blank line.
                    appendRaw(message.message)
                }
            }
        }.toString()
        // The notification takes the greatest type in the enum's natural order among all messages.
        val type = messages.maxOf { it.type }
        return XcodeSettings.NOTIFICATION_GROUP.createNotification("", text, type).setListener(LinkClicker(messages))
    }

}
