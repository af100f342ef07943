/*
 * Collects static helpers for process-wide Android state: an activity and application context that
 * callers must store first, a native library folder resolved once from the application info, and a
 * package info looked up once and cached. Version-dependent lookups go through two nested compat
 * layers chosen by SDK level. Other helpers read sysfs CPU files, check signatures by hashing each
 * certificate's public key, copy content-provider streams to files, and check connectivity and the
 * calling thread.
 */
package utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Pattern;

public class SystemUtils {
    private static final String TAG = "SystemUtils";

    /**
     * -1 means not read yet; getCpuMaxFreq stores the value it reads here, or 0 if it can't read
     * one.
     */
    private static long sCpuMaxFreq = -1;

    /**
     * Set through setActivity; ViewUtils reads it to reach the clipboard service, so it must be
     * set before any paste.
     */
    private static Activity sActivity;
    /**
     * Must be set before getApkVersionName, getApkVersionCode or UserType run, because they pass
     * it straight on.
     */
    private static Context sAppContext;
    /**
     * Native library folder with a trailing separator, filled by initAppNativeLibFolderPath and
     * read by loadAppLibrary and libExists.
     */
    private static String sAppLibFolderPath;
    private static PackageInfo sPackageInfo;

    public static Activity getActivity() {
        return sActivity;
    }

    public static void setActivity(Activity activity) {
        SystemUtils.sActivity = activity;
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    public static void initAppNativeLibFolderPath(Context context) {
        sAppLibFolderPath = getNativeLibraryDirectory(context) + File.separatorChar;
    }

    public static void loadAppLibrary(String libName) {
        // System.mapLibraryName turns "foo" into "libfoo.so" on Android, so callers pass only the
        // bare name; initAppNativeLibFolderPath must run first or the path begins with "null".
        System.load(sAppLibFolderPath + System.mapLibraryName(libName));
    }

    /**
     * Factory choosing the subclass whose getMaxHeapMemory uses the per-app memory class on ECLAIR
     * and later.
     */
    public static SystemUtils create() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR ? new SystemUtilsV5() : new SystemUtils();
    }

    /**
     * Base fallback: the JVM heap ceiling in bytes; the ActivityManager argument is not used here.
     */
    public long getMaxHeapMemory(ActivityManager activityManager) {
        return Runtime.getRuntime().maxMemory();
    }

    /**
     * A non-updated system app loads from /system/lib; otherwise the folder comes from
     * nativeLibraryDir on GINGERBREAD and later, or from dataDir plus "/lib" below it.
     */
    public static String getNativeLibraryDirectory(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                ? GingerBreadCompatLayer.getNativeLibraryDirectory(context)
                : GenericCompatLayer.getNativeLibraryDirectory(context);
    }

    /**
     * A null or empty path gives 0; File.lastModified also gives 0 for a file that does not exist,
     * so 0 covers both cases.
     */
    public static long getFileModifiedTime(String filePath) {
        long fileModifyTime = 0;
        if (TextUtils.isEmpty(filePath)) {
            return fileModifyTime;
        } else {
            File file = new File(filePath);
            fileModifyTime = file.lastModified();
        }
        return fileModifyTime;
    }

    /**
     * Unlike libExists, libName here is the full file name (e.g. "libfoo.so"), and the folder is
     * resolved afresh from the context rather than from the stored path.
     */
    public static boolean libFileExists(Context context, String libName) {
        String path = getNativeLibraryDirectory(context) + File.separator + libName;
        return new File(path).exists();
    }

    /**
     * Needs initAppNativeLibFolderPath to have run; the assert only fires when assertions are
     * enabled.
     */
    public static boolean libExists(String libName) {
        assert sAppLibFolderPath != null;
        return new File(sAppLibFolderPath + System.mapLibraryName(libName)).exists();
    }

    /**
     * Synchronized so the first lookup is stored once and reused for every later context; a
     * missing package returns null and leaves the cache empty, so the next call tries again.
     */
    public static synchronized PackageInfo getPackageInfo(Context context) {
        if (sPackageInfo == null) {
            try {
                sPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                assert false;
                return null;
            }
        }
        return sPackageInfo;
    }

    /**
     * GINGERBREAD and later read lastUpdateTime from the cached info; older systems, or a null
     * info, use the APK file's modification time, or 0 if that file is missing.
     */
    public static long getPackageLastUpdateTime(Context context) {
        PackageInfo pi = getPackageInfo(context);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && pi != null
                ? GingerBreadCompatLayer.getPackageLastUpdateTime(context, pi)
                : GenericCompatLayer.getPackageLastUpdateTime(context, pi);
    }

    /**
     * Streams the provider's file in 8192-byte chunks until read returns -1; parent folders are
     * created first, and both streams and the descriptor are closed even when copying throws.
     */
    public static void copyFileFromContentProvider(Context context, Uri uri, File file) throws IOException {
        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            in = new FileInputStream(pfd.getFileDescriptor());
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) >= 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            pfd.close();
        }
    }

    /**
     * True when any signature's key digest equals pubkey, ignoring case; a certificate or digest
     * error ends the loop and returns false.
     */
    public static boolean isSignedWith(PackageInfo info, String pubkey) {
        boolean ret = false;
        assert info.signatures != null;
        try {
            Signature[] sigList = info.signatures;
            for (Signature sig : sigList) {
                if (pubkey.equalsIgnoreCase(getPublicKey(sig))) {
                    ret = true;
                    break;
                }
            }
        } catch (CertificateException | NoSuchAlgorithmException e) {
            return ret;
        }
        return ret;
    }

    /**
     * Parses the signature bytes as an X.509 certificate and hashes its encoded public key with
     * SHA-1, giving 20 bytes; the width is (20 + 1) / 2 = 10, so the pattern becomes "%010x",
     * printing the unsigned value in lower-case hex padded to at least ten digits.
     */
    private static String getPublicKey(Signature sig) throws CertificateException, NoSuchAlgorithmException {
        String publicKeyString = null;
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
        MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
        if (certificateFactory != null && messageDigest != null) {
            InputStream inputStream = new ByteArrayInputStream(sig.toByteArray());
            X509Certificate x509Certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);

            byte[] publicKey = messageDigest.digest(x509Certificate.getPublicKey().getEncoded());
            BigInteger publicKeyInt = new BigInteger(1, publicKey);
            publicKeyString = String.format("%0" + ((publicKey.length + 1) / 2) + "x", publicKeyInt);
        }
        return publicKeyString;
    }

    /**
     * Counts entries named cpu plus exactly one digit, so cpu0 to cpu9 match while cpufreq or
     * cpuidle do not; any exception, such as listFiles returning null, gives 1.
     */
    public static int getNumCores() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            class CpuFilter implements FileFilter {
                public boolean accept(File pathname) {
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            }
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        } catch (Exception e) {
            return 1;
        }
    }

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isStorageAvaliable() {
        return hasExternalStorage();
    }

    /**
     * Returns the manifest meta-data bundle, or null when the package is not found or declares
     * none.
     */
    public static Bundle getApplicationMetaData(Context applicationContext) {
        Bundle metaData = null;
        try {
            final PackageManager pm = applicationContext.getPackageManager();
            final String packageName = applicationContext.getPackageName();
            final int flags = PackageManager.GET_META_DATA;
            ApplicationInfo appInfo;
            appInfo = pm.getApplicationInfo(packageName, flags);
            metaData = appInfo.metaData;
        } catch (final PackageManager.NameNotFoundException ignored) {
            return metaData;
        }
        return metaData;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static class GingerBreadCompatLayer {
        static String getNativeLibraryDirectory(Context appContext) {
            ApplicationInfo ai = appContext.getApplicationInfo();
            // A system app that has not been updated keeps its libraries in /system/lib; any other
            // app uses its own folder.
            return (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                    && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    ? "/system/lib"
                    : ai.nativeLibraryDir;
        }

        static long getPackageLastUpdateTime(Context context, PackageInfo pi) {
            return pi.lastUpdateTime;
        }
    }

    private static class GenericCompatLayer {
        static String getNativeLibraryDirectory(Context appContext) {
            ApplicationInfo ai = appContext.getApplicationInfo();
            return (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0
                    && (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    ? "/system/lib"
                    : ai.dataDir + "/lib";
        }

        static long getPackageLastUpdateTime(Context context, PackageInfo pi) {
            // Uses the APK file's modification time as the update time, or 0 if the file is
            // missing.
            File apkFile = new File(context.getPackageResourcePath());
            return apkFile.exists() ? apkFile.lastModified() : 0;
        }
    }

    /**
     * Reads once and caches: scaling_max_freq first, then cpuinfo_max_freq, both in kHz; setting 0
     * before reading means an unreadable or non-numeric value is cached as 0 and never retried.
     */
    public static synchronized long getCpuMaxFreq() {
        if (sCpuMaxFreq >= 0) return sCpuMaxFreq;
        sCpuMaxFreq = 0;

        // Try to retrieve user-defined max frequency.
        String str = FileUtils.toString(
                new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq"),
                Charset.defaultCharset());
        // If not defined, try hardware max frequency.
        if (TextUtils.isEmpty(str)) {
            str = FileUtils.toString(
                    new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"),
                    Charset.defaultCharset());
        }

        try {
            // trim drops the trailing newline that sysfs values end with, which Long.parseLong
            // would reject.
            if (!TextUtils.isEmpty(str)) sCpuMaxFreq = Long.parseLong(str.trim());
        } catch (NumberFormatException ignored) {
        }

        return sCpuMaxFreq;
    }

    /**
     * getCpuMaxFreq is in kHz, so 1000000 is 1 GHz; an unreadable frequency, cached as 0, also
     * counts as slow.
     */
    public static boolean useSlowInitialization() {
        // 1GHz as default classification of slow processors.
        return getCpuMaxFreq() < 1000000;
    }

    /**
     * Throws when called off the main thread; the message appends the current looper, which is
     * null on a thread without one.
     */
    public static void mainThreadEnforce(String caller) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(caller + " accessed from non-main thread" + Looper.myLooper());
        }
    }

    public static boolean inMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Mirror of mainThreadEnforce: throws only when the caller is on the main thread.
     */
    public static void nonMainThreadEnforce(String caller) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(caller + " accessed from main thread" + Looper.myLooper());
        }
    }

    /**
     * Relies on setAppContext having run and on the package lookup succeeding, since the info is
     * used without a null check.
     */
    public static String getApkVersionName() {
        String versionName;
        PackageInfo info = getPackageInfo(sAppContext);
        versionName = info.versionName;
        return versionName;
    }

    public static int getApkVersionCode() {
        int versionCode;
        PackageInfo info = getPackageInfo(sAppContext);
        versionCode = info.versionCode;
        return versionCode;
    }

    /**
     * True only when an active network exists, reports isConnected and is in the CONNECTED state;
     * a missing connectivity service gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {

            final NetworkInfo networkinfo = connectivityManager
                    .getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isConnected()
                    && networkinfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }
}
