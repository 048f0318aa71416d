// Stand-in for the round's PC sync program: serves the files of a folder to front.readfile.
package pcsync;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Answers the 5-byte request 'Y',0,0,0,0 (SMSW_send) with every file of the folder, each as name
 * length (u16 BE), name (UTF-8), data length (s32 BE), data, then a name length of 0.
 * Run by hand: java pcsync.SyncServer folder [port [bind address]].
 */
public class SyncServer {
    private final File folder;
    private final ServerSocket server = new ServerSocket();

    public SyncServer(File folder, String bindAddress, int port) throws IOException {
        this.folder = folder;
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(bindAddress), port));
    }

    public void start() {
        Thread t = new Thread(this::serve, "SyncServer");
        t.setDaemon(true);
        t.start();
    }

    public void stop() throws IOException {
        server.close();
    }

    void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                byte[] request = new byte[5];
                new DataInputStream(s.getInputStream()).readFully(request);
                DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                File[] files = folder.listFiles(File::isFile);
                if (request[0] == 'Y' && files != null) {
                    Arrays.sort(files);
                    for (File f : files) {
                        byte[] name = f.getName().getBytes(StandardCharsets.UTF_8);
                        byte[] data = Files.readAllBytes(f.toPath());
                        out.writeShort(name.length);
                        out.write(name);
                        out.writeInt(data.length);
                        out.write(data);
                    }
                }
                out.writeShort(0);
                out.flush();
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 55155;
        String bind = args.length > 2 ? args[2] : "127.0.0.1";
        new SyncServer(new File(args[0]), bind, port).serve();
    }
}
