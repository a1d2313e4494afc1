/*
 * Saves and restores a map from compiler settings keys to compiler-info cache results using Kryo,
 * and drops entries whose header search paths have changed on disk. `serialize` and `deserialize`
 * wrap the streams in Kryo `Output` and `Input` and pass the whole map to one Kryo instance, which
 * the `OCSerializer` subclass sets up with serializers and blank-object factories for the model
 * types. Each result is written as its key, then a `ValidityState` recording which search paths
 * exist, then either its error or its info. On reading, that state is computed again from the key,
 * and any entry whose state no longer matches comes back as an empty result.
 */
package com.jetbrains.cidr.xcode.model

import com.esotericsoftware.kryo.Kryo
import com.esotericsoftware.kryo.Serializer
import com.esotericsoftware.kryo.io.Input
import com.esotericsoftware.kryo.io.Output
import com.esotericsoftware.kryo.serializers.DefaultSerializers
import com.esotericsoftware.kryo.serializers.JavaSerializer
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.OCLanguageStandard
import com.jetbrains.cidr.lang.symbols.symtable.serialization.OCSerializer
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.workspace.compiler.CompilerInfo
import com.jetbrains.cidr.lang.workspace.compiler.CompilerInfoCache
import com.jetbrains.cidr.lang.workspace.compiler.CompilerSettingsKey
import com.jetbrains.cidr.lang.workspace.compiler.CompilerTargetInfo
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerFeatures
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath
import org.jetbrains.annotations.NonNls
import org.objenesis.instantiator.ObjectInstantiator
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.util.BitSet
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

class XcodeCompilerInfoCacheSerializer {

  /**
   * Both entry points lock the instance because they share one Kryo object, and Kryo instances are
   * not thread-safe.
   */
  @Synchronized
  fun serialize(obj: Map<CompilerSettingsKey, CompilerInfoCache.Result>, outputStream: DataOutputStream) {
    // Closing the `Output` flushes the buffered bytes into the wrapped stream and closes that
    // stream.
    Output(outputStream).use { output ->
      serializer.kryo.writeObject(output, obj)
    }
  }

  @Synchronized
  fun deserialize(inputStream: DataInputStream): Map<CompilerSettingsKey, CompilerInfoCache.Result> {
    return Input(inputStream).use { input ->
      serializer.kryo.readObject(input, HashMap::class.java) as Map<CompilerSettingsKey, CompilerInfoCache.Result>
    }
  }

  /**
   * Bit i of `signature` records whether the i-th search path found in the key existed when the
   * state was built. Being a data class, two states are equal when their BitSets are equal.
   */
  data class ValidityState(val signature: BitSet) {
    companion object {
      @NonNls
      private val interestingOptions = listOf("-I", "-F", "-iquote", "-isystem")

      fun createFromCompilerKey(key: CompilerSettingsKey): ValidityState {
        // The key's value holds the compiler arguments separated by NUL characters.
        val items = key.value.split('\u0000')
        val signature = BitSet()
        var processedPaths = 0
        // Options are tried in list order, and the `break` means each argument adds at most one
        // bit.
        for ((index, argument) in items.withIndex()) {
          for (option in interestingOptions) {
            val interestingPath = when {
              // This is the separate form, such as "-I" followed by "/a". A trailing "-I" with
              // nothing after it fails the bounds check and falls through to the next branch,
              // which yields an empty path that does not exist.
              argument == option && index < items.size - 1 -> items[index + 1]
              // This is the joined form, such as "-F/b", which gives "/b". The match is
              // case-sensitive, so "-isystem" is not taken as "-I".
              argument.startsWith(option) -> argument.substringAfter(option)
              else -> continue
            }
            // For example, ["-I", "/a", "-F/b"] gives bit0 = exists("/a") and bit1 = exists("/b").
            // `BitSet` equality compares only the set bits, so trailing false bits never change a
            // comparison.
            signature.set(processedPaths, File(interestingPath).exists())
            processedPaths++
            break
          }
        }
        return ValidityState(signature)
      }
    }
  }

  private val serializer = object : OCSerializer() {
    override fun registerSerializers() {
      // This forces Kryo's plain `StringSerializer` for strings. The `File` serializer below
      // reuses it.
      kryo.getRegistration(String::class.java).setSerializer(DefaultSerializers.StringSerializer())

      val mapSerializer = this.mapSerializer
      // Concurrent maps reuse the map serializer, and each one read starts as a fresh empty map.
      registerSerializer(ConcurrentHashMap::class.java, mapSerializer,
                         object : ObjectInstantiator<ConcurrentHashMap<Any, Any>> {
                           override fun newInstance() = ConcurrentHashMap<Any, Any>()
                         })

      // The factory supplies a blank key for the registered serializer to fill while reading.
      registerFieldSerializer(CompilerSettingsKey::class.java, object : ObjectInstantiator<CompilerSettingsKey> {
        override fun newInstance() = CompilerSettingsKey("")
      })

      run {
        @Suppress("UNCHECKED_CAST")
        val longArraySerializer = kryo.getRegistration(LongArray::class.java).serializer as Serializer<LongArray>
        // A `ValidityState` is stored as the long words of its BitSet, using Kryo's own
        // `LongArray` serializer, and `BitSet.valueOf` rebuilds it.
        kryo.register(ValidityState::class.java, object : Serializer<ValidityState>(false) {
          override fun write(kryo: Kryo, output: Output?, o: ValidityState) {
            val ls = o.signature.toLongArray()
            longArraySerializer.write(kryo, output, ls)
          }

          override fun read(kryo: Kryo, input: Input?, type: Class<ValidityState>?): ValidityState {
            val ls = longArraySerializer.read(kryo, input, LongArray::class.java) as LongArray
            return ValidityState(BitSet.valueOf(ls))
          }
        })
      }

      // The `(false, true)` arguments to `Serializer` mark results as non-null and immutable.
      kryo.register(CompilerInfoCache.Result::class.java, object : Serializer<CompilerInfoCache.Result>(false, true) {
        // Errors go through Java serialization, not the registered field serializers.
        private val serializer = JavaSerializer()
        override fun write(kryo: Kryo, output: Output, result: CompilerInfoCache.Result) {
          kryo.writeObject(output, result.key)
          // The state is measured against the filesystem at write time.
          kryo.writeObject(output, ValidityState.createFromCompilerKey(result.key))
          val hasError = result.error != null
          // This flag tells the reader which payload follows, so reads must consume the fields in
          // exactly this order.
          output.writeBoolean(hasError)
          if (hasError) {
            kryo.writeObject(output, result.error, serializer)
          }
          else {
            assert(result.info != null)
            kryo.writeObject(output, result.info)
          }
        }

        override fun read(kryo: Kryo, input: Input, type: Class<CompilerInfoCache.Result>): CompilerInfoCache.Result {
          val key = kryo.readObject(input, CompilerSettingsKey::class.java)
          val serializedState = kryo.readObject(input, ValidityState::class.java)

          val actualState = ValidityState.createFromCompilerKey(key)
          // The payload is read even when the state check will fail, so the input stays aligned
          // for the next entry.
          val serializedValue = when {
            input.readBoolean() -> CompilerInfoCache.Result.error(key, kryo.readObject(input, Throwable::class.java, serializer))
            else -> CompilerInfoCache.Result.create(key, kryo.readObject(input, CompilerInfo::class.java))
          }

          // When the search paths differ from those seen at write time, the stored entry is
          // replaced by an empty key with `CompilerInfo.EMPTY`.
          return if (serializedState == actualState) serializedValue else CompilerInfoCache.Result.create(CompilerSettingsKey(""),
                                                                                                         CompilerInfo.EMPTY)
        }
      })

      // This builds a throwaway `CompilerInfo` from empty switches and collections, giving reading
      // a starting object.
      registerFieldSerializer(CompilerInfo::class.java, object : ObjectInstantiator<CompilerInfo> {
        override fun newInstance(): CompilerInfo {
          @Suppress("UNCHECKED_CAST") val fakeCidrCompilerSwitches: CidrCompilerSwitches<CLanguageKind> =
            CidrCompilerSwitches.EMPTY as CidrCompilerSwitches<CLanguageKind>
          return CompilerInfo(fakeCidrCompilerSwitches,
                              emptyList(), emptyMap(), emptyList(), emptyList(), emptyList(),
                              emptyList())
        }
      })

      // The endianness and bitness values are placeholders that reading replaces.
      registerFieldSerializer(CompilerTargetInfo::class.java, object : ObjectInstantiator<CompilerTargetInfo> {
        override fun newInstance() =
          CompilerTargetInfo("", CompilerTargetInfo.Endian.Big, CompilerTargetInfo.Bitness.Bits32)
      })

      kotlin.run {
        kryo.register(CompilerTargetInfo.Endian::class.java)
        kryo.register(CompilerTargetInfo.Bitness::class.java)
      }

      registerFieldSerializer(CidrCompilerSwitches::class.java, object : ObjectInstantiator<CidrCompilerSwitches<*>> {
        override fun newInstance() = CidrCompilerSwitches<CLanguageKind>(emptyList())
      })

      kryo.register(OCCompilerFeatures.Feature::class.java)
      kryo.register(OCCompilerFeatures.TypeSize::class.java)
      kryo.register(OCCompilerFeatures.Diagnostic::class.java)
      kryo.register(OCCompilerFeatures.DiagnosticLevel::class.java)

      // Both feature constants are registered as singletons built by these factories.
      registerSingletonSerializer(false, object : ObjectInstantiator<Any> {
        override fun newInstance() = OCCompilerFeatures.CLANG_TARGET
      })
      registerSingletonSerializer(false, object : ObjectInstantiator<Any> {
        override fun newInstance() = OCCompilerFeatures.LANGUAGE_STANDARD
      })

      kotlin.run {
        kryo.register(CLanguageKind::class.java)
        kryo.register(OCLanguageStandard::class.java)
      }

      registerFieldSerializer(HeadersSearchPath::class.java, object : ObjectInstantiator<HeadersSearchPath> {
        override fun newInstance() = HeadersSearchPath(File(""), false, HeadersSearchPath.Kind.SYSTEM)
      })

      run {
        @Suppress("UNCHECKED_CAST")
        val stringSerializer = kryo.getRegistration(String::class.java).serializer as Serializer<String>
        // A `File` is stored only as its path string and rebuilt from that path.
        kryo.register(File::class.java, object : Serializer<File>(false) {
          override fun write(kryo: Kryo, output: Output?, o: File) {
            stringSerializer.write(kryo, output, o.path)
          }

          override fun read(kryo: Kryo, input: Input?, type: Class<File>?): File {
            val path = stringSerializer.read(kryo, input, String::class.java)
            return File(path)
          }
        })
      }
    }
  }

  companion object {

    /**
     * This registers type T by converting each value to R with `freeze`, writing it with R's
     * existing serializer, and turning it back into T with `thaw` on read. R must already be
     * registered when this is called.
     */
    private inline fun <reified T, reified R> Kryo.registerSerializeAs(crossinline freeze: (T) -> R, crossinline thaw: (R) -> T) {
      @Suppress("UNCHECKED_CAST")
      val serializer = getRegistration(R::class.java).serializer as Serializer<R>
      register(T::class.java, object : Serializer<T>(false) {
        override fun write(kryo: Kryo, output: Output?, o: T) {
          serializer.write(kryo, output, freeze(o))
        }

        override fun read(kryo: Kryo, input: Input?, type: Class<T>?): T {
          return thaw(serializer.read(kryo, input, R::class.java))
        }
      })
    }
  }
}
