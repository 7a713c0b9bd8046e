/*
 * Installs the bundled player core files from raw resources into a private directory on a
 * background thread, and reports the result through InstallCallback. doInBackground first deletes
 * leftover temporary directories. It skips the copy when jw_core exists and the stored "version"
 * preference equals sdkVersion, unless CoreConfig.forceReinstall is set. Otherwise it copies every
 * resource into a fresh temporary directory and swaps that directory into place. The background
 * step returns null for success or a skip and an error string otherwise, and onPostExecute turns
 * that into onSuccess or onError.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.File;
import java.util.HashMap;

public final class CoreInstallTask extends AsyncTask {

    private Context context;
    private String coreDir;
    private SharedPreferences prefs;
    private String sdkVersion;
    private InstallCallback callback;

    /**
     * Bit flags handed to onSuccess, where bit 1 marks that the files were reinstalled;
     * doInBackground writes them and onPostExecute reads them.
     */
    byte updateFlags = 0;

    public CoreInstallTask(Context context,
                    String coreDir,
                    SharedPreferences prefs,
                    String sdkVersion,
                    InstallCallback callback) {
        this.context = context;
        this.coreDir = coreDir;
        this.prefs = prefs;
        this.sdkVersion = sdkVersion;
        this.callback = callback;
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        String coreDir = this.coreDir;
        File coreDirFile = new File(coreDir);
        // Only directories whose names start with "jw_tmp_" are deleted, so plain files and other
        // directories in coreDir stay. Each install names its temp directory with that prefix, so
        // a run that stops mid-copy leaves one behind for the next run to remove.
        if (coreDirFile.exists()) {
            // remove leftovers of earlier unfinished installs
            File[] tmpDirFiles = coreDirFile.listFiles();
            int count = tmpDirFiles.length;
            int i = 0;
            while (true) {
                if (i < count) {
                    String fileName = null;
                    File tmpDirFile = tmpDirFiles[i];
                    if (tmpDirFile.isDirectory()) {
                        fileName = tmpDirFile.getName();
                    }
                    if (fileName != null && fileName.startsWith("jw_tmp_")) {
                        IoUtils.deleteRecursively(tmpDirFile);
                    }
                    i++;
                } else {
                    break;
                }
            }
        }
        String corePathStr = this.coreDir + "/jw_core";
        boolean skip = false;
        String versionStr = prefs.getString("version", null);

        File corePathStrFile = new File(corePathStr);
        // A null stored version, a missing jw_core or a version string that differs from
        // sdkVersion each lead to a full reinstall.
        if (!CoreConfig.forceReinstall && corePathStrFile.exists() && versionStr != null) {
            if (sdkVersion.equals(versionStr)) {
                skip = true;
            }
        }
        if (skip) {
            return null;
        }

        // Set only on the install path, so a skipped install reports no flags to onSuccess.
        updateFlags = (byte) (updateFlags | 1);

        // The millisecond clock gives this run its own directory under the prefix that the cleanup
        // above looks for.
        String tmpDir = this.coreDir + "/jw_tmp_" + System.currentTimeMillis();

        File tmp = new File(tmpDir);
        File skinsTmp = new File(tmpDir + "/skins");
        // The skins subdirectory must exist before copying, because several target names below
        // start with "skins/".
        if (!tmp.mkdirs() || !skinsTmp.mkdirs()) {
            return this.context.getString(R.string.first_run_file_copy_error);
        }

        // Maps raw resource ids to paths relative to the temp directory; HashMap order is
        // unspecified, so files are copied in no fixed order.
        HashMap resourcesToRebuild = new HashMap();
        resourcesToRebuild.put(Integer.valueOf(R.raw.manifest), "manifest");
        resourcesToRebuild.put(Integer.valueOf(R.raw.jwplayer_container), "jwplayer_container.html");
        resourcesToRebuild.put(Integer.valueOf(R.raw.mobile_workarounds), "mobile_workarounds.js");
        resourcesToRebuild.put(Integer.valueOf(R.raw.jwplayer), "jwplayer.js");
        resourcesToRebuild.put(Integer.valueOf(R.raw.html5_provider_mobile), "html5_provider_mobile.js");
        resourcesToRebuild.put(Integer.valueOf(R.raw.jw_pings), "jw_pings.js");
        resourcesToRebuild.put(Integer.valueOf(R.raw.polyfills_promise), "polyfills.promise.js");
        resourcesToRebuild.put(Integer.valueOf(R.raw.vast), "vast.js");
        resourcesToRebuild.put(Integer.valueOf(R.raw.jw_icons), "jw-icons.ttf");
        resourcesToRebuild.put(Integer.valueOf(R.raw.beelden), "skins/beelden.css");
        resourcesToRebuild.put(Integer.valueOf(R.raw.bekle), "skins/bekle.css");
        resourcesToRebuild.put(Integer.valueOf(R.raw.five), "skins/five.css");
        resourcesToRebuild.put(Integer.valueOf(R.raw.glow), "skins/glow.css");
        resourcesToRebuild.put(Integer.valueOf(R.raw.roundster), "skins/roundster.css");
        resourcesToRebuild.put(Integer.valueOf(R.raw.seven), "skins/seven.css");
        resourcesToRebuild.put(Integer.valueOf(R.raw.six), "skins/six.css");
        resourcesToRebuild.put(Integer.valueOf(R.raw.stormtrooper), "skins/stormtrooper.css");
        resourcesToRebuild.put(Integer.valueOf(R.raw.vapor), "skins/vapor.css");

        for (Object resId : resourcesToRebuild.keySet()) {
            String fileName = (String) resourcesToRebuild.get(resId);
            // The first failed copy deletes the whole temp directory and returns, so a partial set
            // of files never reaches jw_core.
            if (!IoUtils.copyRawResourceToFile(this.context, ((Integer) resId).intValue(), tmpDir + "/" + fileName)) {
                IoUtils.deleteRecursively(tmp);
                return this.context.getString(R.string.first_run_file_copy_error);
            }
        }

        // On success the temp directory takes the place of jw_core; if the replace fails, the temp
        // copy is removed and the same copy error is returned.
        if (IoUtils.replaceFile(tmpDir, corePathStr)) {
            return null;
        }
        IoUtils.deleteRecursively(tmp);
        return this.context.getString(R.string.first_run_file_copy_error);
    }

    @Override
    protected final void onPostExecute(Object errorMessage) {
        // Runs on the main thread, and a cancelled task calls neither callback.
        if (!isCancelled()) {
            if (errorMessage == null) {
                this.callback.onSuccess(updateFlags);
            } else {
                this.callback.onError((String) errorMessage);
            }
        }
    }

    public interface InstallCallback {
        void onError(String message);

        void onSuccess(byte updateFlags);
    }
}
