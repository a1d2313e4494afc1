/*
 * Checks that a directory seed for the UML diagram turns into a qualified name and back again. The
 * directory is named a|b, so the | delimiter has to be escaped inside the name. The test also
 * resolves a missing path to null, gets the same seed back through drag and drop once the plugin
 * is loaded, and builds an empty model from the seed.
 */
package com.jetbrains.cidr.uml

import com.intellij.idea.ProjectImpl
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.nio.file.Files

class UmlSeedSerializationTest {
  @Test
  fun `a folder seed with a delimiter in its name survives the round trip through its qualified name`() {
    val dir = Files.createTempDirectory("uml").resolve("a|b").also { Files.createDirectories(it) }
    val project = ProjectImpl(dir.parent)
    val psiDirectory = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().findFileByPath(dir.toString()))!!
    val seed = UmlDiagramSeed.PsiFileSystemSeed.Directory(psiDirectory)

    val fqn = UmlDiagramVfsResolver.getQualifiedName(seed)!!
    // The name is PATH:| followed by the path. Each backslash is doubled first and each | is
    // escaped after that; in the reverse order, the backslashes added before | would be doubled as
    // well.
    assertEquals("PATH:|" + dir.toString().replace("\\", "\\\\").replace("|", "\\|"), fqn)
    assertEquals(seed, UmlDiagramVfsResolver.resolveElementByFQN(fqn, project))
    // The path is valid but has no directory on disk, so no seed comes back.
    assertNull(UmlDiagramVfsResolver.resolveElementByFQN("PATH:|" + dir.resolve("missing"), project))

    // A directory dropped on the diagram becomes the same seed through the registered receiver.
    com.intellij.idea.PluginRegistry.load()
    assertEquals(seed, UmlDiagramDragAndDropReceiverProvider.tryToReceive(psiDirectory))

    // The registered provider builds a model for the seed; the empty folder has no types.
    val model = UmlDiagramProvider.getInstance().createDataModel(project, seed, null, object : com.intellij.diagram.DiagramPresentationModel() {})
    model.refreshDataModel()
    assertEquals(0, model.nodes.size)
  }
}
