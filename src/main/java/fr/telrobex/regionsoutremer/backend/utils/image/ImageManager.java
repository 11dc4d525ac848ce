/*
 * Stores bitmaps as files in the app's private files directory, reads them back, and keeps that
 * directory near a size cap. saveImage writes one image, choosing JPEG or PNG from the file
 * extension, and then calls checkDirectorySize. checkDirectorySize measures the directory with
 * getDirectorySize and, when the total exceeds SIZE bytes, deletes the file that getOlderFile
 * picks as least recently modified. getImage decodes one named file and getImages decodes every
 * entry in the directory, and all paths are built from the application context's files directory.
 */
package fr.telrobex.regionsoutremer.backend.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import fr.telrobex.regionsoutremer.FranceMasterApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;

public class ImageManager {

    private static final String TAG = "ImageManager";
    /**
     * Size cap in bytes, compared against the directory total after each successful save.
     */
    private static final long SIZE = 10000000;

    public static String getDirectoryPath() {
        return getApplicationDirectory().getAbsolutePath() + File.separator;
    }

    public static File getApplicationDirectory() {
        return FranceMasterApplication.getContext().getFilesDir();
    }


    /**
     * Adds up regular file lengths and recurses into subdirectories, so nested files count toward
     * the cap; a null argument means the app files directory.
     */
    public static long getDirectorySize(File d) {
        if (d == null) {
            d = getApplicationDirectory();
        }
        File[] files = d.listFiles();

        long size = 0;

        for (File file : files) {
            size += (file.isFile()) ? file.length() : getDirectorySize(file);
        }
        Log.d(TAG, "size : "+size);
        return size;
    }

    /**
     * Starts from the first entry and replaces it with any regular file modified earlier, or with
     * any regular file at all while the current pick is a directory, so a directory comes back
     * only when no regular file exists; an empty directory gives null.
     */
    public static File getOlderFile() {
        File lastModification = null;
        File[] tabFile = getApplicationDirectory().listFiles();
        if (tabFile.length==0){
            return null;
        }
        else {
            lastModification = tabFile[0];
            for (File file : getApplicationDirectory().listFiles()) {
                if (file.isFile() && (!lastModification.isFile() || new Date(file.lastModified()).before(new Date(lastModification.lastModified()))))
                    lastModification= file;
            }
            Log.d(TAG, "older file : "+lastModification.getAbsolutePath());
            return lastModification;
        }
    }

    public static void saveImage(Bitmap bitmap, String file) {
        try {
            File file2save = new File(getApplicationDirectory().getAbsolutePath() + File.separator + file);

            if (!file2save.exists()) {
                file2save.createNewFile();
            }
            // Opening the stream truncates an existing file, so saving under an existing name
            // replaces its content.
            FileOutputStream out = new FileOutputStream(file2save);
            try {

            // extension without the leading dot
            String type = file.substring(file.lastIndexOf('.') + 1);
            if (type.toLowerCase().equals("jpeg") || type.toLowerCase().equals("jpg"))
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            else
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.flush();
            } finally {
                out.close();
            }
            // Reached only when the write succeeded; any exception skips the size check and is
            // only logged.
            checkDirectorySize();
        }
        catch(Exception e){
            Log.d(TAG,"Exception caught: "+e.toString());
        }
    }

    /**
     * Order follows listFiles, which is unspecified, and any entry BitmapFactory cannot decode
     * adds a null element to the list.
     */
    public static ArrayList<Bitmap> getImages() {
        ArrayList<Bitmap> images = new ArrayList<>();
        File directory = new File(getApplicationDirectory().getAbsolutePath());
        File[] files = directory.listFiles();

        for (int i=0; i < files.length; i++) {
            Log.d(TAG, "File : "+files[i].getPath()+" & date : "+files[i].lastModified());
            images.add(BitmapFactory.decodeFile(files[i].getPath()));
        }
        return images;
    }

    public static Bitmap getImage(String fileName) {
        File f = new File(getDirectoryPath(), fileName);
        Log.d(TAG, "Fullname : "+f.getPath());
        return BitmapFactory.decodeFile(f.getPath());
    }

    /**
     * Deletes at most one file per call, so the directory can stay above SIZE when a single
     * deletion does not free enough space.
     */
    private static void checkDirectorySize(){
        if (getDirectorySize(null)>SIZE){
            getOlderFile().delete();
        }
    }
}
