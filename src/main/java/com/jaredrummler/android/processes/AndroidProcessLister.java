package com.jaredrummler.android.processes;

import android.util.Log;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AndroidProcessLister {

  private static boolean loggingEnabled;

  public interface ProcessListener {
    void onProcess(AndroidAppProcess process);
  }

  /**
   * Logs only when the flag is set. It formats only when arguments are given, so a message
   * containing '%' with no arguments is logged as is.
   */
  public static void log(String message, Object... args) {
    if (loggingEnabled) {
      Log.d("AndroidProcesses", args.length == 0 ? message : String.format(message, args));
    }
  }

  public static void log(Throwable e, String message, Object... args) {
    if (loggingEnabled) {
      Log.d("AndroidProcesses", args.length == 0 ? message : String.format(message, args), e);
    }
  }

  /**
   * Get a list of running processes on the device.
   *
   * @param listener
   *     listen to processes as they are added to the list.
   * @return a list of running processes on the device.
   */
  public static List<AndroidAppProcess> getRunningProcesses(ProcessListener listener) {
    List<AndroidAppProcess> processes = new ArrayList<AndroidAppProcess>();
    File procDir = new File("/proc");
    File[] files = procDir.listFiles();
    for (File file : files) {
      // Only directories whose names parse as integers are process ids.
      if (!file.isDirectory()) {
        continue;
      }
      String fileName = file.getName();
      int pid = -1;
      try {
        pid = Integer.parseInt(fileName);
      } catch (NumberFormatException e) {
        // not a PID
        continue;
      }
      try {
        AndroidAppProcess process = new AndroidAppProcess(pid);
        // The listener sees each process before it is added to the list.
        if (listener != null) {
          listener.onProcess(process);
        }
        processes.add(process);
      } catch (AndroidAppProcess.NotAndroidAppProcessException e) {
        // parsing problem
      } catch (IOException e) {
        log(e, "Error reading from /proc/%d.", pid);
      }
    }
    return processes;
  }
}
