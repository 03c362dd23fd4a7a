/*
 * Records a file's absolute path, byte length and a digest string, so that a later snapshot can
 * show whether the file changed. Snapshots are kept with Java object serialization: save writes
 * one to a path, load reads it back, and matches compares a stored snapshot with a fresh one. When
 * the main step of load or save throws, the file at the given path is deleted if it exists, so an
 * unreadable or half-written snapshot is not reused.
 */
package com.galtenor.kxqp.platform.gameplugin.packageparser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class FileSnapshot implements Serializable {
    public String content;
    public long length;
    public String path;

    /**
     * File.length() yields 0 for a missing path, so the length field is 0 whenever the file is
     * absent.
     */
    public FileSnapshot(String filePath) {
        File file = new File(filePath);
        this.path = file.getAbsolutePath();
        this.length = file.length();
        try {
            this.content = FileDigest.digest(file);
        } catch (IOException e) {
            // An empty digest marks a failed read; matches rejects any content of one character or
            // fewer, so such a snapshot never matches anything.
            this.content = "";
        }
    }

    /**
     * Returns null after any failure, such as a missing file, a stream that does not hold a
     * FileSnapshot, or a ClassCastException, and in those cases deletes the file if it exists.
     */
    public static FileSnapshot load(String filePath) {
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            objectInputStream = new ObjectInputStream(fileInputStream);
            FileSnapshot snapshot = (FileSnapshot) objectInputStream.readObject();
            try {
                objectInputStream.close();
                return snapshot;
            } catch (Exception e) {
                e.printStackTrace();
                return snapshot;
            }
        } catch (Exception e) {
            e.printStackTrace();
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Creates or truncates the target file; errors are only logged, so the caller cannot tell
     * whether the write succeeded.
     */
    public static void save(String filePath, FileSnapshot snapshot) {
        ObjectOutputStream objectOutputStream = null;
        try {
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(filePath));
            objectOutputStream.writeObject(snapshot);
            try {
                objectOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Path, length and digest must all agree, and the digest must be longer than one character, so
     * a snapshot whose digest failed is unequal even to itself; a null other throws
     * NullPointerException.
     */
    public final boolean matches(FileSnapshot other) {
        return this.path.equals(other.path) && this.length == other.length && this.content.length() > 1 && this.content.equals(other.content);
    }

    @Override
    public final String toString() {
        return super.toString();
    }
}
