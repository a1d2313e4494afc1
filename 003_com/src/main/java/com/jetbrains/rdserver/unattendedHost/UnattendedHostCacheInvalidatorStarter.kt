/*
 * Implements a command-line application starter that clears the IDE caches and resets the
 * configuration, then terminates the process with the command's exit code. `start` hands its
 * arguments to `processExternalCommandLine`, which logs each step. It asks
 * `InvalidateCacheService` to invalidate caches, then writes the clean-config marker and returns
 * exit code 0. Every command name and log message is obtained through `decodeString`. That method
 * reads a companion-level table filled by `unpackStrings` and caches each decoded entry in
 * `stringCache`. Both arrays must be initialized before any property or call that decodes a
 * string.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.ide.InvalidateCacheService
import com.intellij.openapi.application.CustomConfigMigrationOption
import com.intellij.openapi.application.ModernApplicationStarter
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.Logger
import org.apache.commons.cli.Options

class UnattendedHostCacheInvalidatorStarter : ModernApplicationStarter() {
  override val commandName: String
    get() = decodeString(-500114444, -500112810, 102491304712944L.toInt())

  /**
   * Runs the whole command in-process and ends the JVM, so nothing after the invalidation work
   * returns to the caller.
   */
  override suspend fun start(args: List<String>) {
    val cliResult = processExternalCommandLine(args, null)
    // The process exit status is the `exitCode` of the `CliResult`, which is 0 whenever processing
    // finishes without throwing.
    System.exit(cliResult.exitCode)
    throw RuntimeException(decodeString(1638691499, -1638663989, 124110031287214L.toInt()))
  }

  /**
   * Returning true lets invocations from an already running instance be routed to
   * `processExternalCommandLine` instead of `start`.
   */
  override fun canProcessExternalCommandLine(): Boolean {
    return true
  }

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    // One salt is shared by every `decodeString` call in this method. It is combined with each id
    // to pick the table slot and with each mix value to derive the keys.
    val salt = 33321727801452L.toInt()
    logger.info(decodeString(-1371522709, 1371520289, salt))

    val systemPath = PathManager.getSystemPath()
    logger.info(decodeString(-1371522708, -1371528025, salt) + systemPath)

    // The predicate passes only invalidators whose `description` is null to the invalidation.
    InvalidateCacheService.invalidateCaches { it.description == null }
    logger.info(decodeString(-1371522707, -1371524286, salt))

    logger.info(decodeString(-1371522706, 1371522532, salt))
    val configPath = PathManager.getConfigPath()
    logger.info(decodeString(-1371522705, -1371511981, salt) + configPath)

    // Must run after the cache invalidation; it writes the marker that the platform reads on its
    // next start to begin with a clean configuration.
    CustomConfigMigrationOption.StartWithCleanConfig.writeConfigMarkerFile()
    logger.info(decodeString(-1371522720, 1371516985, salt))

    // The result is fixed at 0 with no message; failures surface only as exceptions thrown from
    // the calls above.
    return CliResult(0, null)
  }

  companion object {
    /**
     * Declared before `commandName` and `cliPrefix` because their initializers call
     * `decodeString`. Moving these two arrays below them would leave them null during companion
     * initialization.
     */
    private val stringTable: Array<String?> = unpackStrings()
    /**
     * Holds one lazily decoded string per table slot; its size must equal the 13 entries
     * `unpackStrings` produces.
     */
    private val stringCache: Array<String?> = arrayOfNulls(13)

    @JvmField
    val commandName: String = decodeString(-1641425980, -1641415718, 27137244811979L.toInt())

    @JvmField
    val cliPrefix: String = decodeString(-1641425981, 1641422884, 27137244811979L.toInt())

    private val logger: Logger = Logger.getInstance(UnattendedHostCacheInvalidatorStarter::class.java)

    /**
     * No options are added here, so the set starts empty.
     */
    val cliOptions: Options = Options()

    // Splits each packed segment into chunks (the first 16 chars long, later ones prefixed by their length)
    // and unmasks every chunk with the segment's key.
    private fun unpackStrings(): Array<String?> {
      val table = arrayOfNulls<String>(13)
      var index = 0
      // Each pair holds packed text and the key its chunks are unmasked with. Table entries are
      // filled in this order, so the total chunk count must not exceed 13.
      val segments = arrayOf("" to 86, "" to 32)
      for ((data, key) in segments) {
        var length = 16
        var pos = 0
        while (true) {
          table[index++] = unmask(data.substring(pos, pos + length), key)
          pos += length
          if (pos >= data.length) break
          // The character after a chunk gives the next chunk's length and is then skipped. If its
          // code is 5, the next chunk is the five characters that follow it.
          length = data[pos].code
          pos++
        }
      }
      return table
    }

    private fun unmask(chunk: String, key: Int): String {
      val cs = chunk.toCharArray()
      for (j in cs.indices) {
        // The per-position mask cycles with period 7, so characters 0 and 7 of a chunk share a
        // mask.
        val mask = when (j % 7) {
          0 -> 109
          1 -> 27
          2 -> 14
          3 -> 115
          4 -> 116
          5 -> 31
          else -> 118
        }
        // XOR with `key xor mask` is its own inverse, so the same routine both packs and unpacks a
        // chunk.
        cs[j] = (cs[j].code xor (key xor mask)).toChar()
      }
      return String(cs).intern()
    }

    // Decodes a table entry once and caches the result.
    private fun decodeString(id: Int, mix: Int, salt: Int): String {
      // The low 16 bits pick the slot; for the arrays above the result must fall in 0..12 or the
      // lookup throws.
      val slot = (id xor salt xor 0xffff8104.toInt()) and 0xffff
      if (stringCache[slot] == null) {
        val cs = stringTable[slot]!!.toCharArray()
        // The offset comes from the low byte of the entry's first character, taken before any
        // decoding, through a fixed 256-entry lookup.
        val offset = when (cs[0].code and 0xff) {
          0 -> 208
          1 -> 21
          2 -> 221
          3 -> 124
          4 -> 58
          5 -> 165
          6 -> 1
          7 -> 171
          8 -> 255
          9 -> 203
          10 -> 56
          11 -> 104
          12 -> 15
          13 -> 68
          14 -> 228
          15 -> 213
          16 -> 196
          17 -> 191
          18 -> 163
          19 -> 54
          20 -> 240
          21 -> 81
          22 -> 17
          23 -> 126
          24 -> 43
          25 -> 53
          26 -> 65
          27 -> 7
          28 -> 219
          29 -> 174
          30 -> 50
          31 -> 224
          32 -> 52
          33 -> 241
          34 -> 225
          35 -> 77
          36 -> 216
          37 -> 35
          38 -> 173
          39 -> 161
          40 -> 185
          41 -> 222
          42 -> 61
          43 -> 215
          44 -> 192
          45 -> 199
          46 -> 237
          47 -> 71
          48 -> 120
          49 -> 87
          50 -> 131
          51 -> 230
          52 -> 47
          53 -> 18
          54 -> 206
          55 -> 186
          56 -> 2
          57 -> 22
          58 -> 129
          59 -> 5
          60 -> 254
          61 -> 36
          62 -> 205
          63 -> 170
          64 -> 209
          65 -> 26
          66 -> 98
          67 -> 64
          68 -> 111
          69 -> 188
          70 -> 238
          71 -> 41
          72 -> 141
          73 -> 33
          74 -> 14
          75 -> 246
          76 -> 69
          77 -> 105
          78 -> 145
          79 -> 150
          80 -> 12
          81 -> 67
          82 -> 122
          83 -> 94
          84 -> 159
          85 -> 88
          86 -> 180
          87 -> 0
          88 -> 92
          89 -> 135
          90 -> 223
          91 -> 193
          92 -> 49
          93 -> 3
          94 -> 248
          95 -> 158
          96 -> 91
          97 -> 73
          98 -> 46
          99 -> 84
          100 -> 4
          101 -> 168
          102 -> 149
          103 -> 176
          104 -> 156
          105 -> 25
          106 -> 227
          107 -> 79
          108 -> 153
          109 -> 31
          110 -> 93
          111 -> 177
          112 -> 66
          113 -> 202
          114 -> 138
          115 -> 140
          116 -> 27
          117 -> 245
          118 -> 121
          119 -> 147
          120 -> 11
          121 -> 250
          122 -> 198
          123 -> 148
          124 -> 200
          125 -> 217
          126 -> 70
          127 -> 247
          128 -> 114
          129 -> 210
          130 -> 142
          131 -> 34
          132 -> 144
          133 -> 229
          134 -> 19
          135 -> 51
          136 -> 152
          137 -> 39
          138 -> 183
          139 -> 155
          140 -> 82
          141 -> 220
          142 -> 42
          143 -> 127
          144 -> 10
          145 -> 167
          146 -> 89
          147 -> 38
          148 -> 239
          149 -> 57
          150 -> 78
          151 -> 197
          152 -> 62
          153 -> 132
          154 -> 130
          155 -> 101
          156 -> 74
          157 -> 90
          158 -> 8
          159 -> 249
          160 -> 83
          161 -> 128
          162 -> 211
          163 -> 32
          164 -> 234
          165 -> 232
          166 -> 179
          167 -> 29
          168 -> 242
          169 -> 244
          170 -> 231
          171 -> 212
          172 -> 204
          173 -> 102
          174 -> 55
          175 -> 146
          176 -> 194
          177 -> 137
          178 -> 207
          179 -> 178
          180 -> 40
          181 -> 59
          182 -> 184
          183 -> 16
          184 -> 172
          185 -> 139
          186 -> 125
          187 -> 252
          188 -> 253
          189 -> 123
          190 -> 72
          191 -> 75
          192 -> 181
          193 -> 30
          194 -> 136
          195 -> 214
          196 -> 236
          197 -> 157
          198 -> 133
          199 -> 226
          200 -> 164
          201 -> 251
          202 -> 218
          203 -> 85
          204 -> 95
          205 -> 76
          206 -> 169
          207 -> 45
          208 -> 189
          209 -> 117
          210 -> 13
          211 -> 233
          212 -> 99
          213 -> 154
          214 -> 195
          215 -> 134
          216 -> 103
          217 -> 107
          218 -> 166
          219 -> 116
          220 -> 28
          221 -> 20
          222 -> 201
          223 -> 60
          224 -> 109
          225 -> 243
          226 -> 96
          227 -> 160
          228 -> 112
          229 -> 100
          230 -> 119
          231 -> 143
          232 -> 190
          233 -> 24
          234 -> 97
          235 -> 151
          236 -> 113
          237 -> 9
          238 -> 182
          239 -> 44
          240 -> 175
          241 -> 80
          242 -> 110
          243 -> 162
          244 -> 48
          245 -> 115
          246 -> 106
          247 -> 6
          248 -> 37
          249 -> 63
          250 -> 118
          251 -> 86
          252 -> 235
          253 -> 23
          254 -> 187
          else -> 108
        }
        val mixed = mix xor salt
        // Subtracting the offset can go negative, and adding 256 wraps it back into a byte. A low
        // byte of 10 with offset 30 gives -20, then 236.
        var evenKey = (mixed and 0xff) - offset
        if (evenKey < 0) {
          evenKey += 256
        }
        // The odd-position key starts from bits 8–15 of the mixed value, wrapped the same way.
        var oddKey = ((mixed and 0xffff) ushr 8) - offset
        if (oddKey < 0) {
          oddKey += 256
        }
        // Even and odd positions use separate key streams. Each key advances only after its
        // character is decoded, so characters must be processed in index order.
        for (j in cs.indices) {
          if (j % 2 == 0) {
            cs[j] = (cs[j].code xor evenKey).toChar()
            // `(k ushr 3) or (k shl 5)` masked to 8 bits rotates the key right by three (1 becomes
            // 32). The rotated key is then XORed with the character just decoded.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor cs[j].code) and 0xff
          } else {
            cs[j] = (cs[j].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor cs[j].code) and 0xff
          }
        }
        // Only the first call per slot decodes; later calls return this cached, interned instance.
        stringCache[slot] = String(cs).intern()
      }
      return stringCache[slot]!!
    }
  }
}
