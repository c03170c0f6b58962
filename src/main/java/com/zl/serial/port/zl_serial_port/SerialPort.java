package com.zl.serial.port.zl_serial_port;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * A serial device node opened for reading and writing, set raw at the given rate by stty (which
 * Linux and Android's toybox both ship). Both streams share one channel: closing either one also
 * wakes a read that is blocked on it.
 */
public class SerialPort {
    private final FileChannel channel;

    public SerialPort(String path, int rate) throws IOException {
        channel = FileChannel.open(Paths.get(path), StandardOpenOption.READ, StandardOpenOption.WRITE);
        try {
            Process stty = new ProcessBuilder("stty", "-F", path, String.valueOf(rate), "raw", "-echo")
                    .redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stty.getInputStream().transferTo(out);
            if (stty.waitFor() != 0) {
                throw new IOException("stty " + path + ": " + out.toString().trim());
            }
        } catch (IOException | InterruptedException e) {
            channel.close();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    public InputStream getInputStream() {
        return Channels.newInputStream(channel);
    }

    public OutputStream getOutputStream() {
        return Channels.newOutputStream(channel);
    }
}
