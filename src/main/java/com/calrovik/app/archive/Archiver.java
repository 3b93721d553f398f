package com.calrovik.app.archive;

import android.content.Context;
import android.graphics.Bitmap;

import com.calrovik.app.App;
import com.calrovik.app.LoxLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The {@link Archiver} can handle different formats, that must be durable. It
 * can save them on the file system, load them, or delete them again.
 */
public class Archiver {

    /**
     * A custom made function to store an object on a file in the file system.
     *
     * @param fileName The filename of the stored object.
     * @param obj The object that shall be stored.
     * @return This function returns false, if the object is null or the save of the object failed.
     * @throws IOException The exception that happened while closing the streams.
     */
    public static boolean save(String fileName, Object obj) throws IOException {
        // This is false only for a null object or a failed write. Errors while closing still reach
        // the caller as IOException.
        boolean success = true;
        if (obj == null) {
            LoxLog.e("Archiver", "Object to save is null");
            success = false;
        } else {
            FileOutputStream fileOut = null;
            ObjectOutputStream objOut = null;
            try {
                // MODE_PRIVATE puts the file in the app's internal storage and replaces any
                // earlier content of the same name.
                fileOut = App.getContext().openFileOutput(fileName,
                        Context.MODE_PRIVATE);

                objOut = new ObjectOutputStream(fileOut);
                objOut.writeObject(obj);
            } catch (Exception e) {
                LoxLog.e(Archiver.class,
                        "Couldn't save archive because " + e.getMessage());
                success = false;
            } finally {
                // Closing the object stream flushes its buffered data into fileOut and closes it.
                // The second close on fileOut has no further effect.
                if (objOut != null) {
                    objOut.close();
                }
                if (fileOut != null) {
                    fileOut.close();
                }
            }
        }
        return success;
    }

    /**
     * A custom made function to store a bitmap as PNG on a file in the file system.
     *
     * @param fileName The filename of the stored bitmap.
     * @param bmp The bitmap that shall be stored.
     * @throws FileNotFoundException The exception that happened while opening the
     *             file.
     */
    public static void save(String fileName, Bitmap bmp)
            throws FileNotFoundException {
        // The file is opened, and so emptied, before the null check, so a null bitmap leaves an
        // empty file behind.
        FileOutputStream fileOut = App.getContext().openFileOutput(fileName,
                Context.MODE_PRIVATE);
        try {
            if (bmp == null) {
                LoxLog.e("Archiver", "Can't save bmp because it's null");
            } else {
                // PNG is lossless, so the quality value of 100 is ignored.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
            }
        } finally {
            try {
                // Close errors are only logged, so the caller never sees an IOException from here.
                fileOut.close();
            } catch (IOException e) {
                LoxLog.e(Archiver.class,
                        "Couldn't close " + fileName + " because " + e.getMessage());
            }
        }
    }

    /**
     * A custom made function to load an object from a file in the file system.
     *
     * @param fileName The filename of the stored object.
     * @return Returns the stored object, null if failed.
     * @throws Exception The exception that happened while loading the object.
     */
    public static Object load(String fileName) throws Exception {
        // Stays null when the file is missing or reading overflows the stack. Other failures, such
        // as a class mismatch or corrupt data, are thrown to the caller.
        Object result = null;
        FileInputStream fileIn = null;
        ObjectInputStream objIn = null;
        try {
            fileIn = App.getContext().openFileInput(fileName);
            objIn = new ObjectInputStream(fileIn);

            result = objIn.readObject();
        } catch (StackOverflowError e) {
            LoxLog.e(Archiver.class,
                    "Failed to load " + fileName + " because " + e.getMessage());
        } catch (FileNotFoundException e) {
            LoxLog.e(Archiver.class,
                    "Failed to load " + fileName + " because " + e.getMessage());
        } finally {
            // An exception thrown while closing replaces any exception from the try block.
            if (objIn != null) {
                objIn.close();
            }
            if (fileIn != null) {
                fileIn.close();
            }
        }
        return result;
    }

    /**
     * Deletes a file from the file system.
     *
     * @param fileName The filename of the stored object, that shall be deleted
     * @return Returns true, if the delete was successful.
     */
    public static boolean delete(String fileName) {
        // Returns false when no file of that name exists.
        return App.getContext().deleteFile(fileName);
    }
}
