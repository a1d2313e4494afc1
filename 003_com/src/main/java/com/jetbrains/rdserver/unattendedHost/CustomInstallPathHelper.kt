/*
 * Makes the running IDE installation reachable from a cache directory under the default system
 * path, by creating a symbolic link to it in a links directory when it is neither installed under
 * the dist directory nor already linked. checkPath drives the flow: it resolves a starters array
 * through a lazily linked call site, and whether that array is null picks between a looser and a
 * stricter set of checks in isDefaultInstallationPath, checkLinks and createLink. Log messages and
 * path names come from a string table that init builds and decrypt unpacks on demand into a shared
 * cache. Linkage keeps the bootstrap handle and the per-caller call sites in a fixed array of
 * cells.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.rd.ide.model.d as CallSiteBootstrap
import org.jetbrains.annotations.ApiStatus
import java.io.IOException
import java.lang.invoke.CallSite
import java.lang.invoke.MethodHandle
import java.lang.invoke.MethodHandles
import java.lang.invoke.MethodType
import java.lang.invoke.WrongMethodTypeException
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.atomic.AtomicReferenceArray
import java.util.stream.Collectors

/**
 * Links the backend IDE installation directory into a separate directory
 */
object CustomInstallPathHelper  {
  /**
   * Per-character key offsets used by [decrypt], indexed by the low byte of the first encoded char
   */
  private val shiftTable = intArrayOf(
    180, 122, 226, 140, 100, 196, 69, 223, 220, 55, 95, 133, 60, 106, 25, 185,
    68, 84, 101, 178, 77, 93, 64, 127, 58, 199, 221, 186, 59, 136, 22, 80,
    230, 74, 158, 5, 188, 183, 169, 153, 109, 49, 107, 149, 50, 172, 61, 237,
    57, 255, 205, 160, 99, 103, 210, 238, 175, 51, 225, 37, 250, 19, 177, 97,
    71, 241, 202, 26, 16, 222, 24, 10, 148, 228, 66, 126, 23, 76, 242, 218,
    75, 165, 89, 48, 105, 227, 245, 39, 207, 118, 85, 87, 211, 174, 112, 130,
    98, 82, 191, 253, 15, 219, 45, 247, 214, 193, 29, 42, 110, 83, 33, 12,
    81, 1, 40, 215, 176, 9, 32, 164, 54, 11, 244, 113, 88, 200, 152, 28,
    128, 4, 168, 90, 102, 155, 159, 145, 138, 142, 233, 236, 194, 67, 117, 170,
    124, 119, 27, 246, 132, 201, 141, 134, 144, 181, 120, 96, 197, 213, 173, 92,
    86, 209, 216, 52, 147, 73, 14, 229, 232, 38, 203, 150, 63, 36, 43, 47,
    231, 184, 248, 190, 146, 31, 108, 3, 204, 139, 206, 182, 151, 129, 161, 18,
    243, 17, 0, 212, 114, 53, 171, 104, 44, 163, 30, 123, 167, 2, 70, 116,
    234, 240, 46, 121, 131, 156, 94, 72, 111, 198, 249, 224, 78, 21, 217, 135,
    125, 65, 79, 239, 115, 254, 41, 20, 143, 252, 162, 35, 235, 187, 189, 8,
    13, 34, 154, 7, 179, 137, 6, 91, 157, 195, 56, 208, 166, 62, 251, 192)

  /**
   * Filled once by init with 24 masked entries; decrypt reads an entry only the first time its
   * index is requested.
   */
  private val encryptedStrings: Array<String?>
  /**
   * Lazy cache parallel to encryptedStrings, so each entry is decoded at most once and later calls
   * return the interned result.
   */
  private val decryptedStrings: Array<String?>

  private val DIST: String

  private val USER_PROVIDED_DIST: String

  private val REMOTE_DEV_SELECTOR: String

  init {
    // split the encoded data into chunks, each prefixed by its length, and unmask them into the string table
    val seed = 126038108492343L
    // Capacity 24 must cover every chunk produced by both passes, and every index that decrypt can
    // compute.
    val strings = arrayOfNulls<String>(24)
    var count = 0
    var data = ""
    var dataLength = data.length
    // Only the first chunk's length is fixed here; each later length is read from the char that
    // follows the previous chunk.
    var chunkLength = 17
    var offset = -1
    var xorKey = 11
    var lastPart = false
    while (true) {
      offset++
      val chars = data.substring(offset, offset + chunkLength).toCharArray()
      var index = 0
      do {
        // The mask cycles with period 7 over positions in the chunk and is combined with the
        // pass's xorKey, so the same char value unmasks differently at different positions.
        val mask = when (index % 7) {
          0 -> 76
          1 -> 14
          2 -> 54
          3 -> 106
          4 -> 63
          5 -> 115
          else -> 61
        }
        chars[index] = (chars[index].code xor (xorKey xor mask)).toChar()
        index++
      } while (index < chars.size)
      strings[count++] = String(chars).intern()
      offset += chunkLength
      // A chunk-length char remains inside the current data, so the loop goes on to read another
      // chunk.
      if (offset < dataLength) {
        chunkLength = data[offset].code
        continue
      }
      // The second pass sets lastPart, so the outer loop runs over at most two data blocks.
      if (lastPart) break
      data = ""
      dataLength = data.length
      chunkLength = 16
      offset = -1
      xorKey = 126
      lastPart = true
    }
    // Both tables must be assigned before the decrypt calls below, which read them.
    encryptedStrings = strings
    decryptedStrings = arrayOfNulls(24)
    DIST = decrypt(-2001784437, -2001784283, seed.toInt())
    USER_PROVIDED_DIST = decrypt(-2001784440, 2001774230, seed.toInt())
    REMOTE_DEV_SELECTOR = decrypt(-2001784439, 2001776238, seed.toInt())
  }

  private val logger = Logger.getInstance(CustomInstallPathHelper::class.java)

  /**
   * Recomputed on every access from remoteDevCacheDir, not stored.
   */
  val ideDistDir: Path
    @ApiStatus.Internal
    get() = remoteDevCacheDir.resolve(decrypt(765842010 - 26631, 765842010 - 28243, 21041810573812L.toInt()))

  /**
   * Resolved under the same cache root as ideDistDir, so both checks in isDefaultInstallationPath
   * compare against siblings of one parent.
   */
  private val ideLinksDir: Path
    get() = remoteDevCacheDir.resolve(decrypt(402515970 - 30468, 402515970 - 45836, 124850806788935L.toInt()))

  @get:ApiStatus.Internal
  val remoteDevCacheDir: Path
    get() = Path.of(PathManager.getDefaultSystemPathFor(decrypt(-173012400 - -25420, 173012400 - 6891, 26693048733223L.toInt())))

  /**
   * Any exception, including one from createSymbolicLink when the link name already exists, is
   * caught below and only logged, so startup is never aborted by this check.
   */
  fun checkPath() {
    val seed = 3141639029285L
    val starters = hostStarters(1, 4695920344255603186L, seed)
    try {
      val isWindows = SystemInfo.isWindows
      // With starters present, Windows hosts skip linking entirely.
      if (starters != null && isWindows) return
      val ideInstallPath = Paths.get(PathManager.getHomePath(starters != null || isWindows))
      if (starters == null) {
        if (isDefaultInstallationPath(ideInstallPath)) return
      }
      else {
        if (isDefaultInstallationPath(ideInstallPath)) {
          logger.info(decrypt(2017953720 - 26154, -2017953720 - -29489, seed.toInt()))
          return
        }
        if (checkLinks(ideInstallPath, ideDistDir)) return
      }
      val linksDir = ideLinksDir
      // Without starters the link is always created at this point; with starters it is created
      // only when the links directory does not yet hold a link to this install.
      if (starters == null || !checkLinks(ideInstallPath, linksDir)) {
        createLink(ideInstallPath, linksDir)
      }
    }
    catch (e: Throwable) {
      // any failure is only logged, the caller goes on
      logger.warn(decrypt(2017953720 - 26153, -2017953720 - -10335, seed.toInt()))
    }
  }

  /**
   * Check links in directory for the present IDE
   * return true if installation path already has symlink in [dirToCheck]
   */
  private fun checkLinks(ideInstallPath: Path, dirToCheck: Path): Boolean {
    val seed = 45004895315239L
    val starters = hostStarters(2, 7361530075212777200L, seed)
    logger.info(decrypt(-2066973900 - 29866, -2066973900 - 11114, seed.toInt()) + dirToCheck +
                decrypt(-2066973900 - 29865, 2066973900 + 16645, seed.toInt()) + ideInstallPath)
    // The looser mode treats an existing links directory as sufficient, whatever it contains.
    if (starters == null) {
      // just check that linked dir exists
      return Files.isDirectory(dirToCheck)
    }
    // check that this IDE is linked there
    return if (!Files.isDirectory(dirToCheck)) false else isLinkAlreadyCreated(ideInstallPath, dirToCheck).also { if (it) logger.info(
      decrypt(-2066973900 - 29868, 2066973900 + 9172, seed.toInt())) }
  }

  private fun isDefaultInstallationPath(ideInstallPath: Path): Boolean {
    val parent = ideInstallPath.getParent()
    // With starters each directory test needs both startsWith checks, so the parent must equal
    // that directory: parent /c/dist matches distDir /c/dist, but /c/dist/x does not. Without
    // starters any parent at or below distDir counts, and the links directory is ignored.
    val starters = hostStarters(3, -4685629577153192416L, 14081387773431L)
    val distDir = ideDistDir
    val isInDistDir = parent.startsWith(distDir) && (starters == null || distDir.startsWith(parent))
    val linksDir = ideLinksDir
    val isInLinksDir = parent.startsWith(linksDir) && (starters == null || linksDir.startsWith(parent))
    return if (starters == null) isInDistDir else isInDistDir || isInLinksDir
  }

  /**
   * Check that current symlink directory already has a link to [ideInstallPath]
   *
   * @param dirToCheck directory with symlinks to installation directories. Each symlink is
   * named after the absolute installation path with the separators removed, see [getLinkName]
   */
  private fun isLinkAlreadyCreated(ideInstallPath: Path, dirToCheck: Path): Boolean {
    val seed = 37555572032409L
    val starters = hostStarters(4, -4569075136210001842L, seed)
    // A depth of 1 walks dirToCheck itself plus its direct children; collecting into a list first
    // lets use close the stream before the loop returns.
    Files.walk(dirToCheck, 1).use { list ->
      val links = list
        .filter { path -> Files.isSymbolicLink(path) }
        .collect(Collectors.toList())
      for (linkFile in links) {
        try {
          // The stored target is compared by Path equality, with no resolving or normalising, so a
          // relative target never equals an absolute install path.
          val file = Files.readSymbolicLink(linkFile)
          // check that current file is a link to installation path
          if (file == ideInstallPath) {
            // without starters a match is never reported and this spins forever
            while (starters == null) {
            }
            return true
          }
        }
        catch (e: IOException) {
          logger.warn(decrypt(378005880 - 18753, 378005880 - 16445, seed.toInt()) + linkFile, e)
          // With starters an unreadable link is skipped and the scan moves on; without them the
          // scan stops and the method reports false.
          if (starters == null) break
        }
      }
      return false
    }
  }

  private fun createLink(ideInstallPath: Path, ideLinksDir: Path) {
    val seed = 61397274447187L
    val starters = hostStarters(5, -3576570999478538620L, seed)
    logger.info(decrypt(716952900 - 9810, 716952900 - 14331, seed.toInt()) + ideInstallPath +
                decrypt(716952900 - 9809, -716952900 - -3142, seed.toInt()) + ideLinksDir)
    // createDirectories also succeeds if the directory already exists; the else branch only adds a
    // log line before creating it.
    if (starters == null) {
      Files.createDirectories(ideLinksDir)
    }
    else if (!Files.isDirectory(ideLinksDir)) {
      logger.info(decrypt(716952900 - 9812, -716952900 - 8775, seed.toInt()) + ideLinksDir)
      Files.createDirectories(ideLinksDir)
    }
    // The link is named after the flattened install path, so different installs get distinct names
    // within one links directory.
    val link = ideLinksDir.resolve(getLinkName(ideInstallPath))
    logger.info(decrypt(716952900 - 9811, 716952900 - 1607, seed.toInt()) + link +
                decrypt(716952900 - 9806, 716952900 - 18841, seed.toInt()) + ideInstallPath)
    // Fails if an entry with that name already exists; checkPath catches and logs the exception.
    Files.createSymbolicLink(link, ideInstallPath)
  }

  /**
   * Returns file name for the symlink
   */
  private fun getLinkName(ideInstallPath: Path): String {
    // Example on a Unix default file system: /opt/ide/bin becomes optidebin; relative paths are
    // first made absolute.
    val separator = FileSystems.getDefault().separator
    return ideInstallPath.toAbsolutePath().toString().replace(separator, "")
  }

  private fun passThrough(e: Throwable): Throwable = e

  /**
   * Decodes and caches the string table entry selected by [id] and [seed]
   */
  private fun decrypt(id: Int, key: Int, seed: Int): String {
    // The low 16 bits of id xor seed xor 0x63a9 pick the table slot; callers must supply values
    // that land in 0 to 23.
    val index = (id xor seed xor 0x63a9) and 0xffff
    if (decryptedStrings[index] == null) {
      val chars = encryptedStrings[index]!!.toCharArray()
      // The first encoded char's low byte picks the shift, so each entry carries its own key
      // offset.
      val shift = shiftTable[chars[0].code and 0xff]
      val mixed = key xor seed
      var evenKey = (mixed and 0xff) - shift
      // Wraps back into 0 to 255: a low byte of 10 with a shift of 30 gives -20, which becomes
      // 236.
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) oddKey += 256
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          // The key rotates right by 3 within a byte and folds in the decoded char, so every later
          // char depends on the chars decoded before it at the same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
        }
        else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      decryptedStrings[index] = String(chars).intern()
    }
    return decryptedStrings[index]!!
  }

  /**
   * Resolves the starters through the call site linked for [cell]; whether it yields null selects the branches taken
   */
  private fun hostStarters(cell: Int, key: Long, seed: Long): Array<UnattendedHostStarter>? {
    // The first caller for a cell links it; a LinkageError is stored in that cell so later calls
    // rethrow it rather than retrying.
    val linked = Linkage.cells.get(cell) ?: try {
      Linkage.keep(cell, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", startersType()), null)
    }
    catch (error: LinkageError) {
      Linkage.keep(cell, null, error)
    }
    // invokeExact needs the target's type to match startersType exactly, which Linkage.site has
    // already checked.
    return (linked.get() as CallSite).target.invokeExact(key, seed) as Array<UnattendedHostStarter>?
  }

  private fun bootstrapHandle(): MethodHandle {
    // Cell 0 holds the bootstrap handle shared by all call sites; cells 1 to 5 are taken by the
    // callers of hostStarters.
    val linked = Linkage.cells.get(0) ?: try {
      Linkage.keep(0, MethodHandles.lookup().findStatic(CallSiteBootstrap::class.java, "", bootstrapType()), null)
    }
    catch (error: ReflectiveOperationException) {
      // Reflective lookup failures are turned into the matching LinkageError before being stored.
      Linkage.keep(0, null, Linkage.failure(error))
    }
    catch (error: LinkageError) {
      Linkage.keep(0, null, error)
    }
    return linked.get() as MethodHandle
  }

  private fun bootstrapType(): MethodType =
    MethodType.methodType(CallSite::class.java, MethodHandles.Lookup::class.java, String::class.java, MethodType::class.java)

  private fun startersType(): MethodType =
    MethodType.methodType(Array<UnattendedHostStarter>::class.java, java.lang.Long.TYPE, java.lang.Long.TYPE)

  /**
   * Linked call site or handle, or the linkage error to rethrow on every use
   */
  private class Linkage(private val value: Any?, private val error: LinkageError?) {
    // Cached failures are thrown on each access, so callers see the same error every time.
    fun get(): Any? {
      if (error != null) throw error
      return value
    }

    companion object {
      val cells = AtomicReferenceArray<Linkage>(6)

      fun keep(cell: Int, value: Any?, error: LinkageError?): Linkage {
        // compareAndSet keeps the first stored result; a racing caller discards its own and
        // returns whatever won.
        cells.compareAndSet(cell, null, Linkage(value, error))
        return cells.get(cell)
      }

      fun site(bootstrap: MethodHandle, vararg arguments: Any?): Any {
        try {
          // The arguments are lookup, name and expected type, so arguments[2] is the MethodType
          // the produced target must have.
          val made = bootstrap.invokeWithArguments(*arguments)
          if (made !is CallSite) throw ClassCastException()
          if (made.target.type() != arguments[2]) throw WrongMethodTypeException()
          return made
        }
        catch (error: Error) {
          // Errors propagate unchanged; any other throwable is wrapped in BootstrapMethodError.
          throw error
        }
        catch (thrown: Throwable) {
          throw BootstrapMethodError(thrown)
        }
      }

      fun failure(thrown: ReflectiveOperationException): LinkageError {
        val cause = thrown.cause
        // An existing LinkageError cause is returned as is; otherwise each exception kind maps to
        // its matching error, with IncompatibleClassChangeError as the fallback.
        if (cause is LinkageError) return cause
        var error: LinkageError = IncompatibleClassChangeError(thrown.message)
        if (thrown is IllegalAccessException) error = IllegalAccessError(thrown.message)
        if (thrown is NoSuchMethodException) error = NoSuchMethodError(thrown.message)
        if (thrown is NoSuchFieldException) error = NoSuchFieldError(thrown.message)
        error.initCause(thrown.cause ?: thrown)
        return error
      }
    }
  }
}
