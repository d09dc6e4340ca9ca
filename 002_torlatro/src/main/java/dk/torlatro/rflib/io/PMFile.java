/*
 * Reads game resources packed into numbered bin archives, indexed by a table in /head.bfc and
 * looked up by a 16-bit CRC of the file name. initBFC must run first: it builds the CRC table and
 * loads each entry's name CRC, cache flag, bin number, offset and length. openFile positions one
 * shared stream at an entry, skipping forward in the open bin when it can and reopening the bin
 * otherwise, and entries flagged for caching are read whole into memory. Every read method then
 * takes bytes from either that cached array or the stream, so only one file can be read at a time
 * and each open resets the shared position.
 */
package dk.torlatro.rflib.io;

import dk.torlatro.rflib.debug.PMDebug;
import dk.torlatro.rflib.platform.PMCanvas;

import java.io.DataInputStream;
import java.io.InputStream;

public class PMFile {

    /**
     * The single shared stream over the current bin, the index or a jar resource; it is null after
     * forceClose.
     */
    public static DataInputStream dis = null;
    /**
     * Length of the file most recently opened; openFile sets it, and the whole-file readers use it
     * as their size.
     */
    public static int fileLen;
    /**
     * When true, openFile draws the loading screen before each open.
     */
    public static boolean loadScreen = false;
    /**
     * Byte position of dis within the current bin. Every stream read and skip advances it, so
     * openFile can seek forward by the difference.
     */
    public static int currentOffset = -1;
    /**
     * Bin that dis is reading, or -1 when no bin is open, which forces openFile to reopen one.
     */
    public static int currentBin = -1;
    public static int currentFile = -1;
    /**
     * True when reads come from fileByteCaching[currentFile] at readingFromArrayPos instead of
     * from the stream.
     */
    public static boolean cachedFile = false;
    /**
     * Cached contents per entry index; entries with the same bin and offset share one array.
     */
    public static byte[][] fileByteCaching;
    public static int readingFromArrayPos = 0;
    /**
     * The five entry tables below are all indexed by entry number in head.bfc order.
     */
    public static short[] filesCRC;
    public static int[] filesOffset;
    public static byte[] filesBin;
    public static int[] filesLen;
    /**
     * Signed cache flag per entry; openFile caches an entry whole when this is zero or more, so a
     * flag byte of 0x80 to 0xFF means stream only.
     */
    public static byte[] filesCache;
    public static int fileCount;

    /**
     * Linear search that returns the first entry whose CRC matches, or -1 after logging a warning
     * with the CRC.
     */
    public static int fileNumber(short crc) {
        for (int i = 0; i < fileCount; i++) {
            if (filesCRC[i] == crc) {
                return i;
            }
        }
        PMDebug.println(1, "PMFile.fileNumber(): WARNING! Unable to find file [{0}] in the bfc. Check /res/bfc.log to make sure the file is in the build.", crc);
        return -1;
    }

    /**
     * Checks the packed index only; unlike openFile(String), it does not look in the jar.
     */
    public static boolean fileExists(String fileName) {
        return (fileNumber(calcCRC(fileName)) != -1);
    }

    /**
     * Replaces the cache with one empty slot per entry, which discards all cached data.
     */
    public static void initFileCache(int m_fileCount) {
        fileByteCaching = new byte[m_fileCount][];
        cachedFile = false;
    }

    /**
     * Expects dis to sit at the start of entry m_currentFile with fileLen already set, as openFile
     * leaves it.
     */
    public static void cacheFile(int m_currentFile) {
        try {
            currentFile = m_currentFile;

            cachedFile = true;
            readingFromArrayPos = 0;
            fileByteCaching[m_currentFile] = new byte[fileLen];
            int read = 0;
            int pos = 0;
            read = fileLen;
            // dis.read may return fewer bytes than asked, so the loop keeps reading until fileLen
            // bytes are in.
            while (read > 0) {
                int readResult = dis.read(fileByteCaching[m_currentFile], pos, read);
                read -= readResult;
                pos += readResult;
            }

            // Files sharing the same data point to the same cached array
            for (int i = 0; i < fileCount; i++) {
                if (i != m_currentFile && filesOffset[i] == filesOffset[m_currentFile] && filesBin[i] == filesBin[m_currentFile]) {
                    fileByteCaching[i] = fileByteCaching[m_currentFile];
                }
            }
            // Keeps the bin position in step with the bytes just consumed, so a later openFile can
            // skip forward from here.
            currentOffset += fileLen;
        } catch (Exception e) {
            // A file not read whole is not kept; the stream, now at an unknown position, is closed
            // so the next open starts the bin again.
            fileByteCaching[m_currentFile] = null;
            cachedFile = false;
            forceClose();
            PMDebug.println("PMFile.cacheFile(): Exception!");
        }

    }

    /**
     * currentBin -1 makes the first openFile reopen a bin, closing the index stream left in dis.
     * initCRC must run before any name is hashed.
     */
    public static void initBFC() {
        currentBin = -1;
        currentOffset = 0;

        initCRC();

        try {
            String bfcName = "/head.bfc";
            dis = new DataInputStream(bfcName.getClass().getResourceAsStream(bfcName));
            fileCount = dis.readUnsignedShort();
            filesCRC = new short[fileCount];
            filesCache = new byte[fileCount];
            filesOffset = new int[fileCount];
            filesBin = new byte[fileCount];
            filesLen = new int[fileCount];

            // Each entry is ten bytes: CRC (2), cache flag (1), offset (3), bin (1), length (3),
            // all big-endian, after the unsigned 16-bit count.
            for (int i = 0; i < fileCount; i++) {
                filesCRC[i] = (short) dis.readUnsignedShort();
                filesCache[i] = (byte) dis.readByte();
                // Offsets and lengths are 24-bit, so they go up to 16,777,215; the bytes 0x00 0x01
                // 0x00 give 256.
                filesOffset[i] = (dis.readUnsignedByte() << 16) | (dis.readUnsignedByte() << 8) | dis.readUnsignedByte();
                filesBin[i] = (byte) dis.readUnsignedByte();
                // fileLen is only scratch here; openFile sets it again for the file it opens.
                fileLen = (dis.readUnsignedByte() << 16) | (dis.readUnsignedByte() << 8) | dis.readUnsignedByte();
                filesLen[i] = fileLen;
            }
        } catch (Exception e) {
            PMDebug.println("PMFile.cacheFile(): Exception!");
        }
        initFileCache(fileCount);
    }
    /**
     * CCITT CRC-16 generator polynomial, applied most significant bit first.
     */
    private static int poly = 0x1021;
    private static int[] crcTable = new int[256];

    /**
     * Fills crcTable[i] with the CRC of byte i from a zero start. For i = 1, the set bit reaches
     * 0x8000 on the eighth shift, which gives 0x1021.
     */
    public static void initCRC() {
        for (int i = 0; i < 256; i++) {
            int crc = 0;
            int c = i << 8;

            for (int j = 0; j < 8; j++) {
                if (((crc ^ c) & 0x8000) != 0) {
                    crc = (crc << 1) ^ poly;
                } else {
                    crc = crc << 1;
                }
                c = c << 1;
                crc = crc & 0xffff;
            }
            crcTable[i] = crc;
        }
    }

    /**
     * CRC-16 of the name starting from 0xffff. Each char is fed as two bytes, high then low, so an
     * ASCII name is hashed with a zero byte before each letter. The cast to short makes values
     * above 0x7fff negative, which matches how initBFC stores filesCRC.
     */
    public static short calcCRC(String str) {
        int crc = 0xffff;
        int tmp_crc;

        for (int i = 0; i < str.length(); i++) {
            int s = str.charAt(i);

            // The first step consumes the char's high byte; the & 0xff undoes the sign extension
            // from the byte cast.
            tmp_crc = ((crcTable[(((byte) (s >> 8) ^ (crc >> 8)) & 0xff)] ^ (crc << 8)) & 0xffff);
            crc = ((crcTable[(((byte) (s & 0xff) ^ (tmp_crc >> 8)) & 0xff)] ^ (tmp_crc << 8)) & 0xffff);
        }
        return (short) (crc & 0xFFFF);
    }

    public static byte[] fileToByteArray(String fileName) {
        return fileToByteArray(calcCRC(fileName));
    }

    /**
     * Returns a new array the caller owns, copied from the cache or read from the stream, or null
     * when the entry is missing.
     */
    public static byte[] fileToByteArray(short crc) {
        if (!openFile(crc)) {
            PMDebug.println("PMFile.fileToByteArray(): WARNING! Unable to find file in the bfc. Check /res/bfc.log to make sure the file is in the build.");
            return null;
        }
        byte[] asBytes = new byte[fileLen];
        read(asBytes, 0, fileLen);
        return asBytes;
    }

    public static byte[] fileToConstByteArray(String fileName) {
        return fileToConstByteArray(calcCRC(fileName));
    }

    /**
     * Returns the cached array itself when there is one, so writes to it show up for every later
     * caller and every entry sharing it; otherwise it falls back to a fresh copy.
     */
    public static byte[] fileToConstByteArray(short crc) {
        int index = fileNumber(crc);
        if (index < 0) {
            return null;
        }
        if (fileByteCaching[index] != null) {
            return fileByteCaching[index];
        }
        return fileToByteArray(crc);
    }

    public static short[] fileToShortArray(String fileName) {
        return fileToShortArray(calcCRC(fileName));
    }

    public static short[] fileToShortArray(short crc) {
        if (!openFile(crc)) {
            PMDebug.println("PMFile.fileToShortArray(): WARNING! Unable to find file in the bfc. Check /res/bfc.log to make sure the file is in the build.");
            return null;
        }
        // Reads fileLen / 2 big-endian shorts, so an odd last byte is left unread; for example, 7
        // bytes give 3 shorts.
        short[] asShorts = new short[fileLen / 2];
        for (int i = 0; i < asShorts.length; i++) {
            asShorts[i] = readShort();
        }
        return asShorts;
    }

    public static int[] fileToIntArray(String fileName) {
        return fileToIntArray(calcCRC(fileName));
    }

    public static int[] fileToIntArray(short crc) {
        if (!openFile(crc)) {
            PMDebug.println("PMFile.fileToShortArray(): WARNING! Unable to find file in the bfc. Check /res/bfc.log to make sure the file is in the build.");
            return null;
        }
        // Reads fileLen / 4 ints, so 10 bytes give 2 ints and the last 2 bytes are left unread.
        int[] asInts = new int[fileLen / 4];
        for (int i = 0; i < asInts.length; i++) {
            asInts[i] = readInt();
        }
        return asInts;
    }

    /**
     * Falls back to the jar resource /fileName when the name is not in the index; reads then come
     * from the stream, because the failed lookup already cleared cachedFile.
     */
    public static boolean openFile(String fileName) {
        boolean openedOK = openFile(calcCRC(fileName));
        if (openedOK) {
            return true;
        }
        try {
            PMDebug.println("PMFile.openFile(): WARNING! Failed to open file from the bfc. Trying to open it in the jar file.");
            InputStream is = null;
            is = fileName.getClass().getResourceAsStream("/" + fileName);
            if (is == null) {
                return false;
            }
            dis = new DataInputStream(is);
            // Marks no bin open, so the next indexed openFile reopens a bin instead of skipping in
            // this stream.
            currentBin = -1;
        } catch (Exception e) {
            PMDebug.println("PMFile.openFile(): ERROR! File not found in jar.");
            return false;
        }
        return true;
    }

    /**
     * Returns 0 for a name not in the index.
     */
    public static int getFileSize(short crc) {
        int fileNum = fileNumber(crc);
        if (fileNum >= 0) {
            return filesLen[fileNum];
        } else {
            return 0;
        }
    }

    public static boolean sameFile(String file1, String file2) {
        return sameFile(calcCRC(file1), calcCRC(file2));
    }

    /**
     * True when both names resolve to the same bin and offset, that is, the same stored data; both
     * must be in the index.
     */
    public static boolean sameFile(short file1, short file2) {
        int f1 = fileNumber(file1);
        int f2 = fileNumber(file2);

        if (filesBin[f1] == filesBin[f2] && filesOffset[f1] == filesOffset[f2]) {
            return true;
        }

        return false;
    }

    /**
     * Returns the first other entry sharing this entry's data, or -1 when none does.
     */
    public static int shareData(short crc) {
        int index = fileNumber(crc);
        for (int i = 0; i < fileCount; i++) {
            if (index != i && filesBin[index] == filesBin[i] && filesOffset[index] == filesOffset[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Works in two passes: it counts entries sharing this one's bin and offset, then collects
     * their CRCs in index order. The entry matches itself, so the result has at least one element;
     * for example, entries 2, 5 and 7 sharing data give three CRCs in that order.
     */
    public static short[] getRelatives(short crc) {

        int index = fileNumber(crc);
        short[] returnValue;

        int related = 0;
        for (int i = 0; i < fileCount; i++) {
            if (filesBin[index] == filesBin[i] && filesOffset[index] == filesOffset[i]) {
                related++;
            }
        }

        returnValue = new short[related];

        int n = 0;
        for (int i = 0; i < fileCount; i++) {
            if (filesBin[index] == filesBin[i] && filesOffset[index] == filesOffset[i]) {
                returnValue[n] = filesCRC[i];
                n++;
            }
        }
        return returnValue;
    }

    /**
     * Does nothing, so the stream stays open and a later openFile in the same bin can skip forward
     * instead of reopening.
     */
    public static void closeFile() {
    }

    /**
     * Formats as 0x plus four uppercase hex digits: 0x1A becomes 0x001A, and a negative CRC,
     * sign-extended to FFFF8001 by Integer.toHexString, is cut back to 0x8001.
     */
    public static String toHexString(short crc) {
        String hex = Integer.toHexString(crc).toUpperCase();
        if (hex.length() > 4) {
            hex = hex.substring(hex.length() - 4);
        }
        while (hex.length() < 4) {
            hex = "0" + hex;
        }
        return "0x" + hex;
    }

    /**
     * Already cached entries need no stream work. Otherwise the current bin is reused when the
     * target lies at or after currentOffset, or the bin is reopened and skipped from its start.
     */
    public static boolean openFile(short crc) {
        if (loadScreen) {
            PMCanvas.drawLoading();
        }

        int fileNum = fileNumber(crc);

        currentFile = fileNum;
        readingFromArrayPos = 0;
        // Cleared before the skip below, so skip moves the stream and not the array position.
        cachedFile = false;

        if (fileNum >= 0 && fileByteCaching[fileNum] != null) {
            fileLen = filesLen[fileNum];
            cachedFile = true;
            return true;
        }

        if (fileNum != -1) {

            fileLen = filesLen[fileNum];

            // Skip forward in the already open bin if possible, otherwise reopen it
            if (currentBin == filesBin[fileNum] && currentOffset <= filesOffset[fileNum]) {
                // For example, in bin 2 at offset 500, a file at offset 800 skips 300 bytes, while
                // one at offset 400 takes the reopen branch and skips 400 from the start of
                // /2.bfc.
                skip(filesOffset[fileNum] - currentOffset);
            } else {
                try {
                    if (dis != null) {
                        forceClose();
                    }

                    dis = new DataInputStream(PMCanvas.thisCanvas.getClass().getResourceAsStream("/" + filesBin[fileNum] + ".bfc"));
                    skipStream(filesOffset[fileNum]);

                    currentBin = filesBin[fileNum];
                    currentOffset = filesOffset[fileNum];
                } catch (Exception e) {
                    PMDebug.println("PMFile.openFile(): ERROR! Exception caught.");
                    return false;
                }
            }

            // A non-negative flag caches the entry now; the result is false if that read failed.
            if (filesCache[fileNum] >= 0 && fileByteCaching[fileNum] == null) {
                cacheFile(fileNum);
                return cachedFile;
            }

            return true;
        }

        return false;
    }

    /**
     * Moves either the cached array position or the stream. Stream errors are swallowed, but
     * currentOffset still advances.
     */
    public static void skip(int length) {
        if (cachedFile) {
            readingFromArrayPos += length;
        } else {
            currentOffset += length;
            try {
                skipStream(length);
            } catch (Exception e) {
            }
        }
    }

    /**
     * skip may skip fewer bytes or none. When it skips none, one byte is read to make progress,
     * and reaching the end of the stream stops early.
     */
    private static void skipStream(int length) throws Exception {
        while (length > 0) {
            long skipped = dis.skip(length);
            if (skipped <= 0) {
                if (dis.read() < 0) {
                    return;
                }
                skipped = 1;
            }
            length -= skipped;
        }
    }
    
    /**
     * Copies len bytes from the cache or the stream into b at off and returns b, or returns null
     * if the stream throws.
     */
    public static byte[] read(byte[] b, int off, int len) {
        if (cachedFile) {
            System.arraycopy(fileByteCaching[currentFile], readingFromArrayPos, b, off, len);
            readingFromArrayPos += len;
            return b;
        }
        // Advanced up front by the full len, even when the read then fails.
        currentOffset += len;
        try {
            int read = 0;
            // Loops because a single read may return fewer than len bytes.
            while (len > 0) {
                read = dis.read(b, off, len);
                len -= read;
                off += read;
            }
            return b;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Big-endian 16 bits in the range 0 to 65535; -1 on a stream error, which cannot be a real
     * value.
     */
    public static int readUnsignedShort() {
        if (cachedFile) {
            int sh = ((fileByteCaching[currentFile][readingFromArrayPos] & 0xff) << 8) | (fileByteCaching[currentFile][readingFromArrayPos + 1] & 0xff);
            readingFromArrayPos += 2;
            return sh;
        }

        currentOffset += 2;
        try {
            return dis.readUnsignedShort();
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Signed big-endian: the bytes 0xFF 0xFE give -2 here but 65534 from readUnsignedShort. The
     * error value -1 is also a valid result.
     */
    public static short readShort() {
        if (cachedFile) {
            // The first byte is left unmasked so its sign carries into the short.
            short sh = (short) (fileByteCaching[currentFile][readingFromArrayPos] << 8 | (fileByteCaching[currentFile][readingFromArrayPos + 1] & 0xff));
            readingFromArrayPos += 2;
            return sh;
        }

        currentOffset += 2;
        try {
            return dis.readShort();
        } catch (Exception e) {
        }
        return -1;
    }

    public static int readUnsignedByte() {
        if (cachedFile) {
            int ub = (fileByteCaching[currentFile][readingFromArrayPos] & 0xff);
            readingFromArrayPos += 1;
            return ub;
        }

        currentOffset += 1;
        try {
            return dis.readUnsignedByte();
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Returns -1 on a stream error, which is also a legitimate byte value.
     */
    public static byte readByte() {
        if (cachedFile) {
            byte b = fileByteCaching[currentFile][readingFromArrayPos];
            readingFromArrayPos += 1;
            return b;
        }
        currentOffset += 1;
        try {
            return dis.readByte();
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Big-endian: the bytes 00 00 01 02 give 258.
     */
    public static int readInt() {
        if (cachedFile) {
            byte ch1 = fileByteCaching[currentFile][readingFromArrayPos];
            byte ch2 = fileByteCaching[currentFile][readingFromArrayPos + 1];
            byte ch3 = fileByteCaching[currentFile][readingFromArrayPos + 2];
            byte ch4 = fileByteCaching[currentFile][readingFromArrayPos + 3];
            int i = ((ch1 & 0xff) << 24) | ((ch2 & 0xff) << 16) | ((ch3 & 0xff) << 8) | (ch4 & 0xff);
            readingFromArrayPos += 4;
            return i;
        }

        currentOffset += 4;
        try {
            return dis.readInt();
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Closes dis and marks no file or bin open, so the next openFile reopens a bin; dis is set to
     * null even when close throws.
     */
    public static void forceClose() {
        try {
            dis.close();
            currentFile = -1;
            currentBin = -1;
        } catch (Exception e) {
        }
        dis = null;
    }
}
