/*
 * Runs shell commands by starting sh or su and writing the command to its standard input. It also
 * checks common folders for an su binary and finds the device's IPv4 address. execCommand returns
 * the exit code with standard output and standard error as trimmed UTF-8 text. Any I/O or
 * interrupt failure becomes a CommandResult with code -1, empty output and the exception text as
 * the error.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Shell commands (as root through su when asked), root detection and the device's IPv4 address.
 */
public class DeviceUtils {

    /** Runs the command in sh, or in su when root is true, and waits for it. */
    public static CommandResult execCommand(String command, boolean root) {
        try {
            Process process = Runtime.getRuntime().exec(root ? "su" : "sh");
            OutputStream in = process.getOutputStream();
            // The trailing exit ends the shell after the command, and closing the stream ends its
            // input; without them the reads below would wait for a shell that never finishes.
            in.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
            in.flush();
            in.close();
            // Output is read to its end before the error stream, and waitFor is reached only after
            // both streams have ended.
            String output = readAll(process.getInputStream());
            String error = readAll(process.getErrorStream());
            return new CommandResult(process.waitFor(), output, error);
        } catch (IOException e) {
            return new CommandResult(-1, "", e.toString());
        } catch (InterruptedException e) {
            // Sets the interrupt flag again, because catching InterruptedException clears it and
            // callers could not otherwise see it.
            Thread.currentThread().interrupt();
            return new CommandResult(-1, "", e.toString());
        }
    }

    /**
     * Reads the stream to its end, always closes it, and returns the text decoded as UTF-8 with
     * surrounding whitespace trimmed; an empty stream gives "".
     */
    private static String readAll(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageUtils.copyStream(stream, out);
        } finally {
            stream.close();
        }
        return out.toString("UTF-8").trim();
    }

    /** True when an su binary is installed. */
    public static boolean isRoot() {
        // Only the file's existence is checked. The binary is never run, so an su that exists but
        // refuses access still counts as root.
        for (String dir : new String[] {"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** The first IPv4 address of an interface that is up and not loopback; null when none. */
    public static String getIpAddress() {
        try {
            // Interfaces are checked in the order the system lists them, so with several active
            // networks the first match wins.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        // IPv6 addresses are skipped, and the dotted text of the first IPv4
                        // address is returned at once.
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // no address
        }
        return null;
    }
}
