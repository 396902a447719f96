package com.norvitro.micfibeauty;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * File helpers for the app root, the client folders and the pictures in them.
 */
public class FileUtils {

    /**
     * Lists the files ending in "." + extension that lie directly in the folders under dir, that
     * is in the client folders of the app root. Files in the root itself and in a client's date
     * folders are left out, so a thumbnail made from a listed file never lands among the pictures.
     */
    public static ArrayList<String> getFilesWithExtension(String dir, String extension) {
        ArrayList<String> result = new ArrayList<>();
        File[] folders = new File(dir).listFiles();
        if (folders == null) {
            return result;
        }
        for (File folder : folders) {
            File[] files = folder.listFiles();
            if (files == null) {
                continue;
            }
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith("." + extension)) {
                    result.add(file.getAbsolutePath());
                }
            }
        }
        return result;
    }

    public static String getParentPath(String path) {
        return new File(path).getParent();
    }

    public static boolean renameFolder(String oldPath, String newPath) {
        return new File(oldPath).renameTo(new File(newPath));
    }

    /**
     * Deletes the folder with everything in it.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFolder(file);
            }
        }
        folder.delete();
    }

    /**
     * Copies source to target; an existing target is replaced only when rewrite is true.
     */
    public static void copyFile(File source, File target, boolean rewrite) {
        if (target.exists() && !rewrite) {
            return;
        }
        try {
            FileInputStream in = new FileInputStream(source);
            FileOutputStream out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * Tells the media scanner of a new file, so that the gallery lists it.
     */
    public static void notifyMediaScanner(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void refreshGallery(Context context, File file) {
        notifyMediaScanner(context, file);
    }
}
