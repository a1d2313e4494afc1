/*
 * Turns the line-by-line output of a Swift Package Manager process into build-view events and
 * progress-indicator updates. onTextAvailable keeps the first line as the launching command, then
 * sorts each later line with an ordered chain of regexes. Step lines such as compiling or linking
 * close the previous step and open a new start event. Diagnostic lines become error or warning
 * message events that collect the continuation lines after them, and known noise is dropped. The
 * fields state, lastEvent, lastProgress and lastMessageEvent carry context from line to line, so
 * lines must arrive in output order, and processTerminated closes the open step as success or
 * failure by exit code.
 */
package com.jetbrains.swift.swiftpm.execution

import com.intellij.build.BuildViewManager
import com.intellij.build.FilePosition
import com.intellij.build.events.BuildEvent
import com.intellij.build.events.Failure
import com.intellij.build.events.MessageEvent
import com.intellij.build.events.impl.FailureResultImpl
import com.intellij.build.events.impl.FileMessageEventImpl
import com.intellij.build.events.impl.FinishEventImpl
import com.intellij.build.events.impl.MessageEventImpl
import com.intellij.build.events.impl.StartEventImpl
import com.intellij.build.events.impl.SuccessResultImpl
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.NlsSafe
import com.jetbrains.cidr.execution.build.CidrBuild
import com.jetbrains.swift.swiftpm.SwiftPackageManagerBundle
import java.io.File
import java.util.UUID
import org.intellij.lang.annotations.Language
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.TestOnly

/** Commands whose diagnostics the listener reads from standard error as well: `swift build` tells there why it fails. */
private val commandsThatRequireStdErrToBeParsed: List<String> = listOf("swift build")

/**
 * Creates build events from Swift Package Manager output messages.
 *[command] is the first output line, the command that launched the process.
 *It is stored when the [State.FIRST_LINE] state is reached and is used
 *to decide whether the stderr output is parsed as well.
 */
class SwiftPackageManagerBuildListener(
    val project: Project,
    val indicator: ProgressIndicator,
    val context: CidrBuild.BuildContext? = null,
    private val viewManager: BuildViewManager,
    private val buildTaskId: Any
) : ProcessAdapter() {
    // Chosen by the most recently matched kind of line; decides indicator text, whether unmatched
    // lines extend a diagnostic, and whether they are dropped.
    private var state = State.START
    // The open step's start event; diagnostics and unknown lines use its id as parent, falling
    // back to buildTaskId when it is null.
    private var lastEvent: BuildEvent? = null
    // Parsed "[n/m]" counter of the open step, or null when its line had none; cleared when the
    // step finishes.
    private var lastProgress: Progress? = null
    // Diagnostic that is still collecting continuation lines; it is posted again and cleared by
    // lastMessageEventFinished.
    private var lastMessageEvent: MessageEventImpl? = null
    // Null until the first output line arrives, so allowStderr returns false until then.
    private var command: String? = null

    // Matches an optional "[current/total] " prefix at the start of a line. It must stay declared
    // above the fields that call regexWithProgress, because those initializers read it while the
    // object is constructed.
    private val PROGRESS_REGEX = """^(?:\[(\d+)/(\d+)] )?""".toRegex()

    // Checked before COMPILING_REGEX in onTextAvailable, since "Compiling Swift Module" also
    // matches that broader pattern.
    private val COMPILING_SWIFT_OLD_REGEX = regexWithProgress("Compil(e|ing) Swift Module.*")
    private val COMPILING_REGEX = regexWithProgress("Compil(e|ing).*")
    private val MERGING_REGEX = regexWithProgress("(Merging|Emitting module).*")
    private val WRAPPING_AST_REGEX = regexWithProgress("Wrapping AST for.*")
    private val LINKING_REGEX = regexWithProgress("Link(ing)?.*")
    private val COPYING_RESOURCES_REGEX = regexWithProgress("Copying?.*")
    private val PLANNING_BUILD_REGEX = regexWithProgress("Planning build.*")
    private val BUILD_COMPLETED_REGEX = regexWithProgress("Build complete.*")
    private val FILE_POSITION_REGEX = """^(.*?):(\d+):(\d+): """.toRegex()
    private val WARNING_REGEX = """${FILE_POSITION_REGEX.pattern}warning: .*\s*""".toRegex()
    // Unlike WARNING_REGEX, no file position is needed, so lines such as "warning: x" or "Foo:
    // warning: x" match this pattern.
    private val MODULE_WARNING_REGEX = """^(.*?: )?warning: .*\s*""".toRegex()
    private val ERROR_REGEX = """${FILE_POSITION_REGEX.pattern}error: .*\s*""".toRegex()
    private val MODULE_ERROR_REGEX = """^(.*?: )?error: .*\s*""".toRegex()
    private val IGNORED_NOTE_REGEX = """^<module\-includes>.*\s*""".toRegex()
    // Matches any line with a dot before a slash, such as "Tests.Suite/test".
    private val IGNORED_TEST_NAME_REGEX = """^.+\..+/.+""".toRegex()
    private val FATAL_ERROR_REGEX = """${FILE_POSITION_REGEX.pattern}fatal error: .*\s*""".toRegex()
    private val TERMINATED_REGEX = """^error: terminated.*""".toRegex()
    // Matches summary lines such as "2 errors generated." so that they are dropped.
    private val ERRORS_INFO_REGEX = """^\d+ (error|warning).* generated.$""".toRegex()
    private val LINKER_ERROR_REGEX = """^Undefined symbols for architecture.*""".toRegex()
    private val LINKER_TERMINATED_REGEX = """^.*?\d+: error: link command failed.*\s*""".toRegex()

    @NonNls
    private val IGNORED_INTRO_MESSAGE = "Building for debugging..."

    @NonNls
    private val BUILD_COMPLETED_MESSAGE = "* Build Completed!"

    @NonNls
    private val CLANG_NOT_FOUND_ERROR = "error: terminated(1): which clang output:"

    // Set once any line falls through to the plain-message branch; it is never reset.
    @get:TestOnly
    var processedUnknownEvents: Boolean = false
        private set

    // Takes the progress indicator from the build context.
    constructor(
        project: Project,
        context: CidrBuild.BuildContext,
        viewManager: BuildViewManager,
        buildTaskId: Any
    ) : this(project, context.indicator, context, viewManager, buildTaskId)

    // START holds only until the first line; ERROR and WARNING make unmatched lines continuation
    // text; IGNORED makes them be dropped.
    private enum class State {
        START,
        FIRST_LINE,
        COMPILING,
        COPYING_RESOURCES,
        PLANNING_BUILD,
        MERGING,
        LINKING,
        COMPILING_SWIFT_OLD,
        ERROR,
        WARNING,
        IGNORED
    }

    // Called after state has been set for the new step. For COMPILING, "Compiling Foo a.swift"
    // split on spaces gives "Foo"; for COMPILING_SWIFT_OLD, "Compile Swift Module 'Foo' (2
    // sources)" split on quotes gives "Foo". When there is no second piece, the generic compiling
    // text is used.
    private fun updateIndicatorText(@NlsContexts.ProgressDetails message: String) {
        val newText = when (state) {
            State.COMPILING, State.COMPILING_SWIFT_OLD -> {
                val sepparator = if (state == State.COMPILING_SWIFT_OLD) '\'' else ' '
                message.split(sepparator).getOrNull(1)
                    ?.let {
                        SwiftPackageManagerBundle.message("build.compiling.module", it)
                    }
                    ?: SwiftPackageManagerBundle.message("build.compiling")
            }
            State.LINKING -> SwiftPackageManagerBundle.message("build.linking")
            State.COPYING_RESOURCES -> SwiftPackageManagerBundle.message("build.copying.resources")
            State.PLANNING_BUILD -> SwiftPackageManagerBundle.message("build.planning")
            else -> null
        }
        // let the fraction value drive the insteterminant mode
        lastProgress?.let {
            // Determinate mode is switched on only when the step line carried a counter; otherwise
            // the indicator keeps its current mode.
            with(indicator) {
                isIndeterminate = false
                fraction = it.fraction
            }
        }
        newText?.let { indicator.text = it }
        // The secondary text always shows the full step line with the counter removed, even in
        // states that leave the main text unchanged.
        indicator.text2 = message
    }

    // The counter prefix is removed from the message shown, and the parsed counter is kept in
    // lastProgress before updateIndicatorText reads it.
    private fun newEvent(@NlsSafe text: String): BuildEvent {
        val eventId = UUID.randomUUID()
        val (message, progress) = splitProgressAndMessage(text).also {
            lastProgress = it.second
        }
        return StartEventImpl(eventId, buildTaskId, System.currentTimeMillis(), message).also {
            lastEvent = it
            updateIndicatorText(message)
        }
    }

    // Creates the event and stores it as lastMessageEvent for continuation lines; it does not post
    // it, and the caller posts it. Each call also raises the context's error or warning count.
    private fun newMessageEvent(
        isError: Boolean,
        @NlsSafe title: String,
        @NlsSafe text: String,
        filePosition: FilePosition? = null
    ): MessageEventImpl {
        val parentId = (lastEvent?.id ?: buildTaskId)
        val kind = if (isError) MessageEvent.Kind.ERROR else MessageEvent.Kind.WARNING

        if (kind == MessageEvent.Kind.ERROR) {
            context?.apply {
                errors++
            }
        }

        if (kind == MessageEvent.Kind.WARNING) {
            context?.apply {
                warnings++
            }
        }

        // The group is picked from state as it stands when this is called.
        val group = if (state == State.LINKING) {
            SwiftPackageManagerBundle.message("build.messages.linker")
        } else {
            SwiftPackageManagerBundle.message("build.messages.compiler")
        }

        return if (filePosition == null) {
            MessageEventImpl(parentId, kind, group, title, text)
        } else {
            FileMessageEventImpl(parentId, kind, group, title, text, filePosition)
        }.also {
            lastMessageEvent = it
        }
    }

    // Posts the pending diagnostic with any collected continuation lines and clears it, so later
    // unmatched lines no longer attach to it.
    private fun lastMessageEventFinished() {
        lastMessageEvent?.let {
            viewManager.onEvent(buildTaskId, it)
        }
        lastMessageEvent = null
    }

    // The pending diagnostic is flushed before the finish event, so it is sent while its parent
    // step is still open. A null failures list gives a success result, and a non-null list, even
    // an empty one, gives a failure result.
    private fun lastEventFinished(failures: List<Failure>? = null) {
        lastMessageEventFinished()
        val lastId = lastEvent?.id
        lastId?.let {
            viewManager.onEvent(
                buildTaskId, FinishEventImpl(
                    it,
                    buildTaskId,
                    System.currentTimeMillis(),
                    lastEvent?.message ?: "",
                    failures?.let { FailureResultImpl(it) } ?: SuccessResultImpl()
                )
            )
        }
        // Clearing these makes later diagnostics attach to buildTaskId and stops stale progress
        // from reaching the next step's indicator.
        lastEvent = null
        lastProgress = null
    }

    // Branch order matters, because the broader patterns below would also match the lines caught
    // by the earlier, narrower ones.
    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        super.onTextAvailable(event, outputType)
        // first line of the output is the full command that launched the process
        // this is used to determine which of the commands requires
        // special treatment of the stderr stream
        if (state == State.START) {
            // The first line is never classified, whichever stream it arrives on.
            command = event.text
            state = State.FIRST_LINE
            return
        }
        // Stderr lines are dropped unless the command contains "swift build".
        if (outputType != ProcessOutputTypes.STDOUT && !allowStderr()) {
            return
        }
        // trimming the '\n' from end of the line.
        val text = event.text.trimEnd()
        // Each step line finishes the previous step before it starts its own event.
        val buildEvent: BuildEvent = if (COMPILING_SWIFT_OLD_REGEX.matches(text)) {
            startNewBuildEvent(text, State.COMPILING_SWIFT_OLD)
        } else if (COMPILING_REGEX.matches(text)) {
            startNewBuildEvent(text, State.COMPILING)
        } else if (MERGING_REGEX.matches(text) || WRAPPING_AST_REGEX.matches(text)) {
            startNewBuildEvent(text, State.MERGING)
        } else if (LINKING_REGEX.matches(text)) {
            startNewBuildEvent(text, State.LINKING)
        } else if (COPYING_RESOURCES_REGEX.matches(text)) {
            startNewBuildEvent(text, State.COPYING_RESOURCES)
        } else if (PLANNING_BUILD_REGEX.matches(text)) {
            startNewBuildEvent(text, State.PLANNING_BUILD)
        } else if (ERROR_REGEX.matches(text) || FATAL_ERROR_REGEX.matches(text) || text.startsWith(CLANG_NOT_FOUND_ERROR)) {
            // A new diagnostic first flushes the pending one.
            lastMessageEventFinished()

            // A missing clang raises a notification as well as the error event below.
            if (text.startsWith(CLANG_NOT_FOUND_ERROR)) {
                Notifications.Bus.notify(
                    Notification(
                        NotificationGroup.createIdWithTitle(
                            "Swift Package Manager",
                            SwiftPackageManagerBundle.message("swift.package.manager")
                        ),
                        SwiftPackageManagerBundle.message("clang.missing.title"),
                        SwiftPackageManagerBundle.message("clang.missing.message"),
                        NotificationType.ERROR
                    ), project
                )
            }

            state = State.ERROR
            // If the path is missing, blank or not an existing file, the position is null and the
            // whole line becomes the title.
            val (position, message) = parseFilePositionAndMessage(text)

            newMessageEvent(true, message, text, position)
        } else if (WARNING_REGEX.matches(text)) {
            lastMessageEventFinished()
            state = State.WARNING
            val (position, message) = parseFilePositionAndMessage(text)
            newMessageEvent(false, message, text, position)
        } else if (TERMINATED_REGEX.matches(text) || LINKER_TERMINATED_REGEX.matches(text)) {
            // this path indicates the process terminated abnoramlly,
            // the last event is left unchanged
            return
        } else if (ERRORS_INFO_REGEX.matches(text)) {
            // Compiler summary counts are dropped.
            return
        } else if (text.isBlank()) {
            // Blank lines are skipped before the state checks, so they never add empty lines to a
            // multiline diagnostic.
            return
        } else if (MODULE_ERROR_REGEX.matches(text)) {
            // Diagnostics without a file position use the whole line as both title and
            // description.
            lastMessageEventFinished()
            state = State.ERROR
            newMessageEvent(true, text, text)
        } else if (MODULE_WARNING_REGEX.matches(text)) {
            lastMessageEventFinished()
            state = State.WARNING
            newMessageEvent(false, text, text)
        } else if (LINKER_ERROR_REGEX.matches(text)) {
            lastMessageEventFinished()
            state = State.ERROR
            // "Undefined symbols for architecture x86_64:" loses its trailing colon for the title.
            val trimmedLinker = text.trimEnd(':')
            newMessageEvent(true, trimmedLinker, text)
        } else if (state == State.ERROR || state == State.WARNING) {
            //it may have the multiline error message
            val oldDescription = lastMessageEvent?.description ?: ""
            // Because this branch comes before the ignore checks, while in ERROR or WARNING even
            // the build-complete and note lines are appended to the description. The event is not
            // posted here.
            lastMessageEvent?.description = "${oldDescription}\n${text}"
            return
        } else if (BUILD_COMPLETED_MESSAGE == text
            || BUILD_COMPLETED_REGEX.matches(text)
            || IGNORED_INTRO_MESSAGE == text
            || IGNORED_NOTE_REGEX.matches(text)
            || IGNORED_TEST_NAME_REGEX.matches(text)
        ) {
            // Entering IGNORED makes the following unmatched lines be dropped until a step or
            // diagnostic line changes the state.
            state = State.IGNORED
            return
        } else if (state == State.IGNORED) {
            // Lines after an ignored line are dropped rather than shown as plain messages.
            return
        } else {
            // unrecognized lines are preserved as simple messages
            MessageEventImpl(lastEvent?.id ?: buildTaskId, MessageEvent.Kind.SIMPLE, null, text, null).also {
                // Only this branch sets the test flag.
                processedUnknownEvents = true
            }
        }
        // Reached only by the branches that produced an event; every other branch has already
        // returned.
        viewManager.onEvent(buildTaskId, buildEvent)
    }

    override fun processTerminated(event: ProcessEvent) {
        super.processTerminated(event)
        // A non-zero exit marks the open step failed with an empty failure list; if no step is
        // open, only the pending diagnostic is flushed.
        if (event.exitCode == 0) {
            lastEventFinished()
        } else {
            lastEventFinished(listOf())
        }
    }

    // Prepends the optional counter prefix so that each step pattern matches lines with or without
    // "[n/m] ".
    private fun regexWithProgress(@NonNls @Language("RegExp") pattern: String) =
        """${PROGRESS_REGEX.pattern}$pattern""".toRegex()

    private fun splitProgressAndMessage(rawMessage: String): Pair<String, Progress?> {
        // The prefix is anchored and optional, so find inside replaceFirst always matches, and the
        // groups read below come from that match.
        val matcher = PROGRESS_REGEX.toPattern().matcher(rawMessage)
        val message = matcher.replaceFirst("")
        // "[3/10] Linking app" gives current 3 and total 10; without a prefix both groups are null
        // and the progress is null.
        val currentProgress = matcher.group(1)?.toIntOrNull()
        val totalProgress = matcher.group(2)?.toIntOrNull()
        return if (currentProgress !== null && totalProgress !== null) {
            message to Progress(currentProgress, totalProgress)
        } else message to null
    }

    private fun parseFilePositionAndMessage(message: String): Pair<FilePosition?, String> {
        val regex = """${FILE_POSITION_REGEX.pattern}(.*)""".toRegex()
        // The regex is rebuilt on each call, and lines without a position return null with the
        // text unchanged.
        val matchResult = regex.matchEntire(message) ?: return null to message
        val (filePath, lineNumber, columnNumber, shortMessage) = matchResult.destructured
        if (filePath.isBlank()) return null to message
        val file = File(filePath)
        // The position is attached only to files that exist on this machine.
        if (!file.exists()) return null to message
        val line = (lineNumber.toIntOrNull() ?: 1) - 1
        val column = (columnNumber.toIntOrNull() ?: 1) - 1
        return FilePosition(file, line, column) to shortMessage
    }

    // True only when the launching command contains one of the listed commands as a substring.
    private fun allowStderr() =
        command?.let { command -> commandsThatRequireStdErrToBeParsed.any { command.contains(it) } }
            ?: false

    private fun startNewBuildEvent(@NlsSafe text: String, newState: State): BuildEvent {
        lastEventFinished()
        // state is set before newEvent because updateIndicatorText reads it to choose the
        // indicator text.
        state = newState
        return newEvent(text)
    }

    private data class Progress(val current: Int, val total: Int) {
        /**
         * For 3 of 10 this is 0.3; when total is 0 the double division gives Infinity or NaN
         * instead of throwing.
         */
        val fraction = current.toDouble() / total
    }
}
