/*
 * Reads a GPX document through SAX into a location scenario builder. A stack of lowercased element
 * names tracks the current path. Each wpt directly under gpx adds a validated latitude and
 * longitude. Text inside a time element whose last three path entries are gpx, wpt and time is
 * collected and added as a timestamp. Any bad coordinate or timestamp, or an unexpected builder
 * state, raises a fatal SAXParseException that ends the parse.
 */
package com.jetbrains.cidr.execution.simulator.location

import com.intellij.util.containers.Stack
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException
import java.util.Locale
import org.xml.sax.Attributes
import org.xml.sax.SAXParseException
import org.xml.sax.helpers.DefaultHandler

class GpxFileParserHandler(private val myLocationScenarioBuilder: LocationScenarioBuilder) : DefaultHandler() {
  private val myParentElements = Stack<String>()
  private var myDateTimeTextBuilder: StringBuilder? = null

  override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {
    // Peeked before the push, so this is the enclosing element, or null at the root.
    val parentElement = myParentElements.tryPeek()
    val currentElement = qName.lowercase(Locale.getDefault())
    myParentElements.push(currentElement)

    if (currentElement == WPT && parentElement == GPX) {
      val latitude = attributes.getValue("lat").getValidLatitudeOrNull()
      val longitude = attributes.getValue("lon").getValidLongitudeOrNull()
      if (latitude == null || longitude == null) {
        fatalError("location coordinates are invalid.")
      } else {
        myLocationScenarioBuilder.addLocation(latitude, longitude)
      }
    }

    // Checked after the push, so the stack already ends with the time element.
    if (isInsideWaypointTimeElement()) {
      if (myDateTimeTextBuilder != null) {
        fatalError(TIMESTAMP_PARSE_INTERNAL_ERROR)
      }
      myDateTimeTextBuilder = StringBuilder()
    }
  }

  override fun characters(ch: CharArray?, start: Int, length: Int) {
    // SAX may deliver one text node in several calls, so each chunk is appended.
    ch ?: return
    myDateTimeTextBuilder?.let {
      val text = String(ch, start, start + length - start)
      it.append(text)
    }
  }

  override fun endElement(uri: String, localName: String, qName: String) {
    if (isInsideWaypointTimeElement()) {
      if (myDateTimeTextBuilder == null) {
        fatalError(TIMESTAMP_PARSE_INTERNAL_ERROR)
      }

      try {
        // OffsetDateTime.parse needs an offset such as Z, so a timestamp without one aborts the
        // parse.
        val currentDateTimeInstant = OffsetDateTime.parse(myDateTimeTextBuilder).toInstant()
        myLocationScenarioBuilder.addTimestamp(currentDateTimeInstant)
        // Cleared so the next time element starts a fresh builder; this line is not reached when
        // parsing fails.
        this.myDateTimeTextBuilder = null
      } catch (ex: DateTimeParseException) {
        fatalError("expected ISO-8601 compliant timestamp.")
      }
    }

    myParentElements.pop()
  }

  private fun isInsideWaypointTimeElement(): Boolean {
    // Compares the top three entries: the stack gpx, wpt, time matches, while gpx, rte, rtept,
    // time does not, because its top three are rte, rtept and time.
    return if (myParentElements.size < 3) {
      false
    } else {
      (0..2).all { myParentElements[myParentElements.size - 3 + it] == WPT_TIME_PARENTS_TEMPLATE[it] }
    }
  }

  // DefaultHandler.fatalError rethrows the given exception, aborting the parse
  private fun fatalError(errorMessage: String) {
    fatalError(SAXParseException(errorMessage, null))
  }

  companion object {
    private const val GPX: String = "gpx"
    private const val WPT: String = "wpt"
    private const val TIME: String = "time"

    private val WPT_TIME_PARENTS_TEMPLATE = listOf(GPX, WPT, TIME)
    private const val TIMESTAMP_PARSE_INTERNAL_ERROR: String = "internal error during timestamp parsing."

    private fun <T> Stack<T>.tryPeek(): T? = if (!this.isEmpty()) this.peek() else null
  }
}
