/*
 * Builds an in-memory index from API notes YAML for one module and answers lookups from it. create
 * parses the text, walks the Classes, Protocols, Tags and Typedefs lists, and fills two
 * insertion-ordered maps: Objective-C name plus entity kind to the Swift name/bridge pair, and
 * Swift bridge or name to the Objective-C translation result. Each accepted entry is also
 * registered with a SwiftGlobalApiNotes registry. The maps are local to create and are only read
 * after construction.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.intellij.util.text.nullize
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.qualifiedName.intern
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.symtable.OCNamesInterner
import com.jetbrains.swift.lang.SwiftNames
import com.jetbrains.swift.yaml.YItem
import com.jetbrains.swift.yaml.YList
import com.jetbrains.swift.yaml.YMap
import com.jetbrains.swift.yaml.YParser
import com.jetbrains.swift.yaml.YValue

import java.util.LinkedHashMap

import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.NonNls
import org.jetbrains.annotations.TestOnly

class SwiftApinotesImpl private constructor(
  private val objcNameToEntity: Map<ApiNotesKey, SwiftApiEntity>,
  private val swiftNameToEntity: Map<QualifiedName, OCSwiftTranslateResult>
) : SwiftApinotes {
  override fun getSwiftName(symbol: OCSymbol): QualifiedName? {
    return apiEntity(symbol)?.getSwiftName()
  }

  override fun getSwiftBridge(symbol: OCSymbol): QualifiedName? {
    return apiEntity(symbol)?.getSwiftBridge()
  }

  override fun getObjcBridge(name: QualifiedName): OCSwiftTranslateResult? {
    return swiftNameToEntity[name]
  }

  /**
   * Symbols whose kind fromSymbol cannot classify get null; otherwise the key pairs the name with
   * the type, so a class and a protocol with the same name resolve separately.
   */
  private fun apiEntity(symbol: OCSymbol): SwiftApiEntity? {
    val entityType = ApiNotesEntityType.fromSymbol(symbol) ?: return null
    return objcNameToEntity[ApiNotesKey(symbol.name, entityType)]
  }

  @TestOnly
  fun getClassSwiftName(name: String): QualifiedName? {
    return objcNameToEntity[ApiNotesKey(name, ApiNotesEntityType.CLASS)]?.getSwiftName()
  }

  @TestOnly
  fun getClassSwiftBridge(name: String): QualifiedName? {
    return objcNameToEntity[ApiNotesKey(name, ApiNotesEntityType.CLASS)]?.getSwiftBridge()
  }

  companion object {
    fun create(module: QualifiedName, yamlString: String): SwiftApinotes {
      return create(module, yamlString, SwiftGlobalApiNotes.instance)
    }

    /**
     * Parses [yamlString] and registers every parsed entry in [globalApinotes].
     */
    @ApiStatus.Internal
    fun create(module: QualifiedName, yamlString: String, globalApinotes: SwiftGlobalApiNotes): SwiftApinotes {
      val topLevel = YParser(yamlString).parse()
      if (topLevel !is YMap) return SwiftApinotes.NONE

      val objcNameToEntity: MutableMap<ApiNotesKey, SwiftApiEntity> = LinkedHashMap()
      val swiftNameToEntity: MutableMap<QualifiedName, OCSwiftTranslateResult> = LinkedHashMap()

      // Sections are read in this order, and a later entry with an equal key overwrites an earlier
      // one, so a Typedef can replace a Class mapped to the same Swift name.
      extractMap(topLevel, module, swiftNameToEntity, objcNameToEntity, globalApinotes, "Classes", ApiNotesEntityType.CLASS)
      extractMap(topLevel, module, swiftNameToEntity, objcNameToEntity, globalApinotes, "Protocols", ApiNotesEntityType.PROTOCOL)
      extractMap(topLevel, module, swiftNameToEntity, objcNameToEntity, globalApinotes, "Tags", ApiNotesEntityType.TAG)
      extractMap(topLevel, module, swiftNameToEntity, objcNameToEntity, globalApinotes, "Typedefs", ApiNotesEntityType.TYPEDEF)

      if (objcNameToEntity.isEmpty() && swiftNameToEntity.isEmpty()) return SwiftApinotes.NONE

      return SwiftApinotesImpl(objcNameToEntity, swiftNameToEntity)
    }

    private inline fun <reified T : YItem> YMap.extract(value: String): T? {
      return get(value) as? T
    }

    private fun processItem(module: QualifiedName,
                            type: ApiNotesEntityType,
                            swiftNameToEntity: MutableMap<QualifiedName, OCSwiftTranslateResult>,
                            objcNameToEntity: MutableMap<ApiNotesKey, SwiftApiEntity>,
                            globalApinotes: SwiftGlobalApiNotes,
                            yItem: YItem) {
      if (yItem !is YMap) return
      // Items that are not maps or have no Name value are skipped.
      val name = OCNamesInterner.intern(yItem.extract<YValue>("Name")?.value) ?: return

      val explicitName = yItem.extract<YValue>("SwiftName")?.value?.nullize()?.let { QualifiedName.asQualifiedName(it) }
      // The SwiftName is prefixed with the module, so SwiftName Foo in module M becomes M.Foo.
      val swiftName = explicitName?.let { module + it }?.intern()

      val bridge = yItem.extract<YValue>("SwiftBridge")?.value?.nullize()?.let { QualifiedName.asQualifiedName(it) }
      // Bridges already rooted in the Swift standard module stay as written; any other bridge is
      // qualified with the current module, so Bar in M becomes M.Bar.
      val swiftBridge = if (bridge != null && bridge.leftmostModuleName != SwiftNames.SWIFT_MODULE) {
        (module + bridge).intern()
      } else bridge?.intern()

      // The reverse key prefers the bridge over the Swift name; entries with neither are dropped
      // before anything is stored.
      val key = swiftBridge ?: swiftName ?: return

      val translateResult = type.createTranslateResult(name)
      swiftNameToEntity[key] = translateResult

      val objcKey = ApiNotesKey(name, type)
      // Cannot return here in practice, because a non-null key means at least one of the two names
      // is set.
      objcNameToEntity[objcKey] = SwiftApiEntity.create(swiftName, swiftBridge) ?: return

      // Only protocols get their own kind in the global registry; classes, tags and typedefs all
      // use Other.
      val kind = when(type) {
        ApiNotesEntityType.PROTOCOL -> SwiftGlobalApiNotes.Kind.Protocol
        else -> SwiftGlobalApiNotes.Kind.Other
      }
      globalApinotes.addApiNote(name, kind, module, swiftName, swiftBridge)
    }

    private fun extractMap(yamlMap: YMap,
                           module: QualifiedName,
                           swiftNameToEntity: MutableMap<QualifiedName, OCSwiftTranslateResult>,
                           objcNameToEntity: MutableMap<ApiNotesKey, SwiftApiEntity>,
                           globalApinotes: SwiftGlobalApiNotes,
                           @NonNls mapName: String,
                           type: ApiNotesEntityType) {
      // A missing section, or one that is not a list, is ignored.
      val items = yamlMap.extract<YList>(mapName) ?: return
      for (yItem in items) {
        processItem(module, type, swiftNameToEntity, objcNameToEntity, globalApinotes, yItem)
      }
    }
  }
}
