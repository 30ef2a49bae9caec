package com.lorvivik.connexoon.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes the app's small text files (the config, the widgets' config).
 */
public class FileUtils {

    /**
     * @return the file's text, or null when it can't be read (e.g. it does not exist)
     */
    public static String getStringFromFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // Sized from the file's length when it is opened, so any bytes added after that are
            // not read.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                // A read may return fewer bytes than asked for, which is why this loops until the
                // buffer is full.
                int n = in.read(bytes, read, bytes.length - read);
                // The file ended before the expected length, so only the part that was read is
                // kept.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // UTF-8, the same charset that saveToMemeory writes with.
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the text to the file at this path (its folders made if needed), replacing what it held.
     */
    public static void saveToMemeory(String path, String content) {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null) {
            // The result is ignored. If the folders can't be made, the FileOutputStream below
            // throws instead.
            folder.mkdirs();
        }
        // Opening the stream empties an existing file before anything is written.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The failure is only printed and the caller is not told.
            e.printStackTrace();
        }
    }
}
