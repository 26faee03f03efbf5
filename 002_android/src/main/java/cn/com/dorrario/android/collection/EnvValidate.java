/*
 * Probes the device for emulator traits, root traces and one fixed target package, and reports
 * what it finds either as digit strings or as booleans. buildEmulatorCode and hasEmulatorSignal
 * run the same six private checks, and buildRootCode and hasRootSignal run the same two. The code
 * forms keep one digit per check in a fixed order, while the boolean forms stop at the first hit.
 * Every check reads Build fields, file existence or system services on each call, so nothing is
 * cached. The only state is the Context given to the constructor and the two fixed lists of phone
 * numbers and file paths.
 */
package cn.com.dorrario.android.collection;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.com.dorrario.android.utilities.Logger;

import java.io.File;
import java.util.List;

/**
 * 各个环境收集逻辑
 *
 */
public class EnvValidate {

    /**
     * 需要检测的工具包名
     */
    private static final String TARGET_PACKAGE = "com.cyjh.mobileanjian";

    private static final int CODE_898 = 898;

    private static final int CODE_101 = 101;

    /**
     * 上下文
     */
    private Context context;

    // 模拟器常见的手机号码
    private String[] phoneNumbers = {"15555215554", "15555215556", "15555215558",
            "15555215560", "15555215562", "15555215564", "15555215566",
            "15555215568", "15555215570", "15555215572", "15555215574", "15555215576",
            "15555215578", "15555215580", "15555215582", "15555215584"};


    // 模拟器特有的文件
    private String[] qemuFiles = {"/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props"};


    /**
     * The context is used only by the phone-number and package checks; if it is null, those checks
     * throw and the callers below fall back to their default results.
     */
    public EnvValidate(Context context) {
        this.context = context;
    }

    /**
     * 算法：emulator核算算法
     */
    public String buildEmulatorCode() {
        // This all-zero value is returned whenever any check throws, so one failure also hides the
        // results of the checks that already ran.
        String emulatorCode = "000000";
        try {
            // Digits are appended in a fixed order: SDK model, qemu pipe, phone number, build
            // properties, qemu files, x86 CPU. For example, an x86 image whose brand is "generic"
            // and that matches nothing else gives "000101".
            String emulatorCodeTmp = "";

            if (isSdkModel(context)) {
                emulatorCodeTmp = emulatorCodeTmp + 1;
            } else {
                emulatorCodeTmp = emulatorCodeTmp + 0;
            }


            if (hasQemuPipe()) {
                emulatorCodeTmp = emulatorCodeTmp + 1;
            } else {
                emulatorCodeTmp = emulatorCodeTmp + 0;
            }


            // If TELEPHONY_SERVICE yields null, the call inside this check throws a
            // NullPointerException, which the catch below turns into "000000" for the whole code.
            if (hasEmulatorPhoneNumber(context)) {
                emulatorCodeTmp = emulatorCodeTmp + 1;
            } else {
                emulatorCodeTmp = emulatorCodeTmp + 0;
            }


            if (isEmulatorBuild()) {
                emulatorCodeTmp = emulatorCodeTmp + 1;
            } else {
                emulatorCodeTmp = emulatorCodeTmp + 0;
            }


            if (hasQemuFile()) {
                emulatorCodeTmp = emulatorCodeTmp + 1;
            } else {
                emulatorCodeTmp = emulatorCodeTmp + 0;
            }


            if (isX86Cpu()) {
                emulatorCodeTmp = emulatorCodeTmp + 1;
            } else {
                emulatorCodeTmp = emulatorCodeTmp + 0;
            }

            emulatorCode = emulatorCodeTmp;
        } catch (Exception e) {

            Logger.error("EnvValidate Machine Number1");
        }

        return emulatorCode;
    }

    /**
     * 算法：root算法
     */
    public String buildRootCode() {
        // Uses the same scheme with two digits: su binary first, then Superuser.apk. So "10" means
        // an su binary exists and the apk does not.
        String rootCode = "00";

        try {
            String rootCodeTmp = "";

            if (hasSuBinary()) {
                rootCodeTmp = rootCodeTmp + 1;
            } else {
                rootCodeTmp = rootCodeTmp + 0;
            }


            if (hasSuperuserApk()) {
                rootCodeTmp = rootCodeTmp + 1;
            } else {
                rootCodeTmp = rootCodeTmp + 0;
            }

            rootCode = rootCodeTmp;
        } catch (Exception e) {
            Logger.error("EnvValidate Machine Number2");

        }

        return rootCode;
    }

    /**
     * 发现模拟器核算
     */
    public boolean hasEmulatorSignal() {
        try {
            // The chain short-circuits, so checks after the first hit never run. An exception from
            // any check before a hit makes the method return false.
            if (isSdkModel(context) ||
                    hasQemuPipe() ||
                    hasEmulatorPhoneNumber(context) ||
                    isEmulatorBuild() ||
                    hasQemuFile() ||
                    isX86Cpu()) {
                return true;
            }
        } catch (Exception e) { /* ignore */ }

        return false;
    }

    /**
     * 发现Root算法
     */
    public boolean hasRootSignal() {
        try {
            // An su binary alone is enough; an exception from either file check gives false.
            if (hasSuBinary() || hasSuperuserApk()) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * 检测指定工具是否存在
     */
    public String hasHookTool() {


        // This gives false only if all three lookups miss TARGET_PACKAGE, in this order: running
        // tasks, getPackageInfo, then a scan of the full installed list. The result is the text
        // "true" or "false", not a boolean. An exception from the final scan is not caught here
        // and reaches the caller.
        if (!isTargetRunning(context) && !isPackageInstalled(context) &&
                !hasInstalledPackage(context)) {
            return "false";
        }


        return "true";
    }

    private boolean hasSuBinary() {
        // Either path existing counts as a hit; the second path is tried only when the first is
        // absent.
        String BINARY_4_FILE = "/system/bin/su";

        String BINARY_5_FILE = "/system/xbin/su";

        File f4 = new File(BINARY_4_FILE);
        if (f4.exists()) {
            return true;
        } else {
            File f5 = new File(BINARY_5_FILE);
            if (f5.exists()) {
                return true;
            }
        }
        return false;
    }

    private boolean hasSuperuserApk() {
        String SUPERUSER_APK = "/system/app/Superuser.apk";
        File f = new File(SUPERUSER_APK);
        if (f.exists()) {
            return true;
        }
        return false;
    }

    private boolean isPackageInstalled(Context context) {
        PackageInfo packageInfo;
        try {
            // When the package is missing, getPackageInfo throws, and the catch maps that to
            // false.
            packageInfo = context.getPackageManager().getPackageInfo(TARGET_PACKAGE, 0);
        } catch (Exception e) {
            return false;
        }
        if (packageInfo == null) {
            return false;
        }
        return true;
    }


    private boolean hasInstalledPackage(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo p = packages.get(i);

            // The match ignores case, unlike the exact match in isTargetRunning.
            if (p.packageName.equalsIgnoreCase(TARGET_PACKAGE)) {

                return true;

            }
        }
        return false;
    }

    private boolean isTargetRunning(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Looks at up to 100 tasks. Any exception, including a null topActivity or
            // baseActivity, ends the loop with false.
            List<ActivityManager.RunningTaskInfo> recentTasks = am.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo task : recentTasks) {
                if (task.topActivity.getPackageName().equals(TARGET_PACKAGE)
                        || task.baseActivity.getPackageName().equals(TARGET_PACKAGE)) {
                    return true;
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    private boolean isSdkModel(Context context) {
        try {
            // This is an exact, case-sensitive match. isEmulatorBuild also tests for model "sdk",
            // so a device with that model sets two digits.
            if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk")) {
                return true;
            }
        } catch (Exception ex) {
            Logger.warn("Build model check failed");
        }

        return false;
    }

    private boolean isEmulator1() {
        return false;
    }


    /**
     * 判断是不是模拟器的是否具备“管道”
     *
     * @return true: 是模拟器 false: 不是模拟器
     */
    private boolean hasQemuPipe() {
        String PIPE_FILENAME = "/dev/qemu_pipe";
        File f = new File(PIPE_FILENAME);
        if (f.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断手机号码是否是模拟器的默认号码
     *
     * @param context 上下文
     * @return true: 是模拟器 false: 不是模拟器
     */
    private boolean hasEmulatorPhoneNumber(Context context) {
        String lineNumber = "";
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            lineNumber = telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            // Without the phone permission this check finds nothing; the others still count.
            return false;
        }
        // A null line number equals none of the listed numbers, so it gives false.
        for (String number : phoneNumbers) {
            if (number.equalsIgnoreCase(lineNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断模拟器的其他参数
     *
     * @return true: 是模拟器 false: 不是模拟器
     */
    private boolean isEmulatorBuild() {
        String board = Build.BOARD;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String hardware = Build.HARDWARE;
        String model = Build.MODEL;
        String product = Build.PRODUCT;

        // The first group matches exactly, case included. The second group lower-cases board,
        // product and device, so "NOX" matches too.
        if ("generic".equals(brand)
                || "generic".equals(device)
                || "sdk".equals(model)
                || "sdk".equals(product)
                || "goldfish".equals(hardware)) {
            return true;
        } else if (board.toLowerCase().equals("nox")
                || product.toLowerCase().equals("nox")
                || device.toLowerCase().equals("nox")) {
            return true;
        }

        return false;
    }

    /**
     * 判断模拟器的是否具备qemu相关文件
     *
     * @return true: 是模拟器 false: 不是模拟器
     */
    private boolean hasQemuFile() {
        // Returns at the first path that exists, so the order of qemuFiles only affects how many
        // lookups run.
        for (int i = 0; i < qemuFiles.length; i++) {
            String QEMU_FILENAME = qemuFiles[i];
            File f = new File(QEMU_FILENAME);
            if (f.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * CPU判断，模拟器CPU默认都是X86架构所以是X86的就是模拟器。
     *
     * @return true: 是模拟器 false: 不是模拟器
     */
    private boolean isX86Cpu() {
        // This is a substring test, so an ABI such as "x86_64" also counts.
        if (Build.CPU_ABI.contains("x86") || Build.CPU_ABI.contains("i386")) {
            return true;
        }
        return false;
    }


}
