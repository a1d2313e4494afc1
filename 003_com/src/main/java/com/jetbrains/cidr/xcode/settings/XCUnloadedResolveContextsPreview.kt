/*
 * Builds a Swing tree that previews resolve contexts. Xcode project configurations and Swift
 * package targets are merged under one root as SDK nodes, then architecture nodes, then
 * configuration-name leaves. Nodes are reused by value, so an SDK or architecture that appears in
 * both sources shares one node. Calling update on the root walks down the tree. Each node works
 * out its loaded flag from the settings and from its parent's flag, tells the tree model which
 * children changed, and then sorts its children. Because a child reads its parent's flag, the
 * parent's flag is set before its children are visited.
 */
package com.jetbrains.cidr.xcode.settings

import com.google.common.collect.ImmutableMap
import com.google.common.collect.Lists
import com.google.common.collect.Streams
import com.intellij.openapi.project.Project
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.apple.sdk.AppleSdkBase
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurationImpl
import com.jetbrains.cidr.xcode.frameworks.AppleSdk
import com.jetbrains.cidr.xcode.model.XCBuildConfiguration
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.cidr.xcode.settings.XCUnloadedResolveContextsSettings.DeviceArch
import com.jetbrains.cidr.xcode.settings.XCUnloadedResolveContextsSettings.HostArch
import com.jetbrains.cidr.xcode.settings.XCUnloadedResolveContextsSettings.Sdk
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerResolveConfigurationHelper
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectResolver
import it.unimi.dsi.fastutil.ints.IntArrayList
import java.util.stream.Stream
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeNode
import kotlin.comparisons.compareBy
import kotlin.comparisons.compareByDescending
import kotlin.jvm.JvmStatic

object XCUnloadedResolveContextsPreview {
  @JvmStatic
  fun createTreeNodes(project: Project): RootNode {
    return RootNode().also { rootNode ->
      val xcSdksAndArchs = computeXcodeProjectSdksAndArchitectures(project)
      // Xcode contexts come first, then Swift package targets. Each pair carries a configuration
      // or target name and the SDKs mapped to their architectures.
      Streams.concat(xcSdksAndArchs, computeSwiftPackageSdksAndArchitectures(project)).forEach { (configurationDisplayName, sdkToArchs) ->
        sdkToArchs.forEach { (sdk, archs) ->
          val sdkNode = (rootNode.findChild(sdk) as SdkNode?) ?: SdkNode(sdk, true).also(rootNode::add)
          addArchitectureNodes(archs, sdkNode, configurationDisplayName)
        }
      }
    }
  }

  private fun addArchitectureNodes(archs: Collection<ArchitectureValue>,
                                   sdkNode: SdkNode,
                                   configurationDisplayName: String) {
    for (arch in archs) {
      val node = sdkNode.findChild(arch) ?: ArchNode(arch, true).also(sdkNode::add)
      val children = node.childNodes
      // A name already listed under this architecture is skipped. Example: with children a, b and
      // c, a fourth name adds the ellipsis (size becomes 4), and a fifth name sees size 4 and is
      // dropped.
      if (children.find { child -> child.value == configurationDisplayName } == null) {
        // At most three configurations are listed per architecture, followed by an ellipsis
        when {
          children.size < 3 -> node.add(StringNode(configurationDisplayName, false))
          children.size == 3 -> node.add(StringNode("\u2026", false))
          else -> {}
        }
      }
    }
  }

  private fun computeXcodeProjectSdksAndArchitectures(project: Project): Stream<Pair<String, ImmutableMap<AppleSdk, Collection<ArchitectureValue>>>> {
    // The multimap's asMap view is paired with the configuration's display name.
    return XcodeMetaData.getInstance(project).enumerateResolveContexts().map { pair ->
      Pair(pair.first.displayName, pair.second.asMap())
    }
  }

  private fun computeSwiftPackageSdksAndArchitectures(project: Project): Stream<Pair<String, Map<AppleSdkBase, List<ArchitectureValue>>>> {
    val swiftPackageWorkspace = SwiftPackageManagerWorkspace.getInstance(project)
    val resolveConfigurationHelper = SwiftPackageManagerResolveConfigurationHelper.getInstance(project)
    // Loaded and unloaded pairs are concatenated and then grouped by SDK. Repeated architectures
    // in a list are later collapsed by findChild in addArchitectureNodes.
    return SwiftPackageManagerProjectResolver.allBuildTargets(swiftPackageWorkspace).map { target ->
      val sdkAndArchs =
        resolveConfigurationHelper.loadedSdkAndArchitectures(target.targetId) + resolveConfigurationHelper.unloadedSdkAndArchitectures(
          target.targetId)
      Pair(target.name, sdkAndArchs.groupBy({ it.first }, { it.second }))
    }.stream()
  }

  /**
   * Combines the target name with a variant built with both extra arguments null.
   */
  private val XCBuildConfiguration.displayName: String
    get() = OCResolveConfigurationImpl.getConfigurationDisplayName(
      XcodeMetaData.getTargetName(this.target),
      XcodeMetaData.createVariant(this, null, null))

  interface ValueNode<E : Comparable<E>> : TreeNode {
    val value: E
    val isLoaded: Boolean
    fun update(
      sdkSettings: Sdk,
      deviceArchSettings: DeviceArch?,
      hostArchSettings: HostArch?,
      treeModel: DefaultTreeModel?
    ): Boolean
  }

  /**
   * P and C are the expected parent and child node types. They are not checked, and only unchecked
   * casts of parent and children rely on them.
   */
  abstract class Node<P : ValueNode<*>, C : ValueNode<*>, E : Comparable<E>>(
    value: E,
    allowsChildren: Boolean
  ) : DefaultMutableTreeNode(value, allowsChildren), ValueNode<E> {
    @Suppress("UNCHECKED_CAST")
    final override val value: E
      get() = userObject as E

    /**
     * Starts false and changes only through setLoaded, so a node reads as unloaded until its first
     * update.
     */
    final override var isLoaded = false
      private set

    @Suppress("UNCHECKED_CAST")
    val parentNode: P? get() = parent as P?

    @Suppress("UNCHECKED_CAST")
    val childNodes: List<C> get() = children as List<C>? ?: emptyList()

    fun findChild(value: Any): C? = childNodes.find { it.value == value }

    protected open val childComparator: Comparator<C>
      get() = compareBy { it.value }

    protected fun setLoaded(loaded: Boolean) {
      // A node is loaded only if its parent is also loaded. The root has no parent, so it defaults
      // to true. Example: an architecture listed in archsLoaded under an SDK that is not loaded
      // still ends up false.
      isLoaded = loaded && (parentNode?.isLoaded ?: true)
    }

    /**
     * childNodes is a cast of the children list itself, so this reorders the node's real children.
     */
    private fun sortChildren() = ContainerUtil.sort(childNodes, childComparator)

    protected open fun update(
      sdkSettings: Sdk,
      deviceArchSettings: DeviceArch?,
      hostArchSettings: HostArch?,
      treeModel: DefaultTreeModel?,
      wasLoaded: Boolean
    ): Boolean {
      // Holds the indices of children whose own loaded flag flipped, so the model is told only
      // about those.
      val changedIndices = IntArrayList(childCount)
      childNodes.forEachIndexed { index, child ->
        if (child.update(sdkSettings, deviceArchSettings, hostArchSettings, treeModel)) {
          changedIndices.add(index)
        }
      }
      treeModel?.nodesChanged(this, changedIndices.toIntArray())
      // Reports whether this node's own flag changed, which the parent uses to collect changed
      // indices.
      return wasLoaded != isLoaded
    }

    override final fun update(
      sdkSettings: Sdk, deviceArchSettings: DeviceArch?, hostArchSettings: HostArch?, treeModel: DefaultTreeModel?): Boolean {
      val wasLoaded: Boolean = this.isLoaded
      // Nodes without an override, such as string leaves and the root, end up loaded exactly when
      // their parent is loaded. Subclasses reset the flag in the overload they override.
      setLoaded(true)
      return update(
        sdkSettings,
        deviceArchSettings,
        hostArchSettings,
        treeModel,
        wasLoaded).also { sortChildren() }
    }
  }

  open class StringNode(string: String, allowsChildren: Boolean) : Node<ValueNode<*>, ValueNode<*>, String>(string, allowsChildren)

  class RootNode : StringNode("", true)

  class ArchNode(arch: ArchitectureValue, allowsChildren: Boolean) : Node<SdkNode, ValueNode<*>, ArchitectureValue>(arch, allowsChildren) {
    override fun update(
      sdkSettings: Sdk,
      deviceArchSettings: DeviceArch?,
      hostArchSettings: HostArch?,
      treeModel: DefaultTreeModel?,
      wasLoaded: Boolean
    ): Boolean {
      // A null set means no architecture filtering, so every architecture follows the SDK.
      // Example: for a loaded SDK with archsLoaded holding only arm64, the arm64 node becomes
      // loaded and the others do not.
      setLoaded(parentNode?.archsLoaded?.let { value in it } ?: true)
      return super.update(sdkSettings, deviceArchSettings, hostArchSettings, treeModel, wasLoaded)
    }
  }

  class SdkNode(sdk: AppleSdkBase, allowsChildren: Boolean) : Node<ValueNode<*>, ArchNode, AppleSdkBase>(sdk, allowsChildren) {
    /**
     * Written in SdkNode.update before its children are updated, then read by the child ArchNodes.
     * It stays null when the SDK is not loaded, has no children, or has no matching settings.
     */
    var archsLoaded: Set<ArchitectureValue>? = null

    override val childComparator: Comparator<ArchNode>
      get() = compareByDescending { it.value }

    override fun update(
      sdkSettings: Sdk,
      deviceArchSettings: DeviceArch?,
      hostArchSettings: HostArch?,
      treeModel: DefaultTreeModel?,
      wasLoaded: Boolean
    ): Boolean {
      setLoaded(sdkSettings.shouldLoad(value))

      @Suppress("UnstableApiUsage")
      val archs = Lists.transform(childNodes) { it!!.value }

      // Device SDKs ask the device-architecture settings, and other SDKs ask the host-architecture
      // settings.
      archsLoaded = if (value.isDevice) {
        if (isLoaded && childCount > 0) deviceArchSettings?.getArchsToLoad(archs) else null
      }
      else {
        if (isLoaded && childCount > 0) hostArchSettings?.getArchsToLoad(archs) else null
      }
      return super.update(sdkSettings, deviceArchSettings, hostArchSettings, treeModel, wasLoaded)
    }

    /**
     * The tree shows the SDK's display name rather than the object's default string.
     */
    override fun toString(): String = value.displayName
  }
}
