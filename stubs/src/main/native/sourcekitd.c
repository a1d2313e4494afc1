// Stand-in for the native service: sourcekitd (the in-process SourceKit library of a Swift toolchain), built into
// the stand-in toolchain as usr/lib/libsourcekitdInProc.so. It keeps SourceKit's C interface: uids, request
// objects (dictionaries, arrays, strings, integers), synchronous requests and responses read as variants. It answers
// the module-interface requests by reading the toolchain folder it lies in: a module's interface is the file
// usr/lib/swift/<platform>/<Module>.swiftmodule/<target>.swiftinterface (or one found through an -I search path),
// chosen by the request's -target. Other requests get an empty answer; there are no notifications.
// Dictionary iteration takes a C callback and a context (the real library takes a block); the stand-in
// libSKWrapper calls it so.
#define _GNU_SOURCE
#include <dirent.h>
#include <dlfcn.h>
#include <pthread.h>
#include <stdbool.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

typedef struct uid_entry { char *name; struct uid_entry *next; } uid_entry;
typedef enum { T_NULL, T_DICT, T_ARRAY, T_INT64, T_STRING, T_UID, T_BOOL } obj_type;
typedef struct obj {
  obj_type type;
  int refs;
  int64_t i;              /* T_INT64, T_BOOL */
  char *s;                /* T_STRING */
  uid_entry *uid;         /* T_UID */
  size_t count, cap;      /* T_DICT, T_ARRAY */
  uid_entry **keys;       /* T_DICT */
  struct obj **values;    /* T_DICT, T_ARRAY */
} obj;
typedef struct { int error; int kind; char *description; obj *value; } response;
typedef struct { uint64_t data[3]; } sourcekitd_variant_t;

static uid_entry *uids;
static pthread_mutex_t uids_lock = PTHREAD_MUTEX_INITIALIZER;

static uid_entry *uid_of(const char *name) {
  pthread_mutex_lock(&uids_lock);
  uid_entry *u = uids;
  while (u && strcmp(u->name, name)) u = u->next;
  if (!u) {
    u = calloc(1, sizeof *u);
    u->name = strdup(name);
    u->next = uids;
    uids = u;
  }
  pthread_mutex_unlock(&uids_lock);
  return u;
}

static obj *new_obj(obj_type type) { obj *o = calloc(1, sizeof *o); o->type = type; o->refs = 1; return o; }
static obj *retain(obj *o) { if (o) o->refs++; return o; }

static void release(obj *o) {
  if (!o || --o->refs > 0) return;
  for (size_t k = 0; k < o->count; k++) release(o->values[k]);
  free(o->keys); free(o->values); free(o->s); free(o);
}

static void grow(obj *o) {
  if (o->count < o->cap) return;
  o->cap = o->cap ? o->cap * 2 : 8;
  o->values = realloc(o->values, o->cap * sizeof *o->values);
  if (o->type == T_DICT) o->keys = realloc(o->keys, o->cap * sizeof *o->keys);
}

static void dict_set(obj *dict, uid_entry *key, obj *value) {
  if (!dict || dict->type != T_DICT || !key) { release(value); return; }
  for (size_t k = 0; k < dict->count; k++) {
    if (dict->keys[k] == key) { release(dict->values[k]); dict->values[k] = value; return; }
  }
  grow(dict);
  dict->keys[dict->count] = key;
  dict->values[dict->count++] = value;
}

static obj *dict_get(obj *dict, const char *key) {
  if (!dict || dict->type != T_DICT) return NULL;
  uid_entry *u = uid_of(key);
  for (size_t k = 0; k < dict->count; k++) if (dict->keys[k] == u) return dict->values[k];
  return NULL;
}

static obj *string_obj(const char *s) { obj *o = new_obj(T_STRING); o->s = strdup(s ? s : ""); return o; }

/* ---- the C interface: setup, uids and requests */

void sourcekitd_initialize(void) {}
void sourcekitd_shutdown(void) {}
void sourcekitd_set_notification_handler(void *receiver) { (void)receiver; }

void *sourcekitd_uid_get_from_cstr(const char *string) { return string ? uid_of(string) : NULL; }
const char *sourcekitd_uid_get_string_ptr(void *uid) { return uid ? ((uid_entry *)uid)->name : NULL; }

void *sourcekitd_request_string_create(const char *string) { return string_obj(string); }

void *sourcekitd_request_array_create(void **objects, size_t count) {
  obj *array = new_obj(T_ARRAY);
  for (size_t k = 0; k < count; k++) { grow(array); array->values[array->count++] = retain(objects[k]); }
  return array;
}

void *sourcekitd_request_dictionary_create(void **keys, void **values, size_t count) {
  obj *dict = new_obj(T_DICT);
  for (size_t k = 0; k < count && keys && values; k++) dict_set(dict, keys[k], retain(values[k]));
  return dict;
}

void sourcekitd_request_dictionary_set_uid(void *dict, void *key, void *uid) {
  obj *o = new_obj(T_UID); o->uid = uid; dict_set(dict, key, o);
}
void sourcekitd_request_dictionary_set_int64(void *dict, void *key, int64_t value) {
  obj *o = new_obj(T_INT64); o->i = value; dict_set(dict, key, o);
}
void sourcekitd_request_dictionary_set_string(void *dict, void *key, const char *string) {
  dict_set(dict, key, string_obj(string));
}
void sourcekitd_request_dictionary_set_value(void *dict, void *key, void *value) { dict_set(dict, key, retain(value)); }
void sourcekitd_request_release(void *object) { release(object); }

/* ---- module interfaces */

static char *read_file(const char *path) {
  FILE *f = fopen(path, "rb");
  if (!f) return NULL;
  fseek(f, 0, SEEK_END);
  long size = ftell(f);
  fseek(f, 0, SEEK_SET);
  char *text = malloc(size + 1);
  size_t n = fread(text, 1, size, f);
  text[n] = 0;
  fclose(f);
  return text;
}

static bool is_dir(const char *path) { struct stat st; return !stat(path, &st) && S_ISDIR(st.st_mode); }

/* usr/lib of the toolchain: the folder this library lies in. */
static void library_dir(char *out, size_t size) {
  Dl_info info;
  out[0] = 0;
  if (dladdr((void *)library_dir, &info) && info.dli_fname) {
    snprintf(out, size, "%s", info.dli_fname);
    char *slash = strrchr(out, '/');
    if (slash) *slash = 0;
  }
}

/* The platform folder and interface file name a target triple stands for (the triple without the OS version, Apple's
   macosx spelled macos): arm64-apple-macosx13.0 gives macosx and arm64-apple-macos.swiftinterface;
   arm64-apple-ios17.0-simulator gives iphonesimulator and arm64-apple-ios-simulator.swiftinterface;
   x86_64-unknown-linux-gnu gives linux and x86_64-unknown-linux-gnu.swiftinterface. */
static void target_names(const char *triple, char *platform, char *file, size_t size) {
  char arch[64] = "arm64", vendor[64] = "apple", os[64] = "macos", env[64] = "";
  const char *a = triple ? strchr(triple, '-') : NULL;
  const char *b = a ? strchr(a + 1, '-') : NULL;
  if (a && b) {
    snprintf(arch, sizeof arch, "%.*s", (int)(a - triple), triple);
    snprintf(vendor, sizeof vendor, "%.*s", (int)(b - a - 1), a + 1);
    const char *c = strchr(b + 1, '-');
    snprintf(os, sizeof os, "%.*s", c ? (int)(c - b - 1) : (int)strlen(b + 1), b + 1);
    if (c) snprintf(env, sizeof env, "%s", c + 1);
    char *digit = os;
    while (*digit && (*digit < '0' || *digit > '9')) digit++;
    *digit = 0;
  }
  if (!strcmp(os, "macosx")) strcpy(os, "macos");
  bool simulator = !strcmp(env, "simulator");
  const char *dir = !strcmp(os, "macos") ? "macosx" : !strcmp(os, "ios") ? (simulator ? "iphonesimulator" : "iphoneos")
                  : !strcmp(os, "watchos") ? (simulator ? "watchsimulator" : "watchos")
                  : !strcmp(os, "tvos") ? (simulator ? "appletvsimulator" : "appletvos") : os;
  snprintf(platform, size, "%s", dir);
  snprintf(file, size, "%s-%s-%s%s%s.swiftinterface", arch, vendor, os, env[0] ? "-" : "", env);
}

/* The interface text of the module in folder dir/<module>.swiftmodule: the target's file, else the first one. */
static char *interface_in(const char *dir, const char *module, const char *file) {
  char path[4096];
  snprintf(path, sizeof path, "%s/%s.swiftmodule", dir, module);
  if (!is_dir(path)) return NULL;
  char candidate[4096 + 256];
  snprintf(candidate, sizeof candidate, "%s/%s", path, file);
  char *text = read_file(candidate);
  if (text) return text;
  struct dirent **entries;
  int n = scandir(path, &entries, NULL, alphasort);
  for (int k = 0; k < n; k++) {
    const char *name = entries[k]->d_name;
    size_t len = strlen(name);
    if (!text && len > 15 && !strcmp(name + len - 15, ".swiftinterface")) {
      snprintf(candidate, sizeof candidate, "%s/%s", path, name);
      text = read_file(candidate);
    }
    free(entries[k]);
  }
  if (n >= 0) free(entries);
  return text;
}

static const char *argument_after(obj *args, const char *flag, size_t *from) {
  for (size_t k = *from; args && k + 1 < args->count; k++) {
    if (args->values[k]->type == T_STRING && !strcmp(args->values[k]->s, flag)) { *from = k + 2; return args->values[k + 1]->s; }
  }
  return NULL;
}

static char *module_interface(obj *request, char *error, size_t size) {
  obj *name = dict_get(request, "key.modulename");
  obj *args = dict_get(request, "key.compilerargs");
  if (args && args->type != T_ARRAY) args = NULL;
  if (!name || name->type != T_STRING) { snprintf(error, size, "Missing key.modulename"); return NULL; }
  size_t at = 0;
  const char *triple = argument_after(args, "-target", &at);
  char platform[256], file[256], dir[4096];
  target_names(triple, platform, file, sizeof platform);
  char *text = NULL;
  at = 0;
  for (const char *include; !text && (include = argument_after(args, "-I", &at));) text = interface_in(include, name->s, file);
  if (!text) {
    char lib[4096];
    library_dir(lib, sizeof lib);
    snprintf(dir, sizeof dir, "%s/swift/%s", lib, platform);
    text = interface_in(dir, name->s, file);
  }
  if (!text) snprintf(error, size, "Could not load module: %s", name->s);
  return text;
}

/* ---- sending requests */

static response *answer(obj *value) { response *r = calloc(1, sizeof *r); r->value = value; return r; }

static response *failure(int kind, const char *description) {
  response *r = calloc(1, sizeof *r);
  r->error = 1; r->kind = kind; r->description = strdup(description);
  return r;
}

void *sourcekitd_send_request_sync(void *request) {
  obj *kind = dict_get(request, "key.request");
  const char *name = kind && kind->type == T_UID ? kind->uid->name : NULL;
  if (!name) return failure(2, "Missing key.request");
  obj *result = new_obj(T_DICT);
  if (!strcmp(name, "source.request.editor.open.interface")) {
    char error[512];
    char *text = module_interface(request, error, sizeof error);
    if (!text) { release(result); return failure(3, error); }
    obj *source = new_obj(T_STRING);
    source->s = text;
    dict_set(result, uid_of("key.sourcetext"), source);
  }
  else if (!strcmp(name, "source.request.module.groups")) {
    dict_set(result, uid_of("key.modulegroups"), new_obj(T_ARRAY));
  }
  return answer(result);
}

int sourcekitd_response_is_error(void *r) { return r && ((response *)r)->error; }
int sourcekitd_response_error_get_kind(void *r) { return r ? ((response *)r)->kind : 0; }
const char *sourcekitd_response_error_get_description(void *r) { return r ? ((response *)r)->description : NULL; }

void sourcekitd_response_dispose(void *r) {
  if (!r) return;
  release(((response *)r)->value);
  free(((response *)r)->description);
  free(r);
}

/* ---- reading responses: a variant holds the object's address in its first word */

static obj *of(sourcekitd_variant_t v) { return (obj *)(uintptr_t)v.data[0]; }
static sourcekitd_variant_t variant(obj *o) { sourcekitd_variant_t v = {{(uint64_t)(uintptr_t)o, 0, 0}}; return v; }

sourcekitd_variant_t sourcekitd_response_get_value(void *r) { return variant(r ? ((response *)r)->value : NULL); }

int sourcekitd_variant_get_type(sourcekitd_variant_t v) { return of(v) ? (int)of(v)->type : T_NULL; }

bool sourcekitd_variant_dictionary_apply(sourcekitd_variant_t v,
                                         bool (*applier)(void *key, sourcekitd_variant_t value, void *context),
                                         void *context) {
  obj *dict = of(v);
  if (!dict || dict->type != T_DICT) return false;
  for (size_t k = 0; k < dict->count; k++) if (!applier(dict->keys[k], variant(dict->values[k]), context)) return false;
  return true;
}

const char *sourcekitd_variant_dictionary_get_string(sourcekitd_variant_t v, void *key) {
  obj *dict = of(v);
  if (!dict || dict->type != T_DICT) return NULL;
  for (size_t k = 0; k < dict->count; k++) {
    if (dict->keys[k] == key) return dict->values[k]->type == T_STRING ? dict->values[k]->s : NULL;
  }
  return NULL;
}

size_t sourcekitd_variant_array_get_count(sourcekitd_variant_t v) {
  return of(v) && of(v)->type == T_ARRAY ? of(v)->count : 0;
}

sourcekitd_variant_t sourcekitd_variant_array_get_value(sourcekitd_variant_t v, size_t index) {
  obj *array = of(v);
  return variant(array && array->type == T_ARRAY && index < array->count ? array->values[index] : NULL);
}

bool sourcekitd_variant_bool_get_value(sourcekitd_variant_t v) { return of(v) && of(v)->i != 0; }
int64_t sourcekitd_variant_int64_get_value(sourcekitd_variant_t v) { return of(v) ? of(v)->i : 0; }
const char *sourcekitd_variant_string_get_ptr(sourcekitd_variant_t v) {
  return of(v) && of(v)->type == T_STRING ? of(v)->s : NULL;
}
void *sourcekitd_variant_uid_get_value(sourcekitd_variant_t v) {
  return of(v) && of(v)->type == T_UID ? of(v)->uid : NULL;
}
