/*
 * Stand-in for the native recogniser library behind
 * com.brirebex.musicclient.nativemethod.NativeMusichunterClient, which can't be had.
 *
 * It streams the recorded audio to the recognition server over TCP and hands back the server's
 * status and result. Every message is one type byte, a 4-byte big-endian length and the payload:
 *   'S' start (payload: the is_real_time byte), 'A' audio (16-bit PCM, 8 kHz mono),
 *   'E' end of audio, 'C' cancel.
 * After 'E' the server answers with one status byte (0 matched, 1 no match), a 4-byte big-endian
 * length and the UTF-8 result. One recognition runs at a time, as the app runs them.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define OK 0
#define NO_RESULT 1
#define ERROR -1
#define COMMUNICATION_ERROR -2

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char host[256];
static char port[8];
static unsigned char real_time;
static int sock = -1;
static char *result;

static int send_all(int fd, const void *data, size_t len) {
    const char *p = data;
    while (len > 0) {
        ssize_t n = send(fd, p, len, MSG_NOSIGNAL);
        if (n <= 0) return -1;
        p += n;
        len -= (size_t)n;
    }
    return 0;
}

static int recv_all(int fd, void *data, size_t len) {
    char *p = data;
    while (len > 0) {
        ssize_t n = recv(fd, p, len, 0);
        if (n <= 0) return -1;
        p += n;
        len -= (size_t)n;
    }
    return 0;
}

static int send_message(int fd, char type, const void *payload, uint32_t len) {
    unsigned char head[5] = { (unsigned char)type, len >> 24, len >> 16, len >> 8, len };
    if (fd < 0 || send_all(fd, head, 5) < 0) return -1;
    return len == 0 ? 0 : send_all(fd, payload, len);
}

static void close_socket(void) {
    if (sock >= 0) {
        shutdown(sock, SHUT_RDWR);
        close(sock);
        sock = -1;
    }
}

JNIEXPORT jint JNICALL Java_com_brirebex_musicclient_nativemethod_NativeMusichunterClient_init(
        JNIEnv *env, jobject self, jstring url, jshort p, jbyte is_real_time, jstring user_data_path) {
    if (url == NULL) return ERROR;
    const char *h = (*env)->GetStringUTFChars(env, url, NULL);
    pthread_mutex_lock(&lock);
    snprintf(host, sizeof host, "%s", h);
    snprintf(port, sizeof port, "%d", (unsigned short)p);
    real_time = (unsigned char)is_real_time;
    free(result);
    result = NULL;
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, url, h);
    return host[0] ? OK : ERROR;
}

JNIEXPORT jint JNICALL Java_com_brirebex_musicclient_nativemethod_NativeMusichunterClient_start(
        JNIEnv *env, jobject self) {
    struct addrinfo hints = { 0 }, *addrs, *a;
    int fd = -1;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &addrs) != 0) return COMMUNICATION_ERROR;
    for (a = addrs; a != NULL && fd < 0; a = a->ai_next) {
        fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
        if (fd >= 0 && connect(fd, a->ai_addr, a->ai_addrlen) != 0) {
            close(fd);
            fd = -1;
        }
    }
    freeaddrinfo(addrs);
    if (fd < 0) return COMMUNICATION_ERROR;
    pthread_mutex_lock(&lock);
    close_socket();
    sock = fd;
    pthread_mutex_unlock(&lock);
    return send_message(fd, 'S', &real_time, 1) < 0 ? COMMUNICATION_ERROR : OK;
}

JNIEXPORT jint JNICALL Java_com_brirebex_musicclient_nativemethod_NativeMusichunterClient_recognize(
        JNIEnv *env, jobject self, jbyteArray buffer, jint num_sample) {
    jsize len = (*env)->GetArrayLength(env, buffer);
    if (num_sample * 2 < len) len = num_sample * 2;
    jbyte *data = (*env)->GetByteArrayElements(env, buffer, NULL);
    int status = send_message(sock, 'A', data, (uint32_t)len) < 0 ? COMMUNICATION_ERROR : OK;
    (*env)->ReleaseByteArrayElements(env, buffer, data, JNI_ABORT);
    return status;
}

/* Ends the audio and waits for the server's answer. */
JNIEXPORT jint JNICALL Java_com_brirebex_musicclient_nativemethod_NativeMusichunterClient_stop(
        JNIEnv *env, jobject self) {
    int fd = sock;
    unsigned char head[4];
    unsigned char status;
    if (send_message(fd, 'E', NULL, 0) < 0 || recv_all(fd, &status, 1) < 0 || recv_all(fd, head, 4) < 0)
        return COMMUNICATION_ERROR;
    uint32_t len = (uint32_t)head[0] << 24 | head[1] << 16 | head[2] << 8 | head[3];
    char *text = malloc(len + 1);
    if (text == NULL || recv_all(fd, text, len) < 0) {
        free(text);
        return COMMUNICATION_ERROR;
    }
    text[len] = 0;
    pthread_mutex_lock(&lock);
    free(result);
    result = text;
    close_socket();
    pthread_mutex_unlock(&lock);
    return status == 0 ? OK : NO_RESULT;
}

JNIEXPORT jint JNICALL Java_com_brirebex_musicclient_nativemethod_NativeMusichunterClient_cancel(
        JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    send_message(sock, 'C', NULL, 0);
    close_socket();
    pthread_mutex_unlock(&lock);
    return OK;
}

JNIEXPORT void JNICALL Java_com_brirebex_musicclient_nativemethod_NativeMusichunterClient_release(
        JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    close_socket();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_brirebex_musicclient_nativemethod_NativeMusichunterClient_getResult(
        JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    jstring s = (*env)->NewStringUTF(env, result != NULL ? result : "");
    pthread_mutex_unlock(&lock);
    return s;
}
