/*
 * Stand-in for the Windows ICMP library windowsping.dll: the native side of
 * com.solbeza.nms.daemon.natives.WindowsIcmpPing for Linux. One ICMP echo request on a raw socket
 * (the service runs as root), or on an unprivileged ICMP datagram socket when raw is refused.
 * Built by pom.xml to the resource path the service loads (com/solbeza/nms/resource/lib/).
 */
#include <jni.h>
#include <errno.h>
#include <poll.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <netinet/ip.h>
#include <netinet/ip_icmp.h>
#include <sys/socket.h>

static unsigned int counter;

static unsigned short checksum(const unsigned char *data, int len)
{
    unsigned long sum = 0;
    int i;
    for (i = 0; i + 1 < len; i += 2)
        sum += (data[i] << 8) | data[i + 1];
    if (len & 1)
        sum += data[len - 1] << 8;
    while (sum >> 16)
        sum = (sum & 0xffff) + (sum >> 16);
    return htons((unsigned short) ~sum);
}

static long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

JNIEXPORT jint JNICALL Java_com_solbeza_nms_daemon_natives_WindowsIcmpPing_icmpEcho(
        JNIEnv *env, jobject self, jbyteArray address, jint timeout)
{
    struct sockaddr_in dst;
    unsigned char packet[64], reply[1500];
    struct icmphdr *icmp = (struct icmphdr *) packet;
    unsigned int n = __sync_fetch_and_add(&counter, 1);
    unsigned short id = (unsigned short) ((getpid() << 8) ^ n);
    unsigned short seq = (unsigned short) n;
    int raw = 1, fd, result = 0;
    long deadline;

    if ((*env)->GetArrayLength(env, address) != 4)
        return -1;
    memset(&dst, 0, sizeof(dst));
    dst.sin_family = AF_INET;
    (*env)->GetByteArrayRegion(env, address, 0, 4, (jbyte *) &dst.sin_addr);

    fd = socket(AF_INET, SOCK_RAW, IPPROTO_ICMP);
    if (fd < 0) {
        raw = 0;
        fd = socket(AF_INET, SOCK_DGRAM, IPPROTO_ICMP);
        if (fd < 0)
            return -1;
    }

    memset(packet, 0, sizeof(packet));
    icmp->type = ICMP_ECHO;
    icmp->un.echo.id = htons(id);
    icmp->un.echo.sequence = htons(seq);
    memcpy(packet + sizeof(struct icmphdr), "windowsping", 11);
    icmp->checksum = checksum(packet, sizeof(packet));

    if (sendto(fd, packet, sizeof(packet), 0, (struct sockaddr *) &dst, sizeof(dst)) < 0) {
        result = (errno == ENETUNREACH || errno == EHOSTUNREACH || errno == EHOSTDOWN) ? 0 : -1;
        close(fd);
        return result;
    }

    deadline = now_ms() + timeout;
    for (;;) {
        struct pollfd pfd;
        struct sockaddr_in from;
        socklen_t fromlen = sizeof(from);
        long left = deadline - now_ms();
        ssize_t len;
        int off = 0, ready;
        struct icmphdr *r;

        if (left <= 0)
            break;
        pfd.fd = fd;
        pfd.events = POLLIN;
        ready = poll(&pfd, 1, (int) left);
        if (ready < 0 && errno == EINTR)
            continue;
        if (ready <= 0)
            break;
        len = recvfrom(fd, reply, sizeof(reply), 0, (struct sockaddr *) &from, &fromlen);
        if (len < 0 && errno == EINTR)
            continue;
        if (len < 0)
            break;
        if (from.sin_addr.s_addr != dst.sin_addr.s_addr)
            continue;
        /* a raw socket hands over the IP header too; a datagram socket only the ICMP message,
         * with the id set by the kernel */
        if (raw)
            off = (reply[0] & 0x0f) * 4;
        if (len < off + (ssize_t) sizeof(struct icmphdr))
            continue;
        r = (struct icmphdr *) (reply + off);
        if (r->type == ICMP_ECHOREPLY && ntohs(r->un.echo.sequence) == seq
                && (!raw || ntohs(r->un.echo.id) == id)) {
            result = 1;
            break;
        }
    }
    close(fd);
    return result;
}
