/*
 * Stand-in for the RootTools library (no registry serves it; root access belongs to the device).
 * It runs this machine's shell in place of the device's root shell: root is granted when that
 * shell runs as uid 0, and BusyBox is found on the PATH.
 */
package com.stericson.RootTools;

import android.app.Activity;
import android.widget.Toast;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.CommandCapture;
import com.stericson.RootTools.execution.Shell;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

public class RootTools {

	public static Shell getShell(boolean root)
			throws IOException, TimeoutException, RootDeniedException {
		if (root && !isAccessGiven())
			throw new RootDeniedException("The shell does not run as root");
		return new Shell();
	}

	public static boolean isAccessGiven() {
		return run("id -u").trim().equals("0");
	}

	public static boolean isBusyboxAvailable() {
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			if (new File(dir, "busybox").canExecute())
				return true;
		}
		return false;
	}

	public static void offerBusyBox(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity, "BusyBox is not installed", Toast.LENGTH_LONG).show();
			}
		});
	}

	/* True when the filesystem holding path is mounted with mountType ("rw" or "ro") */
	public static boolean remount(String path, String mountType) {
		String mountPoint = mountPoint(path);
		if (mountPoint == null)
			return false;
		if (!mountOptions(mountPoint).contains("," + mountType + ","))
			run("mount -o remount," + mountType + " " + quote(mountPoint));
		return mountOptions(mountPoint).contains("," + mountType + ",");
	}

	public static boolean copyFile(String source, String destination, boolean remountAsRw,
			boolean preserveFileAttributes) {
		if (remountAsRw)
			remount(destination, "rw");
		String cp = preserveFileAttributes ? "cp -p " : "cp ";
		return run(cp + quote(source) + " " + quote(destination) + " && echo ok").trim().equals("ok");
	}

	public static boolean deleteFileOrDirectory(String target, boolean remountAsRw) {
		if (remountAsRw)
			remount(target, "rw");
		return run("rm -r " + quote(target) + " && echo ok").trim().equals("ok");
	}

	private static String run(String command) {
		CommandCapture capture = new CommandCapture(0, command);
		try {
			new Shell().add(capture);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return capture.toString();
	}

	private static String quote(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	/* The longest mount point in /proc/mounts that holds path */
	private static String mountPoint(String path) {
		String best = null;
		for (String[] mount : mounts()) {
			String mp = mount[1];
			if ((path.equals(mp) || path.startsWith(mp.endsWith("/") ? mp : mp + "/"))
					&& (best == null || mp.length() > best.length()))
				best = mp;
		}
		return best;
	}

	private static String mountOptions(String mountPoint) {
		String options = "";
		for (String[] mount : mounts()) {
			// A later line for the same mount point covers an earlier one.
			if (mount[1].equals(mountPoint))
				options = "," + mount[3] + ",";
		}
		return options;
	}

	private static List<String[]> mounts() {
		List<String[]> mounts = new ArrayList<String[]>();
		try {
			BufferedReader in = new BufferedReader(new FileReader("/proc/mounts"));
			String line;
			while ((line = in.readLine()) != null) {
				String[] fields = line.split(" ");
				if (fields.length > 3)
					mounts.add(fields);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mounts;
	}
}
