package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class BroadcastThread extends Thread {
    /**
     * Static, so every instance shares one socket. The first run to find it null creates it, and
     * later runs reuse it.
     */
    public static MulticastSocket socket;

    public DatagramPacket packet = null;
    public InetAddress address = null;
    public byte[] data = new byte[1024];

    public BroadcastThread(String str) {
        data = str.getBytes();
    }

    @Override
    public void run() {
        try {
            if (socket == null) {
                socket = new MulticastSocket();
            }
            address = InetAddress.getByName("224.0.0.1");
            packet = new DatagramPacket(data, data.length, address, 6789);
            socket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
