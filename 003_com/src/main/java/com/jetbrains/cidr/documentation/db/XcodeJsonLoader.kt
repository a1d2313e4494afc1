/*
 * Finds and loads Xcode's bundled documentation JSON from the SQLite and LMDB stores in Xcode's
 * documentation cache directory. A query first maps to request keys by scanning a sorted in-memory
 * index around a binary-search hit. Each key is then loaded through a weighted Caffeine cache
 * whose loader runs the SQLite lookup, the native decompression, the Gson parse and the key/value
 * renaming in that order. Separately, a USR is hashed and resolved through two LMDB reads into a
 * link string. The database connection, prepared statement and LMDB environment are opened once,
 * when the service is constructed, and are shared by every call.
 */
package com.jetbrains.cidr.documentation.db

import com.github.benmanes.caffeine.cache.Caffeine
import com.github.benmanes.caffeine.cache.LoadingCache
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.stream.MalformedJsonException
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.util.LowMemoryWatcher
import com.intellij.util.SmartList
import com.intellij.util.io.DigestUtil
import com.intellij.util.system.CpuArch
import com.jetbrains.cidr.OCPathManager
import com.jetbrains.cidr.documentation.db.json.JSON_PARAMETERS_TRANSLATION_MAP
import com.jetbrains.cidr.documentation.db.json.Xcode12DocumentationHtmlBuilder
import com.jetbrains.cidr.documentation.search.LanguageEntityType
import com.jetbrains.cidr.documentation.search.SourceLanguage
import com.jetbrains.cidr.documentation.search.candidates.XcodeDocumentationCandidateBasedSearch.Entry
import com.jetbrains.cidr.xcode.Xcode
import org.lmdbjava.Dbi
import org.lmdbjava.Env
import org.lmdbjava.EnvFlags
import org.sqlite.SQLiteConfig
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.sql.ResultSet
import java.sql.SQLException
import java.util.Base64

@Service
class XcodeJsonLoader {
  companion object {
    /**
     * Converted to a byte limit for the cache: 150 * 1024 * 1024 = 157286400 weight units.
     */
    private const val maxJsonCacheSizeInMb = 150L

    val DOCUMENTATION_CACHE_DIR: File
      get() {
        return Xcode.getInstance().getApplicationContentsSubFile("SharedFrameworks/DNTDocumentationSupport.framework/Resources/external")
      }

    val instance: XcodeJsonLoader
      get() = ApplicationManager.getApplication().service<XcodeJsonLoader>()

    fun xcodeUrlHash(url: String): String {
      val bytes = DigestUtil.sha1().digest(url.toByteArray())
      // Only the first 6 digest bytes are encoded, which gives exactly 8 Base64 characters with no
      // padding; '/' and '+' are swapped for URL- and path-friendly characters.
      return Base64.getEncoder().encodeToString(bytes.take(6).toByteArray()).replace('/', '_').replace("+", "-")
    }

    // 32-bit FNV-1 hash of the USR, written in base 36
    private fun xcodeUsrHash(usr: String): String {
      var hash = 0x811c9dc5u
      usr.chars().forEach { hash = hash.times(0x01000193u); hash = hash.xor(it.toUInt()) }
      return hash.toString(36)
    }

    private val LOG = thisLogger()

    private fun convertJsonName(elementName: String) =
      JSON_PARAMETERS_TRANSLATION_MAP.getOrElse(elementName) { elementName }
  }

  /**
   * Cache value pairing the parsed JSON with an estimated size for the weigher; json is null when
   * the key had no data or parsing failed, so misses are cached too.
   */
  private class JsonObjectWithByteSize(val json: JsonObject?, val sizeInBytes: Int)

  private val cacheConnection = connect("cache.db")
  /**
   * Takes the request key as its only parameter; loadData reads only the first joined row.
   */
  private val responseData = cacheConnection?.prepareStatement("select data_id, data, offset, length, is_compressed from refs, data where data.row_id = refs.data_id and uuid = ?")
  private val lmdbEnv: Env<ByteBuffer> = openLmdb()
  private val lmdbIndex: Dbi<ByteBuffer> = lmdbEnv.openDbi("index")
  private val decodedJsonCache: LoadingCache<String, JsonObjectWithByteSize> =
    Caffeine.newBuilder()
      .maximumWeight(maxJsonCacheSizeInMb * 1024 * 1024)
      .weigher<String, JsonObjectWithByteSize> { key, value -> (2 * key.length + value.sizeInBytes) * 4 }
      .build { requestKey -> doLoadJson(requestKey) }

  init {
    // Drops all decoded JSON when the IDE reports low memory; later gets simply reload through
    // doLoadJson.
    LowMemoryWatcher.register(Runnable { decodedJsonCache.invalidateAll() })
  }

  /**
   * Opens the named SQLite file read-only; on a missing driver or an SQL failure it logs and
   * returns null, which leaves responseData null and makes every later load return null.
   */
  private fun connect(dataBaseName: String): Connection? {
    try {
      Class.forName("org.sqlite.JDBC")
      val databaseFile = File(DOCUMENTATION_CACHE_DIR, dataBaseName)
      LOG.assertTrue(databaseFile.exists())
      val config = SQLiteConfig()
      config.setReadOnly(true)
      return DriverManager.getConnection(String.format("jdbc:sqlite:%s", databaseFile), config.toProperties())
    }
    catch (e: ClassNotFoundException) {
      LOG.info(e)
    }
    catch (e: SQLException) {
      LOG.info(e)
    }

    return null
  }

  /**
   * Binds parameters, runs the query and hands the result set to extractData, closing it
   * afterwards; a null statement or an SQLException yields null.
   */
  private fun <T> loadFromDatabase(
    statement: PreparedStatement?,
    prepareStatement: (PreparedStatement) -> Unit,
    extractData: (ResultSet) -> T?
  ): T? {
    if (statement == null) {
      return null
    }

    try {
      prepareStatement(statement)

      val rs = statement.executeQuery()
      return rs.use(extractData)
    }
    catch (e: SQLException) {
      LOG.info(e)
    }
    return null
  }

  private fun openLmdb(): Env<ByteBuffer> {
    // On arm64 the bundled native library path is set unless the property was already given.
    if (CpuArch.isArm64() && System.getProperty("lmdbjava.native.lib") == null) {
      System.setProperty("lmdbjava.native.lib", OCPathManager.getBinFile("liblmdb-osx-arm64.dylib").absolutePath)
    }
    val originalCCL = Thread.currentThread().contextClassLoader
    // The context class loader is swapped to this plugin's loader while the environment opens, and
    // the finally block always restores the caller's loader.
    Thread.currentThread().contextClassLoader = javaClass.classLoader
    return try {
      val builder = Env.create()
      val file = File(DOCUMENTATION_CACHE_DIR, "index")
      // Read-only and without locking, so the process never writes to Xcode's index.
      builder.open(file, EnvFlags.MDB_RDONLY_ENV, EnvFlags.MDB_NOLOCK)
    }
    finally {
      Thread.currentThread().contextClassLoader = originalCCL
    }
  }

  fun lookUpJsonsByQuery(
    languageIndex: Array<Entry>,
    entityType: LanguageEntityType,
    query: String,
  ): Sequence<JsonObject> {
    // Dots are removed before lookup, so "NSString.length" is searched as "NSStringlength". Keys
    // whose JSON could not be loaded are dropped.
    return lookUpRequestKeys(languageIndex, entityType, query.replace(".", ""))
      .asSequence()
      .mapNotNull { requestKey -> decodedJsonCache.get(requestKey)?.json }
  }

  /**
   * Requires languageIndex to be sorted by Entry's compareTo, so that all entries equal to the
   * query are adjacent. The scan goes backward from the binary-search hit (including it) and then
   * forward, and stops in each direction at the first unequal entry.
   */
  private fun lookUpRequestKeys(languageIndex: Array<Entry>, entityType: LanguageEntityType, query: String): List<String> {
    val result = SmartList<String>()
    val queryEntry = Entry(query, null, "")
    val elementIndex = languageIndex.binarySearch(queryEntry)

    if (elementIndex < 0) return result

    var curIndex = elementIndex
    while (-1 < curIndex) {
      if (!addIfMatches(languageIndex, queryEntry, entityType, result, curIndex)) break
      --curIndex
    }
    val length = languageIndex.size
    curIndex = elementIndex + 1
    while (curIndex < length) {
      if (!addIfMatches(languageIndex, queryEntry, entityType, result, curIndex)) break
      ++curIndex
    }

    return result
  }

  fun findUuidByUsr(usr: String, language: SourceLanguage): String? {
    val usrHash = xcodeUsrHash(usr, language) ?: return null

    // The key is written into a direct buffer, as LMDB reads keys from native memory; flip sets
    // the limit to the hash length.
    val key = ByteBuffer.allocateDirect(200)
    key.put(usrHash.encodeToByteArray()).flip()
    // Two chained reads: the USR hash maps to a second key, and that key maps to the UUID bytes.
    // Any miss returns null from the whole function, and use still closes the transaction.
    val uuid = lmdbEnv.txnRead().use { txn ->
      val key2 = lmdbIndex.get(txn, key) ?: return null
      lmdbIndex.get(txn, key2)?.let { Charsets.UTF_8.decode(it).toString() } ?: return null
    }.removePrefix("swift").removePrefix("objective-c")
    return Xcode12DocumentationHtmlBuilder.xcodeDocumentationLinkPrefix(language) + xcodeUrlHash(uuid)
  }

  private fun xcodeUsrHash(usr: String, language: SourceLanguage): String? {
    // Xcode versions before 13 use the bare hash; newer ones prefix it by language, and JS has no
    // USR lookup, so it returns null.
    val prefix = if (Xcode.getInstance().version.lessThan(13)) ""
    else when (language) {
      SourceLanguage.SWIFT -> "Swift-"
      SourceLanguage.OBJC -> "Objective-C-"
      SourceLanguage.JS -> null
    } ?: return null
    return prefix + xcodeUsrHash(usr)
  }

  /**
   * Returns the decoded JSON for [requestKey] with renamed parameters, or null if it can't be loaded.
   */
  fun loadJson(requestKey: String): JsonObject? = decodedJsonCache.get(requestKey)?.json

  @Suppress("SameParameterValue")
  private fun doLoadJson(requestKey: String): JsonObjectWithByteSize {
    // Missing data or failed decompression leaves jsonString null, which gives a null json with
    // size 0.
    val dataInfo = loadData(requestKey)
    val jsonString = dataInfo?.let { decompress(it) }
    // The estimate assumes two bytes per char.
    var sizeInBytes = jsonString?.length?.times(2) ?: 0
    // Logs the key, the Xcode version and the raw text, and zeroes the size so that failed entries
    // weigh only their key.
    val errorHandler: (Exception) -> JsonObject? = {
      LOG.error(
        """
              requestKey: $requestKey
              Xcode: ${Xcode.getInstance().displayVersion}
              json: $jsonString
              """.trimIndent(), it
      )
      sizeInBytes = 0
      null
    }

    val json = try {
      if (jsonString == null) {
        null
      }
      else renameJson(Gson().fromJson(jsonString, JsonObject::class.java)) as? JsonObject
    }
    catch (e: JsonParseException) {
      errorHandler(e)
    }
    catch (e: MalformedJsonException) {
      errorHandler(e)
    }

    return JsonObjectWithByteSize(json, sizeInBytes)
  }

  /**
   * data is either the raw blob or the decompressed buffer; offset and length locate this record
   * inside the uncompressed bytes.
   */
  private class DataInfo(val data: ByteArray, val offset: Int, val length: Int, val compressed: Boolean)

  private fun loadData(requestKey: String): DataInfo? = loadFromDatabase(responseData, { it.setString(1, requestKey) }) { resultSet ->
    if (resultSet.next()) {
      // When the data column is null, the blob is read from fs/<data_id> in the cache directory;
      // an IOException makes the whole load null.
      val data = resultSet.getBytes("data") ?: try {
        File(DOCUMENTATION_CACHE_DIR, "fs/" + resultSet.getInt("data_id")).readBytes()
      }
      catch (e: IOException) {
        null
      } ?: return@loadFromDatabase null
      DataInfo(data = data, offset = resultSet.getInt("offset"), length = resultSet.getInt("length"),
               compressed = resultSet.getBoolean("is_compressed"))
    }
    else null
  }

  private fun decompress(dataInfo: DataInfo): String? {
    @Suppress("NAME_SHADOWING")
    var dataInfo = dataInfo
    if (dataInfo.compressed) {
      val isBrotli = Xcode.getInstance().version.isOrGreaterThan(13, 3)
      // Brotli output uses a fixed 2 MiB buffer; otherwise the buffer holds exactly the bytes up
      // to the record's end.
      val outputSize = if (isBrotli) 2 * 1024 * 1024 else dataInfo.offset + dataInfo.length
      val decoded = ByteArray(outputSize)
      // COMPRESSION_BROTLI or COMPRESSION_LZFSE
      val algorithm = if (isBrotli) 0xB02 else 0x801

      val size = libcompression.compression_decode_buffer(decoded, decoded.size,
                                                             dataInfo.data, dataInfo.data.size,
                                                             null, algorithm)

      // A zero result for Brotli is logged, then rejected by the length check below.
      if (isBrotli && size == 0) {
        LOG.error("Output buffer too small")
      }

      // The decoded data must cover the slice: for offset 100 and length 50, at least 150 bytes.
      if (size < dataInfo.offset + dataInfo.length) {
        return null
      }

      dataInfo = DataInfo(decoded, dataInfo.offset, dataInfo.length, false)
    }

    // Kotlin's String(ByteArray) decodes the slice as UTF-8.
    return String(dataInfo.data.sliceArray(dataInfo.offset until dataInfo.offset + dataInfo.length))
  }

  /**
   * Builds a new tree in which object keys and string values are replaced through the translation
   * map, while unmapped names stay the same. Numbers, booleans and JSON null pass through
   * unchanged.
   */
  private fun renameJson(jsonElement: JsonElement): JsonElement = when (jsonElement) {
    is JsonPrimitive -> {
      if (jsonElement.isString) JsonPrimitive(convertJsonName(jsonElement.asString))
      else jsonElement
    }
    is JsonObject -> {
      JsonObject().also {
        for ((k, v) in jsonElement.entrySet()) {
          it.add(convertJsonName(k), renameJson(v))
        }
      }
    }
    is JsonArray -> {
      JsonArray().also { array ->
        jsonElement.forEach { array.add(renameJson(it)) }
      }
    }
    else -> jsonElement
  }

  /**
   * Returns whether the entry equals the query, which is what keeps the caller scanning; the
   * entity type only decides whether its key is added.
   */
  private fun addIfMatches(
    languageIndex: Array<out Entry>,
    queryEntry: Entry,
    entityType: LanguageEntityType,
    result: SmartList<String>,
    index: Int,
  ): Boolean {
    val entry = languageIndex[index]
    if (entry.compareTo(queryEntry) == 0) {
      if (entry.type == entityType) result += entry.requestKey
      return true
    }
    return false
  }
}
