/*
 * Drives SearchActivity through Robolectric the way a user would, on files written under the
 * emulated external storage directory. Helpers type a search, wait for the worker behind the
 * progress dialog, read row titles from the list adapter, and press dialog buttons and list
 * entries by their text. Preferences and an installed package named by installFull steer the app's
 * scope, theme and full-version gate. A fake mount table written by mountExternal stands in for a
 * removable card. Many steps idle the main looper after acting, because dialogs, toasts and list
 * updates arrive as posted work.
 */
package net.pelritix.xxugu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Each job of the app, started from SearchActivity the way a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/**
	 * The internal storage root, under which make writes every file.
	 */
	private File sd;
	/**
	 * The fake card's folder, set only after mountExternal runs.
	 */
	private File ext;
	private SharedPreferences prefs;
	private SearchActivity activity;

	@Before
	public void setUp() {
		sd = Environment.getExternalStorageDirectory();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// mountTable is static, so each test points it back at the system table. Otherwise a card
		// mounted by an earlier test could change the scope choices.
		GetExternalStorage.mountTable = "/proc/mounts";
	}

	// ----- helpers -----

	private SearchActivity start() {
		// setup runs create, start and resume, and the idle that follows runs any work those steps
		// posted.
		activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes size zero bytes, so tests can check sizes such as "5 B" and "1.5 KB" (1536 / 1024).
	 */
	private File make(String name, int size) throws IOException {
		File file = new File(sd, name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
		return file;
	}

	/**
	 * Registers the package that the app checks for. Tests below show that root scope, wildcards
	 * and one theme unlock only after this call.
	 */
	private void installFull() {
		PackageInfo info = new PackageInfo();
		info.packageName = "net.pelritix.xxugupro";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** A removable card in the mount table, as vold mounts it. */
	private void mountExternal() throws IOException {
		ext = Files.createTempDirectory("card").toFile();
		File table = File.createTempFile("mounts", "");
		// The first field contains "vold" and the second is the card's folder, which is the field
		// getExternalMounts keeps.
		Files.write(table.toPath(), ("/dev/block/vold/179:65 " + ext + " vfat rw 0 0\n").getBytes());
		GetExternalStorage.mountTable = table.getPath();
	}

	private void search(String text) throws InterruptedException {
		((EditText) activity.findViewById(R.id.etSearch)).setText(text);
		activity.findViewById(R.id.bSearchButton).performClick();
		// Advances the looper's clock by 400 ms so delayed posts run. The latest dialog is then
		// treated as the search's progress dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		waitFor(ShadowDialog.getLatestDialog());
	}

	/** Idles the main looper until the worker behind a progress dialog has finished. */
	private static void waitFor(Dialog progress) throws InterruptedException {
		// Caps the wait at 180000 ms (three minutes). Each idle lets the worker's posts to the
		// main thread run, including the one that closes the dialog. The final assert fails the
		// test if the dialog is still open after the cap.
		long end = System.currentTimeMillis() + 180000;
		while (progress.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			idle();
		}
		assertFalse(progress.isShowing());
	}

	private List<String> rows() {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = activity.getListView().getAdapter();
		// A null adapter, as before the first search, yields an empty list.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			names.add(((RowItem) adapter.getItem(i)).getTitle());
		return names;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps the entry of the latest dialog's list that reads text. */
	private static void choose(String text) {
		Adapter items = shadowOf(dialog()).getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// Entries are matched by their toString text, so labels must match exactly. An absent
			// label fails the test instead of silently doing nothing.
			if (items.getItem(i).toString().equals(text)) {
				shadowOf(dialog()).clickOnItem(i);
				idle();
				return;
			}
		}
		fail(text + " is not offered");
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	private void tap(String name) {
		ListView list = activity.getListView();
		int position = rows().indexOf(name);
		// Uses the title's index as the child index, position and id. This lines up only while the
		// list shows from its first row, as these short lists do.
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	private void longPress(String name, String action) {
		ListView list = activity.getListView();
		// Opens the row's context menu, whose entries then appear as the latest dialog's list for
		// choose.
		list.showContextMenuForChild(list.getChildAt(rows().indexOf(name)));
		choose(action);
	}

	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Builds a new activity, because the startup and remembered-path preferences are read when the
	 * activity starts.
	 */
	private String startLabel() {
		start();
		return text(R.id.path);
	}

	/**
	 * The mode without its type letter, for example "rwxr-----".
	 */
	private static String mode(File file) throws IOException {
		return PosixFilePermissions.toString(Files.getPosixFilePermissions(file.toPath()));
	}

	// ----- jobs -----

	@Test
	public void startShowsTheSearchScreen() {
		start();
		assertEquals("Path: " + sd.getPath(), text(R.id.path));
		assertTrue(activity.findViewById(R.id.etSearch).isShown());
		assertTrue(activity.findViewById(R.id.bSearchButton).isShown());
		// Six sort orders, matching the six comparators in CompareFiles, and nine filter kinds.
		assertEquals(6, ((Spinner) activity.findViewById(R.id.spinner1)).getAdapter().getCount());
		assertEquals(9, ((Spinner) activity.findViewById(R.id.spinner2)).getAdapter().getCount());
		assertEquals(android.R.style.Theme_Holo_Light, activity.getThemeResId());
	}

	@Test
	public void startupPreferencesChooseTheScope() throws IOException {
		mountExternal();
		// Startup "3" scopes to the card only and "4" to internal plus card. "1" is root and takes
		// effect only after installFull. A remembered savePath then takes precedence over the
		// startup choice.
		prefs.edit().putString("startup", "3").commit();
		assertEquals("Path: " + ext, startLabel());
		prefs.edit().putString("startup", "4").commit();
		assertEquals("Path: SD Card/ Ext. SD Card", startLabel());
		installFull();
		prefs.edit().putString("startup", "1").commit();
		assertEquals("Path: /", startLabel());
		prefs.edit().putBoolean("rememberPath", true).commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("savePath", 0).edit()
				.putString("savePath", "/data").commit();
		assertEquals("Path: /data", startLabel());
	}

	@Test
	public void searchListsEveryNameThatContainsTheText() throws Exception {
		make("MyNotes/inner.bin", 1);
		make("b.note", 5);
		make("other.txt", 5);
		// "NOTE" matches "b.note" and the folder "MyNotes" regardless of case, and the editor's
		// search action starts the search just as the button does. Rows come in name order
		// ignoring case, so b comes before M. The description holds the absolute path, and the
		// size column reads "5 B".
		start();
		EditText field = (EditText) activity.findViewById(R.id.etSearch);
		field.setText("NOTE");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		waitFor(ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList("b.note", "MyNotes"), rows());
		assertEquals("2 files", text(R.id.fileCount));
		assertEquals("完成", toast());
		RowItem file = (RowItem) activity.getListView().getAdapter().getItem(0);
		assertEquals(new File(sd, "b.note").getAbsolutePath(), file.getDesc());
		assertEquals("5 B", file.getSize());
	}

	@Test
	public void searchRejectsShortNamesAndReportsNoResults() throws Exception {
		make("abc.txt", 1);
		start();
		// A one-letter query is refused before any search runs. A query with no matches shows a
		// toast and leaves the count label empty.
		search("a");
		assertEquals("名字太短", toast());
		assertEquals(0, rows().size());
		search("zzz");
		assertTrue(ShadowToast.showedToast("没有结果"));
		assertEquals("", text(R.id.fileCount));
	}

	@Test
	public void pathLabelChoosesAndRemembersTheScope() throws Exception {
		mountExternal();
		make("docs/keep.txt", 1);
		make("other/keep.txt", 1);
		new File(ext, "keep.ext").createNewFile();
		prefs.edit().putBoolean("rememberPath", true).commit();
		start();
		// Picking the card from the path label's dialog changes the label at once. The combined
		// scope then finds all three keep files: one on the card and two on internal storage.
		activity.findViewById(R.id.path).performClick();
		choose("外部储存");
		assertEquals("Path: " + ext, text(R.id.path));
		activity.findViewById(R.id.path).performClick();
		choose("内部 + 外部");
		search("keep");
		assertEquals(Arrays.asList("keep.ext", "keep.txt", "keep.txt"), rows());

		activity.findViewById(R.id.path).performClick();
		choose("选择要搜索的目录");
		// The folder chooser opens at internal storage. Entering "docs" and pressing OK narrows
		// the scope to that folder. With rememberPath on, the folder is also stored under savePath
		// and restored on the next start.
		assertEquals(sd.getPath(), shadowOf(dialog()).getTitle().toString());
		choose("docs");
		press(AlertDialog.BUTTON_POSITIVE);
		String docs = new File(sd, "docs").getAbsolutePath();
		assertEquals("Path: " + docs, text(R.id.path));
		search("keep");
		assertEquals(Arrays.asList("keep.txt"), rows());
		assertEquals(docs, RuntimeEnvironment.getApplication().getSharedPreferences("savePath", 0)
				.getString("savePath", null));
		assertEquals("Path: " + docs, startLabel());
	}

	@Test
	public void rootScopeAndWildcardsSearchThroughFind() throws Exception {
		// nanoTime makes the name unique, so a search from the root finds only this file. The
		// upper-case prefix checks that matching ignores case; "*" and "?" check the wildcards.
		String name = "qzx" + System.nanoTime() + ".apk";
		make("deep/" + name, 1);
		installFull();
		prefs.edit().putString("startup", "1").commit();
		start();
		search(name.substring(0, 10).toUpperCase());
		assertEquals(Arrays.asList(name), rows());
		search(name.substring(0, 10) + "*.ap?");
		assertEquals(Arrays.asList(name), rows());
	}

	@Test
	public void fullVersionGateShowsThePromptAndStopsTheJob() throws Exception {
		make("w.apk", 1);
		// Without the full version, a root startup falls back to internal storage and prompts.
		// Pressing the positive button opens the store page for the full package.
		prefs.edit().putString("startup", "1").commit();
		start();
		assertEquals("Path: " + sd.getPath(), text(R.id.path));
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Full版没有发现"));
		press(AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=net.pelritix.xxugupro"), store.getData());

		activity.findViewById(R.id.path).performClick();
		// Picking root from the path dialog only shows the full-version dialog and leaves the
		// scope unchanged.
		choose("/ (root)");
		assertEquals("Full version", shadowOf(dialog()).getTitle().toString());
		assertEquals("Path: " + sd.getPath(), text(R.id.path));
		search("*.apk");
		assertTrue(ShadowToast.showedToast("Please get a full version to use wild cards"));
		assertEquals(0, rows().size());
		File outside = Files.createTempDirectory("scope").toFile();
		new File(outside, "w.apk").createNewFile();
		// A remembered folder outside internal storage counts as root, so the search is refused
		// with the root message and lists nothing.
		prefs.edit().putBoolean("rememberPath", true).commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("savePath", 0).edit()
				.putString("savePath", outside.getPath()).commit();
		start();
		search("w.apk");
		assertTrue(ShadowToast.showedToast("Please get a full version to search root"));
		assertEquals(0, rows().size());

		// List style "4" needs the full version: until installFull, the activity uses
		// Theme_Holo_Light_DarkActionBar and asks, and afterwards it uses BlueTheme.
		prefs.edit().putString("list", "4").commit();
		start();
		assertEquals(android.R.style.Theme_Holo_Light_DarkActionBar, activity.getThemeResId());
		assertEquals("Do you want to get a full version to use this theme ?",
				shadowOf(dialog()).getMessage().toString());
		installFull();
		start();
		assertEquals(R.style.BlueTheme, activity.getThemeResId());
	}

	@Test
	public void sortSpinnerOrdersTheResults() throws Exception {
		// Sizes and dates are chosen so every order differs. By size, 10, 20, 30 gives B, c, a; by
		// date, 1000000, 2000000, 3000000 gives c, a, B. Entry 0 is name ascending, and the rows
		// alternate ascending and descending for name, size and date.
		make("s_a.txt", 30).setLastModified(2000000);
		make("s_B.txt", 10).setLastModified(3000000);
		make("s_c.txt", 20).setLastModified(1000000);
		start();
		search("s_");
		Spinner sort = (Spinner) activity.findViewById(R.id.spinner1);
		String[][] orders = { { "s_a.txt", "s_B.txt", "s_c.txt" }, { "s_c.txt", "s_B.txt", "s_a.txt" },
				{ "s_B.txt", "s_c.txt", "s_a.txt" }, { "s_a.txt", "s_c.txt", "s_B.txt" },
				{ "s_c.txt", "s_a.txt", "s_B.txt" }, { "s_B.txt", "s_a.txt", "s_c.txt" } };
		// Runs from the last entry down to the first, so each setSelection moves away from the
		// current selection, which starts on entry 0.
		for (int i = orders.length - 1; i >= 0; i--) {
			sort.setSelection(i);
			idle();
			assertEquals("order " + i, Arrays.asList(orders[i]), rows());
		}
	}

	@Test
	public void filterSpinnerKeepsOneKindAndItsPaths() throws Exception {
		String[] names = { "k_p.png", "k_s.mp3", "k_v.mp4", "k_t.txt", "k_z.zip", "k_k.apk", "k_x.bin" };
		for (String name : names)
			make(name, 1);
		new File(sd, "k_dir").mkdir();
		// viewMode "1" is set for this test; the preferences test shows that this mode leaves each
		// row's path empty.
		prefs.edit().putString("viewMode", "1").commit();
		start();
		search("k_");
		Spinner filter = (Spinner) activity.findViewById(R.id.spinner2);
		// Entry 0 keeps everything. Entries 1 to 6 keep image, audio, video, text, archive and
		// package files, entry 7 keeps folders only, and entry 8 keeps the folder together with
		// the file of no known kind. The count label follows each filter.
		String[][] kinds = { { "k_dir", "k_k.apk", "k_p.png", "k_s.mp3", "k_t.txt", "k_v.mp4", "k_x.bin",
				"k_z.zip" }, { "k_p.png" }, { "k_s.mp3" }, { "k_v.mp4" }, { "k_t.txt" }, { "k_z.zip" },
				{ "k_k.apk" }, { "k_dir" }, { "k_dir", "k_x.bin" } };
		for (int i = kinds.length - 1; i >= 0; i--) {
			filter.setSelection(i);
			idle();
			assertEquals("filter " + i, Arrays.asList(kinds[i]), rows());
			assertEquals(kinds[i].length + " files", text(R.id.fileCount));
		}
		filter.setSelection(1);
		idle();
		tap("k_p.png");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(sd, "k_p.png")), view.getData());
		// A .png still opens with the type image/jpeg.
		assertEquals("image/jpeg", view.getType());
	}

	@Test
	public void tappingAResultOpensItAndBackReturns() throws Exception {
		make("o_dir/inner.bin", 1);
		make("o_song.mp3", 1);
		make("o_page.txt", 1);
		make("o_data.qqq", 1);
		start();
		search("o_");
		List<String> results = rows();
		tap("o_song.mp3");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// An .mp3 opens as audio/mp3 and a .txt as text/plain. An unknown extension asks with an
		// "Open as" list instead, and picking Zip sends application/zip.
		assertEquals("audio/mp3", view.getType());
		assertEquals(Uri.fromFile(new File(sd, "o_song.mp3")), view.getData());
		tap("o_page.txt");
		assertEquals("text/plain", shadowOf(activity).getNextStartedActivity().getType());
		tap("o_data.qqq");
		assertEquals("Open as", shadowOf(dialog()).getTitle().toString());
		choose("Zip");
		assertEquals("application/zip", shadowOf(activity).getNextStartedActivity().getType());

		// Tapping a folder lists its contents and sets the label to the bare folder path. The
		// first back restores the saved results and the "Path: " label; the second back finishes
		// the activity.
		tap("o_dir");
		assertEquals(Arrays.asList("inner.bin"), rows());
		assertEquals(new File(sd, "o_dir").getAbsolutePath(), text(R.id.path));
		back();
		assertEquals(results, rows());
		assertEquals("Path: " + sd.getPath(), text(R.id.path));
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAlwaysBringsTheLastSearchResults() throws Exception {
		make("o_a/sub/deep.bin", 1);
		make("o_b/inner.bin", 1);
		make("p_c/inner.bin", 1);
		make("p_d.bin", 1);
		start();
		search("o_");
		List<String> results = rows();
		// Back returns to the search results, not to the parent folder, even from two levels down.
		// A new search replaces the results that back restores.
		tap("o_a");
		back();
		tap("o_b");
		back();
		tap("o_a");
		tap("sub");
		back();
		assertEquals(results, rows());
		search("p_");
		tap("p_c");
		back();
		assertEquals(Arrays.asList("p_c", "p_d.bin"), rows());
	}

	@Test
	public void renameFromTheLongPressMenu() throws Exception {
		File old = make("r_old.txt", 3);
		start();
		search("r_");
		// The rename dialog is prefilled with the current name. After renaming, the row shows the
		// new name and tapping it opens the new file, so the row's stored path was updated as
		// well.
		longPress("r_old.txt", "重命名");
		EditText name = (EditText) shadowOf(dialog()).getView().findViewById(R.id.foldername);
		assertEquals("r_old.txt", name.getText().toString());
		name.setText("r_new.txt");
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(old.exists());
		assertTrue(new File(sd, "r_new.txt").exists());
		assertEquals("File renamed", toast());
		assertEquals(Arrays.asList("r_new.txt"), rows());
		tap("r_new.txt");
		assertEquals(Uri.fromFile(new File(sd, "r_new.txt")), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void deleteFromTheMenuAndBySwipe() throws Exception {
		make("d_dir/inner.bin", 1);
		File one = make("d_one.txt", 1);
		File two = make("d_two.txt", 1);
		start();
		search("d_");
		ListView list = activity.getListView();
		shadowOf(activity).clickMenuItem(R.id.selectMenu);
		tap("d_two.txt");
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		// Cancelling the multi-delete confirmation must leave the selected file in place. The
		// later long-press delete removes only d_one.txt, after the progress dialog closes.
		mode.getMenu().performIdentifierAction(R.id.contextMultiDelete, 0);
		idle();
		press(AlertDialog.BUTTON_NEGATIVE);
		longPress("d_one.txt", "删除");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(ShadowDialog.getLatestDialog());
		assertFalse(one.exists());
		assertTrue(two.exists());
		assertEquals(" Delete successfull !", toast());
		assertEquals(Arrays.asList("d_dir", "d_two.txt"), rows());
		// Entering a folder and going back must restore the list as it was after the deletion, not
		// as it was before.
		tap("d_dir");
		back();
		assertEquals(Arrays.asList("d_dir", "d_two.txt"), rows());

		shadowOf(activity).clickMenuItem(R.id.selectMenu);
		tap("d_two.txt");
		((ActionMode) ReflectionHelpers.getField(list, "mChoiceActionMode")).finish();
		idle();
		View row = list.getChildAt(rows().indexOf("d_two.txt"));
		float y = row.getTop() + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// DOWN at x=5, a move to 60 to pass the slop, then a move and UP at 80% of the row's
		// width, which is past the half-width threshold. The dismiss callback then asks for
		// confirmation in a dialog titled with the file's name.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 60, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, row.getWidth() * 0.8f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, row.getWidth() * 0.8f, y, 0));
		idle();
		assertEquals("Delete d_two.txt", shadowOf(dialog()).getTitle().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(ShadowDialog.getLatestDialog());
		assertFalse(two.exists());
		// Deleting the swiped file leaves the other folder's contents alone, and the count label
		// drops to one.
		assertTrue(new File(sd, "d_dir/inner.bin").exists());
		assertEquals(Arrays.asList("d_dir"), rows());
		assertEquals("1 files", text(R.id.fileCount));
	}

	@Test
	public void copyIntoAFolderMadeInTheChooser() throws Exception {
		File source = make("c_src.txt", 7);
		make("c_two.txt", 1);
		start();
		search("c_");
		longPress("c_src.txt", "复制");
		// The copy chooser opens at internal storage. Its neutral button creates "made", the
		// chooser reopens, "made" is entered, and OK copies there while the source stays in place.
		assertEquals(sd.getPath(), shadowOf(dialog()).getTitle().toString());
		press(AlertDialog.BUTTON_NEUTRAL);
		((EditText) shadowOf(dialog()).getView().findViewById(R.id.foldername)).setText("made");
		press(AlertDialog.BUTTON_POSITIVE);
		choose("made");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(ShadowDialog.getLatestDialog());
		File copy = new File(sd, "made/c_src.txt");
		assertEquals(7, copy.length());
		assertTrue(source.exists());
		assertEquals("File successfully copied and pasted", toast());

		// The second copy is confirmed without navigating and still lands in "made", so the
		// chooser reopens on the last folder picked. The cancelled multi-copy in between does not
		// change that.
		assertTrue(copy.delete());
		shadowOf(activity).clickMenuItem(R.id.selectMenu);
		tap("c_two.txt");
		ActionMode mode = ReflectionHelpers.getField(activity.getListView(), "mChoiceActionMode");
		mode.getMenu().performIdentifierAction(R.id.contextMultiCopy, 0);
		idle();
		press(AlertDialog.BUTTON_NEGATIVE);
		longPress("c_src.txt", "复制");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(ShadowDialog.getLatestDialog());
		assertEquals(7, copy.length());
	}

	@Test
	public void shareSendsTheFileUri() throws Exception {
		make("sh_file.txt", 1);
		start();
		search("sh_");
		longPress("sh_file.txt", "分享");
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Share sends ACTION_SEND with the file's URI in EXTRA_STREAM.
		assertEquals(Uri.fromFile(new File(sd, "sh_file.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void detailsShowTheFilesOwnMode() throws Exception {
		make("aaa_first.bin", 1);
		File file = make("det.txt", 1536);
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r-----"));
		start();
		search("det");
		longPress("det.txt", "详情");
		String message = shadowOf(dialog()).getMessage().toString();
		assertTrue(message, message.contains("名字: det.txt"));
		// 1536 bytes shows as "1.5 KB". The mode line includes the type letter.
		assertTrue(message, message.contains("大小: 1.5 KB"));
		assertTrue(message, message.contains("类型: txt"));
		assertTrue(message, message.contains("路径: " + file.getAbsolutePath()));
		assertTrue(message, message.contains("权限: -rw-r-----"));
		// A name that starts with a dash must still show its own mode.
		Files.setPosixFilePermissions(make("-det.txt", 1).toPath(), PosixFilePermissions.fromString("rw-------"));
		search("det");
		longPress("-det.txt", "详情");
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("权限: -rw-------"));
	}

	@Test
	public void permissionsDialogRunsChmod() throws Exception {
		make("aaa_first.bin", 1);
		File file = make("perm.txt", 1);
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
		installFull();
		start();
		search("perm");
		longPress("perm.txt", "权限");
		// The permissions dialog is managed dialog 1. Its boxes start from the file's current
		// mode. Checking owner execute and clearing others' read turns rw-r--r-- into rwxr----- on
		// the file itself.
		Dialog permissions = shadowOf(activity).getDialogById(1);
		assertEquals("-rw-r--r--", ((TextView) permissions.findViewById(R.id.tvP)).getText().toString());
		CheckBox ownerX = (CheckBox) permissions.findViewById(R.id.cbXOwner);
		CheckBox othersRead = (CheckBox) permissions.findViewById(R.id.cbReadOthers);
		assertFalse(ownerX.isChecked());
		assertTrue(othersRead.isChecked());
		ownerX.performClick();
		othersRead.performClick();
		((AlertDialog) permissions).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("rwxr-----", mode(file));
		assertEquals("Permission changed successfully", toast());
	}

	@Test
	public void multiSelectCopiesAndDeletesTheCheckedRows() throws Exception {
		File one = make("m_1.txt", 1);
		File two = make("m_2.txt", 2);
		File three = make("m_3.txt", 3);
		new File(sd, "target").mkdir();
		start();
		search("m_");
		ListView list = activity.getListView();

		shadowOf(activity).clickMenuItem(R.id.selectMenu);
		// Select mode shows the cancel bar. Tapping rows then checks them instead of opening them.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.cancelSelectionLayout).getVisibility());
		tap("m_2.txt");
		tap("m_3.txt");
		ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		mode.getMenu().performIdentifierAction(R.id.contextMultiCopy, 0);
		idle();
		choose("target");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(ShadowDialog.getLatestDialog());
		// Only the two checked files are copied into target; listing the folder and sorting the
		// names confirms this.
		assertEquals(Arrays.asList("m_2.txt", "m_3.txt"), Arrays.asList(new File(sd, "target").list()).stream().sorted().toList());

		shadowOf(activity).clickMenuItem(R.id.selectMenu);
		tap("m_3.txt");
		mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		mode.getMenu().performIdentifierAction(R.id.contextMultiDelete, 0);
		idle();
		press(AlertDialog.BUTTON_NEGATIVE);

		shadowOf(activity).clickMenuItem(R.id.selectMenu);
		tap("m_2.txt");
		tap("m_1.txt");
		mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
		// The action mode's title shows the count of checked rows. Confirming the delete removes
		// only those two files, and the list and count label shrink to match.
		assertEquals("2 已选", mode.getTitle().toString());
		mode.getMenu().performIdentifierAction(R.id.contextMultiDelete, 0);
		idle();
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(ShadowDialog.getLatestDialog());
		assertFalse(one.exists());
		assertFalse(two.exists());
		assertTrue(three.exists());
		assertEquals(Arrays.asList("m_3.txt"), rows());
		assertEquals("1 files", text(R.id.fileCount));

		shadowOf(activity).clickMenuItem(R.id.selectMenu);
		activity.findViewById(R.id.bCancelSelection).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.cancelSelectionLayout).getVisibility());
	}

	@Test
	public void optionsMenuEntries() {
		start();
		// A PopupMenu is used only to get an empty Menu for the activity to fill.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.path)).getMenu();
		activity.onCreateOptionsMenu(menu);
		// Five entries. Each case below checks one of them: about shows a message, changeDir only
		// shows a toast, preferences opens the Preferences activity, and exit finishes.
		assertEquals(5, menu.size());
		activity.onOptionsItemSelected(menu.findItem(R.id.aboutUs));
		assertEquals(activity.getString(R.string.about), shadowOf(dialog()).getMessage().toString());
		activity.onOptionsItemSelected(menu.findItem(R.id.changeDir));
		assertEquals("点击路径更改目录", toast());
		activity.onOptionsItemSelected(menu.findItem(R.id.preferences));
		assertEquals(Preferences.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onOptionsItemSelected(menu.findItem(R.id.exit));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void preferencesOfferExternalStorageOnlyWhenMounted() throws IOException {
		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
		ListPreference startup = (ListPreference) screen.findPreference("startup");
		// Only the first two startup values are offered until a card appears in the mount table.
		// The click listener rereads the table, and then values 3 and 4 are added.
		assertEquals(Arrays.asList("1", "2"), Arrays.asList(startup.getEntryValues()));
		mountExternal();
		startup.getOnPreferenceClickListener().onPreferenceClick(startup);
		assertEquals(Arrays.asList("1", "2", "3", "4"), Arrays.asList(startup.getEntryValues()));
	}

	@Test
	public void preferencesTakeEffectOnStartAndResume() throws Exception {
		make("v_file.txt", 1);
		// viewMode "1" gives rows without a path. List style "2" selects Theme_Holo with a black
		// background. Turning searchButton on hides the search button once the activity resumes,
		// without a restart.
		prefs.edit().putString("viewMode", "1").putString("list", "2").commit();
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		activity = controller.get();
		assertEquals(android.R.style.Theme_Holo, activity.getThemeResId());
		assertEquals(0xFF000000, ((ColorDrawable) activity.findViewById(R.id.background).getBackground()).getColor());
		search("v_");
		assertEquals("", ((RowItem) activity.getListView().getAdapter().getItem(0)).getDesc());
		prefs.edit().putBoolean("searchButton", true).commit();
		controller.pause().resume();
		assertEquals(View.GONE, activity.findViewById(R.id.bSearchButton).getVisibility());
	}
}
