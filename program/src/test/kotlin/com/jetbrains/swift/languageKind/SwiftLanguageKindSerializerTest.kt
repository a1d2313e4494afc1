/*
 * Round-trips SwiftLanguageKind through Kryo and checks that the same object comes back. It also
 * checks that unescaping an escaped Swift string gives back the original text.
 */
package com.jetbrains.swift.languageKind

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializer
import com.jetbrains.swift.psi.escapeSwiftString
import com.jetbrains.swift.psi.unescapeSwiftString
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream

class SwiftLanguageKindSerializerTest {
  @Test
  fun languageKindReadsBackAsTheSingleInstance() {
    val kryo = Kryo()
    // registerSerializers receives this Kryo wrapped in a FileSymbolTableSerializer. The write and
    // read below use that same Kryo.
    SwiftLanguageKindSerializer().registerSerializers(FileSymbolTableSerializer(kryo, null))
    val bytes = ByteArrayOutputStream()
    // Closing the Output flushes its buffer into bytes before toByteArray reads it.
    Output(bytes).use { kryo.writeClassAndObject(it, SwiftLanguageKind) }
    val read = Input(bytes.toByteArray()).use { kryo.readClassAndObject(it) }
    // The check is identity, not equality: the read must return the object itself.
    assertSame(SwiftLanguageKind, read)
  }

  @Test
  fun escapedStringUnescapesBack() {
    val text = "a\tb\n\"c\" \\ d"
    // The text holds a tab, a newline, quotes and a backslash, so every kind of escape is
    // exercised.
    assertEquals(text, unescapeSwiftString(escapeSwiftString(text, 0, false), 0))
  }
}
