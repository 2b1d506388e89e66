/*
 * STAND-IN for the maker's licence library (record file of a decrypted licence), which is not
 * available. It always refuses: the size is the file's real size, but no record is ever read.
 */
package com.solbeza.licensetool.security;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MyRandomFile {
    private RandomAccessFile file;

    /** recordMode belongs to the maker's record layout and is not used by the stand-in. */
    public MyRandomFile(String path, boolean writable, int recordMode) throws FileNotFoundException {
        file = new RandomAccessFile(path, writable ? "rw" : "r");
    }

    public long getSize() throws IOException {
        return file.length();
    }

    /** Sets record[0] to null: the maker's record layout is unknown, nothing reads back. */
    public void readSpecifiedRecord(int recordNumber, String[] record) throws IOException {
        record[0] = null;
    }

    public void closeRandomFile() throws IOException {
        file.close();
    }
}
