/*
 * Registers SwiftProjectOwnerSerializer for a SwiftProjectInitializable class on a fresh Kryo
 * instance, writes one object and reads it back. The plain `name` field round-trips, while the
 * transient `project` is filled on read through init with the project that
 * FileSymbolTableSerializer was built with.
 */
package com.jetbrains.swift.symbols.impl

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.intellij.idea.ProjectImpl
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.symbols.symtable.serialization.FileSymbolTableSerializer
import com.jetbrains.swift.symbols.SwiftProjectInitializable
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.nio.file.Path

/** A cached symbol written and read back through the project-owner serializer gets the reading project. */
class SwiftProjectOwnerSerializerTest {
  /**
   * The no-argument primary constructor gives Kryo a way to create the instance on read; the
   * secondary one is used only for writing.
   */
  class CachedThing() : SwiftProjectInitializable {
    var name: String = ""
    /**
     * Marked transient, so it is not written; after a read, only init can make it non-null.
     */
    @Transient var project: Project? = null

    constructor(name: String) : this() { this.name = name }

    override fun init(project: Project) { this.project = project }
  }

  @Test
  fun projectIsRestoredOnRead() {
    val project = ProjectImpl(Path.of("Sample"))
    val kryo = Kryo()
    val serializer = FileSymbolTableSerializer(kryo, project)
    kryo.register(CachedThing::class.java, SwiftProjectOwnerSerializer(serializer, CachedThing::class.java))

    val bytes = ByteArrayOutputStream()
    Output(bytes).use { kryo.writeObject(it, CachedThing("Foo")) }
    val read = Input(bytes.toByteArray()).use { kryo.readObject(it, CachedThing::class.java) }
    assertEquals("Foo", read.name)
    // assertSame requires the very project instance, not an equal copy.
    assertSame(project, read.project)
  }
}
