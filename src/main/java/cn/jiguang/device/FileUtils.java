/*
 * Provides two stream helpers: one reads a stream as text lines, trimming each and dropping blank
 * ones, and one packs files and directory trees into a single ZIP archive. zipFiles opens one
 * buffered ZipOutputStream and passes it to addToZip for each top-level file. addToZip recurses
 * into directories, building each entry name from the parent path plus the file name, and copies
 * each regular file into its own entry. The charset names both helpers use come from a four-entry
 * string table filled in a static block.
 */
package cn.jiguang.device;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cn.jiguang.log.Logger;

/**
 * 文件工具类
 */
public final class FileUtils {
    /**
     * 读取输入流中的一行一行文本，去掉首尾空白并跳过空行
     * @param inputStream 输入流
     * @return ArrayList
     */
    public static ArrayList<String> readLines(InputStream inputStream) {
        // Returned even on failure, holding whatever lines were read before the exception; it is
        // never null.
        ArrayList<String> result = new ArrayList<String>();
        InputStreamReader inputStreamReader = null;
        try {
            // The charset is named by entry 1; an unknown name throws, is caught below, and yields
            // an empty list.
            inputStreamReader = new InputStreamReader(inputStream,
                    strings[1]);
            BufferedReader input = new BufferedReader(inputStreamReader, 2048);
            String line;
            while ((line = input.readLine()) != null) {
                // Lines are trimmed before the blank test, so whitespace-only lines are dropped
                // too: "  ab \n\n \n" yields ["ab"].
                line = line.trim();
                if (!"".equals(line)) {
                    result.add(line);
                }
            }
            // Closing the BufferedReader also closes the wrapped reader and the caller's stream.
            input.close();
        } catch (Exception e) {
            // Every exception is logged and swallowed, so a caller sees only a possibly partial
            // list.
            Logger.info(strings[0], e.getMessage());
        } finally {
            // Still runs when an exception skipped the close above, so the stream is closed on
            // every path.
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * 将文件集合装入一个ZIP文件中
     * @param fileList 文件集合
     * @param zipFile ZIP文件对象
     */
    public static void zipFiles(Collection<File> fileList, File zipFile)
            throws IOException {
        // Opening the FileOutputStream creates or truncates zipFile; writes go through a 1 MiB
        // buffer.
        ZipOutputStream output = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFile), 1024 * 1024));
        try {
            for (File file : fileList) {
                // Top-level files get an empty base path, so their entries sit at the archive
                // root.
                addToZip(file, output, "");
            }
        } finally {
            // Closing writes the ZIP central directory and closes the file, even when adding a
            // file threw.
            output.close();
        }
    }

    /**
     * 递归装入文件
     * @param file 待压缩文件
     * @param basePath 文件路径
     */
    private static void addToZip(File file, ZipOutputStream output,
            String basePath) throws IOException {
        // A separator is added only when basePath is not blank: base "" with "a.txt" gives
        // "a.txt", and base "dir" gives "dir" + File.separator + "a.txt".
        String fullName = basePath + (basePath.trim().length() == 0 ?
                "" : File.separator) + file.getName();
        // The name is encoded with charset entry 3 and decoded with entry 2; when the two differ,
        // the characters are reinterpreted rather than kept as they were.
        fullName = new String(fullName.getBytes(strings[3]), strings[2]);
        if (!file.isDirectory()) {
            // A fresh 1 MiB copy buffer is allocated for each file.
            byte data[] = new byte[1024 * 1024];
            BufferedInputStream input = new BufferedInputStream(
                    new FileInputStream(file), 1024 * 1024);
            try {
                // The entry is opened before copying; read returns -1 at end of file, and each
                // positive count is written as is.
                output.putNextEntry(new ZipEntry(fullName));
                while (true) {
                    int len = input.read(data);
                    if (len == -1) {
                        break;
                    }
                    output.write(data, 0, len);
                }
            } finally {
                // The input is always closed, but flush and closeEntry run only if the copy
                // finished without throwing.
                input.close();
            }
            output.flush();
            output.closeEntry();
        } else {
            // listFiles returns null for a directory that cannot be listed, which then adds
            // nothing; an empty directory adds no entry either, since only regular files get
            // entries.
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    // fullName becomes the base path, so nesting shows in entry names, for example
                    // dir/sub/b.txt.
                    addToZip(fileList[i], output, fullName);
                }
            }
        }
    }

    /**
     * Four entries: 0 is the log argument, 1 the reader charset, and 2 and 3 the charsets for
     * converting entry names.
     */
    private static final String strings[];
    // decodes the obfuscated string table
    static {
        // Each pass XORs the current value with a five-value key cycling by position, then interns
        // and stores it; intern_mask runs -1, 0, 1, 2, so four entries are stored before strings
        // is assigned.
        String[] strings_tmp = new String[4];
        String value = "";
        int intern_mask = -1;
        int strings_idx = 0;
        decode:
        while (true) {
            char[] array = value.toCharArray();
            int array_len = array.length;
            int array_idx = 0;
            boolean array_bool = array_len > 1;
            while (true) {
                if (!array_bool) {
                    int key_idx = array_idx;
                    char[] target = array;
                    while (true) {
                        char ch = target[array_idx];
                        int xor;
                        switch (key_idx % 5) {
                            case 0:
                                xor = 9;
                                break;
                            case 1:
                                xor = 75;
                                break;
                            case 2:
                                xor = 89;
                                break;
                            case 3:
                                xor = 76;
                                break;
                            default:
                                xor = 66;
                                break;
                        }
                        target[array_idx] = (char) (xor ^ ch);
                        array_idx = key_idx + 1;
                        if (array_len != 0) {
                            break;
                        }
                        target = array;
                        key_idx = array_idx;
                        array_idx = array_len;
                    }
                    array_bool = true;
                    continue;
                }
                if (array_len <= array_idx) {
                    value = new String(array).intern();
                    switch (intern_mask) {
                        case 0:
                            strings_tmp[strings_idx++] = value;
                            value = "";
                            intern_mask = 1;
                            continue decode;
                        case 1:
                            strings_tmp[strings_idx++] = value;
                            value = "";
                            intern_mask = 2;
                            continue decode;
                        case 2:
                            strings_tmp[strings_idx++] = value;
                            strings = strings_tmp;
                            break decode;
                        default:
                            strings_tmp[strings_idx++] = value;
                            value = "";
                            intern_mask = 0;
                            continue decode;
                    }
                }
                array_bool = false;
            }
        }
    }
}
