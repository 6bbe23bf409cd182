/*
 * Reports battery charge, charging state and temperature. The main path reads the sticky
 * battery-changed broadcast through registerReceiver with a null receiver, which returns the last
 * such intent without registering anything. isBatterySufficient and isTemperatureNormal turn those
 * readings into threshold checks. The two deprecated methods instead use findBatteryFile to locate
 * a sysfs power_supply file, then read it by running cat in a child process. On failure, the
 * reading methods print the stack trace and return a default value (-1, 0 or false) instead of
 * throwing.
 */
package com.dalvavex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.io.File;
import java.io.IOException;

public class PowerStateUtils {
    public static final String TAG = "PowerStateUtils";

    @Deprecated
    public static int getBatteryCapacity() {
        // -1 is returned when no capacity file is found, or when reading or parsing fails.
        int capacity = -1;
        try {
            // Three bytes fit readings up to "100". Unfilled bytes stay zero, and trim strips them
            // because it removes every character up to space.
            byte[] buffer = new byte[3];
            Process process;
            String file = findBatteryFile("capacity");
            if (file != null) {
                process = Runtime.getRuntime().exec("cat " + file);
                try {
                    // A single read call may return fewer bytes than the file holds.
                    process.getInputStream().read(buffer);
                } finally {
                    process.destroy();
                    process.getInputStream().close();
                }
                // For example, the bytes "85\n" trim to "85", which parses to 85.
                capacity = Integer.valueOf((new String(buffer)).trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return capacity;
    }

    /**
     * First tries battery/<filename> directly. Otherwise it scans every direct subdirectory of the
     * power_supply directory and returns the first entry with that name, in whatever order
     * listFiles gives. Returns null if the base directory is missing or nothing matches.
     */
    private static String findBatteryFile(String filename) {
        String base = "/sys/class/power_supply";
        String tmp = base + "/battery/" + filename;
        File baseFile = new File(base);
        File tmpFile = new File(tmp);

        if (tmpFile.exists()) {
            return tmp;
        }

        if (!baseFile.exists()) {
            return null;
        }

        File[] files = baseFile.listFiles();
        File[] files2;
        if (files != null) {
            for(File file:files) {
                files2 = file.listFiles();
                if (files2 != null) {
                    for (File file2 : files2) {
                        if (filename.equals(file2.getName())) {
                            return file2.getAbsolutePath();
                        }
                    }
                }
            }
        }

        return null;
    }


    @Deprecated
    public static int getChargingStatus() {
        // The result is 1 only for the text "Charging", ignoring case. "Full", "Discharging" and
        // read failures all give 0.
        int status = 0;
        try {
            byte[] buffer = new byte[16];
            Process process;
            String file = findBatteryFile("status");
            if (file != null) {
                process = Runtime.getRuntime().exec("cat " + file);
                try {
                    process.getInputStream().read(buffer);
                } finally {
                    process.destroy();
                    process.getInputStream().close();
                }
                status = "Charging".equalsIgnoreCase(
                        (new String(buffer)).trim()) ? 1 : 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * When the battery level is higher than 30%, or higher than 20% while charging,
     * it will be treated as the battery is sufficient.
     */
    public static boolean isBatterySufficient(Context cx) {
        int level = getBatteryLevel(cx);
        // For example, 25% while charging passes, 25% unplugged fails, and exactly 30% passes only
        // while charging.
        return level > 30 || (level > 20 && isCharging(cx));
    }

    public static boolean isTemperatureNormal(Context context) {
        float temp = getBatteryTemperature(context);
        // The 35 degree limit is inclusive. The 0 returned when no reading is available also
        // counts as normal.
        return temp <= 35;
    }



    public static boolean isCharging(Context cx) {
        try {
            // A null receiver only fetches the current sticky intent, so nothing needs to be
            // unregistered afterwards.
            Intent intent = cx.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent == null) {
                return false;
            }
            // The default of 0 is not the charging status, so a missing extra yields false.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            return status == BatteryManager.BATTERY_STATUS_CHARGING;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isChargingOrFull(Context cx) {
        try {
            Intent intent = cx.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent == null) {
                return false;
            }
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            return status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Return battery level in percent.
     *
     * @return battery level in percent.
     */
    private static int getBatteryLevel(Context cx) {
        try {
            Intent intent = cx.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (intent == null) {
                return 0;
            }
            // A missing level extra reads as 0 against the default scale of 100, which the helper
            // gets as its inputs.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            return CacheLoadCallback.calculatePercent(level, scale);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static float getBatteryTemperature(Context context) {
        try {
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            // Without a sticky intent this returns 0, the same value as the catch path below.
            if (batteryStatus == null) {
                return 0;
            }

            // The extra is reported in tenths of a degree Celsius.
            return batteryStatus
                    .getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
