/*
 * Stores and loads single Java-serialized objects in the app's private files, naming each file by
 * the given key plus ".ser". A caller saves with saveCachDataToFile and reads the object back with
 * getCacheDataToFile under the same key. Both methods close their file stream through the shared
 * close helper, which logs a close failure instead of throwing it.
 */
package com.obtatec.aora.ebook.control;

import android.content.Context;

import com.zenvotra.base.util.DLog;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CacheDataManager {

    private final String TAG = "CacheDataManager";

    private static CacheDataManager instance;

    public CacheDataManager() {
    }

    public static CacheDataManager getInstance() {
        if (instance == null) {
            instance = new CacheDataManager();
        }
        return instance;
    }

    /**
     * Returns the object read from serObjectName + ".ser", or null when the file is absent or
     * unreadable or its class can't be loaded, since every exception is logged and swallowed;
     * callers must cast the result to the type they saved.
     */
    public Object getCacheDataToFile(Context mContext, String serObjectName) {
        FileInputStream in = null;
        Object obj = null;
        try {
            in = mContext.openFileInput(serObjectName + ".ser");
            ObjectInputStream ois = new ObjectInputStream(in);
            obj = ois.readObject();
        } catch (Exception e) {
            DLog.e("" + e);
        } finally {
            close(in);
        }
        return obj;
    }

    /**
     * Writes fileObject to serObjectName + ".ser" with MODE_PRIVATE, replacing any earlier file of
     * that name. A null object writes nothing and returns false, and so does a failed write.
     */
    public boolean saveCachDataToFile(Context mContext, String serObjectName, Object fileObject) {
        FileOutputStream fos = null;
        ObjectOutputStream oos;
        boolean isok = false;
        if (fileObject == null) {
            return isok;
        }
        try {
            fos = mContext.openFileOutput(serObjectName + ".ser", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(fileObject);
            // Closing the object stream flushes its buffered bytes, and isok is set only after
            // that, so a failure while flushing still reports false.
            oos.close();
            isok = true;
        } catch (IOException e) {
            DLog.e("" + e);
        } finally {
            close(fos);
        }
        return isok;
    }

    private void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                DLog.e("" + e);
            }
        }
    }
}
