/*
 * Catalogs compiler feature names in string arrays, assigns each a language standard in one lookup
 * map, and derives a set of unsupported Clang features and a map of built-ins replaced by macro
 * text. Static fields are initialized top to bottom, so FAKE_BUILT_INS and TYPE_TRAITS_ALL must
 * stay above UNSUPPORTED_CLANG_FEATURES, whose initializer reads them; placed below it, they would
 * still be null when read. Callers query the map through getFeatureStandard and getAllFeatures.
 */
package com.jetbrains.objc.workspace.compiler;

import com.jetbrains.cidr.lang.OCLanguageStandard;

import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Known compiler feature names and the language standard each of them belongs to.
 */
public class OCCompilerFeatures {

  /**
   * Clang attribute features, mapped to UNKNOWN rather than a standard; "enumerator_attributes"
   * also appears in CLANG_EXTENSIONS, which has no effect because both lists map to UNKNOWN.
   */
  private static final String[] CLANG_ATTRIBUTES = {
    "attribute_analyzer_noreturn",
    "attribute_availability",
    "attribute_availability_with_message",
    "attribute_cf_consumed",
    "attribute_cf_returns_not_retained",
    "attribute_cf_returns_retained",
    "attribute_deprecated_with_message",
    "attribute_ext_vector_type",
    "attribute_ns_consumed",
    "attribute_ns_consumes_self",
    "attribute_ns_returns_not_retained",
    "attribute_ns_returns_retained",
    "attribute_objc_ivar_unused",
    "attribute_objc_method_family",
    "attribute_overloadable",
    "attribute_unavailable_with_message",
    "attribute_unused_on_fields",
    "enumerator_attributes",
  };

  public static final String[] TYPE_TRAITS_CLANG_ONLY = {
    "is_convertible_to",
    "is_literal",
    "is_sealed",
    "is_trivially_assignable",
    "is_trivially_constructible",
    "is_trivially_copyable",
  };

  public static final String[] TYPE_TRAITS_GCC_CLANG = {
    "has_nothrow_assign",
    "has_nothrow_constructor",
    "has_nothrow_copy",
    "has_trivial_assign",
    "has_trivial_constructor",
    "has_trivial_copy",
    "has_trivial_destructor",
    "has_virtual_destructor",
    "is_abstract",
    "is_base_of",
    "is_class",
    "is_empty",
    "is_enum",
    "is_final",
    "is_pod",
    "is_polymorphic",
    "is_standard_layout",
    "is_trivial",
    "is_union",
    "underlying_type",
  };

  /**
   * Union of both trait lists with the GCC/Clang names first: 20 plus 6 gives 26 names, all read
   * by unsupportedClangFeatures.
   */
  public static final String[] TYPE_TRAITS_ALL = ArrayUtil.mergeArrays(TYPE_TRAITS_GCC_CLANG, TYPE_TRAITS_CLANG_ONLY);

  /**
   * Must be initialized before UNSUPPORTED_CLANG_FEATURES, whose initializer removes these keys.
   */
  public static final Map<String, String> FAKE_BUILT_INS = createFakeBuiltIns();

  /**
   * The shared GCC/Clang type traits count as C++98 features here, while the Clang-only traits are
   * filed under CLANG_EXTENSIONS and so map to UNKNOWN.
   */
  private static final String[] CPP98_FEATURES = ArrayUtil.mergeArrays(TYPE_TRAITS_GCC_CLANG, new String[]{
    "cxx_rtti", "cxx_exceptions"
  });

  private static final String[] CPP11_FEATURES = {
    "cxx_access_control_sfinae",
    "cxx_alias_templates",
    "cxx_alignas",
    "cxx_atomic",
    "cxx_attributes",
    "cxx_auto_type",
    "cxx_constexpr",
    "cxx_decltype",
    "cxx_decltype_incomplete_return_types",
    "cxx_default_function_template_args",
    "cxx_defaulted_functions",
    "cxx_delegating_constructors",
    "cxx_deleted_functions",
    "cxx_explicit_conversions",
    "cxx_generalized_initializers",
    "cxx_implicit_moves",
    "cxx_inheriting_constructors",
    "cxx_inline_namespaces",
    "cxx_lambdas",
    "cxx_local_type_template_args",
    "cxx_noexcept",
    "cxx_nonstatic_member_init",
    "cxx_nullptr",
    "cxx_override_control",
    "cxx_range_for",
    "cxx_raw_string_literals",
    "cxx_reference_qualified_functions",
    "cxx_rvalue_references",
    "cxx_static_assert",
    "cxx_strong_enums",
    "cxx_thread_local",
    "cxx_trailing_return",
    "cxx_unicode_literals",
    "cxx_unrestricted_unions",
    "cxx_user_literals",
    "cxx_variadic_templates",
    };

  private static final String[] CPP14_FEATURES = {
    "cxx_aggregate_nsdmi",
    "cxx_binary_literals",
    "cxx_contextual_conversions",
    "cxx_decltype_auto",
    "cxx_generic_lambda",
    "cxx_init_captures",
    "cxx_relaxed_constexpr",
    "cxx_return_type_deduction",
    "cxx_runtime_array",
    "cxx_variable_templates",
  };

  private static final String[] C11_FEATURES = {
    "c_alignas",
    "c_atomic",
    "c_generic_selections",
    "c_static_assert",
    "c_thread_local",
  };

  private static final String[] CLANG_EXTENSIONS = ArrayUtil.mergeArrays(TYPE_TRAITS_CLANG_ONLY, new String[]{
    "address_sanitizer",
    "blocks",
    "c_thread_safety_attributes",
    "dataflow_sanitizer",
    "enumerator_attributes",
    "memory_sanitizer",
    "modules",
    "thread_sanitizer",
    "tls",
  });

  private static final String[] OBJC_FEATURES = {
    "objc_arr",
    "objc_arc",
    "objc_arc_weak",
    "objc_default_synthesize_properties",
    "objc_fixed_enum",
    "objc_instancetype",
    "objc_modules",
    "objc_nonfragile_abi",
    "objc_property_explicit_atomic",
    "objc_protocol_qualifier_mangling",
    "objc_weak_class",
    "ownership_holds",
    "ownership_returns",
    "ownership_takes",
    "objc_bool",
    "objc_subscripting",
    "objc_array_literals",
    "objc_dictionary_literals",
    "objc_boxed_expressions",
    "arc_cf_code_audited",
  };

  /**
   * Computed once at class load: 3 named features plus 26 traits, minus the one fake built-in,
   * leaves 28 entries.
   */
  public static final Set<String> UNSUPPORTED_CLANG_FEATURES = unsupportedClangFeatures();

  private static final Map<String, OCLanguageStandard> FEATURE_STANDARDS;
  static {
    // A later addFeatures call overwrites an earlier mapping for the same name, so for a name
    // listed twice the last call decides its standard.
    final Map<String, OCLanguageStandard> map = new HashMap<String, OCLanguageStandard>();

    addFeatures(map, C11_FEATURES, OCLanguageStandard.C11);
    addFeatures(map, CPP98_FEATURES, OCLanguageStandard.CPP98);
    addFeatures(map, CPP11_FEATURES, OCLanguageStandard.CPP11);
    addFeatures(map, CPP14_FEATURES, OCLanguageStandard.CPP14);

    // Extensions, Objective-C features and attributes belong to no standard, but they are still
    // added so that getAllFeatures lists them.
    addFeatures(map, CLANG_EXTENSIONS, OCLanguageStandard.UNKNOWN);
    addFeatures(map, OBJC_FEATURES, OCLanguageStandard.UNKNOWN);
    addFeatures(map, CLANG_ATTRIBUTES, OCLanguageStandard.UNKNOWN);

    FEATURE_STANDARDS = map;
  }

  /**
   * Builds a fresh mutable set, then wraps it read-only. Names that have a fake built-in are
   * removed because the macro text stands in for them; for example, is_base_of is dropped.
   */
  public static Set<String> unsupportedClangFeatures() {
    final Set<String> knownFeatures = ContainerUtil.set(
      "cxx_access_control_sfinae",
      "cxx_constexpr",
      "cxx_user_literals"
    );
    Collections.addAll(knownFeatures, TYPE_TRAITS_ALL);
    for (String feature : FAKE_BUILT_INS.keySet()) {
      knownFeatures.remove(feature);
    }
    return Collections.unmodifiableSet(knownFeatures);
  }

  private static Map<String, String> createFakeBuiltIns() {
    Map<String, String> builtIns = new HashMap<String, String>();
    // The value is a #define for __is_base_of built from is_class and is_convertible, keyed by the
    // feature name without the leading underscores.
    builtIns.put("is_base_of", "#define __is_base_of(_Bp, _Dp) "
           + "is_class<_Bp>::value && is_class<_Dp>::value && is_convertible<_Dp, _Bp>::value");
    return Collections.unmodifiableMap(builtIns);
  }

  private static void addFeatures(Map<String, OCLanguageStandard> map, String[] features, OCLanguageStandard standard) {
    for (String feature : features) {
      map.put(feature, standard);
    }
  }

  @NotNull
  public static OCLanguageStandard getFeatureStandard(String feature) {
    // Names not in any list, null included, yield UNKNOWN instead of null, which keeps the
    // @NotNull contract.
    final OCLanguageStandard result = FEATURE_STANDARDS.get(feature);
    return result == null ? OCLanguageStandard.UNKNOWN : result;
  }

  @NotNull
  public static Collection<String> getAllFeatures() {
    // Returns the key set of the shared map, so each listed name appears once even where lists
    // overlap.
    return FEATURE_STANDARDS.keySet();
  }

}
