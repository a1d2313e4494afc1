/*
 * Turns one Xcode build's log events into entries in a message view and updates its progress
 * indicator. Section, message and close events are added to or closed in the view as they arrive.
 * Each new section may also set the indicator text, mapped from its signature prefix. Once the
 * build service reports numeric progress, that progress owns the main text. When the matching
 * build finishes, the listener unsubscribes, adds a summary message and unfolds warnings unless
 * the build failed.
 */
package com.jetbrains.cidr.execution.build.log

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.util.NlsContexts
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.execution.build.BuildMessage
import com.jetbrains.cidr.execution.build.CidrBuildEvent
import com.jetbrains.cidr.execution.build.CidrBuildId
import com.jetbrains.cidr.execution.build.CidrBuildListener
import com.jetbrains.cidr.execution.build.CidrBuildResult
import com.jetbrains.cidr.execution.build.MessageViewAdapter
import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.NonNls

class XcodeBuildLogEventsListenerImpl(
  project: Project,
  cidrBuildId: CidrBuildId,
  private val myMessageView: MessageViewAdapter,
  private val myProgressIndicator: ProgressIndicator
) : XcodeBuildLogEventsListener {

  companion object {
    /**
     * The lookup takes the first matching prefix, so order matters. "ProcessPCH" matches before
     * "ProcessPCH++", and "CompileSwiftSources" before "CompileSwift"; each pair maps to the same
     * text. "AnalyzeShallow" is listed before "Analyze", so a signature like "AnalyzeShallow x"
     * gets the shallow-analysis text rather than the plain one.
     */
    private val BUILD_PHASE_PREFIXES_WITH_DESCRIPTIONS: List<Phase> = listOf(
      // Build log section signature prefixes -> localized build phase texts.
      Phase("Build target", AppCodeBundle.message("build.phase.build.build")),
      Phase("Check dependencies", AppCodeBundle.message("build.phase.checkDependencies")),
      Phase("Write auxiliary files", AppCodeBundle.message("build.phase.writeAuxFiles")),
      Phase("WriteAuxiliaryFile", AppCodeBundle.message("build.phase.writeAuxFiles")),
      Phase("Create product structure", AppCodeBundle.message("build.phase.createProductStructure")),
      Phase("CreateBuildDirectory", AppCodeBundle.message("build.phase.createProductStructure")),
      Phase("MkDir", AppCodeBundle.message("build.phase.createProductStructure")),
      Phase("Preprocess", AppCodeBundle.message("build.phase.processInfoPlistFiles")),
      Phase("ProcessInfoPlistFile", AppCodeBundle.message("build.phase.processInfoPlistFiles")),
      Phase("Prepare build", AppCodeBundle.message("build.phase.prepare.build")),
      Phase("Build system information", AppCodeBundle.message("build.phase.prepare.build")),
      Phase("ProcessPCH", AppCodeBundle.message("build.phase.processPCH")),
      Phase("ProcessPCH++", AppCodeBundle.message("build.phase.processPCH")),
      Phase("Lex", AppCodeBundle.message("build.phase.lex")),
      Phase("CompileC", AppCodeBundle.message("build.phase.compile")),
      Phase("CompileSwiftSources", AppCodeBundle.message("build.phase.compile")),
      Phase("CompileSwift", AppCodeBundle.message("build.phase.compile")),
      Phase("SwiftCodeGeneration", AppCodeBundle.message("build.phase.swiftCodeGen")),
      Phase("MergeSwiftModule", AppCodeBundle.message("build.phase.mergeSwiftModule")),
      Phase("AnalyzeShallow", AppCodeBundle.message("build.phase.analyzeShallow")),
      Phase("Ld", AppCodeBundle.message("build.phase.link")),
      Phase("Libtool", AppCodeBundle.message("build.phase.libtool")),
      Phase("GenerateDSYMFile", AppCodeBundle.message("build.phase.generateDebugSymbols")),
      Phase("Analyze", AppCodeBundle.message("build.phase.analyze")),
      Phase("PBXCp", AppCodeBundle.message("build.phase.copyPBX")),
      Phase("CopyPlistFile", AppCodeBundle.message("build.phase.copyPlistFile")),
      Phase("CopyTiffFile", AppCodeBundle.message("build.phase.copyTiffFile")),
      Phase("CopyPNGFile", AppCodeBundle.message("build.phase.copyPNGFile")),
      Phase("CpHeader", AppCodeBundle.message("build.phase.copyHeader")),
      Phase("CpResource", AppCodeBundle.message("build.phase.copyResource")),
      Phase("CopyStringsFile", AppCodeBundle.message("build.phase.copyStringsFile")),
      Phase("Ditto", AppCodeBundle.message("build.phase.copy")),
      Phase("CopySwiftLibs", AppCodeBundle.message("build.phase.copySwiftLib")),
      Phase("CompileStoryboard", AppCodeBundle.message("build.phase.compileStoryboards")),
      Phase("DataModelCompile", AppCodeBundle.message("build.phase.compileDataModels")),
      Phase("DataModelVersionCompile", AppCodeBundle.message("build.phase.compileDataModels")),
      Phase("CompileXIB", AppCodeBundle.message("build.phase.compileUIResources")),
      Phase("CompileAssetCatalog", AppCodeBundle.message("build.phase.compileAssets")),
      Phase("StripNIB", AppCodeBundle.message("build.phase.stripNIB")),
      Phase("LinkStoryboards", AppCodeBundle.message("build.phase.linkStoryboards")),
      Phase("PhaseScriptExecution", AppCodeBundle.message("build.phase.executeScript")),
      Phase("CreateUniversalBinary", AppCodeBundle.message("build.phase.createUniversalBinary")),
      Phase("ProcessProductPackaging", AppCodeBundle.message("build.phase.processProductPackaging")),
      Phase("CodeSign", AppCodeBundle.message("build.phase.signing")),
      Phase("SymLink", AppCodeBundle.message("build.phase.createSymLinks")),
      Phase("Touch", AppCodeBundle.message("build.phase.touch")),
    )

    /**
     * Pairs a signature prefix with the localized phase name shown as the progress indicator's
     * main text.
     */
    private class Phase(@NonNls val prefix: String, @Nls val description: String)
  }

  init {
    // The project bus delivers finish events for every build, so this connection is kept to
    // disconnect once this build ends.
    val connection = project.messageBus.connect()

    connection.subscribe(CidrBuildListener.TOPIC, object : CidrBuildListener {
      override fun afterFinished(buildEvent: CidrBuildEvent, result: CidrBuildResult) {
        // Events from other builds are ignored, so only the build identified at construction
        // produces a summary here.
        if (cidrBuildId != buildEvent.buildId) return

        // Disconnecting first means the summary and warning unfolding run at most once for this
        // build.
        connection.disconnect()

        val messageType = result.messageType
        addStatisticsMessage(messageType, result.message)

        if (messageType != MessageType.ERROR) {
          // unless the build failed, unfold all warnings
          myMessageView.unfoldAllWarnings()
        }
      }
    })
  }

  private fun addStatisticsMessage(messageType: MessageType?, message: String?) {
    // build message categories: 4 - error, 5 - warning, 3 - anything else
    val messageCategory = when (messageType) {
      MessageType.ERROR -> 4
      MessageType.WARNING -> 5
      else -> 3
    }
    // The summary is added with no parent message and the same false flag the other additions use.
    myMessageView.addMessage(BuildMessage(messageCategory, message), null, false)
  }

  /**
   * The callbacks that touch the view are synchronized on this instance, so concurrent calls reach
   * the message view one at a time.
   */
  @Synchronized
  override fun onMessageAppend(buildMessage: BuildMessage, parentMessage: BuildMessage) {
    myMessageView.addMessage(buildMessage, parentMessage, false)
  }

  @Synchronized
  override fun onSectionAppend(
    section: AppCodeBuildLogSection,
    sectionMessage: BuildMessage,
    parentSectionMessage: BuildMessage?
  ) {
    updateProgressIndicatorText(section)
    myMessageView.addMessage(sectionMessage, parentSectionMessage, false)
  }

  @Synchronized
  override fun onSectionClose(sectionMessage: BuildMessage) {
    myMessageView.closeSection(sectionMessage)
  }

  /**
   * This flag is written under the lock but read later inside invokeLater without it, so volatile
   * is what makes the write visible there.
   */
  @Volatile
  private var hasReceivedBuildProgressUpdateFromBuildService = false

  @Synchronized
  override fun onProgressUpdate(percentComplete: Double, buildOperationTitle: @NlsContexts.ProgressText String?) {
    // The flag is set before the UI update is queued, so section updates queued afterward stop
    // overwriting the main text.
    hasReceivedBuildProgressUpdateFromBuildService = true
    ApplicationManager.getApplication().invokeLater {
      myProgressIndicator.isIndeterminate = false
      // The service reports a percentage, while the indicator expects 0..1; for example, 42.0
      // becomes 0.42.
      myProgressIndicator.fraction = percentComplete / 100
      myProgressIndicator.text = buildOperationTitle
    }
  }

  /**
   * Runs on the UI thread via invokeLater, and the flag is checked at that time rather than when
   * the section arrived.
   */
  private fun updateProgressIndicatorText(section: AppCodeBuildLogSection) {
    ApplicationManager.getApplication().invokeLater {
      if (!hasReceivedBuildProgressUpdateFromBuildService) {
        // For example, the signature "Ld /build/App normal arm64" gives the link phase text. A
        // null signature or an unknown prefix clears any earlier text instead of keeping it.
        val phase = BUILD_PHASE_PREFIXES_WITH_DESCRIPTIONS.find { section.signature?.startsWith(it.prefix) ?: false } // null if no match
        myProgressIndicator.text = phase?.description // null if no match
      }
      // The section title always goes to the secondary text, even after build-service progress has
      // taken over the main text.
      myProgressIndicator.text2 = section.title
    }
  }
}
