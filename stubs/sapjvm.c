/*
 * Stand-in for the SAP JVM's native part. The SAP JVM itself cannot be had,
 * so this JVMTI agent library, loaded into the stock JDK 17 with
 * -agentpath:target/libsapjvm.so[=name=value,...], binds every native method
 * that the project declares (VmNatives, SelfTestNatives, ClusterNatives, the
 * replaced NullPointerException and ArrayIndexOutOfBoundsException, and the
 * stand-in SocketInformationRecorder); HotSpot finds them here by JNI name.
 *
 * It answers from libc, JVMTI or the JVM where a call or two does it, keeps
 * the state that the Java side sets and reads back, reads its settings from
 * the agent options, and answers "not available" (null, 0, false, -1) for
 * everything else. See README.md, "Configuration A: the host stand-in".
 */
#include <jni.h>
#include <jvmti.h>

#include <arpa/inet.h>
#include <dirent.h>
#include <dlfcn.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <pthread.h>
#include <pwd.h>
#include <signal.h>
#include <stddef.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/ioctl.h>
#include <sys/stat.h>
#include <sys/statvfs.h>
#include <syslog.h>
#include <unistd.h>

static jvmtiEnv *jvmti;
static char *options = "";	/* the agent options: name=value,name=value */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *opts, void *reserved) {
	if ((*vm)->GetEnv(vm, (void **) &jvmti, JVMTI_VERSION_1_2) != JNI_OK) {
		return JNI_ERR;
	}
	options = strdup(opts == NULL ? "" : opts);
	return JNI_OK;
}

/* The value given for name in the agent options, or NULL; malloc'ed. */
static char *option(const char *name) {
	size_t len = strlen(name);
	for (const char *p = options; *p != '\0';) {
		const char *end = strchr(p, ',');
		size_t n = end == NULL ? strlen(p) : (size_t) (end - p);
		if (n > len && strncmp(p, name, len) == 0 && p[len] == '=') {
			return strndup(p + len + 1, n - len - 1);
		}
		p += end == NULL ? n : n + 1;
	}
	return NULL;
}

static jbyteArray new_bytes(JNIEnv *env, const void *data, jsize len) {
	jbyteArray result = (*env)->NewByteArray(env, len);
	if (result != NULL) {
		(*env)->SetByteArrayRegion(env, result, 0, len, (const jbyte *) data);
	}
	return result;
}

/* ---------------------------------------------------------------- VmNatives */

#define VMN(name) JNICALL Java_com_sap_jvm_impl_monitor_vm_natives_VmNatives_##name

/* Options */

JNIEXPORT jboolean VMN(allowNativeTestMethodAccess)(JNIEnv *env, jclass c) {
	char *value = option("allowNativeTestMethodAccess");
	jboolean result = value != NULL && strcmp(value, "true") == 0;
	free(value);
	return result;
}

JNIEXPORT jstring VMN(getValueOfXXOption0)(JNIEnv *env, jclass c, jstring name) {
	char *value = NULL;
	if (name != NULL) {
		const char *n = (*env)->GetStringUTFChars(env, name, NULL);
		if (n == NULL) return NULL;
		value = option(n);
		(*env)->ReleaseStringUTFChars(env, name, n);
	}
	jstring result = value == NULL ? NULL : (*env)->NewStringUTF(env, value);
	free(value);
	return result;
}

JNIEXPORT jbyteArray VMN(getVirtualizationInfo0)(JNIEnv *env, jclass c) {
	char *path = option("virtualization");
	FILE *f = path == NULL ? NULL : fopen(path, "rb");
	free(path);
	if (f == NULL) return NULL;
	char *data = NULL;
	size_t len = 0, n;
	char buf[4096];
	while ((n = fread(buf, 1, sizeof buf, f)) > 0) {
		char *bigger = realloc(data, len + n);
		if (bigger == NULL) break;
		data = bigger;
		memcpy(data + len, buf, n);
		len += n;
	}
	int failed = ferror(f) || n > 0;
	fclose(f);
	jbyteArray result = failed ? NULL : new_bytes(env, data, (jsize) len);
	free(data);
	return result;
}

/* From libc, JVMTI or the JVM */

JNIEXPORT jint VMN(getPid0)(JNIEnv *env, jclass c) {
	return getpid();
}

JNIEXPORT jlong VMN(getProcessGroup0)(JNIEnv *env, jclass c, jlong pid) {
	return getpgid((pid_t) pid);
}

JNIEXPORT jstring VMN(getCurrentWorkingDirectory0)(JNIEnv *env, jclass c) {
	char buf[4096];
	return getcwd(buf, sizeof buf) == NULL ? NULL : (*env)->NewStringUTF(env, buf);
}

/* which: 0 total, 1 free, 2 usable; -1 on error */
static jlong space(JNIEnv *env, jstring path, int which) {
	struct statvfs st;
	const char *p = path == NULL ? NULL : (*env)->GetStringUTFChars(env, path, NULL);
	if (p == NULL) return -1;
	int ok = statvfs(p, &st) == 0;
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (!ok) return -1;
	return (jlong) st.f_frsize * (jlong) (which == 0 ? st.f_blocks : which == 1 ? st.f_bfree : st.f_bavail);
}

JNIEXPORT jlong VMN(getTotalSpace0)(JNIEnv *env, jclass c, jstring path) {
	return space(env, path, 0);
}

JNIEXPORT jlong VMN(getFreeSpace0)(JNIEnv *env, jclass c, jstring path) {
	return space(env, path, 1);
}

JNIEXPORT jlong VMN(getUsableSpace0)(JNIEnv *env, jclass c, jstring path) {
	return space(env, path, 2);
}

JNIEXPORT jint VMN(getSystemLoadAverage0)(JNIEnv *env, jclass c, jdoubleArray loadavg, jint nelems) {
	double values[3];
	if (loadavg == NULL) return -1;
	int n = nelems < (*env)->GetArrayLength(env, loadavg) ? nelems : (*env)->GetArrayLength(env, loadavg);
	n = getloadavg(values, n < 3 ? n : 3);
	if (n > 0) (*env)->SetDoubleArrayRegion(env, loadavg, 0, n, values);
	return n;
}

JNIEXPORT jint VMN(getConsoleWidth0)(JNIEnv *env, jclass c) {
	struct winsize ws;
	return ioctl(STDOUT_FILENO, TIOCGWINSZ, &ws) == 0 && ws.ws_col > 0 ? ws.ws_col : -1;
}

JNIEXPORT jint VMN(getServiceByName0)(JNIEnv *env, jclass c, jstring name, jstring proto) {
	const char *n = name == NULL ? NULL : (*env)->GetStringUTFChars(env, name, NULL);
	const char *p = proto == NULL ? NULL : (*env)->GetStringUTFChars(env, proto, NULL);
	struct servent *s = n == NULL || (proto != NULL && p == NULL) ? NULL : getservbyname(n, p);
	jint port = s == NULL ? -1 : ntohs((uint16_t) s->s_port);
	if (n != NULL) (*env)->ReleaseStringUTFChars(env, name, n);
	if (p != NULL) (*env)->ReleaseStringUTFChars(env, proto, p);
	return port;
}

JNIEXPORT void VMN(logInSyslog0)(JNIEnv *env, jclass c, jboolean isError, jboolean isWarning,
		jstring component, jstring msg) {
	const char *comp = (*env)->GetStringUTFChars(env, component, NULL);
	const char *text = comp == NULL ? NULL : (*env)->GetStringUTFChars(env, msg, NULL);
	if (text != NULL) {
		syslog(isError ? LOG_ERR : isWarning ? LOG_WARNING : LOG_INFO, "%s: %s", comp, text);
		(*env)->ReleaseStringUTFChars(env, msg, text);
	}
	if (comp != NULL) (*env)->ReleaseStringUTFChars(env, component, comp);
}

/* Answers count JVMTI local references as an array of the class named cls. */
static jobjectArray to_array(JNIEnv *env, const char *cls, jobject *refs, jint count) {
	jclass type = (*env)->FindClass(env, cls);
	jobjectArray result = type == NULL ? NULL : (*env)->NewObjectArray(env, count, type, NULL);
	for (jint i = 0; i < count; i++) {
		if (result != NULL) (*env)->SetObjectArrayElement(env, result, i, refs[i]);
		(*env)->DeleteLocalRef(env, refs[i]);
	}
	(*jvmti)->Deallocate(jvmti, (unsigned char *) refs);
	return result;
}

JNIEXPORT jobjectArray VMN(getAllClasses0)(JNIEnv *env, jclass c) {
	jint count;
	jclass *classes;
	if ((*jvmti)->GetLoadedClasses(jvmti, &count, &classes) != JVMTI_ERROR_NONE) return NULL;
	return to_array(env, "java/lang/Class", classes, count);
}

JNIEXPORT jobjectArray VMN(getAllThreads0)(JNIEnv *env, jclass c) {
	jint count;
	jthread *threads;
	if ((*jvmti)->GetAllThreads(jvmti, &count, &threads) != JVMTI_ERROR_NONE) return NULL;
	return to_array(env, "java/lang/Thread", threads, count);
}

JNIEXPORT void VMN(forceGc0)(JNIEnv *env, jclass c) {
	(*jvmti)->ForceGarbageCollection(jvmti);
}

JNIEXPORT void VMN(forceMaxGc0)(JNIEnv *env, jclass c) {
	(*jvmti)->ForceGarbageCollection(jvmti);
}

/* Debugger session; -1,-1 means the default range (ClusterNatives) */

static int debugger_attached;
static int default_from = -1, default_to = -1;

static jboolean attach(int from, int to) {
	jboolean result = JNI_FALSE;
	pthread_mutex_lock(&lock);
	if (from == -1 && to == -1) {
		from = default_from;
		to = default_to;
	}
	if (!debugger_attached && from >= 0 && from <= to && to <= 65535) {
		debugger_attached = 1;
		result = JNI_TRUE;
	}
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT jboolean VMN(attachDebugger0)(JNIEnv *env, jclass c, jint from, jint to, jint suspend) {
	return attach(from, to);
}

JNIEXPORT jboolean VMN(attachRestrictedDebugger0)(JNIEnv *env, jclass c, jint from, jint to,
		jint suspend, jstring classFilter) {
	return attach(from, to);
}

JNIEXPORT jboolean VMN(attachLocalDebugger0)(JNIEnv *env, jclass c, jint from, jint to, jint suspend) {
	return attach(from, to);
}

JNIEXPORT jboolean VMN(detachDebugger0)(JNIEnv *env, jclass c) {
	pthread_mutex_lock(&lock);
	jboolean result = debugger_attached ? JNI_TRUE : JNI_FALSE;
	debugger_attached = 0;
	pthread_mutex_unlock(&lock);
	return result;
}

/*
 * Per-thread state in JVMTI thread-local storage, packed into the pointer
 * itself: bit 0 set = not restricted (so every thread starts restricted),
 * bits 16..31 = the thread tag.
 */
static intptr_t thread_state(jthread thread) {
	void *data = NULL;
	(*jvmti)->GetThreadLocalStorage(jvmti, thread, &data);
	return (intptr_t) data;
}

static void set_thread_state(jthread thread, intptr_t state) {
	(*jvmti)->SetThreadLocalStorage(jvmti, thread, (void *) state);
}

JNIEXPORT jboolean VMN(isThreadRestricted0__)(JNIEnv *env, jclass c) {
	return (thread_state(NULL) & 1) == 0;
}

JNIEXPORT jboolean VMN(isThreadRestricted0__Ljava_lang_Thread_2)(JNIEnv *env, jclass c, jobject thread) {
	return thread == NULL || (thread_state(thread) & 1) == 0;
}

JNIEXPORT void VMN(setThreadRestricted0)(JNIEnv *env, jclass c) {
	set_thread_state(NULL, thread_state(NULL) & ~(intptr_t) 1);
}

JNIEXPORT void VMN(clearThreadRestricted0)(JNIEnv *env, jclass c) {
	set_thread_state(NULL, thread_state(NULL) | 1);
}

JNIEXPORT jshort VMN(getThreadTag0__)(JNIEnv *env, jclass c) {
	return (jshort) (thread_state(NULL) >> 16);
}

JNIEXPORT jshort VMN(getThreadTag0__Ljava_lang_Thread_2)(JNIEnv *env, jclass c, jobject thread) {
	return thread == NULL ? 0 : (jshort) (thread_state(thread) >> 16);
}

static void set_tag(jthread thread, jshort tag) {
	set_thread_state(thread, (thread_state(thread) & 1) | ((intptr_t) (uint16_t) tag << 16));
}

JNIEXPORT void VMN(setTagForCurrentThread0)(JNIEnv *env, jclass c, jshort tag) {
	set_tag(NULL, tag);
}

JNIEXPORT void VMN(setTagForThread0)(JNIEnv *env, jclass c, jobject thread, jshort tag) {
	if (thread != NULL) set_tag(thread, tag);
}

/* Trace flags and trace file */

#define MAX_TRACE_FLAG 1024
static unsigned char trace_flags[MAX_TRACE_FLAG];
static FILE *trace_file;
static char *trace_name;
static jint trace_count, trace_max_size;

static jboolean change_trace_flags(JNIEnv *env, jintArray flags, jint number, unsigned char value) {
	if (flags == NULL || number < 0 || number > (*env)->GetArrayLength(env, flags)) return JNI_FALSE;
	jint *f = (*env)->GetIntArrayElements(env, flags, NULL);
	jboolean result = f != NULL;
	for (jint i = 0; result && i < number; i++) {
		if (f[i] < 0 || f[i] >= MAX_TRACE_FLAG) result = JNI_FALSE;
	}
	for (jint i = 0; result && i < number; i++) {
		trace_flags[f[i]] = value;
	}
	if (f != NULL) (*env)->ReleaseIntArrayElements(env, flags, f, JNI_ABORT);
	return result;
}

JNIEXPORT jboolean VMN(setTraceFlags0)(JNIEnv *env, jclass c, jintArray flags, jint number) {
	return change_trace_flags(env, flags, number, 1);
}

JNIEXPORT jboolean VMN(clearTraceFlags0)(JNIEnv *env, jclass c, jintArray flags, jint number) {
	return change_trace_flags(env, flags, number, 0);
}

/* Opens filename (NULL: back to stderr); with max_size > 0 the file rotates:
 * once it reaches max_size bytes it becomes filename.1, filename.1 becomes
 * filename.2 and so on, and only count files are kept. */
static jboolean open_trace_file(JNIEnv *env, jstring filename, jint count, jint max_size) {
	FILE *f = NULL;
	char *name = NULL;
	if (filename != NULL) {
		const char *n = (*env)->GetStringUTFChars(env, filename, NULL);
		if (n == NULL) return JNI_FALSE;
		name = strdup(n);
		(*env)->ReleaseStringUTFChars(env, filename, n);
		f = name == NULL ? NULL : fopen(name, "a");
		if (f == NULL) {
			free(name);
			return JNI_FALSE;
		}
	}
	pthread_mutex_lock(&lock);
	if (trace_file != NULL) fclose(trace_file);
	free(trace_name);
	trace_file = f;
	trace_name = name;
	trace_count = count;
	trace_max_size = max_size;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}

JNIEXPORT jboolean VMN(setTraceFile0)(JNIEnv *env, jclass c, jstring filename) {
	return open_trace_file(env, filename, 1, 0);
}

JNIEXPORT jboolean VMN(setRotatingTraceFile0)(JNIEnv *env, jclass c, jstring filename, jint count, jint max_size) {
	return open_trace_file(env, filename, count, max_size);
}

/* Called with lock held, before a line is written to the trace file. */
static void rotate_trace_file(void) {
	if (trace_max_size <= 0 || ftell(trace_file) < trace_max_size) return;
	fclose(trace_file);
	size_t len = strlen(trace_name) + 16;
	char from[len], to[len];
	for (jint i = trace_count - 1; i > 0; i--) {
		snprintf(to, len, "%s.%d", trace_name, i);
		if (i > 1) snprintf(from, len, "%s.%d", trace_name, i - 1);
		else snprintf(from, len, "%s", trace_name);
		rename(from, to);
	}
	trace_file = fopen(trace_name, "w");
}

JNIEXPORT void VMN(trace0)(JNIEnv *env, jclass c, jint cls, jint flag, jstring text) {
	if (flag < 0 || flag >= MAX_TRACE_FLAG || !trace_flags[flag] || text == NULL) return;
	const char *t = (*env)->GetStringUTFChars(env, text, NULL);
	if (t == NULL) return;
	pthread_mutex_lock(&lock);
	if (trace_file != NULL) rotate_trace_file();
	FILE *out = trace_file != NULL ? trace_file : stderr;
	fprintf(out, "[trace %d %d] %s\n", cls, flag, t);
	fflush(out);
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, text, t);
}

/* Error queue: enqueue keeps a global reference, get answers and empties it */

#define MAX_ERRORS 1024
static jobject errors[MAX_ERRORS];
static int error_count;

JNIEXPORT jboolean VMN(enqueueErrorQueue0)(JNIEnv *env, jclass c, jthrowable error) {
	jobject ref = error == NULL ? NULL : (*env)->NewGlobalRef(env, error);
	if (ref == NULL) return JNI_FALSE;
	pthread_mutex_lock(&lock);
	int stored = error_count < MAX_ERRORS;
	if (stored) errors[error_count++] = ref;
	pthread_mutex_unlock(&lock);
	if (!stored) (*env)->DeleteGlobalRef(env, ref);
	return stored ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobjectArray VMN(getErrorQueue0)(JNIEnv *env, jclass c) {
	jclass object = (*env)->FindClass(env, "java/lang/Object");
	if (object == NULL) return NULL;
	pthread_mutex_lock(&lock);
	jobjectArray result = (*env)->NewObjectArray(env, error_count, object, NULL);
	for (int i = 0; result != NULL && i < error_count; i++) {
		(*env)->SetObjectArrayElement(env, result, i, errors[i]);
		(*env)->DeleteGlobalRef(env, errors[i]);
	}
	if (result != NULL) error_count = 0;
	pthread_mutex_unlock(&lock);
	return result;
}

/* Socket information recorded for exceptions (SocketInformationRecorder) */

struct socket_info {
	jweak throwable;
	jint *info;
	jsize len;
	struct socket_info *next;
};
static struct socket_info *socket_infos;

JNIEXPORT void JNICALL Java_com_sap_jvm_stubs_SocketInformationRecorder_record(JNIEnv *env, jclass c,
		jthrowable t, jintArray info) {
	if (t == NULL || info == NULL) return;
	struct socket_info *si = malloc(sizeof *si);
	if (si == NULL) return;
	si->len = (*env)->GetArrayLength(env, info);
	si->info = malloc(sizeof(jint) * (si->len + 1));
	si->throwable = (*env)->NewWeakGlobalRef(env, t);
	if (si->info == NULL || si->throwable == NULL) {
		free(si->info);
		free(si);
		return;
	}
	(*env)->GetIntArrayRegion(env, info, 0, si->len, si->info);
	pthread_mutex_lock(&lock);
	si->next = socket_infos;
	socket_infos = si;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jobject VMN(getExtendedExceptionInformation0)(JNIEnv *env, jclass c, jthrowable t) {
	jintArray result = NULL;
	if (t == NULL) return NULL;
	pthread_mutex_lock(&lock);
	for (struct socket_info **p = &socket_infos; *p != NULL;) {
		struct socket_info *si = *p;
		if (result == NULL && (*env)->IsSameObject(env, si->throwable, t)) {
			result = (*env)->NewIntArray(env, si->len);
			if (result != NULL) (*env)->SetIntArrayRegion(env, result, 0, si->len, si->info);
		}
		if ((*env)->IsSameObject(env, si->throwable, NULL)) {	/* collected: drop it */
			*p = si->next;
			(*env)->DeleteWeakGlobalRef(env, si->throwable);
			free(si->info);
			free(si);
		} else {
			p = &si->next;
		}
	}
	pthread_mutex_unlock(&lock);
	return result;
}

/* Not available in the stand-in */

JNIEXPORT jint VMN(getClassCassExceptionDetail)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint VMN(getMaxVms0)(JNIEnv *env, jclass c) { return -1; }
JNIEXPORT jint VMN(getCurrentVmIndex0)(JNIEnv *env, jclass c) { return -1; }
JNIEXPORT jboolean VMN(useJvmExtensions0)(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jint VMN(getClusterId0)(JNIEnv *env, jclass c, jint vmIndex) { return -1; }
JNIEXPORT jint VMN(getVmUniqueId0)(JNIEnv *env, jclass c, jint vmIndex) { return -1; }
JNIEXPORT jboolean VMN(isVmIndexValid0)(JNIEnv *env, jclass c, jint vmIndex) { return JNI_FALSE; }
JNIEXPORT jboolean VMN(isValid0)(JNIEnv *env, jclass c, jint vmIndex, jint id) { return JNI_FALSE; }
JNIEXPORT jstring VMN(getFlagDescription0)(JNIEnv *env, jclass c, jint flag) { return NULL; }
JNIEXPORT jbyteArray VMN(getExtendedVmSnapshot0)(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT jbyteArray VMN(getVmMemoryInfo0)(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT jbyteArray VMN(getVmTimeInfo0)(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT jbyteArray VMN(getVmStateInfo0)(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT jbyteArray VMN(getVmStartInfo0)(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT jbyteArray VMN(getVmDebugInfo0)(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT jbyteArray VMN(getVmProfilingInfo0)(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT jbyteArray VMN(getThreadAppInfo0)(JNIEnv *env, jclass c, jobject t) { return NULL; }
JNIEXPORT jbyteArray VMN(getThreadMemoryInfo0)(JNIEnv *env, jclass c, jobject t) { return NULL; }
JNIEXPORT void VMN(resetStatistics0)(JNIEnv *env, jclass c, jobject t) { }
JNIEXPORT jbyteArray VMN(getThreadStateInfo0)(JNIEnv *env, jclass c, jobject t) { return NULL; }
JNIEXPORT jbyteArray VMN(getThreadTimeInfo0)(JNIEnv *env, jclass c, jobject t) { return NULL; }
JNIEXPORT jbyteArray VMN(getThreadIoInfo0)(JNIEnv *env, jclass c, jobject t) { return NULL; }
JNIEXPORT jboolean VMN(getCurrentThreadNetworkTraffic0)(JNIEnv *env, jclass c, jlongArray v) { return JNI_FALSE; }
JNIEXPORT jbyteArray VMN(getThreadSnapshot0)(JNIEnv *env, jclass c, jobject t) { return NULL; }
JNIEXPORT jbyteArray VMN(getVmAllThreadSnapshots0)(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT jbyteArray VMN(getMonitorInfo0)(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT void VMN(printStackDump0)(JNIEnv *env, jclass c, jstring info) { }
JNIEXPORT void VMN(printStackTrace0)(JNIEnv *env, jclass c, jobject t, jstring info) { }
JNIEXPORT jstring VMN(getStackTrace0)(JNIEnv *env, jclass c, jobject t) { return NULL; }
JNIEXPORT void VMN(printStackDumpAndHeapDump0)(JNIEnv *env, jclass c, jstring s, jstring h) { }
JNIEXPORT void VMN(dumpHeap0)(JNIEnv *env, jclass c, jstring f, jboolean gc, jstring info) { }
JNIEXPORT void VMN(dumpHeapIncludingAllocationStatistic0)(JNIEnv *env, jclass c, jstring f, jboolean gc,
		jstring info) { }
JNIEXPORT void VMN(dumpGcHistory0)(JNIEnv *env, jclass c) { }
JNIEXPORT void VMN(dumpDllInfo0)(JNIEnv *env, jclass c) { }
JNIEXPORT jbyteArray VMN(getDiagnosticInfo0)(JNIEnv *env, jclass c, jbyteArray request) { return NULL; }
JNIEXPORT jlong VMN(getClassId0)(JNIEnv *env, jclass c, jclass cls) { return -1; }
JNIEXPORT jlong VMN(getClassLoaderId0)(JNIEnv *env, jclass c, jobject loader) { return -1; }
JNIEXPORT void VMN(logAssertionErrorImpl0)(JNIEnv *env, jclass c, jstring message) { }
JNIEXPORT void VMN(logInternalErrorImpl0)(JNIEnv *env, jclass c, jstring message) { }
JNIEXPORT void VMN(runWithAttachCurrentThread0)(JNIEnv *env, jclass c, jobject run, jbyteArray name) { }
JNIEXPORT jstring VMN(getMethodFilter0)(JNIEnv *env, jclass c, jstring p, jstring l, jstring r) { return NULL; }
JNIEXPORT jboolean VMN(matchesMethodFilter0)(JNIEnv *env, jclass c, jstring p, jobject m) { return JNI_FALSE; }
JNIEXPORT jbyteArray VMN(getVmProfilingVersionInfo0)(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT jbyteArray VMN(findDeadlocks0)(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT jdouble VMN(getGcRatio0)(JNIEnv *env, jclass c, jlong b, jlong e) { return -1; }
JNIEXPORT jdouble VMN(getConcGcRatio0)(JNIEnv *env, jclass c, jlong b, jlong e) { return -1; }
JNIEXPORT jdouble VMN(getGcWorkRatio0)(JNIEnv *env, jclass c, jlong b, jlong e) { return -1; }
JNIEXPORT jdouble VMN(getFullGcWorkRatio0)(JNIEnv *env, jclass c, jlong b, jlong e) { return -1; }
JNIEXPORT jint VMN(getGcSpinningDueToJavaHeap0)(JNIEnv *env, jclass c, jlong b, jlong e) { return -1; }
JNIEXPORT jint VMN(getGcSpinningDueToPermGen0)(JNIEnv *env, jclass c, jlong b, jlong e) { return -1; }
JNIEXPORT jint VMN(getJavaHeapMemoryShortages0)(JNIEnv *env, jclass c, jlong b, jlong e) { return -1; }
JNIEXPORT jint VMN(getPermGenMemoryShortages0)(JNIEnv *env, jclass c, jlong b, jlong e) { return -1; }
JNIEXPORT jint VMN(getOutOfMemoryErrorCount0)(JNIEnv *env, jclass c, jlong b, jlong e) { return -1; }
JNIEXPORT jlong VMN(reserveMemory0)(JNIEnv *env, jclass c, jlong bytes) { return 0; }
JNIEXPORT jboolean VMN(rainyDayFundIsUsed0)(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jboolean VMN(enableExtensions0)(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jboolean VMN(enableToolsExtensions0)(JNIEnv *env, jclass c) { return JNI_FALSE; }
JNIEXPORT jstring VMN(getExtensionsJarPath0)(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT jstring VMN(getToolsExtensionsJarPath0)(JNIEnv *env, jclass c) { return NULL; }
JNIEXPORT jstring VMN(getClassFilterError0)(JNIEnv *env, jclass c, jclass k, jstring p, jint v) { return NULL; }
JNIEXPORT jboolean VMN(applyClassFilter0)(JNIEnv *env, jclass c, jclass k, jstring p, jint v, jboolean x) {
	return JNI_FALSE;
}
JNIEXPORT jlong VMN(getOldGenMemoryConsumptionAfterLastGc0)(JNIEnv *env, jclass c) { return -1; }
JNIEXPORT jlong VMN(getPermGenMemoryConsumptionAfterLastGc0)(JNIEnv *env, jclass c) { return -1; }
JNIEXPORT jlong VMN(getMaxOldGenSize0)(JNIEnv *env, jclass c) { return -1; }
JNIEXPORT jlong VMN(getMaxPermGenSize0)(JNIEnv *env, jclass c) { return -1; }
JNIEXPORT void VMN(setWorspaceUrl0)(JNIEnv *env, jclass c, jstring url) { }
JNIEXPORT jlongArray VMN(getProcessGroupMembers0)(JNIEnv *env, jclass c, jlong group) { return NULL; }
JNIEXPORT void VMN(changeCommandLineFlag0)(JNIEnv *env, jclass c, jstring flag) { }
JNIEXPORT void VMN(fillInClasses0)(JNIEnv *env, jclass c, jobjectArray classes) { }
JNIEXPORT void VMN(notifyDefaultTimeZone0)(JNIEnv *env, jclass c, jstring id) { }
JNIEXPORT jstring VMN(disassembleMethod0)(JNIEnv *env, jclass c, jobject m) { return NULL; }
JNIEXPORT jstring VMN(disassembleConstructor0)(JNIEnv *env, jclass c, jobject m) { return NULL; }
JNIEXPORT void VMN(removeNativeStackTrace0)(JNIEnv *env, jclass c, jthrowable t) { }
JNIEXPORT jboolean VMN(isInOldGen0)(JNIEnv *env, jclass c, jobject o) { return JNI_FALSE; }
JNIEXPORT jint VMN(getProcessesReferencingFile0)(JNIEnv *env, jclass c, jstring f, jobjectArray n, jintArray p) {
	return -1;
}
JNIEXPORT jlong VMN(getPromotionFailureCount0)(JNIEnv *env, jclass c) { return -1; }

/* ---------------------------------------------- replaced JDK exceptions */

/*
 * Stores getSapJvmExtendedMessage(null) into sapjvmExtendedMessage. This runs
 * inside exception constructors, maybe early in JVM startup: it leaves no
 * exception pending, and a nested exception of this kind does not recurse.
 */
static __thread int storing;

static void store_extended_message(JNIEnv *env, jobject self, const char *cls_name) {
	if (storing) return;
	storing = 1;
	jclass cls = (*env)->FindClass(env, cls_name);
	jmethodID get = cls == NULL ? NULL
			: (*env)->GetMethodID(env, cls, "getSapJvmExtendedMessage", "(Ljava/lang/String;)Ljava/lang/String;");
	jfieldID field = get == NULL ? NULL
			: (*env)->GetFieldID(env, cls, "sapjvmExtendedMessage", "Ljava/lang/String;");
	jobject message = field == NULL ? NULL : (*env)->CallObjectMethod(env, self, get, NULL);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
	} else if (field != NULL) {
		(*env)->SetObjectField(env, self, field, message);
	}
	storing = 0;
}

JNIEXPORT void JNICALL Java_java_lang_NullPointerException_setHasExtendedMessage0(JNIEnv *env, jobject self) {
	store_extended_message(env, self, "java/lang/NullPointerException");
}

JNIEXPORT jstring JNICALL Java_java_lang_NullPointerException_getReason0(JNIEnv *env, jobject self) {
	static jstring (*helpful)(JNIEnv *, jobject);
	if (helpful == NULL) {
		helpful = (jstring (*)(JNIEnv *, jobject)) dlsym(RTLD_DEFAULT, "JVM_GetExtendedNPEMessage");
	}
	return helpful == NULL ? NULL : helpful(env, self);
}

JNIEXPORT void JNICALL Java_java_lang_ArrayIndexOutOfBoundsException_setHasExtendedMessage0(JNIEnv *env,
		jobject self) {
	store_extended_message(env, self, "java/lang/ArrayIndexOutOfBoundsException");
}

JNIEXPORT jstring JNICALL Java_java_lang_ArrayIndexOutOfBoundsException_getReason0(JNIEnv *env, jobject self) {
	jclass cls = (*env)->GetObjectClass(env, self);
	jfieldID index = (*env)->GetFieldID(env, cls, "index", "I");
	jfieldID length = index == NULL ? NULL : (*env)->GetFieldID(env, cls, "length", "I");
	if (length == NULL) return NULL;
	char text[80];
	snprintf(text, sizeof text, "Index %d out of bounds for length %d",
			(*env)->GetIntField(env, self, index), (*env)->GetIntField(env, self, length));
	return (*env)->NewStringUTF(env, text);
}

/* --------------------------------------------------------- SelfTestNatives */

#define STN(name) JNICALL Java_com_sap_jvm_impl_testing_SelfTestNatives_##name

/* Each block carries a header naming its allocation context. */
typedef union {
	int ctx;
	max_align_t align;
} block_header;

#define MAX_CONTEXTS 64
static struct {
	long allocs, reallocs, frees, bytes;
} mallstat[MAX_CONTEXTS];
static int capturing;

static void account(int ctx, int allocs, int reallocs, int frees, long bytes) {
	pthread_mutex_lock(&lock);
	if (capturing) {
		mallstat[ctx].allocs += allocs;
		mallstat[ctx].reallocs += reallocs;
		mallstat[ctx].frees += frees;
		mallstat[ctx].bytes += bytes;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jlong STN(mallstatAlloc0)(JNIEnv *env, jclass c, jint ctx, jlong size) {
	if (ctx < 0 || ctx >= MAX_CONTEXTS || size < 0) return 0;
	block_header *h = malloc(sizeof *h + (size_t) size);
	if (h == NULL) return 0;
	h->ctx = ctx;
	account(ctx, 1, 0, 0, size);
	return (jlong) (intptr_t) (h + 1);
}

JNIEXPORT jlong STN(mallstatRealloc0)(JNIEnv *env, jclass c, jlong p, jlong oldSize, jint ctx, jlong size) {
	if (p == 0) return STN(mallstatAlloc0)(env, c, ctx, size);
	if (ctx < 0 || ctx >= MAX_CONTEXTS || size < 0) return 0;
	block_header *h = (block_header *) (intptr_t) p - 1;
	int old_ctx = h->ctx;
	h = realloc(h, sizeof *h + (size_t) size);
	if (h == NULL) return 0;
	h->ctx = ctx;
	account(old_ctx, 0, 0, 0, -oldSize);
	account(ctx, 0, 1, 0, size);
	return (jlong) (intptr_t) (h + 1);
}

JNIEXPORT jint STN(mallstatFree0)(JNIEnv *env, jclass c, jlong p, jlong oldSize) {
	if (p == 0) return -1;
	block_header *h = (block_header *) (intptr_t) p - 1;
	account(h->ctx, 0, 0, 1, -oldSize);
	free(h);
	return 0;
}

JNIEXPORT jint STN(mallstatCapture0)(JNIEnv *env, jclass c, jboolean state) {
	pthread_mutex_lock(&lock);
	int previous = capturing;
	capturing = state ? 1 : 0;
	pthread_mutex_unlock(&lock);
	return previous;
}

JNIEXPORT jint STN(mallstatReset0)(JNIEnv *env, jclass c) {
	pthread_mutex_lock(&lock);
	memset(mallstat, 0, sizeof mallstat);
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jstring STN(mallstatReport0)(JNIEnv *env, jclass c) {
	char report[MAX_CONTEXTS * 120 + 1] = "";
	size_t len = 0;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_CONTEXTS; i++) {
		if (mallstat[i].allocs || mallstat[i].reallocs || mallstat[i].frees) {
			len += snprintf(report + len, sizeof report - len,
					"context %d: %ld allocs, %ld reallocs, %ld frees, %ld bytes\n", i,
					mallstat[i].allocs, mallstat[i].reallocs, mallstat[i].frees, mallstat[i].bytes);
		}
	}
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, report);
}

JNIEXPORT jint STN(mallstatPrepare0)(JNIEnv *env, jclass c) { return 0; }

JNIEXPORT jint STN(runSomeAllocations0)(JNIEnv *env, jclass c) {
	jlong a = STN(mallstatAlloc0)(env, c, 0, 100);
	jlong b = STN(mallstatAlloc0)(env, c, 1, 200);
	jlong a2 = a == 0 ? 0 : STN(mallstatRealloc0)(env, c, a, 100, 0, 300);
	if (a2 != 0) STN(mallstatFree0)(env, c, a2, 300);
	else if (a != 0) STN(mallstatFree0)(env, c, a, 100);
	if (b != 0) STN(mallstatFree0)(env, c, b, 200);
	return a != 0 && b != 0 && a2 != 0 ? 0 : -1;
}

JNIEXPORT jint STN(zapMemory0)(JNIEnv *env, jclass c, jlong p, jlong size) {
	if (p == 0 || size < 0) return -1;
	memset((void *) (intptr_t) p, 0xba, (size_t) size);
	return 0;
}

JNIEXPORT jint STN(runXTest0)(JNIEnv *env, jclass c, jstring arg) { return -1; }

/* ------------------------------------------------------------ ClusterNatives */

#define CN(name) JNICALL Java_com_sap_jvm_impl_monitor_cluster_natives_ClusterNatives_##name
#define TYPE_INSTANCE 0
#define TYPE_PROCESS 1
#define MAX_JVMS 1024

static int by_value(const void *a, const void *b) {
	return *(const int *) a - *(const int *) b;
}

/* The live JVMs of this machine: pids named in /tmp/hsperfdata_<user>/, ascending. */
static int list_jvms(int *pids) {
	struct passwd *pw = getpwuid(geteuid());
	char dir[300];
	int n = 0;
	if (pw == NULL) return 0;
	snprintf(dir, sizeof dir, "/tmp/hsperfdata_%s", pw->pw_name);
	DIR *d = opendir(dir);
	if (d == NULL) return 0;
	for (struct dirent *e; n < MAX_JVMS && (e = readdir(d)) != NULL;) {
		char *end;
		long pid = strtol(e->d_name, &end, 10);
		if (end != e->d_name && *end == '\0' && pid > 0 && (kill((pid_t) pid, 0) == 0 || errno == EPERM)) {
			pids[n++] = (int) pid;
		}
	}
	closedir(d);
	qsort(pids, n, sizeof *pids, by_value);
	return n;
}

/* Keeps those of the n pids that are in process group pgid; answers how many. */
static int in_group(int *pids, int n, int pgid) {
	int m = 0;
	for (int i = 0; i < n; i++) {
		if (getpgid(pids[i]) == pgid) pids[m++] = pids[i];
	}
	return m;
}

static int is_jvm(int pid) {
	int pids[MAX_JVMS], n = list_jvms(pids);
	for (int i = 0; i < n; i++) {
		if (pids[i] == pid) return 1;
	}
	return 0;
}

static unsigned char *put_int(unsigned char *p, int value) {
	p[0] = (unsigned char) (value >> 24);
	p[1] = (unsigned char) (value >> 16);
	p[2] = (unsigned char) (value >> 8);
	p[3] = (unsigned char) value;
	return p + 4;
}

static unsigned char *put_element(unsigned char *p, int typeId, int id) {
	*p++ = 1;	/* attachable */
	return put_int(put_int(p, typeId), id);
}

JNIEXPORT jbyteArray CN(getClusterInfo0)(JNIEnv *env, jclass c) {
	int pids[MAX_JVMS], groups[MAX_JVMS], n = list_jvms(pids), ngroups = 0;
	unsigned char data[4 + 2 * MAX_JVMS * 9];
	for (int i = 0; i < n; i++) {
		int pgid = getpgid(pids[i]), known = pgid < 0;
		for (int j = 0; j < ngroups && !known; j++) known = groups[j] == pgid;
		if (!known) groups[ngroups++] = pgid;
	}
	unsigned char *p = put_int(data, ngroups + n);
	for (int i = 0; i < ngroups; i++) p = put_element(p, TYPE_INSTANCE, groups[i]);
	for (int i = 0; i < n; i++) p = put_element(p, TYPE_PROCESS, pids[i]);
	return new_bytes(env, data, (jsize) (p - data));
}

/* The pid of the vmIndex-th VM of the element, or -1. */
static int unique_id(int typeId, int id, int vmIndex) {
	if (typeId == TYPE_PROCESS) {
		return vmIndex == 0 && is_jvm(id) ? id : -1;
	}
	if (typeId == TYPE_INSTANCE && id >= 0) {
		int pids[MAX_JVMS], n = in_group(pids, list_jvms(pids), id);
		return vmIndex >= 0 && vmIndex < n ? pids[vmIndex] : -1;
	}
	return -1;
}

JNIEXPORT jint CN(getUniqueId0)(JNIEnv *env, jclass c, jint typeId, jint id, jint vmIndex) {
	return unique_id(typeId, id, vmIndex);
}

JNIEXPORT jint CN(getMaxVms0)(JNIEnv *env, jclass c, jint instanceId) {
	int pids[MAX_JVMS], n = instanceId < 0 ? 0 : in_group(pids, list_jvms(pids), instanceId);
	return n > 0 ? n : -1;
}

JNIEXPORT jint CN(getPid0)(JNIEnv *env, jclass c, jint typeId, jint id, jint vmIndex, jint uniqueId) {
	return uniqueId >= 0 && unique_id(typeId, id, vmIndex) == uniqueId ? uniqueId : -1;
}

JNIEXPORT void CN(cleanIpc0)(JNIEnv *env, jclass c, jint typeId, jint instanceId) { }

static int attach_server_started(int pid) {
	char path[64];
	struct stat st;
	snprintf(path, sizeof path, "/tmp/.java_pid%d", pid);
	return stat(path, &st) == 0;
}

JNIEXPORT jboolean CN(attachServerIsStarted0)(JNIEnv *env, jclass c, jint pid) {
	return attach_server_started(pid);
}

/* As the JDK's attach does: create /tmp/.attach_pid<P>, send SIGQUIT, wait
   a little for the attach server, then remove the file again. */
JNIEXPORT jboolean CN(startAttachServer0)(JNIEnv *env, jclass c, jint pid) {
	char path[64];
	if (pid <= 0 || !is_jvm(pid)) return JNI_FALSE;
	snprintf(path, sizeof path, "/tmp/.attach_pid%d", pid);
	int fd = open(path, O_CREAT | O_WRONLY, 0600);
	if (fd < 0) return JNI_FALSE;
	close(fd);
	jboolean sent = kill(pid, SIGQUIT) == 0;
	for (int i = 0; sent && i < 20 && !attach_server_started(pid); i++) {
		usleep(10000);
	}
	unlink(path);
	return sent;
}

JNIEXPORT jboolean CN(setDefaultDebugPortRange0)(JNIEnv *env, jclass c, jint pid, jint from, jint to) {
	if (pid != getpid()) return JNI_FALSE;
	pthread_mutex_lock(&lock);
	default_from = from;
	default_to = to;
	pthread_mutex_unlock(&lock);
	return JNI_TRUE;
}
