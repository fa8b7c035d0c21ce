/*
 * Stand-in for the fish-finder unit (a Wi-Fi device, not rebuilt here). It speaks the app's protocol on this
 * machine: echo packets (command 0x0001) by UDP to the app's receive port, and replies to the app's TCP commands
 * (pairing check, connect with the owner key, disconnect, bulk settings, each setting), keeping the settings and
 * the owner. Switches cover the cases the app handles: no echo, no reply, a refused key, another owner, a
 * product-type change, a change of the dot count, quiet water. It also writes recordings in the app's record format.
 *
 * Run: java -cp <test class path> unit.FishFinderUnit [--type N] [--key KEY] [--port TCP] [--udp-port PORT]
 *      [--no-echo] [--no-reply] [--refuse-key] [--other-owner] [--record FILE SECONDS]
 * While it runs, lines on standard input change the switches: "type N", "echo on|off", "reply on|off",
 * "refuse on|off", "other-owner on|off", "unit N", "dots N", "noise on|off", "quit".
 */
package unit;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;

import jp.co.fendavex.tankenmarusmart.util.DecodeUtil;

public class FishFinderUnit {

    static final byte MARKER_DEVICE = 0x4E;
    static final int ECHO_MIN = 115;
    static final int DOTS = 400;

    private final InetAddress address;
    private final int tcpPort;
    private final int udpPort;

    public volatile int productType = 3;
    public volatile String shipName = "UNIT";
    public volatile String ownerKey = "1234";
    public volatile int settingUnit = 0;
    public volatile boolean echo = true;
    public volatile boolean reply = true;
    /** Connect with the right key is answered 0 (refused). */
    public volatile boolean refuseKey;
    /** Another phone holds the owner session. */
    public volatile boolean otherOwner;
    /** Weak noise in the water; off, the water is quiet but for the school. */
    public volatile boolean noise = true;
    /** Echo packets sent so far, and the connections accepted so far. */
    public volatile int echoesSent;
    public volatile int connections;

    // Settings, as the bulk request reports them.
    int sensitivity = 3, interference = 2, shots = 4, voltage = 5, battery = 3, scale = 20, shift = 0;
    int autoFlags = 0;
    boolean publish = true;
    int dots = DOTS;

    private volatile Socket owner;
    private volatile boolean running;
    private ServerSocket server;
    private DatagramSocket udp;
    private int sequence = 1;
    private long frame;
    private final Random random = new Random(7);
    private final byte[] encode = new byte[256];

    public FishFinderUnit(String host, int tcpPort, int udpPort) throws IOException {
        this.address = InetAddress.getByName(host);
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        // Base units send their samples through the substitution that the app undoes.
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++) {
            all[i] = (byte) i;
        }
        DecodeUtil.decode(all, 0, all.length);
        for (int i = 0; i < 256; i++) {
            encode[all[i] & 0xff] = (byte) i;
        }
    }

    /** Opens the TCP server and starts sending echoes, 8 a second. */
    public synchronized void start() throws IOException {
        running = true;
        server = new ServerSocket(tcpPort, 8, address);
        udp = new DatagramSocket();
        Thread accept = new Thread(this::acceptLoop, "unit-tcp");
        accept.setDaemon(true);
        accept.start();
        Thread sender = new Thread(this::echoLoop, "unit-udp");
        sender.setDaemon(true);
        sender.start();
    }

    /** Sends n samples an echo from now on, each as deep as before: the range grows or shrinks with them. */
    public synchronized void setDots(int n) {
        scale = scale * n / dots;
        dots = n;
    }

    /** Whether a phone holds the owner session. */
    public boolean hasOwner() {
        return owner != null;
    }

    public synchronized void stop() {
        running = false;
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        if (udp != null) {
            udp.close();
        }
        Socket s = owner;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void echoLoop() {
        while (running) {
            try {
                if (echo) {
                    byte[] packet = frame(MARKER_DEVICE, nextSequence(), echoCommand());
                    udp.send(new DatagramPacket(packet, packet.length, address, udpPort));
                    echoesSent++;
                }
                Thread.sleep(125);
            } catch (InterruptedException | IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private synchronized int nextSequence() {
        int s = sequence;
        // The app drops an echo numbered like the one before, and 0 right after it starts listening.
        sequence = sequence == 255 ? 1 : sequence + 1;
        return s;
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = server.accept();
                socket.setTcpNoDelay(true);
                connections++;
                Thread t = new Thread(() -> serve(socket), "unit-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        byte[] buffer = new byte[0];
        try (InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            byte[] chunk = new byte[256];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer = Arrays.copyOf(buffer, buffer.length + n);
                System.arraycopy(chunk, 0, buffer, buffer.length - n, n);
                while (buffer.length >= 7) {
                    int size = (buffer[4] & 0xff) | ((buffer[5] & 0xff) << 8);
                    if (buffer.length < 7 + size) {
                        break;
                    }
                    byte[] command = Arrays.copyOfRange(buffer, 6, 6 + size);
                    boolean valid = buffer[0] == 0x2A && buffer[1] == (byte) 0xFF
                            && checksum(buffer[2], buffer[3], command) == buffer[6 + size];
                    buffer = Arrays.copyOfRange(buffer, 7 + size, buffer.length);
                    byte[] answer = valid ? answer(socket, command) : null;
                    if (answer != null && reply) {
                        out.write(frame(MARKER_DEVICE, nextSequence(), answer));
                        out.flush();
                    }
                }
            }
        } catch (IOException ignored) {
        } finally {
            if (owner == socket) {
                owner = null;
            }
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The reply's command part (number | 0x8000, then the payload), or null for a command the unit ignores. */
    synchronized byte[] answer(Socket from, byte[] command) {
        int number = (command[0] & 0xff) | ((command[1] & 0xff) << 8);
        ByteBuffer r = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        r.putShort((short) (number | 0x8000));
        switch (number) {
        case 0x1203:
            r.put((byte) sensitivity).put((byte) interference).put((byte) shots).put((byte) voltage)
                    .put((byte) battery).putShort((short) scale).putShort((short) shift)
                    .put((byte) (autoFlags | (publish ? 0x80 : 0)));
            break;
        case 0x1204:
            autoFlags = command[2] == 0 ? 0 : 3;
            r.put(command[2]);
            break;
        case 0x1205:
            sensitivity = command[2];
            r.put(command[2]);
            break;
        case 0x1206:
            interference = command[2];
            r.put(command[2]);
            break;
        case 0x1207:
            shots = command[2];
            r.put(command[2]);
            break;
        case 0x1208:
            autoFlags = command[2] == 0 ? autoFlags & ~1 : autoFlags | 1;
            scale = (command[3] & 0xff) | ((command[4] & 0xff) << 8);
            r.put(command[2]).put(command[3]).put(command[4]);
            break;
        case 0x1209:
            voltage = command[2];
            r.put(command[2]);
            break;
        case 0x120A:
            shift = (command[2] & 0xff) | ((command[3] & 0xff) << 8);
            r.put(command[2]).put(command[3]);
            break;
        case 0x120B:
            publish = command[2] != 0;
            productType = publish ? 3 : 4;
            r.put(command[2]);
            break;
        case 0x120D:
            r.put((byte) connectStatus(from, command));
            break;
        case 0x1210:
            r.put((byte) (owner == from ? 1 : 0));
            if (owner == from) {
                owner = null;
            }
            break;
        case 0x1211:
            r.put((byte) (owner == from ? 1 : 0));
            break;
        default:
            return null;
        }
        return Arrays.copyOf(r.array(), r.position());
    }

    private int connectStatus(Socket from, byte[] command) {
        int end = 2;
        while (end < command.length && command[end] != 0) {
            end++;
        }
        String key = new String(command, 2, end - 2, StandardCharsets.UTF_8);
        if (!key.equals(ownerKey)) {
            return 2;
        }
        if (refuseKey) {
            return 0;
        }
        if (otherOwner || (owner != null && owner != from)) {
            return 3;
        }
        owner = from;
        return 1;
    }

    /**
     * One echo: the surface band, quiet water, noise, a school of fish above the bottom, the bottom at 10-14 m
     * (below the picture when the range is shallower), then nothing.
     */
    synchronized byte[] echoCommand() {
        frame++;
        int type = productType;
        ByteBuffer c = ByteBuffer.allocate(ECHO_MIN + dots).order(ByteOrder.LITTLE_ENDIAN);
        c.putShort((short) 0x0001).put((byte) type).put((byte) 1);
        c.put(Arrays.copyOf(shipName.getBytes(StandardCharsets.UTF_8), 64));
        double metresPerDot = scale / (double) dots;
        double depth = 12 + 2 * Math.sin(frame / 40.0);
        int bottomDot = (int) (depth / metresPerDot);
        boolean school = (frame / 24) % 2 == 0;
        int schoolDot = bottomDot - (int) (4 / metresPerDot);
        c.putShort((short) scale).putShort((short) shift);
        c.putInt((int) Math.round(metresPerDot * 10 * (1 << 21)));
        c.putInt((int) Math.round(depth * 10));
        c.put((byte) 68).put((byte) settingUnit).put((byte) 1);
        int fish = type == 2 && school ? 2 : 0;
        c.put((byte) fish);
        for (int i = 0; i < 4; i++) {
            c.put((byte) (i < fish ? 30 + 40 * i : 0));
            c.putShort((short) (i < fish ? Math.round((depth - 4) * 10) : 0));
        }
        c.put((byte) (frame / 80 % 3)).put((byte) autoFlags);
        c.put((byte) sensitivity).put((byte) interference).put((byte) shots).put((byte) voltage)
                .put((byte) battery).put((byte) sensitivity);
        c.position(112);
        c.put((byte) (type == 1 ? 4 : 16)).putShort((short) dots);
        for (int dot = 0; dot < dots; dot++) {
            int level;
            if (dot < 4) {
                // The surface band, then quiet water.
                level = 15;
            } else if (dot < 30) {
                level = 0;
            } else if (dot >= bottomDot && dot < bottomDot + 12) {
                level = 15;
            } else if (dot > bottomDot) {
                level = 0;
            } else if (school && Math.abs(dot - schoolDot) < 6) {
                level = 13 + random.nextInt(3);
            } else {
                level = noise ? random.nextInt(4) : 0;
            }
            c.put(sample(type, level));
        }
        return c.array();
    }

    private byte sample(int type, int level) {
        if (type == 1) {
            return encode[(level / 4) * 4];
        }
        return type == 2 ? encode[level] : (byte) level;
    }

    /** The packet as on the wire: header code, marker, sequence, size, command part, checksum. */
    static byte[] frame(byte marker, int sequence, byte[] command) {
        ByteBuffer b = ByteBuffer.allocate(7 + command.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x2A).put((byte) 0xFF).put(marker).put((byte) sequence).putShort((short) command.length);
        b.put(command).put(checksum(marker, (byte) sequence, command));
        return b.array();
    }

    static byte checksum(byte marker, byte sequence, byte[] command) {
        int sum = marker + sequence + (command.length >> 8) + (command.length & 0xff);
        for (byte b : command) {
            sum += b;
        }
        return (byte) -sum;
    }

    /** Writes a recording of the given length at the echo rate, in the app's record format. */
    public void writeRecording(File file, int seconds) throws IOException {
        file.getParentFile().mkdirs();
        long time = 1700000000000L;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < seconds * 8; i++) {
                byte[] packet = frame(MARKER_DEVICE, nextSequence(), echoCommand());
                out.writeInt(12 + packet.length);
                out.writeLong(time + i * 125L);
                out.writeFloat(1f);
                out.write(packet);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        String host = "127.0.0.1";
        int tcp = 3162, udpPort = 3162;
        FishFinderUnit unit = null;
        File record = null;
        int seconds = 0;
        boolean noEcho = false, noReply = false, refuse = false, other = false;
        int type = 3;
        String key = "1234";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
            case "--type": type = Integer.parseInt(args[++i]); break;
            case "--key": key = args[++i]; break;
            case "--port": tcp = Integer.parseInt(args[++i]); break;
            case "--udp-port": udpPort = Integer.parseInt(args[++i]); break;
            case "--no-echo": noEcho = true; break;
            case "--no-reply": noReply = true; break;
            case "--refuse-key": refuse = true; break;
            case "--other-owner": other = true; break;
            case "--record": record = new File(args[++i]); seconds = Integer.parseInt(args[++i]); break;
            default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        unit = new FishFinderUnit(host, tcp, udpPort);
        unit.productType = type;
        unit.ownerKey = key;
        if (record != null) {
            unit.writeRecording(record, seconds);
            return;
        }
        unit.echo = !noEcho;
        unit.reply = !noReply;
        unit.refuseKey = refuse;
        unit.otherOwner = other;
        unit.start();
        System.out.println("unit: TCP " + host + ":" + tcp + ", echoes to UDP " + host + ":" + udpPort);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] w = line.trim().split("\\s+");
            if (w.length == 0 || w[0].isEmpty()) {
                continue;
            }
            boolean on = w.length > 1 && w[1].equals("on");
            switch (w[0]) {
            case "quit": unit.stop(); return;
            case "type": unit.productType = Integer.parseInt(w[1]); break;
            case "unit": unit.settingUnit = Integer.parseInt(w[1]); break;
            case "dots": unit.setDots(Integer.parseInt(w[1])); break;
            case "noise": unit.noise = on; break;
            case "echo": unit.echo = on; break;
            case "reply": unit.reply = on; break;
            case "refuse": unit.refuseKey = on; break;
            case "other-owner": unit.otherOwner = on; break;
            default: System.out.println("unknown: " + line);
            }
        }
        // Standard input closed: keep serving until the process is stopped.
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignored) {
        }
    }
}
