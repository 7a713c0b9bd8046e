/*
 * Refreshes a local set of skin and asset files from a remote manifest, off the main thread. If
 * the manifest was fetched within the last day for the same version, the installed list is
 * returned as it is. Otherwise the new manifest and every changed entry are downloaded into a
 * fresh temp directory, unchanged entries are copied in from the data directory, and the temp tree
 * replaces the data directory. Any failure removes the temp directory and returns the installed
 * list with an error. onPostExecute hands the results to the UpdateCallback.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An asynchronous download task that manages updating the skins.
 */
public final class SkinUpdateTask extends AsyncTask {


    private SharedPreferences prefs;
    private Context context;
    private String manifestUrl;
    private String dataDir;
    private String version;
    private long cacheMaxAgeMs;
    private UpdateCallback callback;
    /**
     * Bit flags passed to onUpdated: 2 is added whenever a fetch is attempted, and 4 when at least
     * one entry changed.
     */
    private byte flags;

    public SkinUpdateTask(Context context, String manifestUrl, String dataDir, SharedPreferences prefs, String version, UpdateCallback callback, byte initialFlags) {
        this.context = context;
        this.prefs = prefs;
        this.manifestUrl = manifestUrl;
        this.dataDir = dataDir;
        this.version = version;
        this.cacheMaxAgeMs = 86400000L; // 1 day
        this.callback = callback;
        this.flags = initialFlags;
    }

    private static String toFileName(String path) {
        // Text after the last slash, or the whole string when there is none; for example
        // 'a/b/c.css' gives 'c.css'.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    private static List<String> toFileNames(List<String> filePaths) {
        List<String> names = new ArrayList<String>();
        for (String path : filePaths) {
            names.add(toFileName(path));
        }
        return names;
    }

    private static List<String> stripComments(List<String> list) {

        List<String> strippedList = new ArrayList<String>();
        for (String entry : list) {
            // Blank lines and lines starting with '#' are dropped.
            if (entry.isEmpty() || entry.startsWith("#")) {
                continue;
            }
            strippedList.add(entry);
        }

        return strippedList;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        long lastManifestFetch = prefs.getLong("lastManifestFetch", -1);
        String lastVersion = prefs.getString("version", null);
        long now = System.currentTimeMillis();

        // get the name of the manifest itself

        String lastManifestFileName = toFileName(manifestUrl);

        // read the entries of the current local manifest
        File lastManifestFile = new File(dataDir + "/" + lastManifestFileName);
        List<String> installedEntries = IoUtils.readLines(lastManifestFile);
        installedEntries = stripComments(installedEntries);


        UpdateResult result;

        // The cache is used only when a fetch was recorded, it is no older than cacheMaxAgeMs, and
        // the stored version equals version; a fetch 23 hours ago with the same version skips the
        // network.
        if (!(lastManifestFetch == -1 || (now-lastManifestFetch) > cacheMaxAgeMs || lastVersion == null || !version.equals(lastVersion))) {
            result = new UpdateResult(toFileNames(installedEntries), null);
        } else {

            flags |= 2;

            // create a temp directory to start downloading the new skins
            String tempPath = new File(dataDir).getParentFile().getAbsolutePath() + "/mp_tmp_" + System.currentTimeMillis();
            // Both mkdirs calls must succeed; mkdirs returns false for a directory that already
            // exists, and this case ends in the file-system error below.
            File tempPathDir = new File(tempPath);
            File tempSkinsPath = new File(tempPath + "/skins");

            // make our temp directory
            if (tempPathDir.mkdirs() && tempSkinsPath.mkdirs()) {

                String newManifestPath = tempPath + "/" + lastManifestFileName;

                // download the new manifest
                String problem = new FileDownloadTask(manifestUrl, newManifestPath, context).downloadFile();
                if (problem != null) {

                    IoUtils.deleteRecursively(tempPathDir);
                    result = new UpdateResult(toFileNames(installedEntries), problem);

                } else {

                    // compute the new list of skins
                    List<String> newEntries = IoUtils.readLines(new File(newManifestPath));
                    newEntries = stripComments(newEntries);

                    // firstly, find all the skins that are identical and can be copied from the
                    // current skin directory
                    List<String> fileUnchangedEntries = new ArrayList<String>();
                    List<String> fileChangedEntries = new ArrayList<String>();
                    for (String newEntry : newEntries) {
                        // Entries are compared as whole manifest lines, so a line that differs in
                        // any way counts as changed and is downloaded.
                        if (installedEntries.contains(newEntry)) {
                            // file unchanged
                            fileUnchangedEntries.add(newEntry);
                        } else {
                            // file was either modified, or is new - either way we can safely download
                            // and overwrite
                            fileChangedEntries.add(newEntry);
                        }
                    }

                    // copy unchanged files
                    for (String entry : fileUnchangedEntries) {
                        // .css files go under skins/ in both the data and temp directories, and
                        // other files go at the top level.
                        String fileName = toFileName(entry);
                        // css files go into the skins directory

                        String existingFilePath = dataDir + "/" + (fileName.endsWith(".css") ? ("skins/" + fileName) : fileName);
                        String newFilePath = tempPath + "/" + (fileName.endsWith(".css") ? ("skins/" + fileName) : fileName);
                        IoUtils.copyFile(existingFilePath, newFilePath);
                    }

                    // indicate to the user that there is new content if there is one or more changed files
                    if (fileChangedEntries.size() > 0) {
                        flags |= 4;
                    }

                    for (String entry : fileChangedEntries) {
                        String fileName = toFileName(entry);
                        String newFilePath = tempPath + "/" + (fileName.endsWith(".css") ? ("skins/" + fileName) : fileName);

                        // download
                        problem = new FileDownloadTask(entry, newFilePath, context).downloadFile();
                        // The first failed download stops the loop and leaves problem set for the
                        // cleanup below.
                        if (problem != null) {
                            break;
                        }
                    }


                    if (problem != null) {
                        // clean up the temp dir
                        IoUtils.deleteRecursively(tempPathDir);
                        result = new UpdateResult(toFileNames(installedEntries), problem);
                    } else {

                        // attempt to copy over new files
                        String dataBasePath = dataDir;
                        // If the temp tree cannot replace dataDir, it is deleted and the installed
                        // list is kept.
                        if (!IoUtils.replaceFile(tempPath, dataBasePath)) {
                            IoUtils.deleteRecursively(tempPathDir);
                            result = new UpdateResult(toFileNames(installedEntries), context.getString(R.string.core_update_fs_error));
                        } else {

                            // The fetch time and version are stored only after a successful
                            // replace, so a failed run fetches again next time.
                            result = new UpdateResult(toFileNames(newEntries), null);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putLong("lastManifestFetch", now);
                            editor.putString("version", version);
                            editor.apply();
                        }
                    }
                }
            } else {
                // Creating the temp directories failed, so nothing was downloaded.
                result = new UpdateResult(toFileNames(installedEntries), context.getString(R.string.core_update_fs_error));
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        UpdateResult update = (UpdateResult) result;

        // A cancelled task reports nothing. Otherwise an error is reported first, and onUpdated
        // still follows with the file list, which every path in doInBackground sets.
        if (!isCancelled()) {
            if (update.error != null) {
                callback.onUpdateError(update.error);
            }
            if (update.files != null) {
                callback.onUpdated(update.files, flags);
            }
        }
    }


    /**
     * Non-static inner class that pairs the file names to report with an optional error message.
     */
    public final class UpdateResult {
        List<String> files;
        String error;

        public UpdateResult(List<String> files, String error) {
            this.files = files;
            this.error = error;
        }
    }


    public interface UpdateCallback {
        public void onUpdated(List<String> skins, byte updateFlags);

        public void onUpdateError(String msg);
    }
}
