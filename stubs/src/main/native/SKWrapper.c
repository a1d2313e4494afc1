// Stand-in for the native service: libSKWrapper, the helper that calls sourcekitd's variant functions for Java. Each
// wrapped_* function gets the sourcekitd function to call and a variant as its three words, rebuilds the variant
// and calls the function. Dictionary iteration hands sourcekitd a C callback with the Java callback as context (see
// the sourcekitd stand-in). Completion results are not serialized here: the buffer holds a zero length.
#include <stdbool.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct { uint64_t data[3]; } sourcekitd_variant_t;
typedef bool (*java_applier)(void *key, int64_t d0, int64_t d1, int64_t d2);

static sourcekitd_variant_t variant(int64_t d0, int64_t d1, int64_t d2) {
  sourcekitd_variant_t v = {{(uint64_t)d0, (uint64_t)d1, (uint64_t)d2}};
  return v;
}

static void put(sourcekitd_variant_t v, int64_t *ret) { memcpy(ret, v.data, sizeof v.data); }

void wrapped_sourcekitd_response_get_value(sourcekitd_variant_t (*get_value)(void *), void *response, int64_t *ret) {
  put(get_value(response), ret);
}

int wrapped_sourcekitd_variant_get_type(int (*get_type)(sourcekitd_variant_t), int64_t d0, int64_t d1, int64_t d2) {
  return get_type(variant(d0, d1, d2));
}

static bool call_java(void *key, sourcekitd_variant_t value, void *context) {
  return ((java_applier)context)(key, (int64_t)value.data[0], (int64_t)value.data[1], (int64_t)value.data[2]);
}

int wrapped_sourcekitd_variant_dictionary_apply(bool (*apply)(sourcekitd_variant_t, bool (*)(void *, sourcekitd_variant_t, void *), void *),
                                                int64_t d0, int64_t d1, int64_t d2, java_applier applier) {
  return apply(variant(d0, d1, d2), call_java, (void *)applier);
}

const char *wrapped_sourcekitd_variant_dictionary_get_string(const char *(*get_string)(sourcekitd_variant_t, void *),
                                                             int64_t d0, int64_t d1, int64_t d2, void *key) {
  return get_string(variant(d0, d1, d2), key);
}

size_t wrapped_sourcekitd_variant_array_get_count(size_t (*get_count)(sourcekitd_variant_t), int64_t d0, int64_t d1, int64_t d2) {
  return get_count(variant(d0, d1, d2));
}

void wrapped_sourcekitd_variant_array_get_value(sourcekitd_variant_t (*get_value)(sourcekitd_variant_t, size_t),
                                                int64_t d0, int64_t d1, int64_t d2, size_t index, int64_t *ret) {
  put(get_value(variant(d0, d1, d2), index), ret);
}

int wrapped_sourcekitd_variant_bool_get_value(bool (*get_value)(sourcekitd_variant_t), int64_t d0, int64_t d1, int64_t d2) {
  return get_value(variant(d0, d1, d2));
}

int64_t wrapped_sourcekitd_variant_int64_get_value(int64_t (*get_value)(sourcekitd_variant_t), int64_t d0, int64_t d1, int64_t d2) {
  return get_value(variant(d0, d1, d2));
}

const char *wrapped_sourcekitd_variant_string_get_ptr(const char *(*get_ptr)(sourcekitd_variant_t), int64_t d0, int64_t d1, int64_t d2) {
  return get_ptr(variant(d0, d1, d2));
}

void *wrapped_sourcekitd_variant_uid_get_value(void *(*get_value)(sourcekitd_variant_t), int64_t d0, int64_t d1, int64_t d2) {
  return get_value(variant(d0, d1, d2));
}

const char *wrapped_sourcekitd_uid_get_string_ptr(const char *(*get_string)(void *), void *uid) {
  return get_string(uid);
}

void *get_completion_result_bytes(void *get_type, void *dictionary_get_string, void *array_get_count, void *array_get_value,
                                  void *bool_get_value, void *int64_get_value, void *string_get_ptr, void *uid_get_value,
                                  void *uid_get_string, void *dictionary_apply, int64_t d0, int64_t d1, int64_t d2) {
  return calloc(1, sizeof(int32_t));
}
