package com.jetbrains.objc

import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.intellij.idea.Main
import com.intellij.idea.PluginRegistry
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializer
import com.jetbrains.objc.parser.OCPunctuatorElementType
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** 001's older C-family code insight (J48) as the host registers it. */
class OlderCFamilyCodeInsightTest {
  @Test
  fun `registered C language kind serializer reads kinds back and punctuators are found by keyword`() {
    Main.run(listOf(Files.createTempDirectory("project").toString()), "exit\n".byteInputStream(), PrintStream(ByteArrayOutputStream(), true))
    assertTrue(PluginRegistry.beans("cidr.lang.serializerProvider").any { it.className == CLanguageKindSerializer::class.java.name })
    val kryo = FileSymbolTableSerializer().kryo
    assertTrue(kryo.getRegistration(CLanguageKind::class.java).id >= 0)
    val bytes = ByteArrayOutputStream()
    Output(bytes).use { kryo.writeClassAndObject(it, CLanguageKind.OBJ_CPP) }
    assertSame(CLanguageKind.OBJ_CPP, Input(bytes.toByteArray()).use { kryo.readClassAndObject(it) })

    val arrow = OCPunctuatorElementType("TEST_ARROW", "-->")
    assertSame(arrow, OCPunctuatorElementType.findByKeyword("-->"))
    assertNull(OCPunctuatorElementType.findByKeyword("<--"))
  }
}
