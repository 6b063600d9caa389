package net.pelritix.xxugu;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds removable storage in the system's mount table: vold mounts the cards, and its secure
 * containers (asec) are not storage.
 */
public class GetExternalStorage {

	static String mountTable = "/proc/mounts";

	public static List<String> getExternalMounts() {
		List<String> mounts = new ArrayList<String>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(mountTable));
			String line;
			while ((line = in.readLine()) != null) {
				String[] fields = line.split(" ");
				if (fields.length > 1 && fields[0].contains("vold") && !fields[1].contains("asec"))
					mounts.add(fields[1]);
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mounts;
	}
}
