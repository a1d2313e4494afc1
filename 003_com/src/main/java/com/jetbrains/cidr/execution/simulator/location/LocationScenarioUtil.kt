/*
 * Resolves a location-scenario reference into a list of locations, either a one-point entry from a
 * built-in table or the points parsed from a GPX file. The public entry points all go through the
 * private reference-based createFrom, which returns a sealed LocationsResult. Each caller then
 * turns an Error into null, a warning balloon or a message stored in a Ref. File failures become
 * HTML messages that can hold a link to the file, and the balloon's click listener opens that link
 * in an editor.
 */
package com.jetbrains.cidr.execution.simulator.location

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.cidr.AppCodeBundle.message
import com.jetbrains.cidr.execution.AppCodeRunParameters
import com.jetbrains.cidr.execution.RunParameters
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import javax.xml.parsers.SAXParserFactory
import org.jetbrains.annotations.NonNls
import org.xml.sax.InputSource

object LocationScenarioUtil {

  /**
   * Every error balloon raised by showErrorMessageBalloon goes through this one group.
   */
  private val NOTIFICATION_GROUP: NotificationGroup = NotificationGroup.balloonGroup("Location Simulation")

  /**
   * linkedMapOf keeps insertion order, so iterating gives the entries as listed. Each value is a
   * one-element list, which LocationSimulator applies once instead of playing it on the timer.
   */
  @NonNls
  val DEFAULT_SCENARIOS: Map<String, List<Location>> = linkedMapOf(
    "London, England" to listOf(Location(51.51, -0.1337)),
    "Johannesburg, South Africa" to listOf(Location(-26.2041, 28.0473)),
    "Moscow, Russia" to listOf(Location(55.7558, 37.6176)),
    "Mumbai, India" to listOf(Location(19.0176, 72.8562)),
    "Tokyo, Japan" to listOf(Location(35.7021, 139.7750)),
    "Sydney, Australia" to listOf(Location(-33.8634, 151.2110)),
    "Hong Kong, China" to listOf(Location(22.2847, 114.1580)),
    "Honolulu, HI, USA" to listOf(Location(21.2828, -157.8290)),
    "San Francisco, CA, USA" to listOf(Location(37.7874, -122.4080)),
    "Mexico City, Mexico" to listOf(Location(19.4355, -99.1365)),
    "New York, NY, USA" to listOf(Location(40.7592, -73.9846)),
    "Rio de Janeiro, Brazil" to listOf(Location(-22.9035, -43.2096)),
  )

  /**
   * Returns null when the parameters are not AppCodeRunParameters or carry no scenario reference.
   * Otherwise it resolves the reference with balloons enabled.
   */
  fun createFrom(appcodeRunParameters: RunParameters): List<Location>? {
    val identifier = (appcodeRunParameters as? AppCodeRunParameters)?.locationScenarioReference
    if (identifier != null) {
      // A non-null identifier means the earlier as? cast succeeded, so this cast cannot fail.
      val project = (appcodeRunParameters as AppCodeRunParameters).buildConfiguration.project
      return create(identifier, project, true)
    }
    return null
  }

  /**
   * File links are always made clickable here, even when no balloon will be shown. An Error with a
   * null message, such as an unknown predefined identifier, returns null without a balloon.
   */
  fun create(locationScenarioReference: LocationScenarioReference, project: Project, showBalloonIfNeeded: Boolean): List<Location>? {
    return when (val result = createFrom(locationScenarioReference, project, true)) {
      is LocationsResult.Error -> {
        if (showBalloonIfNeeded && result.message != null) {
          showErrorMessageBalloon(project, result.message)
        }
        null
      }
      is LocationsResult.Locations -> result.locations
    }
  }

  /**
   * Runs the same resolution as create but suppresses balloons, so the check shows nothing to the
   * user.
   */
  fun isLocationScenarioValid(locationScenarioReference: LocationScenarioReference, project: Project): Boolean {
    return create(locationScenarioReference, project, false) != null
  }

  /**
   * Unlike isLocationScenarioValid, this puts the failure text in errorMessageRef and uses plain
   * paths instead of links. The Ref may be set to null when no message exists, for example with an
   * unknown predefined identifier.
   */
  fun isXcodeLocationScenarioValid(locationScenarioReference: LocationScenarioReference, project: Project, errorMessageRef: Ref<String>): Boolean {
    if (locationScenarioReference == LocationScenarioReference.NONE_LOCATION_REFERENCE) {
      // 'None' is reference to 'no location scenario at all', so it's valid
      return true
    }
    val result = createFrom(locationScenarioReference, project, false)
    when (result) {
      is LocationsResult.Error -> {
        errorMessageRef.set(result.message)
        return false
      }
      is LocationsResult.Locations -> return true
    }
  }

  private fun createFrom(locationScenarioReference: LocationScenarioReference, project: Project, makeFileLinkClickable: Boolean): LocationsResult {
    // The !! requires referenceType to be set and throws if it is null.
    return when (locationScenarioReference.referenceType!!) {
      LocationScenarioReference.ReferenceType.PREDEFINED_IDENTIFIER -> {
        // An identifier missing from DEFAULT_SCENARIOS gives Error(null), a failure with no text
        // to show.
        DEFAULT_SCENARIOS[locationScenarioReference.identifier]?.let { LocationsResult.Locations(it) } ?: LocationsResult.Error(null)
      }
      LocationScenarioReference.ReferenceType.FILE -> {
        createFrom(locationScenarioReference.getGpxFile(project), makeFileLinkClickable)
      }
    }
  }

  private fun createFrom(gpxFile: File, makeFileLinkClickable: Boolean): LocationsResult {
    // A missing path or a directory gets a message without a link whatever the flag says, since
    // there is no file to open.
    if (!gpxFile.isFile) {
      return LocationsResult.Error(generalErrorMessageHtml(gpxFile, false))
    }
    try {
      val locations = createFrom(FileInputStream(gpxFile))
      return LocationsResult.Locations(locations)
    }
    catch (e: Exception) {
      val generalErrorMessageHtml = generalErrorMessageHtml(gpxFile, makeFileLinkClickable)
      // An exception without a message gives only the general text, with no reason line.
      val additional = e.message ?: return LocationsResult.Error(generalErrorMessageHtml)
      val reason = message("run.locationSimulation.notification.content.reason", additional)
      // appendRaw keeps the already-built link markup as it is, while append escapes the reason
      // text.
      val message = HtmlBuilder().appendRaw(generalErrorMessageHtml).br().append(reason).toString()
      return LocationsResult.Error(message)
    }
  }

  @NlsContexts.NotificationContent
  private fun generalErrorMessageHtml(gpxFile: File, isLinkClickable: Boolean): String {
    val canonicalPath = gpxFile.canonicalPath
    val file = if (isLinkClickable) {
      // The link target is a file URL. The balloon listener later resolves it back to a
      // VirtualFile from the clicked event's description.
      val url = VfsUtil.pathToUrl(canonicalPath)
      HtmlBuilder().appendLink(url, gpxFile.name).toString()
    } else {
      canonicalPath
    }
    return message("notification.content.failed.to.load.location.simulation.scenario.from.br", file)
  }

  @Throws(Exception::class)
  fun createFrom(inputStream: InputStream): List<Location> {
    val inputSource = InputSource(inputStream)
    val saxParserFactory = SAXParserFactory.newDefaultInstance()
    // GPX files need no external entities or DTDs
    saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false)
    saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
    saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
    val saxParser = saxParserFactory.newSAXParser()
    val locationScenarioBuilder = LocationScenarioBuilder(LocationSimulator.SIMULATION_INTERVAL_MILLIS)
    val gpxFileParserHandler = GpxFileParserHandler(locationScenarioBuilder)
    // The handler feeds parsed GPX data into the builder during parsing, so the scenario can be
    // read only after parse returns.
    saxParser.parse(inputSource, gpxFileParserHandler)
    return locationScenarioBuilder.getLocationScenario()
  }

  private fun showErrorMessageBalloon(project: Project, @NlsContexts.NotificationContent errorMessageHtml: String) {
    NOTIFICATION_GROUP
      .createNotification(message("execution.simulate.location.failed"), errorMessageHtml, NotificationType.WARNING)
      .setListener { _, event ->
        runReadAction {
          // event.description carries the href of the clicked link. A URL with no matching virtual
          // file does nothing.
          VirtualFileManager.getInstance().findFileByUrl(event.description)?.let { file ->
            val descriptor = OpenFileDescriptor(project, file)
            FileEditorManager.getInstance(project).openTextEditor(descriptor, true)
          }
        }
      }
      .notify(project)
  }

  /**
   * Locations carries a successful result. Error.message is null when there is no explanation to
   * show the user.
   */
  private sealed class LocationsResult {
    class Locations(val locations: List<Location>) : LocationsResult()
    class Error(@NlsContexts.NotificationContent val message: String?) : LocationsResult()
  }

}
