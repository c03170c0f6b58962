package com.zl.serial.port.zl_serial_port;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device nodes of the serial drivers that /proc/tty/drivers names.
 */
public class SerialPortFinder {

    /**
     * A driver line reads "name /dev/root major minors type"; for each driver of type "serial"
     * the /dev nodes whose path starts with its root are returned, e.g. /dev/ttyS0.
     */
    public String[] getAllDevicesPath() {
        List<String> devices = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/tty/drivers"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split(" +");
                if (fields.length < 5 || !fields[fields.length - 1].equals("serial")) {
                    continue;
                }
                String root = fields[fields.length - 4];
                File[] nodes = new File(root).getParentFile().listFiles();
                if (nodes == null) {
                    continue;
                }
                for (File node : nodes) {
                    if (node.getAbsolutePath().startsWith(root)) {
                        devices.add(node.getAbsolutePath());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return devices.toArray(new String[0]);
    }
}
