/*
 * Shows a chain of list dialogs for walking the folder tree; each step builds a fresh dialog from
 * the current folder in m_dir. Tapping a subfolder or ".." calls chooseDirectory again with the
 * new path. OK passes m_dir to the listener. The optional neutral button opens a name prompt,
 * creates the folder through FileUtils.createDir, and then reopens the chooser on the same folder,
 * which now lists the new folder.
 */
package net.pelritix.xxugu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user walk the folders and pick one. Each step opens a new dialog on the folder shown:
 * a tap on a subfolder enters it, ".." goes up, OK hands the folder shown to the listener.
 */
public class DirectoryChooserDialog {

	public interface ChosenDirectoryListener {
		public void onChosenDir(String chosenDir);
	}

	private Context m_context;
	private ChosenDirectoryListener m_chosenDirectoryListener;
	private boolean m_isNewFolderEnabled = true;
	/**
	 * Absolute path of the folder currently shown. The item clicks, the OK button and the
	 * new-folder prompt all read this field, so it must be set before the dialog is built.
	 */
	private String m_dir = "";

	public DirectoryChooserDialog(Context context, ChosenDirectoryListener chosenDirectoryListener) {
		m_context = context;
		m_chosenDirectoryListener = chosenDirectoryListener;
	}

	public void setNewFolderEnabled(boolean isNewFolderEnabled) {
		m_isNewFolderEnabled = isNewFolderEnabled;
	}

	/**
	 * Opens on dir, or on the external storage directory when dir is empty or not a folder.
	 */
	public void chooseDirectory(String dir) {
		File dirFile = new File(dir);
		if (dir.equals("") || !dirFile.isDirectory())
			dirFile = Environment.getExternalStorageDirectory();
		m_dir = dirFile.getAbsolutePath();

		final List<String> entries = new ArrayList<String>();
		// listFiles returns null when the folder cannot be read, so that case simply shows no
		// subfolders.
		File[] list = dirFile.listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isDirectory())
					entries.add(f.getName());
			}
		}
		// Only folders are listed, sorted without regard to case. ".." is inserted after sorting
		// so it always stays first, and it is left out at the filesystem root, where getParent is
		// null.
		Collections.sort(entries, String.CASE_INSENSITIVE_ORDER);
		if (dirFile.getParent() != null)
			entries.add(0, "..");

		AlertDialog.Builder builder = new AlertDialog.Builder(m_context)
				.setTitle(m_dir)
				.setItems(entries.toArray(new CharSequence[entries.size()]),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						// Builds the next dialog from m_dir rather than from the tapped entry's
						// text alone. ".." goes to the parent folder; any other entry is resolved
						// as a child of the current folder.
						if (entries.get(item).equals(".."))
							chooseDirectory(new File(m_dir).getParent());
						else
							chooseDirectory(new File(m_dir, entries.get(item)).getAbsolutePath());
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						m_chosenDirectoryListener.onChosenDir(m_dir);
					}
				})
				.setNegativeButton(android.R.string.cancel, null);
		if (m_isNewFolderEnabled) {
			builder.setNeutralButton("新文件夹", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					askNewFolder();
				}
			});
		}
		builder.show();
	}

	/**
	 * Runs as the neutral button's action. Both OK and Cancel reopen the chooser on m_dir, so the
	 * user returns to the folder they left.
	 */
	private void askNewFolder() {
		View view = LayoutInflater.from(m_context).inflate(R.layout.dialog_new_folder, null);
		final EditText name = (EditText) view.findViewById(R.id.foldername);
		new AlertDialog.Builder(m_context)
				.setTitle("新文件夹")
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FileUtils.createDir(m_dir, name.getText().toString());
						chooseDirectory(m_dir);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						chooseDirectory(m_dir);
					}
				}).show();
	}
}
