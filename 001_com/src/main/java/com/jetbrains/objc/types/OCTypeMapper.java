/*
 * Finds the byte size of a C scalar type as seen from one file's resolve context. Fixed-size types
 * return their built-in default at once. Other types first read a size cached on the file's
 * resolve configuration, then fall back to parsing the matching predefined size macro, and finally
 * to the default. The chosen size is cached on the configuration, so later calls skip the macro
 * lookup.
 */
package com.jetbrains.objc.types;

import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiFile;
import com.jetbrains.cidr.lang.OCLog;
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext;
import com.jetbrains.cidr.lang.psi.OCFile;
import com.jetbrains.cidr.lang.symbols.cpp.OCMacroSymbol;
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Bytes focused objectiveC type mapper
 * Helps calculating type sizes
 */
public class OCTypeMapper {

    /**
     * Each constant pairs a size macro name with a default size in bytes; constants given
     * fixedMarker have no macro and no key.
     */
    public enum CTypeId {
        BOOL(fixedMarker, BIT_8),
        SIGNED_CHAR(fixedMarker, BIT_8),
        CHAR(fixedMarker, BIT_8),
        CHAR16_T(fixedMarker, BIT_16),
        CHAR32_T(fixedMarker, BIT_32),
        WCHAR_T("__SIZEOF_WCHAR_T__", BIT_32),
        SHORT("__SIZEOF_SHORT__", BIT_16),
        INT("__SIZEOF_INT__", BIT_32),
        LONG("__SIZEOF_LONG__", BIT_32),
        POINTER("__SIZEOF_POINTER__", BIT_32),
        LONG_LONG("__SIZEOF_LONG_LONG__", BIT_64),
        FLOAT("__SIZEOF_FLOAT__", BIT_32),
        DOUBLE("__SIZEOF_DOUBLE__", BIT_64),
        LONG_DOUBLE("__SIZEOF_LONG_DOUBLE__", BIT_64);

        final Key<Short> myKey;
        final short myDefByteCount;

        CTypeId(@NotNull @NonNls String keyName, short size) {
            // Identity comparison works because these constants pass the same interned literal as
            // fixedMarker; any other name gets its own Key.
            myKey = (fixedMarker == keyName) ? null : new Key<Short>(keyName);
            myDefByteCount = size;
        }

        @Nullable
        Key<Short> getKey() {
            return myKey;
        }

        short getDefaultSizeInBytes() {
            return myDefByteCount;
        }
    }

    private static final String fixedMarker = "Fixed";

    /**
     * Values are byte counts, so BIT_32 is 4 bytes for a 32-bit type.
     */
    public static final short BIT_8 = 1;
    public static final short BIT_16 = 2;
    public static final short BIT_32 = 4;
    public static final short BIT_64 = 8;

    public static int getBytes(@NotNull PsiFile file, @NotNull CTypeId id) {
        final Key<Short> key = id.getKey();
        if (key == null) return id.getDefaultSizeInBytes();
        // The cast requires the file to be an OCFile; any other PsiFile throws ClassCastException.
        final OCInclusionContext context = OCInclusionContext.initialForFile((OCFile) file, true);
        final OCResolveConfiguration configuration = context.getConfiguration();
        final Short fromKey = configuration != null ? configuration.getUserData(key) : null;
        if (fromKey != null) return fromKey;
        Short rc = id.getDefaultSizeInBytes();
        // Looks up the predefined macro named by the key's string form, such as __SIZEOF_INT__.
        final OCMacroSymbol result = context.getDefinition(key.toString());
        if (result != null) {
            try {
                // A substitution of "8" for LONG gives 8 in place of the default 4; a non-numeric
                // substitution is logged and the default is kept.
                rc = Short.parseShort(result.getSubstitution());
            } catch (NumberFormatException e) {
                OCLog.LOG.error("Bad size macro value:" + result);
            }
        }
        // The size is cached even when it is the default, so the next call returns it from the
        // configuration lookup above; with no configuration, every call repeats the macro lookup.
        if (configuration != null) {
            configuration.putUserData(key, rc);
        }
        return rc;
    }


}
