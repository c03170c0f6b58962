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
 * Linux and Android's toybox both ship). Reading and writing use a channel each, as a FileChannel
 * holds a lock across a read that would keep a write waiting until data comes; closing the input
 * stream wakes a read that is blocked on it.
 */
public class SerialPort {
    private final FileChannel in;
    private final FileChannel out;

    public SerialPort(String path, int rate) throws IOException {
        in = FileChannel.open(Paths.get(path), StandardOpenOption.READ);
        FileChannel written = null;
        try {
            written = FileChannel.open(Paths.get(path), StandardOpenOption.WRITE);
            Process stty = new ProcessBuilder("stty", "-F", path, String.valueOf(rate), "raw", "-echo")
                    .redirectErrorStream(true).start();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            stty.getInputStream().transferTo(text);
            if (stty.waitFor() != 0) {
                throw new IOException("stty " + path + ": " + text.toString().trim());
            }
        } catch (IOException | InterruptedException e) {
            in.close();
            if (written != null) {
                written.close();
            }
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        out = written;
    }

    public InputStream getInputStream() {
        return Channels.newInputStream(in);
    }

    public OutputStream getOutputStream() {
        return Channels.newOutputStream(out);
    }
}
