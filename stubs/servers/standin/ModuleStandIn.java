// Stand-in for the WiFi relay/IO modules the app controls: UDP search (9000), WiFi config (9001)
// and one TCP control port per module, all on 127.0.0.1 only.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModuleStandIn {
    public static final int SEARCH_PORT = 9000, CONFIG_PORT = 9001;
    static final InetAddress LOCAL = local();
    static final String[] PREFIX = {"Out", "In", "PWM", "Reg", "IR"};

    private final List<Module> modules;
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    private final DatagramSocket search, config;
    private volatile boolean running = true;

    /** One simulated module; tests may read and set every public field. */
    public static class Module {
        public String mac, name, password;
        public int type, port;
        public int outCount, inCount, pwmCount, regCount, infraredCount;
        public boolean[] outputs = {}, inputs = {};
        public int[] duty = {}, frequency = {}, regTenths = {};
        public String[][] names = new String[5][0];
        public int[][] icons = new int[5][0];
        /** 11-byte records: index, flags(0x80 enabled), time[4], option, channel, 0, 0, week. */
        public final List<byte[]> clocks = new CopyOnWriteArrayList<>();
        public long clockTime;
        public String wifiSsid, wifiPassword;
        public volatile boolean answerSearch = true, refuseClocks;
        ServerSocket server;
        final Set<Socket> clients = ConcurrentHashMap.newKeySet();

        public Module(String mac, String name, int type, String password, int out, int in, int pwm, int reg, int infrared) {
            this.mac = mac; this.name = name; this.type = type; this.password = password;
            outCount = out; inCount = in; pwmCount = pwm; regCount = reg; infraredCount = infrared;
            resize();
        }

        /** Fits the state arrays to the counts, keeping existing values. */
        public synchronized void resize() {
            outputs = Arrays.copyOf(outputs, outCount);
            inputs = Arrays.copyOf(inputs, inCount);
            duty = Arrays.copyOf(duty, pwmCount);
            int old = frequency.length;
            frequency = Arrays.copyOf(frequency, pwmCount);
            for (int i = old; i < pwmCount; i++) frequency[i] = 1000;
            regTenths = Arrays.copyOf(regTenths, regCount);
            int[] n = {outCount, inCount, pwmCount, regCount, Math.max(0, infraredCount)};
            for (int t = 0; t < 5; t++) {
                int was = names[t].length;
                names[t] = Arrays.copyOf(names[t], n[t]);
                icons[t] = Arrays.copyOf(icons[t], n[t]);
                for (int i = was; i < n[t]; i++) names[t][i] = PREFIX[t] + (i + 1);
            }
        }

        /** Sets answerSearch and at once opens or closes the TCP port to match. */
        public void setOnline(boolean online) { answerSearch = online; sync(); }

        synchronized void sync() {
            if (answerSearch && server == null) {
                try { server = listen(port); } catch (IOException e) { server = null; }
            } else if (!answerSearch && server != null) {
                closeQuietly(server);
                server = null;
                for (Socket s : clients) closeQuietly(s);
            }
        }

        /** The 36-byte search answer. */
        public synchronized byte[] record() {
            byte[] r = new byte[36];
            for (int i = 0; i < 6; i++) r[i] = (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
            System.arraycopy(LOCAL.getAddress(), 0, r, 6, 4);
            r[10] = (byte) (port >> 8); r[11] = (byte) port; r[12] = (byte) type;
            System.arraycopy(pad(name, 16), 0, r, 13, 16);
            int sum = 0;
            for (int i = 0; i < 35; i++) sum += r[i];
            r[35] = (byte) -sum;
            return r;
        }

        byte[] counts() {
            return infraredCount >= 0 ? bytes(outCount, inCount, pwmCount, regCount, infraredCount)
                    : bytes(outCount, inCount, pwmCount, regCount);
        }

        /** Applies one request (key = 0x00, code, payload...) and returns the reply frame, or null. */
        synchronized byte[] handle(byte[] k) {
            resize();
            int c = k[1] & 0xFF, a = u(k, 2), b = u(k, 3);
            switch (c) {
                case 0x7E: return frame(0xFE, counts());
                case 0x72:
                    outCount = a; inCount = b; pwmCount = u(k, 4); regCount = u(k, 5);
                    if (k.length > 6) infraredCount = u(k, 6) == 0xFF ? -1 : u(k, 6);
                    resize();
                    return frame(0xF2, counts());
                case 0x63: {
                    byte[] p = new byte[14 * (outCount + inCount + pwmCount + regCount)];
                    int o = 0;
                    for (int t = 0; t < 4; t++)
                        for (int i = 0; i < names[t].length; i++, o += 14) {
                            p[o] = (byte) icons[t][i];
                            System.arraycopy(pad(names[t][i], 12), 0, p, o + 2, 12);
                        }
                    return frame(0xE3, p);
                }
                case 0x0A: return frame(0x8A, bits(outputs));
                case 0x14: return frame(0x94, bits(inputs));
                case 0x24: {
                    byte[] p = new byte[3 * pwmCount];
                    for (int i = 0; i < pwmCount; i++) {
                        p[3 * i] = (byte) duty[i]; p[3 * i + 1] = (byte) (frequency[i] >> 8); p[3 * i + 2] = (byte) frequency[i];
                    }
                    return frame(0xA4, p);
                }
                case 0x40: {
                    byte[] p = new byte[2 * regCount];
                    for (int i = 0; i < regCount; i++) { p[2 * i] = (byte) (regTenths[i] >> 8); p[2 * i + 1] = (byte) regTenths[i]; }
                    return frame(0xC0, p);
                }
                case 0x01: case 0x02: case 0x03: {
                    if (a < 1 || a > outCount) return null;
                    outputs[a - 1] = c == 0x02 || (c == 0x03 && !outputs[a - 1]);
                    return frame(c | 0x80, bytes(a, outputs[a - 1] ? 1 : 0));
                }
                case 0x04: case 0x05:
                    Arrays.fill(outputs, c == 0x05);
                    return frame(c | 0x80, bytes(c == 0x05 ? 1 : 0));
                case 0x22:
                    if (a < 1 || a > pwmCount) return null;
                    duty[a - 1] = b;
                    return frame(0xA2, bytes(a, b));
                case 0x32:
                    if (a < 1 || a > pwmCount) return null;
                    frequency[a - 1] = b << 8 | u(k, 4);
                    return frame(0xB2, bytes(a, b, u(k, 4)));
                case 0x60: {
                    int icon = u(k, 4);
                    if (a > 4 || b < 1 || b > names[a].length) return null;
                    names[a][b - 1] = str(k, 6, 12);
                    icons[a][b - 1] = icon;
                    return frame(0xE0, join(bytes(a, b, icon, 0), pad(names[a][b - 1], 12)));
                }
                case 0x73: {
                    boolean ok = str(k, 2, 5).equals(password);
                    if (ok) password = str(k, 8, 5);
                    return frame(0xF3, bytes(ok ? 1 : 0));
                }
                case 0x74: name = str(k, 2, 16); return frame(0xF4, pad(name, 16));
                case 0x75: return frame(0xF5, pad(name, 16));
                case 0x7A: return frame(0xFA, bytes(1));
                case 0x50: {
                    List<byte[]> mine = new ArrayList<>();
                    for (byte[] r : clocks) if ((r[7] & 0xFF) == a) mine.add(r);
                    byte[] p = new byte[1 + 11 * mine.size()];
                    p[0] = (byte) mine.size();
                    for (int i = 0; i < mine.size(); i++) System.arraycopy(mine.get(i), 0, p, 1 + 11 * i, 11);
                    return frame(0xD0, p);
                }
                case 0x51: {
                    int index = 1;
                    for (byte[] r : clocks) index = Math.max(index, (r[0] & 0xFF) + 1);
                    if (refuseClocks || k.length < 12 || index > 255) return frame(0xD1, bytes(0xFF));
                    byte[] r = new byte[11];
                    r[0] = (byte) index;
                    System.arraycopy(k, 2, r, 1, 10);
                    r[1] |= (byte) 0x80;
                    clocks.add(r);
                    return frame(0xD1, bytes(1));
                }
                case 0x52:
                    for (byte[] r : clocks) {
                        if ((r[0] & 0xFF) != a) continue;
                        if (b == 1) r[1] |= (byte) 0x80;
                        else if (b == 2) r[1] &= 0x7F;
                        else if (b == 3) clocks.remove(r);
                    }
                    return frame(0xD2, bytes(a, b));
                case 0x54:
                    clockTime = (long) a << 24 | b << 16 | u(k, 4) << 8 | u(k, 5);
                    return frame(0xD4, bytes(1));
                default: return null;
            }
        }
    }

    public static ModuleStandIn start() throws IOException {
        Module a = new Module("D8B04C000001", "Relay-A", 1, "admin", 4, 2, 2, 2, -1);
        Module b = new Module("D8B04C000002", "Relay-B", 2, "12345", 2, 1, 0, 1, -1);
        a.inputs[0] = true;
        a.regTenths[0] = 253; a.regTenths[1] = -15;
        b.regTenths[0] = 300;
        return start(a, b);
    }

    public static ModuleStandIn start(Module... modules) throws IOException {
        return new ModuleStandIn(List.of(modules));
    }

    private ModuleStandIn(List<Module> modules) throws IOException {
        this.modules = modules;
        search = udp(SEARCH_PORT);
        try {
            config = udp(CONFIG_PORT);
        } catch (IOException e) {
            search.close();
            throw e;
        }
        for (Module m : modules) {
            m.server = listen(0);
            m.port = m.server.getLocalPort();
            spawn(() -> acceptLoop(m));
        }
        spawn(() -> udpLoop(search, false));
        spawn(() -> udpLoop(config, true));
    }

    public List<Module> modules() { return modules; }

    public Module module(String mac) {
        for (Module m : modules) if (m.mac.equalsIgnoreCase(mac)) return m;
        return null;
    }

    public void stop() {
        running = false;
        search.close();
        config.close();
        for (Module m : modules) {
            synchronized (m) {
                if (m.server != null) closeQuietly(m.server);
                m.server = null;
            }
            for (Socket s : m.clients) closeQuietly(s);
        }
        for (Thread t : threads) {
            try { t.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); return; }
        }
    }

    private void spawn(Runnable r) {
        Thread t = new Thread(r, "module-stand-in");
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private void udpLoop(DatagramSocket s, boolean isConfig) {
        byte[] buf = new byte[1024];
        while (running) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            try {
                s.receive(p);
                if (!p.getAddress().isLoopbackAddress()) continue;
                String[] wifi = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8).split("\r\n", -1);
                if (isConfig && wifi.length < 3) continue;
                for (Module m : modules) {
                    if (!m.answerSearch) continue;
                    if (isConfig) { m.wifiSsid = wifi[0]; m.wifiPassword = wifi[1]; }
                    byte[] r = m.record();
                    s.send(new DatagramPacket(r, r.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                if (s.isClosed()) return;
            }
        }
    }

    private void acceptLoop(Module m) {
        while (running) {
            m.sync();
            ServerSocket ss = m.server;
            try {
                if (ss == null) { Thread.sleep(100); continue; }
                Socket c = ss.accept();
                if (!running) { c.close(); return; }
                c.setTcpNoDelay(true);
                m.clients.add(c);
                spawn(() -> serve(m, c));
            } catch (SocketTimeoutException e) {
                // poll answerSearch again
            } catch (IOException e) {
                // server closed by sync() or stop()
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized (m) {
            if (m.server != null) closeQuietly(m.server);
            m.server = null;
        }
    }

    private void serve(Module m, Socket c) {
        byte[] buf = new byte[4096];
        int len = 0;
        boolean loggedIn = false;
        try (c; InputStream in = c.getInputStream(); OutputStream out = c.getOutputStream()) {
            while (running) {
                if (len == buf.length) len = 0;
                int n = in.read(buf, len, buf.length - len);
                if (n < 0) return;
                len += n;
                int p = 0;
                if (!loggedIn) {
                    int nl = 0;
                    while (nl < len && buf[nl] != '\n') nl++;
                    if (nl == len) continue;
                    String pw = new String(buf, 0, nl, StandardCharsets.UTF_8);
                    if (pw.endsWith("\r")) pw = pw.substring(0, pw.length() - 1);
                    loggedIn = pw.equals(m.password);
                    out.write(loggedIn ? new byte[]{'o', 'k'} : new byte[]{'n', 'o'});
                    out.flush();
                    if (!loggedIn) return;
                    p = nl + 1;
                }
                while (true) {
                    while (p + 1 < len && !(buf[p] == (byte) 0xAA && buf[p + 1] == 0x55)) p++;
                    if (len - p < 4) break;
                    int l = (buf[p + 2] & 0xFF) << 8 | (buf[p + 3] & 0xFF);
                    if (l < 3 || l > buf.length - 4) { p++; continue; }
                    if (len - p < 4 + l) break;
                    int sum = 0;
                    for (int i = p + 2; i < p + 3 + l; i++) sum += buf[i];
                    if ((byte) sum != buf[p + 3 + l]) { p++; continue; }
                    byte[] reply = m.handle(Arrays.copyOfRange(buf, p + 4, p + 3 + l));
                    p += 4 + l;
                    if (reply != null) { out.write(reply); out.flush(); }
                }
                System.arraycopy(buf, p, buf, 0, len - p);
                len -= p;
            }
        } catch (IOException e) {
            // connection dropped
        } finally {
            m.clients.remove(c);
        }
    }

    /** Builds AA 55 LH LL 00 code payload... CS. */
    public static byte[] frame(int code, byte[] payload) {
        int keys = payload.length + 2;
        byte[] f = new byte[keys + 5];
        f[0] = (byte) 0xAA; f[1] = 0x55; f[2] = (byte) ((keys + 1) >> 8); f[3] = (byte) (keys + 1);
        f[5] = (byte) code;
        System.arraycopy(payload, 0, f, 6, payload.length);
        int sum = 0;
        for (int i = 2; i < f.length - 1; i++) sum += f[i];
        f[f.length - 1] = (byte) sum;
        return f;
    }

    static byte[] bits(boolean[] v) {
        byte[] b = new byte[Math.max(1, (v.length + 7) / 8)];
        for (int i = 0; i < v.length; i++) if (v[i]) b[i / 8] |= (byte) (0x80 >> (i % 8));
        return b;
    }

    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    static byte[] join(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static int u(byte[] k, int i) { return i < k.length ? k[i] & 0xFF : 0; }

    /** UTF-8 text of k[off..off+n), cut at the first NUL. */
    static String str(byte[] k, int off, int n) {
        int end = off;
        while (end < Math.min(k.length, off + n) && k[end] != 0) end++;
        return end > off ? new String(k, off, end - off, StandardCharsets.UTF_8) : "";
    }

    static byte[] pad(String s, int n) {
        return Arrays.copyOf(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8), n);
    }

    static ServerSocket listen(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(LOCAL, port));
        s.setSoTimeout(200);
        return s;
    }

    static DatagramSocket udp(int port) throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(LOCAL, port));
        return s;
    }

    static void closeQuietly(java.io.Closeable c) {
        try { c.close(); } catch (IOException e) { /* already closed */ }
    }

    static InetAddress local() {
        try { return InetAddress.getByAddress(new byte[]{127, 0, 0, 1}); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    /** Options: --in MAC=bits (e.g. 10 = input 1 on), --reg MAC=tenths,tenths (e.g. 253,-15). */
    public static void main(String[] args) throws Exception {
        ModuleStandIn s = start();
        for (int i = 0; i + 1 < args.length; i += 2) {
            String[] kv = args[i + 1].split("=", 2);
            Module m = s.module(kv[0]);
            if (m == null || kv.length < 2) throw new IllegalArgumentException("unknown module in " + args[i + 1]);
            synchronized (m) {
                if (args[i].equals("--in")) {
                    for (int j = 0; j < m.inputs.length; j++) m.inputs[j] = j < kv[1].length() && kv[1].charAt(j) == '1';
                } else if (args[i].equals("--reg")) {
                    String[] v = kv[1].split(",");
                    for (int j = 0; j < m.regTenths.length && j < v.length; j++) m.regTenths[j] = Integer.parseInt(v[j].trim());
                } else throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        for (Module m : s.modules())
            System.out.println("module mac=" + m.mac + " name=" + m.name + " type=" + m.type + " port=" + m.port + " password=" + m.password);
        System.out.println("search udp 127.0.0.1:" + SEARCH_PORT + ", wifi config udp 127.0.0.1:" + CONFIG_PORT);
        for (Thread t : s.threads) t.join();
    }
}
