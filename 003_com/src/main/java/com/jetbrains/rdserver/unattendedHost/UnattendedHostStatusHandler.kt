/*
 * Serves an HTTP GET status endpoint for an unattended host, gated by a token read from a system
 * property or, failing that, an environment variable. Matching requests are checked against the
 * token, and any mismatch gets 403. A valid request without a command parameter gets status JSON
 * from UnattendedStatusUtil; one with a command gets 200 and then schedules closing modal dialogs
 * and exiting the application. The path prefix, parameter names and content type all come from the
 * companion's decrypt, which decodes entries of a table filled once at class init and caches each
 * result.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.impl.LaterInvocator
import com.intellij.util.application
import com.intellij.util.text.nullize
import io.netty.buffer.ByteBufAllocator
import io.netty.buffer.ByteBufUtil
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpVersion
import io.netty.handler.codec.http.QueryStringDecoder
import java.nio.CharBuffer
import java.security.MessageDigest
import kotlin.text.Charsets
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.send

class UnattendedHostStatusHandler : HttpRequestHandler() {
    private val STATUS_PREFIX = decrypt(1467141288, 1467153789, 1467122591)
    private val TOKEN_VARIABLE_NAME =
        decrypt(1467141289, 1467145904, 1467122591)

    /**
     * The property wins over the environment. nullize(true) turns a blank value into null, so a
     * blank property still falls back to the environment. The token is null when both are unset or
     * blank.
     */
    private val token = (System.getProperty(TOKEN_VARIABLE_NAME).nullize(true)
        ?: System.getenv(TOKEN_VARIABLE_NAME).nullize(true))?.toByteArray()

    override fun isSupported(request: FullHttpRequest) =
        request.method() == HttpMethod.GET && request.uri().startsWith(STATUS_PREFIX)

    /**
     * With no token configured, the handler is never accessible, so the endpoint cannot be reached
     * at all.
     */
    override fun isAccessible(request: HttpRequest) = token != null && token.isNotEmpty()

    override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
        // Only the first value of the parameter is used, and a blank value counts as absent.
        val givenToken = urlDecoder.parameters()?.get(decrypt(-37090555, -37066227, -37075910))?.firstOrNull()?.nullize(true)?.toByteArray()
        // Missing, blank and wrong tokens all get the same 403. Returning true marks the request
        // as handled, so no other handler sees it. MessageDigest.isEqual takes the same time
        // wherever the arrays differ.
        if (givenToken == null || token == null || !MessageDigest.isEqual(givenToken, token)) {
            val response = DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.FORBIDDEN)
            response.send(context.channel(), request)
            return true
        }

        val params = urlDecoder.parameters()
        val command = params?.get(decrypt(-37090554, -37089785, -37075910))
        // Only a missing parameter or an empty list reaches the status branch. A query such as
        // "?x=" with an empty value still yields a one-element list [""], so it falls through to
        // the exit path.
        if (command.isNullOrEmpty()) {
            val statusJson = UnattendedStatusUtil.getStatusJson()
            val response = DefaultFullHttpResponse(
                HttpVersion.HTTP_1_1, HttpResponseStatus.OK,
                ByteBufUtil.encodeString(ByteBufAllocator.DEFAULT, CharBuffer.wrap(statusJson), Charsets.UTF_8)
            )
            response.headers()[HttpHeaderNames.CONTENT_TYPE] = decrypt(-37090560, -37061568, -37075910)
            response.send(context.channel(), request)
            return true
        }


        // The reply is sent before anything is scheduled, so the client gets 200 before shutdown
        // begins.
        DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK).send(context.channel(), request)

        // ModalityState.any() lets this run even while a modal dialog is open. Leaving all modals
        // first allows the NON_MODAL exit task queued after it to run.
        application.invokeLater({ LaterInvocator.forceLeaveAllModals() }, ModalityState.any())
        application.invokeLater({
            // The third argument is true only when that parameter appears with at least one value.
            application.exit(true, true, !params?.get(decrypt(525825788, 525816778, 525810117)).isNullOrEmpty())
        }, ModalityState.NON_MODAL)

        return true
    }

    companion object {
        // Per-position masks for unpacking the string table chunks
        private val CHUNK_MASKS = intArrayOf(33, 107, 117, 35, 108, 90, 103)

        // Substitution table selecting the starting key from the first encrypted character
        private val KEY_TABLE = intArrayOf(
            85, 187, 52, 157, 139, 119, 188, 246, 121, 47, 23, 17, 207, 14, 41, 173,
            195, 175, 219, 37, 199, 66, 179, 120, 124, 152, 247, 146, 56, 87, 50, 192,
            227, 116, 185, 1, 255, 32, 20, 150, 212, 95, 231, 71, 156, 165, 237, 193,
            35, 233, 63, 70, 182, 225, 253, 44, 84, 222, 216, 238, 22, 54, 149, 126,
            106, 42, 234, 6, 148, 26, 79, 232, 217, 191, 213, 101, 252, 90, 108, 240,
            167, 189, 40, 73, 77, 172, 168, 15, 75, 211, 9, 16, 239, 13, 209, 132,
            31, 245, 2, 138, 223, 18, 218, 202, 244, 142, 174, 38, 143, 7, 171, 4,
            186, 137, 224, 36, 69, 76, 243, 196, 94, 151, 144, 140, 177, 220, 93, 221,
            55, 113, 248, 194, 215, 61, 105, 125, 181, 27, 103, 147, 117, 60, 184, 114,
            145, 107, 100, 122, 161, 89, 62, 91, 162, 197, 176, 8, 249, 159, 96, 241,
            24, 180, 136, 229, 109, 130, 135, 88, 58, 86, 155, 235, 163, 178, 251, 98,
            128, 68, 242, 92, 123, 29, 226, 11, 183, 131, 72, 250, 210, 204, 65, 53,
            166, 158, 118, 154, 104, 19, 5, 0, 115, 203, 49, 129, 230, 97, 205, 236,
            160, 48, 46, 190, 208, 153, 127, 28, 21, 59, 82, 51, 67, 164, 45, 12,
            206, 3, 198, 112, 34, 201, 33, 30, 64, 78, 39, 200, 81, 214, 43, 10,
            141, 99, 133, 57, 80, 25, 110, 83, 134, 74, 102, 111, 169, 254, 170, 228
        )

        /**
         * encrypted holds the raw unpacked entries. decrypted caches the decoded strings at the
         * same index.
         */
        private val encrypted: Array<String?>
        private val decrypted: Array<String?>

        init {
            val table = arrayOfNulls<String>(15)
            // The second call writes after the entries from the first, starting at the returned
            // count.
            val count = unpackChunks("", 32, 24, table, 0)
            unpackChunks("", 16, 11, table, count)
            encrypted = table
            decrypted = arrayOfNulls(15)
        }

        // Splits a packed blob into length-prefixed chunks (the first length is given) and unmasks each one
        private fun unpackChunks(blob: String, firstLength: Int, key: Int, target: Array<String?>, start: Int): Int {
            // The mask index restarts at zero for every chunk. After each chunk, the next
            // character gives the next chunk's length. The loop stops once the offset reaches the
            // blob's end and returns the next free slot.
            var count = start
            var length = firstLength
            var offset = 0
            while (true) {
                val chars = blob.substring(offset, offset + length).toCharArray()
                for (i in chars.indices) {
                    chars[i] = (chars[i].code xor (key xor CHUNK_MASKS[i % 7])).toChar()
                }
                target[count++] = String(chars).intern()
                offset += length
                if (offset >= blob.length) {
                    return count
                }
                length = blob[offset].code
                offset++
            }
        }

        private fun decrypt(selector: Int, key: Int, seed: Int): String {
            val index = (selector xor seed xor 0x4f37) and 0xffff
            decrypted[index]?.let { return it }
            val chars = encrypted[index]!!.toCharArray()
            // KEY_TABLE has 256 entries, so the masked low byte of the first character is always a
            // valid position.
            val shift = KEY_TABLE[chars[0].code and 0xff]
            val mixed = key xor seed
            // Negative results wrap into 0..255. For example, a low byte of 50 with a shift of 200
            // gives -150, which becomes 106.
            var evenKey = (mixed and 0xff) - shift
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - shift
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions use separate rolling keys fed by the decoded characters
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor evenKey).toChar()
                    // The step is an 8-bit rotate right by 3 (0x01 becomes 0x20), then XORed with
                    // the decoded character. So each character depends on every earlier character
                    // of the same parity.
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                }
            }
            // The result is cached, so later calls with the same index skip decoding.
            val result = String(chars).intern()
            decrypted[index] = result
            return result
        }
    }
}
