/*
 * Provides six file comparators for sorting a file list: by name, by size and by date. Each
 * descending comparator swaps its two arguments rather than negating the result. Names compare
 * without regard to case, so "b.note" sorts before "MyNotes". Sizes use length() and dates use
 * lastModified(), both compared with Long.compare, which cannot overflow the way subtracting two
 * longs can.
 */
package net.pelritix.xxugu;

import java.io.File;
import java.util.Comparator;

/**
 * The sort orders of setList: by name, size and date, each ascending (A) and descending (D).
 */
public class CompareFiles {

	public Comparator<File> filecomparatorNameA = new Comparator<File>() {
		public int compare(File f1, File f2) {
			return f1.getName().compareToIgnoreCase(f2.getName());
		}
	};

	public Comparator<File> filecomparatorNameD = new Comparator<File>() {
		public int compare(File f1, File f2) {
			return f2.getName().compareToIgnoreCase(f1.getName());
		}
	};

	public Comparator<File> filecomparatorSizeA = new Comparator<File>() {
		public int compare(File f1, File f2) {
			return Long.compare(f1.length(), f2.length());
		}
	};

	public Comparator<File> filecomparatorSizeD = new Comparator<File>() {
		public int compare(File f1, File f2) {
			return Long.compare(f2.length(), f1.length());
		}
	};

	public Comparator<File> filecomparatorDateA = new Comparator<File>() {
		public int compare(File f1, File f2) {
			return Long.compare(f1.lastModified(), f2.lastModified());
		}
	};

	public Comparator<File> filecomparatorDateD = new Comparator<File>() {
		public int compare(File f1, File f2) {
			return Long.compare(f2.lastModified(), f1.lastModified());
		}
	};
}
