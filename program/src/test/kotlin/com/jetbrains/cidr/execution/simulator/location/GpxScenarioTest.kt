/*
 * Feeds GPX text through a SAX parser whose handler fills a location scenario builder, then checks
 * the locations the builder returns.
 */
package com.jetbrains.cidr.execution.simulator.location

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test
import org.xml.sax.SAXParseException
import javax.xml.parsers.SAXParserFactory

class GpxScenarioTest {
  private fun parse(gpx: String): List<Location> {
    val builder = LocationScenarioBuilder(1000)
    SAXParserFactory.newInstance().newSAXParser().parse(gpx.byteInputStream(), GpxFileParserHandler(builder))
    return builder.getLocationScenario()
  }

  @Test
  fun `timed waypoints of a GPX file are interpolated once a second`() {
    val locations = parse("""
      <gpx version="1.1">
        <wpt lat="10.0" lon="20.0"><time>2020-01-01T00:00:00Z</time></wpt>
        <wpt lat="14.0" lon="28.0"><time>2020-01-01T00:00:04Z</time></wpt>
      </gpx>
    """.trimIndent())
    // Four seconds lie between the waypoints, so there are four equal steps: latitude rises 1 and
    // longitude 2 per step, with both ends included.
    assertEquals(listOf(Location(10.0, 20.0), Location(11.0, 22.0), Location(12.0, 24.0), Location(13.0, 26.0), Location(14.0, 28.0)), locations)
  }

  @Test
  fun `out-of-range coordinates abort the parse`() {
    // Latitude 91 is outside the ±90 range, and the handler's failure surfaces as a
    // SAXParseException.
    assertThrows(SAXParseException::class.java) { parse("""<gpx><wpt lat="91" lon="0"/></gpx>""") }
  }
}
