/*
 * Searches file and folder names under a chosen storage root and lets the user open, share,
 * rename, delete, copy or chmod the hits. performSearch waits 400 ms, then getAllFiles runs
 * getFiles on a worker thread, which fills files by walking folders with listFiles or through a
 * root shell find. Back on the UI thread the paths become convertedFiles and are saved in oldFiles
 * for BACK. setList then sorts them and rebuilds rowItems and path together. Row positions index
 * path, so menus, clicks, swipes and multi-select read paths from it. rename and BackgroundWork
 * change files, and changePath keeps both result lists in step.
 */
package net.pelritix.xxugu;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Command;
import com.stericson.RootTools.execution.CommandCapture;

import startup.StartupHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Registered as the click listener for the path label, the search icon, the cancel-selection
 * button and each permission checkbox, so onClick tells them apart by view id.
 */
public class SearchActivity extends ListActivity implements View.OnClickListener {

	/**
	 * Mount points from GetExternalStorage; onCreate only uses them to set external.
	 */
	private List<String> externalStorage = new ArrayList<String>();
	private CustomListViewAdapter adapter;
	private RowItem rowItem;
	private List<RowItem> rowItems;
	private GetImageIcon imageIcon;
	private InputMethodManager imm;
	private EditText searchText;
	/**
	 * Absolute paths gathered by the last search or folder listing. getFiles adds to it from the
	 * worker thread, and the UI thread reads it once that work has ended.
	 */
	private ArrayList<String> files = new ArrayList<String>();
	/**
	 * The array setList sorts in place and renders; convertToFile and changePath replace it. While
	 * it is null, setList does nothing.
	 */
	private File[] convertedFiles;
	/**
	 * Parallel to rowItems: entry i is the path shown in list row i, because filterList adds to
	 * both together. setList makes a new list each time, and it stays null until a non-empty
	 * result has been shown.
	 */
	private List<String> path = null;
	private ListView listView;
	private TextView countFile, myPath;
	private LinearLayout cancelSelectionLayout;
	private Button cancelSelection;
	/**
	 * Sort key "1" to "6": setList maps it to name, size or date order, each ascending then
	 * descending.
	 */
	private String sortValue = "1";
	/**
	 * Filter key "1" to "9" read by filterList: "1" keeps all, "8" keeps folders, and the rest
	 * keep one FileType category.
	 */
	private String filter = "1";
	private String sdcard;
	private FileType filetype;
	private CompareFiles compare;
	/**
	 * File that the current context menu, swipe or permission dialog acts on. It is set before
	 * each dialog opens and read when the dialog's buttons fire.
	 */
	private File mContextFile;
	/**
	 * Item ids for the long-press menu built in onCreateContextMenu and handled in
	 * onContextItemSelected.
	 */
	private static final int MENU_DELETE = 0x0002;
	private static final int MENU_RENAME = 0x0003;
	private static final int MENU_COPY = 0x0004;
	private static final int MENU_DETAILS = 0x0005;
	private static final int MENU_PERMISSIONS = 0x0006;
	private static final int MENU_SHARE = 0x0007;
	/**
	 * Kinds of BackgroundWork; the task's constructor argument picks the progress text and the
	 * branch that runs.
	 */
	private static final int DELETE_TYPE = 0x0003;
	private static final int COPY_TYPE = 0x0001;
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_PERMISSIONS = 1;
	/**
	 * Lines of root shell output; getDirRootList and getDirRootListFolder add one entry per output
	 * line.
	 */
	private ArrayList<String> rootFiles = new ArrayList<String>();
	/**
	 * Copy of the last search's paths; BACK in onKeyDown shows them again after browsing into a
	 * folder.
	 */
	private List<String> oldFiles = new ArrayList<String>();
	/**
	 * View mode from the "viewMode" preference: "1" shows rows with only an icon and a name; any
	 * other value adds the path and a size or "DIR".
	 */
	private String simpleList = "2";
	/**
	 * Files checked in multi-select. BackgroundWork reads whether it is empty to tell how its
	 * params are laid out, so single-file actions clear it before they start a task.
	 */
	private List<File> selected = new ArrayList<File>();
	private Spinner sortSpinner, filterSpinner;
	/**
	 * Action mode flags read by dispatchKeyEvent to decide what BACK does; the multiple one is set
	 * when the selection action mode is created.
	 */
	public boolean mActionModeStarted = false, mActionModeStartedMultiple = false;
	private boolean multiselectflag = false;
	/**
	 * Rows checked so far. onItemCheckedStateChanged ends the selection mode when the count falls
	 * back to 0.
	 */
	private int noOfSelected = 0;
	/**
	 * True while the select option is on; onListItemClick then toggles row checks instead of
	 * opening files.
	 */
	boolean select = false;
	private View textEntryView;
	private CheckBox readOwner, writeOwner, XOwner, readGroup, writeGroup,
			XGroup, readOthers, writeOthers, XOthers;
	private SharedPreferences preferences;
	boolean searchButton;
	ImageView searchB;
	String theme;
	/**
	 * Passed to the copy folder chooser and flipped after each use, so the new-folder option is
	 * offered on every other copy.
	 */
	boolean m_newFolderEnabled = true;
	/**
	 * Last folder picked for a copy; the next chooser starts there.
	 */
	String m_chosenDir = "";
	String selectedDir = "/";
	/**
	 * Search root: either a path or the marker "SD", which means internal and external storage
	 * together.
	 */
	String currentDirectory = "/";
	/**
	 * The last mount in externalStorage; getFiles treats the empty string as no external storage.
	 */
	String external = "";
	boolean rememberPath;
	/**
	 * Path label text as of the last change of search root. onKeyDown compares the label with it
	 * to choose between leaving and going back to the results.
	 */
	String oldPath;
	/**
	 * List position of the row last swiped away; it is removed from the adapter when its delete is
	 * confirmed.
	 */
	int pos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme must be set before setContentView inflates the layout, so the "list"
		// preference is read first; "3", a light theme, is the default.
		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		theme = preferences.getString("list", "3");
		if (theme.contentEquals("2"))
			setTheme(android.R.style.Theme_Holo);
		else if (theme.contentEquals("1"))
			setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
		else if (theme.contentEquals("3"))
			setTheme(android.R.style.Theme_Holo_Light);
		else if (theme.contentEquals("4")) {
			// Colour themes "4" to "7" apply only when the full package is installed; otherwise
			// the light theme with a dark action bar is used.
			if (isFullInstalled())
				setTheme(R.style.BlueTheme);
			else
				setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
		} else if (theme.contentEquals("5")) {
			if (isFullInstalled())
				setTheme(R.style.GreenTheme);
			else
				setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
		} else if (theme.contentEquals("6")) {
			if (isFullInstalled())
				setTheme(R.style.RedTheme);
			else
				setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
		} else if (theme.contentEquals("7")) {
			if (isFullInstalled())
				setTheme(R.style.PurpleTheme);
			else
				setTheme(android.R.style.Theme_Holo_Light_DarkActionBar);
		}

		setContentView(R.layout.activity_main);

		StartupHelper.startAll(SearchActivity.this);

		LinearLayout ll = (LinearLayout) findViewById(R.id.background);
		if (theme.contentEquals("2"))
			ll.setBackgroundColor(Color.BLACK);

		searchText = (EditText) findViewById(R.id.etSearch);
		// The keyboard's search key starts the same search as the search icon; other editor
		// actions are left unhandled.
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					handled = true;
				}
				return handled;
			}
		});

		sdcard = Environment.getExternalStorageDirectory().getPath();
		rowItems = new ArrayList<RowItem>();
		// The adapter is bound to rowItems here; setList later binds a new one over the same list.
		adapter = new CustomListViewAdapter(this, R.layout.row, rowItems);
		filetype = new FileType();
		compare = new CompareFiles();
		new FileUtils(this);
		imageIcon = new GetImageIcon(this);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		listView = getListView();
		countFile = (TextView) findViewById(R.id.fileCount);
		myPath = (TextView) findViewById(R.id.path);
		myPath.setOnClickListener(this);
		cancelSelectionLayout = (LinearLayout) findViewById(R.id.cancelSelectionLayout);
		cancelSelection = (Button) findViewById(R.id.bCancelSelection);
		cancelSelection.setOnClickListener(this);
		searchB = (ImageView) findViewById(R.id.bSearchButton);
		searchB.setOnClickListener(this);

		if (theme.contentEquals("2")) {
			listView.setDivider(getResources().getDrawable(R.color.IcsBrown));
			listView.setDividerHeight(1);
		}

		// Leaves external set to the last mount listed; with no mounts it keeps its initial empty
		// string.
		externalStorage = GetExternalStorage.getExternalMounts();
		for (int i = 0; i < externalStorage.size(); i++) {
			external = externalStorage.get(i);
		}

		ActionBar actionBar = getActionBar();
		String[] dropdownValues = getResources().getStringArray(
				R.array.dropdown);
		String[] dropdownValuesFilter = getResources().getStringArray(
				R.array.filter);

		// Both spinners use the action bar's themed context so their text matches the bar.
		ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(
				actionBar.getThemedContext(),
				android.R.layout.simple_spinner_item, android.R.id.text1,
				dropdownValues);
		sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(
				actionBar.getThemedContext(),
				android.R.layout.simple_spinner_item, android.R.id.text1,
				dropdownValuesFilter);
		filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		actionBar.setCustomView(R.layout.actionbar_item);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);

		sortSpinner = (Spinner) findViewById(R.id.spinner1);
		filterSpinner = (Spinner) findViewById(R.id.spinner2);

		sortSpinner.setAdapter(sortAdapter);
		// Spinner position p sets sortValue to p + 1 and redraws the current results, so position
		// 3 gives "4", size descending. setList does nothing until a search has filled
		// convertedFiles.
		sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				switch (position) {
				case 0:
					sortValue = "1";
					setList(sortValue);
					break;
				case 1:
					sortValue = "2";
					setList(sortValue);
					break;
				case 2:
					sortValue = "3";
					setList(sortValue);
					break;
				case 3:
					sortValue = "4";
					setList(sortValue);
					break;
				case 4:
					sortValue = "5";
					setList(sortValue);
					break;
				case 5:
					sortValue = "6";
					setList(sortValue);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		filterSpinner.setAdapter(filterAdapter);
		// Position p sets filter to p + 1. The current sort order is kept and the same results are
		// filtered again; for example, position 7 gives "8", folders only.
		filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				switch (position) {
				case 0:
					filter = "1";
					setList(sortValue);
					break;
				case 1:
					filter = "2";
					setList(sortValue);
					break;
				case 2:
					filter = "3";
					setList(sortValue);
					break;
				case 3:
					filter = "4";
					setList(sortValue);
					break;
				case 4:
					filter = "5";
					setList(sortValue);
					break;
				case 5:
					filter = "6";
					setList(sortValue);
					break;
				case 6:
					filter = "7";
					setList(sortValue);
					break;
				case 7:
					filter = "8";
					setList(sortValue);
					break;
				case 8:
					filter = "9";
					setList(sortValue);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Long-pressing a row opens the menu built in onCreateContextMenu.
		getListView().setOnCreateContextMenuListener(this);

		// Picks the first search root. With rememberPath on, the folder saved by savePath wins;
		// "SD" stands for internal plus external storage and gets the combined label.
		rememberPath = preferences.getBoolean("rememberPath", false);
		if (rememberPath) {
			String path = getSharedPreferences("savePath", MODE_PRIVATE).getString(
					"savePath", null);
			if (path != null) {
				if (path.equals("SD"))
					myPath.setText("Path: SD Card/ Ext. SD Card");
				else
					myPath.setText("Path: " + path);
				currentDirectory = path;
				oldPath = myPath.getText().toString();
			} else {
				// Nothing saved yet: search both storages when external storage exists, else
				// internal storage only.
				if (new File(external).exists()) {
					myPath.setText("Path: SD Card/ Ext. SD Card");
					currentDirectory = "SD";
				} else {
					myPath.setText("Path: " + sdcard);
					currentDirectory = sdcard;
				}
				oldPath = myPath.getText().toString();
			}

		} else {
			// Without a saved path, the "startup" preference decides: "1" is root (full package
			// only), "2" internal, "3" external if present, and "4" both. Each branch records the
			// label it sets in oldPath.
			String startup = preferences.getString("startup", "2");
			if (startup.contentEquals("1")) {
				if (isFullInstalled()) {
					myPath.setText("Path: /");
					currentDirectory = "/";
					oldPath = myPath.getText().toString();
				} else {
					myPath.setText("Path: " + sdcard);
					currentDirectory = sdcard;
					oldPath = myPath.getText().toString();
					showFullVersionDialog("Full版没有发现. 你想要获得full版以搜索 root ?");
				}
			} else if (startup.contentEquals("2")) {
				myPath.setText("Path: " + sdcard);
				currentDirectory = sdcard;
				oldPath = myPath.getText().toString();
			} else if (startup.contentEquals("3")) {
				if (new File(external).exists()) {
					myPath.setText("Path: " + external);
					currentDirectory = external;
				} else {
					myPath.setText("Path: " + sdcard);
					currentDirectory = sdcard;
				}
				oldPath = myPath.getText().toString();
			} else if (startup.contentEquals("4")) {
				if (new File(external).exists()) {
					myPath.setText("Path: SD Card/ Ext. SD Card");
					currentDirectory = "SD";
				} else {
					myPath.setText("Path: " + sdcard);
					currentDirectory = sdcard;
				}
				oldPath = myPath.getText().toString();
			}
		}

		isFullInstalled();

	}

	/**
	 * Tells whether the package named in uri is installed, because getApplicationInfo throws
	 * NameNotFoundException when it is not. Root search, wildcards and colour themes all depend on
	 * this result.
	 */
	public boolean isFullInstalled() {
		boolean found = true;
		String uri = "net.pelritix.xxugupro";
		try {
			getPackageManager().getApplicationInfo(uri, 0);
		} catch (PackageManager.NameNotFoundException e) {
			found = false;
		}

		return found;
	}

	/**
	 * Persists the search root for the next start only when rememberPath is on. onCreate reads it
	 * back from the same "savePath" store and key.
	 */
	public void savePath(String path) {
		if (rememberPath) {
			SharedPreferences settings = getSharedPreferences("savePath", MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("savePath", path);
			editor.commit();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.path:
			// The choices are root, internal and chooser, plus external and both only when
			// external storage is present. The first three keep the same indexes in either list,
			// so one click handler serves both.
			List<String> listItems = new ArrayList<String>();
			if (new File(external).exists()) {
				listItems.add("/ (root)");
				listItems.add("内部储存");
				listItems.add("选择要搜索的目录");
				listItems.add("外部储存");
				listItems.add("内部 + 外部");
			} else {
				listItems.add("/ (root)");
				listItems.add("内部储存");
				listItems.add("选择要搜索的目录");
			}
			CharSequence[] items = listItems
					.toArray(new CharSequence[listItems.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.chooseStorage);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// Root search needs the full package; without it the dialog offers the full
					// version and the search root stays as it was.
					if (item == 0) {
						if (isFullInstalled()) {
							myPath.setText("Path: /");
							currentDirectory = "/";
							oldPath = myPath.getText().toString();
							savePath("/");
						} else {
							showFullVersionDialog("Full版没有发现. 你想要获得full版以搜索 root ?");
						}
					} else if (item == 1) {
						myPath.setText("Path: " + sdcard);
						currentDirectory = sdcard;
						oldPath = myPath.getText().toString();
						savePath(sdcard);
					} else if (item == 2) {
						// The chooser calls back later, so the search root changes only when the
						// user confirms a folder.
						DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(
								SearchActivity.this,
								new DirectoryChooserDialog.ChosenDirectoryListener() {
									@Override
									public void onChosenDir(String chosenDir) {
										selectedDir = chosenDir;
										myPath.setText("Path: " + selectedDir);
										currentDirectory = selectedDir;
										oldPath = myPath.getText().toString();
										savePath(selectedDir);
									}
								});
						directoryChooserDialog.setNewFolderEnabled(false);
						directoryChooserDialog.chooseDirectory(m_chosenDir);
					} else if (item == 3) {
						myPath.setText("Path: " + external);
						currentDirectory = external;
						oldPath = myPath.getText().toString();
						savePath(external);
					} else if (item == 4) {
						myPath.setText("Path: SD Card/ Ext. SD Card");
						currentDirectory = "SD";
						oldPath = myPath.getText().toString();
						savePath("SD");
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			break;
		case R.id.bSearchButton:
			performSearch();
			break;
		case R.id.bCancelSelection:
			// Leaves selection mode; refreshList then empties selected, clears select and redraws
			// the current results.
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			refreshList();
			cancelSelectionLayout.setVisibility(View.GONE);
			break;
		case R.id.cbReadOwner:
			if (readOwner.isChecked())
				readOwner.setChecked(true);
			else
				readOwner.setChecked(false);
			break;
		case R.id.cbWriteOwner:
			if (writeOwner.isChecked())
				writeOwner.setChecked(true);
			else
				writeOwner.setChecked(false);
			break;
		case R.id.cbXOwner:
			if (XOwner.isChecked())
				XOwner.setChecked(true);
			else
				XOwner.setChecked(false);
			break;
		case R.id.cbReadGroup:
			if (readGroup.isChecked())
				readGroup.setChecked(true);
			else
				readGroup.setChecked(false);
			break;
		case R.id.cbWriteGroup:
			if (writeGroup.isChecked())
				writeGroup.setChecked(true);
			else
				writeGroup.setChecked(false);
			break;
		case R.id.cbxGroup:
			if (XGroup.isChecked())
				XGroup.setChecked(true);
			else
				XGroup.setChecked(false);
			break;
		case R.id.cbReadOthers:
			if (readOthers.isChecked())
				readOthers.setChecked(true);
			else
				readOthers.setChecked(false);
			break;
		case R.id.cbWriteOthers:
			if (writeOthers.isChecked())
				writeOthers.setChecked(true);
			else
				writeOthers.setChecked(false);
			break;
		case R.id.cbXOthers:
			if (XOthers.isChecked())
				XOthers.setChecked(true);
			else
				XOthers.setChecked(false);
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Preferences may have changed in the Preferences screen, so view mode, rememberPath and
		// theme are read again. The theme itself is applied only in onCreate; here it only
		// restyles the cancel button and the search icon.
		simpleList = preferences.getString("viewMode", "2");
		rememberPath = preferences.getBoolean("rememberPath", false);
		theme = preferences.getString("list", "3");
		if (theme.contentEquals("1")) {
			cancelSelection.setBackgroundResource(R.layout.custom_button_light);
			cancelSelection.setTextColor(Color.WHITE);
		} else if (theme.contentEquals("3")) {
			cancelSelection.setBackgroundResource(R.layout.custom_button_light);
			cancelSelection.setTextColor(Color.WHITE);
		} else if (theme.contentEquals("4")) {
			// Without the full package, colour themes fall back to the light button and offer the
			// full version each time the activity resumes.
			if (isFullInstalled()) {
				cancelSelection
						.setBackgroundResource(R.layout.custom_button_player_blue);
				cancelSelection.setTextColor(Color.WHITE);
			} else {
				cancelSelection
						.setBackgroundResource(R.layout.custom_button_light);
				cancelSelection.setTextColor(Color.WHITE);
				showFullVersionDialog("Do you want to get a full version to use this theme ?");
			}
		} else if (theme.contentEquals("5")) {
			if (isFullInstalled()) {
				cancelSelection
						.setBackgroundResource(R.layout.custom_button_player_green);
				cancelSelection.setTextColor(Color.WHITE);
			} else {
				cancelSelection
						.setBackgroundResource(R.layout.custom_button_light);
				cancelSelection.setTextColor(Color.WHITE);
				showFullVersionDialog("Do you want to get a full version to use this theme ?");
			}
		} else if (theme.contentEquals("6")) {
			if (isFullInstalled()) {
				cancelSelection
						.setBackgroundResource(R.layout.custom_button_player_red);
				cancelSelection.setTextColor(Color.WHITE);
			} else {
				cancelSelection
						.setBackgroundResource(R.layout.custom_button_light);
				cancelSelection.setTextColor(Color.WHITE);
				showFullVersionDialog("Do you want to get a full version to use this theme ?");
			}
		} else if (theme.contentEquals("7")) {
			if (isFullInstalled()) {
				cancelSelection
						.setBackgroundResource(R.layout.custom_button_player_purple);
				cancelSelection.setTextColor(Color.WHITE);
			} else {
				cancelSelection
						.setBackgroundResource(R.layout.custom_button_light);
				cancelSelection.setTextColor(Color.WHITE);
				showFullVersionDialog("Do you want to get a full version to use this theme ?");
			}
		} else if (theme.contentEquals("2")) {
			searchB.setBackgroundResource(R.layout.bg_search_dark);
		}

		if (isFullInstalled()) {
			RootTools.isAccessGiven();
		}

		// The "searchButton" preference hides the search icon when true; the keyboard search key
		// still works.
		searchButton = preferences.getBoolean("searchButton", false);
		if (searchButton)
			searchB.setVisibility(View.GONE);
		else
			searchB.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only list rows give an AdapterContextMenuInfo; any other info type fails the cast and no
		// menu is built.
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return;
		}
		// The row position indexes path, which setList keeps in row order. Folders get no items,
		// so long-pressing one shows no menu.
		File file = new File(path.get(info.position));
		Drawable image = imageIcon.getImage(file.getName());
		if (!file.isDirectory()) {
			menu.setHeaderTitle(file.getName());
			menu.setHeaderIcon(image);
			menu.add(Menu.NONE, MENU_RENAME, Menu.NONE, R.string.rename);
			menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete);
			menu.add(Menu.NONE, MENU_COPY, Menu.NONE, R.string.copy);
			menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.share);
			// The permissions item needs both the full package and root access.
			if (isFullInstalled() && RootTools.isAccessGiven())
				menu.add(Menu.NONE, MENU_PERMISSIONS, Menu.NONE, R.string.perm);
			menu.add(Menu.NONE, MENU_DETAILS, Menu.NONE, R.string.details);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);

		AdapterView.AdapterContextMenuInfo info = ((AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo());
		// mContextFile is fixed here, before the switch, because each dialog below reads it only
		// later, when its button is pressed.
		mContextFile = new File(path.get(info.position));

		switch (item.getItemId()) {
		case MENU_RENAME:
			// Rename reuses the new-folder layout; the new name stays in the old parent folder.
			View view = LayoutInflater.from(SearchActivity.this).inflate(
					R.layout.dialog_new_folder, null);
			final EditText nameText = (EditText) view.findViewById(R.id.foldername);
			nameText.setText(mContextFile.getName());

			new AlertDialog.Builder(SearchActivity.this)
					.setTitle("Rename")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setView(view)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									File newFile = new File(
											mContextFile.getParent(), nameText
													.getText().toString());
									rename(mContextFile, newFile);
									imm.toggleSoftInput(
											InputMethodManager.SHOW_FORCED, 0);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									imm.toggleSoftInput(
											InputMethodManager.SHOW_FORCED, 0);

								}
							}).show();
			break;

		case MENU_DELETE:
			new AlertDialog.Builder(SearchActivity.this)
					.setTitle("Delete " + mContextFile.getName())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Emptying selected, which an abandoned multi-select may have
									// left filled, makes BackgroundWork delete only params[0]; the
									// parent is carried as the second element.
									selected.clear();
									String[] data = { mContextFile
											.getAbsolutePath(),
											mContextFile.getParent() };
									new BackgroundWork(DELETE_TYPE).execute(
											data);

								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();

			break;

		case MENU_COPY:
			DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(
					SearchActivity.this, new DirectoryChooserDialog.ChosenDirectoryListener() {
						@Override
						public void onChosenDir(String chosenDir) {
							// The chosen folder becomes m_chosenDir, so the next chooser opens
							// there.
							m_chosenDir = chosenDir;
							// Single copy sends [source, destination], read as such once
							// selected is empty; the multi-copy path puts the destination first.
							selected.clear();
							String[] data = { mContextFile.getAbsolutePath(),
									m_chosenDir };
							new BackgroundWork(COPY_TYPE).execute(data);
						}
					});
			directoryChooserDialog.setNewFolderEnabled(m_newFolderEnabled);
			directoryChooserDialog.chooseDirectory(m_chosenDir);
			m_newFolderEnabled = !m_newFolderEnabled;
			break;
		case MENU_DETAILS:
			// A readable file is shown at once. Otherwise, with root, the parent's mode is read
			// with ls -ld and turned into digits. The parent is then set to chmod 777 so details
			// can read the file, and the saved mode is put back. The restore must follow details,
			// or the parent would keep mode 777.
			if (mContextFile.canRead()) {
				details(mContextFile);
			} else {
				if (RootTools.isAccessGiven()) {
					File parent = new File(mContextFile.getParent());
					String commandLine = "ls -ld " + shellQuote(parent.getAbsolutePath());
					String permission = FileUtils.getDirPermissions(commandLine);
					String defaultPerm = FileUtils.calculatePermNumber(permission);
					CommandCapture command = new CommandCapture(0, "chmod 777 "
							+ shellQuote(parent.getAbsolutePath()));
					FileUtils.executeCommand(command);
					details(mContextFile);
					CommandCapture command2 = new CommandCapture(0, "chmod "
							+ defaultPerm + " " + shellQuote(parent.getAbsolutePath()));
					FileUtils.executeCommand(command2);
				}
			}
			break;
		case MENU_PERMISSIONS:
			// The menu item is only added under these same checks; they are repeated here before
			// onCreateDialog builds the dialog.
			if (isFullInstalled()) {
				if (RootTools.isAccessGiven()) {
					showDialog(DIALOG_PERMISSIONS);
				}
			}
			break;
		case MENU_SHARE:
			// Only a readable file is shared, since send hands its file Uri to another app.
			if (mContextFile.canRead()) {
				send(mContextFile);
			} else {
				Toast.makeText(SearchActivity.this, "Cannot share this file",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		// Returns true for every item, so no other handler sees the selection.
		return true;
	}

	private void send(File file) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("*/*");
		Uri uri = Uri.fromFile(file);
		i.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(i);
	}

	/**
	 * Gathers name, size, type, modification day, path and mode, and shows them in one dialog.
	 */
	private void details(File aFile) {
		Drawable image = imageIcon.getImage(aFile.getName());
		String name = aFile.getName();
		int lastIndex = name.lastIndexOf(".");
		// The type is the text after the last dot, so "a.tar.gz" gives "gz". With no dot,
		// lastIndexOf returns -1, so "notes" gives the whole name.
		String type = name.substring(lastIndex + 1, name.length());
		String size = getFileSize(aFile.length());
		Date lastModDate = new Date(aFile.lastModified());
		// The date is day-month-year with a four-digit year.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		String lastModified = formatter.format(lastModDate);
		String path = aFile.getAbsolutePath();
		String permission = getPerm(aFile);

		new AlertDialog.Builder(this)
				.setIcon(image)
				.setTitle(getString(R.string.details))
				.setMessage(
						getString(R.string.name) + " " + name + "\n\n"
								+ getString(R.string.size) + " " + size + "\n\n"
								+ getString(R.string.type) + " " + type + "\n\n"
								+ getString(R.string.modified) + " "
								+ lastModified + "\n\n"
								+ getString(R.string.path) + " " + path + "\n\n"
								+ getString(R.string.permissions) + " "
								+ permission)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Returns the ls mode column, such as "-rw-r--r--". Under sdcard or /storage/sdcard1 a plain
	 * ls of the file runs in the parent folder, and the text before the first space of its line is
	 * taken. Elsewhere the root shell lists the path itself; without root access nothing is read.
	 */
	public String getPerm(File aFile) {
		String permission = "";
		if (aFile.getParent().startsWith(sdcard)
				|| aFile.getParent().startsWith("/storage/sdcard1")) {
			ProcessBuilder processBuilder;
			if (aFile.isDirectory()) {
				// "--" ends the options, so a name starting with "-" is read as a file and not as
				// a flag. -d lists a folder itself rather than its contents.
				processBuilder = new ProcessBuilder("ls", "-ld", "--", aFile.getName())
						.directory(new File(aFile.getParent()));
			} else {
				processBuilder = new ProcessBuilder("ls", "-l", "--", aFile.getName())
						.directory(new File(aFile.getParent()));
			}
			Process process;
			String resultLine = "";
			try {
				process = processBuilder.start();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				// Only the first output line is read, which is the single entry for this file.
				resultLine = in.readLine();
				process.destroy();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// For example, "-rw-r--r-- 1 u g 10 ..." gives "-rw-r--r--".
			int first = resultLine.indexOf(" ");
			permission = resultLine.substring(0, first);
		} else {
			if (RootTools.isAccessGiven()) {
				if (aFile.isDirectory()) {
					String commandLine = "ls -ld " + shellQuote(aFile.getAbsolutePath());
					permission = FileUtils.getDirPermissions(commandLine);
				} else {
					String commandLine = "ls -l " + shellQuote(aFile.getAbsolutePath());
					permission = FileUtils.getDirPermissions(commandLine);
				}
			}
		}
		return permission;
	}

	/**
	 * Adds one row to rowItems and its path to path when the file passes the current filter, so
	 * both lists grow together and row i matches path i. A file that fails the filter adds
	 * nothing.
	 */
	public void filterList(File file) {
		Drawable dir = getResources().getDrawable(R.drawable.directory);

		// The size is shown only in detailed rows, but it is computed for every file.
		String size = getFileSize(file.length());
		if (filter.contentEquals("1")) {
			if (file.isDirectory()) {
				// In filter "1", folders show "DIR" where files show their size.
				if (simpleList.contentEquals("1")) {
					rowItem = new RowItem(dir, file.getName(), "", "");
					rowItems.add(rowItem);
				} else {
					rowItem = new RowItem(dir, file.getName(),
							file.getAbsolutePath(), "DIR");
					rowItems.add(rowItem);
				}
			} else {
				if (simpleList.contentEquals("1")) {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(), "", "");
					rowItems.add(rowItem);
				} else {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(),
							file.getAbsolutePath(), size);
					rowItems.add(rowItem);
				}
			}
			path.add(file.getPath());

		} else if (filter.contentEquals("2")) {
			// Filters "2" to "7" and "9" match only when FileType.getType returns that filter's
			// category, judged from the name alone.
			if (filetype.getType(file.getName()).equals("image")) {
				if (simpleList.contentEquals("1")) {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(), "", "");
					rowItems.add(rowItem);
				} else {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(),
							file.getAbsolutePath(), size);
					rowItems.add(rowItem);
				}
				path.add(file.getPath());
			}
		} else if (filter.contentEquals("3")) {
			if (filetype.getType(file.getName()).equals("mp3")) {
				if (simpleList.contentEquals("1")) {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(), "", "");
					rowItems.add(rowItem);
				} else {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(),
							file.getAbsolutePath(), size);
					rowItems.add(rowItem);
				}
				path.add(file.getPath());
			}
		} else if (filter.contentEquals("4")) {
			if (filetype.getType(file.getName()).equals("video")) {
				if (simpleList.contentEquals("1")) {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(), "", "");
					rowItems.add(rowItem);
				} else {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(),
							file.getAbsolutePath(), size);
					rowItems.add(rowItem);
				}
				path.add(file.getPath());
			}
		} else if (filter.contentEquals("5")) {
			if (filetype.getType(file.getName()).equals("text")) {
				if (simpleList.contentEquals("1")) {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(), "", "");
					rowItems.add(rowItem);
				} else {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(),
							file.getAbsolutePath(), size);
					rowItems.add(rowItem);
				}
				path.add(file.getPath());
			}
		} else if (filter.contentEquals("6")) {
			if (filetype.getType(file.getName()).equals("zip")) {
				if (simpleList.contentEquals("1")) {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(), "", "");
					rowItems.add(rowItem);
				} else {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(),
							file.getAbsolutePath(), size);
					rowItems.add(rowItem);
				}
				path.add(file.getPath());
			}
		} else if (filter.contentEquals("7")) {
			if (filetype.getType(file.getName()).equals("apk")) {
				if (simpleList.contentEquals("1")) {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(), "", "");
					rowItems.add(rowItem);
				} else {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(),
							file.getAbsolutePath(), size);
					rowItems.add(rowItem);
				}
				path.add(file.getPath());
			}
		} else if (filter.contentEquals("8")) {
			// Filter "8" keeps only folders, each shown with its size in the detailed view.
			if (file.isDirectory()) {
				if (simpleList.contentEquals("1")) {
					rowItem = new RowItem(dir, file.getName(), "", "");
					rowItems.add(rowItem);
				} else {
					rowItem = new RowItem(dir, file.getName(),
							file.getAbsolutePath(), size);
					rowItems.add(rowItem);
				}
				path.add(file.getPath());
			}
		} else if (filter.contentEquals("9")) {
			if (filetype.getType(file.getName()).equals("android")) {
				if (simpleList.contentEquals("1")) {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(), "", "");
					rowItems.add(rowItem);
				} else {
					Drawable image = imageIcon.getImage(file.getName());
					rowItem = new RowItem(image, file.getName(),
							file.getAbsolutePath(), size);
					rowItems.add(rowItem);
				}
				path.add(file.getPath());
			}
		}
	}

	/**
	 * Clears the old results, then posts getAllFiles 400 ms later on the UI thread's Handler. The
	 * text is read now, so edits made during the delay are not searched.
	 */
	public void performSearch() {
		Toast.makeText(SearchActivity.this, "搜索...", Toast.LENGTH_SHORT).show();
		final String text = searchText.getText().toString();
		files.clear();
		adapter.clear();
		countFile.setText("");
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getAllFiles(text);
			}
		}, 400);
	}

	/**
	 * Shows a progress dialog on the UI thread and runs the search on a new thread, so the UI is
	 * not blocked while folders are walked.
	 */
	public void getAllFiles(final String text) {
		final ProgressDialog progress = ProgressDialog.show(
				SearchActivity.this, "", "搜索...");
		progress.show();
		Runnable myRun = new Runnable() {
			@Override
			public void run() {
				// Gives this new thread a message queue; each search starts a fresh thread, so
				// prepare runs once per thread.
				Looper.prepare();
				getFiles(text);
				// files is read only after getFiles has returned, and only on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progress.dismiss();
						// getFiles skips names shorter than two characters, so a one-letter search
						// ends here with a warning.
						if (text.length() > 1) {
							// The order matters: the array is built, the results are saved for
							// BACK, and then they are sorted and shown.
							convertToFile(files);
							copyList(files);
							setList(sortValue);
							Toast.makeText(SearchActivity.this, "完成",
									Toast.LENGTH_SHORT).show();
						} else
							Toast.makeText(SearchActivity.this, "名字太短",
									Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		Thread thread = new Thread(myRun);
		thread.start();
	}

	/**
	 * Drops repeats through a HashSet. Order is not kept, and setList sorts afterwards. The same
	 * list is emptied, refilled and returned.
	 */
	public ArrayList<String> removeDuplicates(ArrayList<String> al) {
		HashSet<String> hs = new HashSet<String>();
		hs.addAll(al);
		al.clear();
		al.addAll(hs);
		return al;
	}

	/**
	 * Lets the worker thread show a toast by posting it to the UI thread.
	 */
	public void showToastThread(final String toast) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * True when the name holds ? or *, the wildcards that find accepts.
	 */
	public boolean checkWildCard(String name) {
		boolean check = false;
		for (char ch : name.toCharArray()) {
			if (ch == '?' || ch == '*') {
				check = true;
				break;
			}
		}
		return check;
	}

	/**
	 * Runs on the worker thread and adds matches to files. Names shorter than two characters find
	 * nothing.
	 */
	public void getFiles(String name) {
		if (name.length() > 1) {
			// A wildcard name goes to a root find over the whole tree, which needs the full
			// package, busybox and root. The pattern is matched as given, ignoring case, so
			// "*.apk" finds every apk.
			if (checkWildCard(name)) {
				if (isFullInstalled()) {
					if (RootTools.isBusyboxAvailable()) {
						if (RootTools.isAccessGiven()) {
							rootFiles.clear();
							String command = "find / -iname " + shellQuote(name);
							getDirRootList(name, command);
							// Repeats are dropped, then only lines naming an existing path are
							// copied into files.
							rootFiles = removeDuplicates(rootFiles);
							for (int i = 0; i < rootFiles.size(); i++) {
								String rootFile = rootFiles.get(i);
								if (new File(rootFile).exists()) {
									files.add(rootFile);
								}
							}
						} else {
							showToastThread("Permission denied. The phone is not rooted");
						}
					} else {
						RootTools.offerBusyBox(SearchActivity.this);
					}
				} else {
					showToastThread("Please get a full version to use wild cards");
				}
			} else if (!currentDirectory.equals("SD")
					&& !currentDirectory.startsWith("/storage")
					&& !currentDirectory.startsWith("/mnt")
					|| currentDirectory.startsWith(sdcard)
					|| currentDirectory.equals("/")) {
				// This branch is reached because && binds before ||: the root is not "SD" and not
				// under /storage or /mnt, or it is under sdcard, or it is "/". With sdcard
				// "/storage/emulated/0", "/data" and "/storage/emulated/0/Music" land here, while
				// "/storage/ext" goes to the last else. Under sdcard the folder is walked
				// directly, and a missing folder falls back to all of sdcard.
				if (currentDirectory.startsWith(sdcard)
						&& !currentDirectory.equals("/")) {
					if (new File(currentDirectory).exists()) {
						getAllFilesFromSD(new File(currentDirectory), name);
					} else
						getAllFilesFromSD(new File(sdcard), name);

				} else if (!external.equals("")
						&& currentDirectory.startsWith(external)
						&& !currentDirectory.equals("/")) {
					// The same applies to a folder under external storage. The empty check is
					// needed because every path starts with the empty string.
					if (new File(currentDirectory).exists()) {
						getAllFilesFromSD(new File(currentDirectory), name);
					} else
						getAllFilesFromSD(new File(sdcard), name);
				} else {
					// Any other root needs the root shell. find runs from that folder with the
					// name wrapped in *, so "doc" matches any name containing it, ignoring case.
					if (isFullInstalled()) {
						if (RootTools.isBusyboxAvailable()) {
							if (RootTools.isAccessGiven()) {
								rootFiles.clear();
								String search;
								if (currentDirectory.equals("/"))
									search = "/";
								else
									search = currentDirectory;
								String command = "find " + shellQuote(search)
										+ " -iname " + shellQuote("*" + name + "*");
								getDirRootList(name, command);
								rootFiles = removeDuplicates(rootFiles);
								for (int i = 0; i < rootFiles.size(); i++) {
									String rootFile = rootFiles.get(i);
									if (new File(rootFile).exists()) {
										files.add(rootFile);
									}
								}
								// A search from / also walks internal and external storage
								// directly and then drops repeats, since a find from / can reach
								// the same files.
								if (currentDirectory.equals("/")) {
									getAllFilesFromSD(new File(sdcard),
											name);
									if (new File(external).exists())
										getAllFilesFromSD(new File(external),
												name);
									files = removeDuplicates(files);
								}

							} else {
								showToastThread("Permission denied. The phone is not rooted");
							}
						} else {
							RootTools.offerBusyBox(SearchActivity.this);
						}
					} else {
						showToastThread("Please get a full version to search root");
					}
				}
			} else {
				// This handles "SD" and roots under /storage or /mnt that are not under sdcard.
				// The combined label searches both storages; otherwise external storage is
				// searched when it exists, else internal storage.
				if (myPath.getText().toString()
						.equals("Path: SD Card/ Ext. SD Card")) {
					getAllFilesFromSD(new File(sdcard), name);
					if (new File(external).exists())
						getAllFilesFromSD(new File(external), name);
				} else if (new File(external).exists())
					getAllFilesFromSD(new File(external), name);
				else
					getAllFilesFromSD(new File(sdcard), name);
			}
		}
	}

	/**
	 * Blocks the calling thread until RootTools marks the command finished, waiting at most 2
	 * seconds at a time on the command's monitor. The check is repeated inside the lock, so no
	 * wait starts after the command has already finished. There is no overall time limit.
	 */
	private void commandWait(Command cmd) throws Exception {
		while (!cmd.isFinished()) {
			synchronized (cmd) {
				try {
					if (!cmd.isFinished()) {
						cmd.wait(2000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void getDirRootList(String name, String commandLine) {
		// output adds each line the command prints to rootFiles; the other callbacks do nothing.
		Command command = new Command(0, commandLine) {

			@Override
			public void output(int arg0, String dir) {
				rootFiles.add(dir);
			}

			@Override
			public void commandCompleted(int arg0, int arg1) {
			}

			@Override
			public void commandOutput(int arg0, String arg1) {
			}

			@Override
			public void commandTerminated(int arg0, String arg1) {
			}
		};

		try {
			// getShell(true) asks for the root shell. The command is queued there and then waited
			// on, so rootFiles is complete when this returns unless an exception stopped it; in
			// that case it holds whatever arrived.
			RootTools.getShell(true).add(command);
			try {
				commandWait(command);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (RootDeniedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks root depth first, adding every file or folder whose name contains name, ignoring case:
	 * "doc" matches "MyDocs.txt". Each folder is searched whether or not its own name matched. A
	 * folder that listFiles cannot read gives null and is skipped.
	 */
	public void getAllFilesFromSD(File root, String name) {
		if (root != null) {
			File[] list = root.listFiles();
			if (list != null) {
				for (File f : list) {
					if (f.isDirectory()) {
						if (f.getName().toLowerCase()
								.contains(name.toLowerCase()))
							files.add(f.getAbsolutePath());
						getAllFilesFromSD(f, name);
					} else {
						if (f.getName().toLowerCase()
								.contains(name.toLowerCase()))
							files.add(f.getAbsolutePath());
					}
				}
			}
		}
	}

	/**
	 * Rebuilds convertedFiles from paths, keeping their order.
	 */
	public void convertToFile(List<String> list) {
		convertedFiles = new File[list.size()];
		for (int i = 0; i < list.size(); i++) {
			convertedFiles[i] = new File(list.get(i));
		}
	}

	/**
	 * Sorts convertedFiles in place by sortValues, then rebuilds the rows through filterList and
	 * binds a new adapter. An empty array shows a no-results toast and keeps the old rows; a null
	 * one does nothing.
	 */
	public void setList(String sortValues) {
		if (convertedFiles != null) {
			adapter.clear();
			int size = convertedFiles.length;
			if (size != 0) {
				// A fresh path list each time, filled in row order by filterList.
				path = new ArrayList<String>();
				// Because the sort is in place, the order carries over to later calls; a key
				// outside "1" to "6" keeps the current order.
				if (sortValues.contentEquals("1"))
					Arrays.sort(convertedFiles, compare.filecomparatorNameA);
				else if (sortValues.contentEquals("2"))
					Arrays.sort(convertedFiles, compare.filecomparatorNameD);
				else if (sortValues.contentEquals("3"))
					Arrays.sort(convertedFiles, compare.filecomparatorSizeA);
				else if (sortValues.contentEquals("4"))
					Arrays.sort(convertedFiles, compare.filecomparatorSizeD);
				else if (sortValues.contentEquals("5"))
					Arrays.sort(convertedFiles, compare.filecomparatorDateA);
				else if (sortValues.contentEquals("6"))
					Arrays.sort(convertedFiles, compare.filecomparatorDateD);

				for (int i = 0; i < convertedFiles.length; i++) {
					File file = convertedFiles[i];
					filterList(file);
				}
				// The count is of rows that passed the filter, not of all results.
				countFile.setText(path.size() + " files");

				adapter = new CustomListViewAdapter(this, R.layout.row, rowItems);
				listView.setFastScrollEnabled(true);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();

				// A new swipe listener is made on each render; swiping a row asks whether to
				// delete its file.
				SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
						listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
							@Override
							public boolean canDismiss(int position) {
								return true;
							}

							@Override
							public void onDismiss(ListView listView,
									int[] reverseSortedPositions) {
								// Positions come in descending order, so after the loop pos and
								// mContextFile hold the smallest one, and only that file is
								// offered for deletion.
								for (int position : reverseSortedPositions) {
									pos = position;
									mContextFile = new File(path.get(position));
								}

								new AlertDialog.Builder(SearchActivity.this)
								.setTitle("Delete " + mContextFile.getName())
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// As in the menu's delete: only this file is deleted.
										selected.clear();
										String[] data = { mContextFile
												.getAbsolutePath(),
												mContextFile.getParent() };
										new BackgroundWork(DELETE_TYPE)
										.execute(data);
										// The row leaves the adapter at once; the path lists are
										// updated once the delete task reports which paths went.
										adapter.remove(adapter.getItem(pos));
										adapter.notifyDataSetChanged();
									}
								})
										.setNegativeButton(android.R.string.cancel,
												new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}).show();
							}
						});
				listView.setOnTouchListener(touchListener);
				listView.setOnScrollListener(touchListener.makeScrollListener());
			} else
				Toast.makeText(this, "没有结果", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Formats a byte count in binary steps: below 1024 as B, below 1048576 (1024²) as KB, below
	 * 1073741824 (1024³) as MB, and above that as GB. "#.##" keeps at most two decimals and drops
	 * trailing zeros, so 1536 gives "1.5 KB" and 5242880 gives "5 MB".
	 */
	public String getFileSize(double fileSize) {
		double fileS = 0;
		String type = "";

		if (fileSize < 1024) {
			fileS = fileSize;
			type = "B";
		} else if (fileSize < 1048576) {
			fileS = (fileSize / 1024);
			type = "KB";
		} else if (fileSize < 1073741824) {
			fileS = (fileSize / 1024) / 1024;
			type = "MB";
		} else {
			fileS = ((fileSize / 1024) / 1024) / 1024;
			type = "GB";
		}

		DecimalFormat df = new DecimalFormat("#.##");
		return df.format(fileS) + " " + type;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// In select mode a tap flips the row's check, except on the first row; otherwise the file
		// at that position is opened.
		if (select) {
			if (position != 0) {
				l.setItemChecked(position, !adapter.isPositionChecked(position));
			}
		} else {
			File file = new File(path.get(position));
			openInOtherApp(file, position);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean processed = false;
		// During the single action mode, releasing BACK is swallowed. In multi-select, it ends the
		// selection and redraws the list instead of leaving.
		if (mActionModeStarted) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {
				processed = true;
			} else {
				processed = super.dispatchKeyEvent(event);
			}
		} else if (mActionModeStartedMultiple) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {
				listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				cancelSelectionLayout.setVisibility(View.GONE);
				refreshList();
				return true;
			} else {
				processed = super.dispatchKeyEvent(event);
			}
		} else {
			processed = super.dispatchKeyEvent(event);
		}
		return processed;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;
		// A first BACK closes the activity when the label still shows the search root. After
		// browsing into a folder the label differs, so the saved search results come back in the
		// current sort. A repeated BACK also closes the activity; other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (myPath.getText().equals(oldPath)) {
				finish();
			} else {
				myPath.setText(oldPath);
				convertToFile(oldFiles);
				setList(sortValue);
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 1)
				finish();
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	/**
	 * Lists one folder in place of the results. An unreadable folder is read with the root ls,
	 * whose bare names are joined to the folder, so "/data" with the line "app" gives "/data/app".
	 * The label gets the bare path without "Path: ", so it no longer equals oldPath and BACK
	 * returns to the results.
	 */
	public void getDir(File root) {
		if (root != null) {
			if (!root.canRead()) {
				adapter.clear();
				files.clear();
				rootFiles.clear();
				getDirRootListFolder(root.getAbsolutePath());
				myPath.setText(root.getAbsolutePath());
				for (int i = 0; i < rootFiles.size(); i++) {
					files.add(root.getAbsolutePath() + "/"
							+ rootFiles.get(i));
				}
				convertToFile(files);
				setList(sortValue);
			} else {
				myPath.setText(root.getAbsolutePath());
				adapter.clear();
				files.clear();
				File[] list = root.listFiles();
				if (list != null) {
					for (File f : list) {
						files.add(f.getAbsolutePath());
					}
				}
				convertToFile(files);
				setList(sortValue);
			}
		}
	}

	/**
	 * Copies the entries rather than keeping the reference, since files is cleared by the next
	 * folder listing or search.
	 */
	public void copyList(List<String> files) {
		oldFiles.clear();
		for (int i = 0; i < files.size(); i++) {
			oldFiles.add(files.get(i));
		}
	}

	/**
	 * Keeps the listed paths and the results saved for BACK in step with a rename or a delete
	 * that the app has just made: from becomes to, or, with to null, from and the entries under it
	 * leave both lists.
	 */
	private void changePath(File from, File to) {
		// Works on a path list made from convertedFiles, so entries can be removed, then turns it
		// back into the array.
		List<String> shown = new ArrayList<String>();
		for (File file : convertedFiles)
			shown.add(file.getPath());
		for (List<String> list : Arrays.asList(shown, oldFiles)) {
			// Runs backwards so that removing an entry does not shift the ones not yet checked.
			for (int i = list.size() - 1; i >= 0; i--) {
				String entry = new File(list.get(i)).getPath();
				// A rename swaps only the exact entry. A delete removes the path and everything
				// below it; the added "/" makes "/a/b" remove "/a/b/c" but keep "/a/bc".
				if (to != null && entry.equals(from.getPath()))
					list.set(i, to.getPath());
				else if (to == null && (entry + "/").startsWith(from.getPath() + "/"))
					list.remove(i);
			}
		}
		convertToFile(shown);
	}

	/**
	 * A folder opens in place; BACK brings back the results that the last search saved to
	 * oldFiles. The .htm/.html/.txt test comes before the generic text type, so those files open
	 * as text/plain; other text types go out as text/html. Anything unmatched asks the user
	 * through openAs.
	 */
	public void openInOtherApp(File file, int pos) {
		if (file.isDirectory()) {
			getDir(file);

		} else if (filetype.getType(file.getName()).equals("mp3")) {
			// Each known category opens with ACTION_VIEW and a fixed MIME type for the file Uri,
			// and the system picks the app.
			Intent mp3 = new Intent();
			mp3.setAction(android.content.Intent.ACTION_VIEW);
			mp3.setDataAndType(Uri.fromFile(file), "audio/mp3");
			startActivity(mp3);

		} else if (filetype.getType(file.getName()).equals("video")) {
			Intent video = new Intent();
			video.setAction(android.content.Intent.ACTION_VIEW);
			video.setDataAndType(Uri.fromFile(file), "video/mpeg");
			startActivity(video);

		} else if (filetype.getType(file.getName()).equals("apk")) {
			Intent apk = new Intent();
			apk.setAction(android.content.Intent.ACTION_VIEW);
			apk.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			startActivity(apk);

		} else if (file.getName().endsWith(".htm")
				|| file.getName().endsWith(".html")
				|| file.getName().endsWith(".txt")) {
			Intent text = new Intent();
			text.setAction(android.content.Intent.ACTION_VIEW);
			text.setDataAndType(Uri.fromFile(file), "text/plain");
			startActivity(text);
		} else if (filetype.getType(file.getName()).equals("text")) {
			Intent web = new Intent();
			web.setAction(android.content.Intent.ACTION_VIEW);
			web.setDataAndType(Uri.fromFile(file), "text/html");
			startActivity(web);

		} else if (filetype.getType(file.getName()).equals("image")) {
			Intent image = new Intent();
			image.setAction(android.content.Intent.ACTION_VIEW);
			image.setDataAndType(Uri.fromFile(file), "image/jpeg");
			startActivity(image);

		} else if (filetype.getType(file.getName()).equals("zip")) {
			Intent packages = new Intent();
			packages.setAction(android.content.Intent.ACTION_VIEW);
			packages.setDataAndType(Uri.fromFile(file), "application/zip");
			startActivity(packages);

		} else {
			openAs(file);
		}
	}

	/**
	 * The list index picks the MIME type: 0 text/plain, 1 zip, 2 image/jpeg, 3 text/html, 4 apk, 5
	 * audio/mp3, 6 video/mpeg. Cancel closes without any action.
	 */
	public void openAs(final File file) {
		CharSequence types[] = new CharSequence[] { "Text", "Zip", "Image",
				"Web", "Apk", "Mp3", "Video" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Open as");
		builder.setItems(types, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					Intent text = new Intent();
					text.setAction(android.content.Intent.ACTION_VIEW);
					text.setDataAndType(Uri.fromFile(file), "text/plain");
					startActivity(text);
				} else if (item == 1) {
					Intent packages = new Intent();
					packages.setAction(android.content.Intent.ACTION_VIEW);
					packages.setDataAndType(Uri.fromFile(file),
							"application/zip");
					startActivity(packages);
				} else if (item == 2) {
					Intent image = new Intent();
					image.setAction(android.content.Intent.ACTION_VIEW);
					image.setDataAndType(Uri.fromFile(file), "image/jpeg");
					startActivity(image);
				} else if (item == 3) {
					Intent web = new Intent();
					web.setAction(android.content.Intent.ACTION_VIEW);
					web.setDataAndType(Uri.fromFile(file), "text/html");
					startActivity(web);
				} else if (item == 4) {
					Intent apk = new Intent();
					apk.setAction(android.content.Intent.ACTION_VIEW);
					apk.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(apk);
				} else if (item == 5) {
					Intent mp3 = new Intent();
					mp3.setAction(android.content.Intent.ACTION_VIEW);
					mp3.setDataAndType(Uri.fromFile(file), "audio/mp3");
					startActivity(mp3);
				} else if (item == 6) {
					Intent video = new Intent();
					video.setAction(android.content.Intent.ACTION_VIEW);
					video.setDataAndType(Uri.fromFile(file), "video/mpeg");
					startActivity(video);
				}

			}
		});
		builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * selectMenu shows the cancel bar and switches the list to modal multi-choice; changeDir only
	 * tells the user to tap the path. Returns false for every item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.selectMenu:
			cancelSelectionLayout.setVisibility(View.VISIBLE);
			select = true;
			MultipleSelection();
			break;
		case R.id.changeDir:
			showToast("点击路径更改目录");
			break;
		case R.id.aboutUs:
			TextView tv = (TextView) new AlertDialog.Builder(this)
			.setIcon(R.drawable.ic_launcher)
			.setTitle(R.string.app_name)
			.setMessage(getString(R.string.about))
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show().findViewById(android.R.id.message);
			// The message view exists only after show, so its text size is set here.
			tv.setTextSize(14);
			break;
		case R.id.preferences:
			Intent in = new Intent(SearchActivity.this, Preferences.class);
			startActivity(in);
			break;
		case R.id.exit:
			finish();
			break;
		}
		return false;
	}

	/**
	 * Stores a path in its own preferences file and key, apart from the "savePath" store, and
	 * confirms with a toast.
	 */
	public void savePathStorage(String path) {
		SharedPreferences settings = getSharedPreferences("savePathStorage", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("savePathStorage", path);
		editor.commit();
		showToast("Saved!");
	}

	/**
	 * Lists one folder through the root shell, adding each output name to rootFiles. Like
	 * getDirRootList, it blocks the calling thread until ls finishes.
	 */
	public void getDirRootListFolder(String path) {
		Command command = new Command(0, "ls " + shellQuote(path)) {

			@Override
			public void output(int arg0, String dir) {
				rootFiles.add(dir);
			}

			@Override
			public void commandCompleted(int arg0, int arg1) {
			}

			@Override
			public void commandOutput(int arg0, String arg1) {
			}

			@Override
			public void commandTerminated(int arg0, String arg1) {
			}
		};

		try {
			RootTools.getShell(true).add(command);
			try {
				commandWait(command);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (RootDeniedException e) {
			e.printStackTrace();
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// Wraps a value in single quotes so the root shell takes it as one literal word.
	private static String shellQuote(String value) {
		// For example, it's becomes 'it'\''s': the quoted part ends, an escaped quote follows, and
		// the rest is quoted again.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * Tries a plain renameTo first. If that fails and root access is given, targets under /system
	 * or directly under / are remounted read-write, and mv runs in the root shell.
	 */
	private void rename(File oldFile, File newFile) {
		if (oldFile.renameTo(newFile)) {
			// changePath swaps the path in both lists before refreshList redraws, so the row shows
			// the new name and BACK keeps it.
			changePath(oldFile, newFile);
			refreshList();
			if (newFile.isDirectory())
				Toast.makeText(this, "Folder renamed", Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(this, "File renamed", Toast.LENGTH_SHORT).show();
		} else {
			if (RootTools.isAccessGiven()) {
				if (newFile.getAbsolutePath().startsWith("/system")
						|| newFile.getParent().equals("/"))
					RootTools.remount(newFile.getParent(), "rw");

				CommandCapture command = new CommandCapture(0, "mv "
						+ shellQuote(oldFile.getAbsolutePath()) + " "
						+ shellQuote(newFile.getAbsolutePath()));
				try {
					RootTools.getShell(true).add(command);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				} catch (RootDeniedException e) {
					e.printStackTrace();
				}

				if (newFile.isDirectory())
					Toast.makeText(this, "Folder renamed", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "File renamed", Toast.LENGTH_SHORT).show();
				changePath(oldFile, newFile);
				refreshList();
			} else {
				// Without root, a dialog says the rename cannot be done; both its button and
				// cancelling just close it.
				String title = "No Root";
				String msg = "Cannot rename a file. The phone is not rooted !";
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(msg);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {

					}
				});
				alertDialog.show();
			}
		}
	}

	public void MultipleSelection() {
		// In modal multi-choice, the first long-press starts an action mode whose menu comes from
		// R.menu.contextual.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(R.menu.contextual, menu);
				mActionModeStartedMultiple = true;
				// Each multi-select counts and collects only its own rows.
				noOfSelected = 0;
				selected.clear();
				return true;
			}

			@Override
			public boolean onActionItemClicked(final ActionMode mode,
					MenuItem item) {
				switch (item.getItemId()) {
				case R.id.contextMultiDelete:
					final AlertDialog alertDialog = new AlertDialog.Builder(
							SearchActivity.this).create();
					alertDialog.setTitle("Delete Files");
					alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
					// data holds every checked path, taken when the menu item is pressed, which
					// matches BackgroundWork's layout for a non-empty selected.
					final String[] data = new String[selected.size()];
					int index = 0;
					for (File file : selected) {
						data[index] = file.getAbsolutePath();
						index++;
					}
					alertDialog.setMessage("你确定想要删除已选的文件");
					alertDialog.setButton("是",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							new BackgroundWork(DELETE_TYPE).execute(data);
						}
					});
					alertDialog.setButton2("不",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
					// The selection UI ends at once, before the user answers. mode.finish runs
					// onDestroyActionMode, which clears only the adapter's marks, so selected
					// stays filled for the task.
					adapter.clearSelection();
					mode.finish();
					listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
					cancelSelectionLayout.setVisibility(View.GONE);
					break;

				case R.id.contextMultiCopy:
					// The selection UI closes before the chooser opens; selected is kept until
					// BackgroundWork's onPostExecute clears it.
					adapter.clearSelection();
					mode.finish();
					listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
					cancelSelectionLayout.setVisibility(View.GONE);
					DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(
							SearchActivity.this, new DirectoryChooserDialog.ChosenDirectoryListener() {
								@Override
								public void onChosenDir(String chosenDir) {
									m_chosenDir = chosenDir;
									// The destination comes first, then the sources, so two
									// checked files give a three-element array.
									String[] data = new String[selected.size() + 1];
									int index = 1;
									data[0] = m_chosenDir;
									for (File file : selected) {
										data[index] = file.getAbsolutePath();
										index++;
									}
									new BackgroundWork(COPY_TYPE).execute(data);
								}
							});
					directoryChooserDialog.setNewFolderEnabled(m_newFolderEnabled);
					directoryChooserDialog.chooseDirectory(m_chosenDir);
					m_newFolderEnabled = !m_newFolderEnabled;
					break;
				}
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
				adapter.clearSelection();
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position,
					long id, boolean checked) {
				File selectedFile;
				// The adapter's own marks, not the checked flag, decide between adding and
				// removing the row; selected and noOfSelected follow that choice.
				if (!adapter.isPositionChecked(position)) {
					selectedFile = new File(path.get(position));
					selected.add(selectedFile);
					adapter.setNewSelection(position, true);
					noOfSelected++;
				} else {
					noOfSelected--;
					File unSelectedFile;
					unSelectedFile = new File(path.get(position));
					selected.remove(unSelectedFile);
					adapter.removeSelection(position);
					// Unchecking the last row ends the mode and returns the list to normal taps.
					if (noOfSelected == 0) {
						adapter.clearSelection();
						mode.finish();
						cancelSelectionLayout.setVisibility(View.GONE);
						listView.setItemsCanFocus(true);
						listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						selected.clear();
						select = false;
					}
				}
				// The title shows the running count.
				mode.setTitle(noOfSelected + " 已选");
			}
		});
	}

	/**
	 * Clears the selection state and redraws the current results in the current sort and filter.
	 */
	private void refreshList() {
		selected.clear();
		select = false;
		setList(sortValue);
	}

	/**
	 * Reads an ls mode string such as "-rwxr-x---": index 0 is the type, 1 to 3 the owner, 4 to 6
	 * the group and 7 to 9 others, which the bounds 4, 7 and 10 pick out. That example checks all
	 * three owner boxes plus read and execute for the group. Only r, w and x set boxes, and boxes
	 * are only ever checked here, never cleared.
	 */
	public void getAndSetPermissions(String permissions) {
		for (int i = 0; i < permissions.length(); i++) {
			char c = permissions.charAt(i);
			if (c == 'r' && i < 4) {
				readOwner.setChecked(true);
			} else if (c == 'w' && i < 4) {
				writeOwner.setChecked(true);
			} else if (c == 'x' && i < 4) {
				XOwner.setChecked(true);
			} else if (c == 'r' && i < 7) {
				readGroup.setChecked(true);
			} else if (c == 'w' && i < 7) {
				writeGroup.setChecked(true);
			} else if (c == 'x' && i < 7) {
				XGroup.setChecked(true);
			} else if (c == 'r' && i < 10) {
				readOthers.setChecked(true);
			} else if (c == 'w' && i < 10) {
				writeOthers.setChecked(true);
			} else if (c == 'x' && i < 10) {
				XOthers.setChecked(true);
			}
		}
	}

	/**
	 * Adds 4, 2 and 1 for read, write and execute in each class, giving a three-digit octal mode:
	 * owner rw, group r and others r give "644".
	 */
	public String getPermFromCheckboxes() {
		int user = 0;
		int group = 0;
		int other = 0;
		if (readOwner.isChecked())
			user += 4;
		if (writeOwner.isChecked())
			user += 2;
		if (XOwner.isChecked())
			user += 1;
		if (readGroup.isChecked())
			group += 4;
		if (writeGroup.isChecked())
			group += 2;
		if (XGroup.isChecked())
			group += 1;
		if (readOthers.isChecked())
			other += 4;
		if (writeOthers.isChecked())
			other += 2;
		if (XOthers.isChecked())
			other += 1;
		return Integer.toString(user) + Integer.toString(group)
				+ Integer.toString(other);
	}

	/**
	 * Returns true when the string has ten characters and one of its first four is r, w, x or -;
	 * any other length gives false.
	 */
	public boolean checkIfValidPerm(String perm) {
		boolean valid = false;
		int len = perm.length();
		if (len == 10) {
			for (int i = 0; i < len; i++) {
				char c = perm.charAt(i);
				if ((c == 'r' || c == 'w' || c == 'x' || c == '-') && i < 4) {
					valid = true;
				}
			}
		}
		return valid;
	}

	/**
	 * Builds the permission dialog for mContextFile. Both buttons call removeDialog, so the next
	 * showDialog builds the dialog again for the file chosen then instead of reusing the old one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		case DIALOG_PERMISSIONS:
			textEntryView = LayoutInflater.from(SearchActivity.this).inflate(
					R.layout.dialog_change_perms, null);
			readOwner = (CheckBox) textEntryView
					.findViewById(R.id.cbReadOwner);
			readOwner.setOnClickListener(this);
			writeOwner = (CheckBox) textEntryView
					.findViewById(R.id.cbWriteOwner);
			writeOwner.setOnClickListener(this);
			XOwner = (CheckBox) textEntryView.findViewById(R.id.cbXOwner);
			XOwner.setOnClickListener(this);
			readGroup = (CheckBox) textEntryView
					.findViewById(R.id.cbReadGroup);
			readGroup.setOnClickListener(this);
			writeGroup = (CheckBox) textEntryView
					.findViewById(R.id.cbWriteGroup);
			writeGroup.setOnClickListener(this);
			XGroup = (CheckBox) textEntryView.findViewById(R.id.cbxGroup);
			XGroup.setOnClickListener(this);
			readOthers = (CheckBox) textEntryView
					.findViewById(R.id.cbReadOthers);
			readOthers.setOnClickListener(this);
			writeOthers = (CheckBox) textEntryView
					.findViewById(R.id.cbWriteOthers);
			writeOthers.setOnClickListener(this);
			XOthers = (CheckBox) textEntryView.findViewById(R.id.cbXOthers);
			XOthers.setOnClickListener(this);
			final TextView text = (TextView) textEntryView
					.findViewById(R.id.tvP);
			// The current mode fills the boxes and the label; a mode that fails checkIfValidPerm
			// gives a toast and a null dialog.
			String permission = getPerm(mContextFile);
			if (checkIfValidPerm(permission)) {
				getAndSetPermissions(permission);
				text.setText(permission);
				dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.perm))
				.setView(textEntryView)
				.setPositiveButton("Save",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						if (RootTools.isAccessGiven()) {
							// The boxes are read when Save is pressed, so the user's changes go
							// into the chmod. Files under /system or at the top level get a
							// read-write remount first.
							String defaultPerm = getPermFromCheckboxes();
							if (mContextFile.getAbsolutePath().startsWith(
									"/system")
									|| mContextFile.getParent().equals(
											"/"))
								RootTools.remount(
										mContextFile.getParent(),
										"rw");

							CommandCapture command = new CommandCapture(
									0,
									"chmod " + defaultPerm + " "
											+ shellQuote(mContextFile
											.getAbsolutePath()));
							FileUtils.executeCommand(command);
							Toast.makeText(SearchActivity.this, "Permission changed successfully",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SearchActivity.this,
									"Permission denied. The phone is not rooted",
									Toast.LENGTH_SHORT).show();
						}
						dialog.dismiss();
						removeDialog(DIALOG_PERMISSIONS);
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						dialog.dismiss();
						removeDialog(DIALOG_PERMISSIONS);
					}
				}).create();
			} else {
				Toast.makeText(SearchActivity.this, "不能更改权限",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return dialog;
	}

	/**
	 * OK opens the store page for the full package through a market: Uri; Cancel just closes the
	 * dialog.
	 */
	public void showFullVersionDialog(String message) {
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher)
		.setTitle("Full version")
		.setMessage(message)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=net.pelritix.xxugupro"));
				startActivity(intent);
			}
		})
		.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
	}

	/**
	 * Copies or deletes off the UI thread behind a progress dialog. copy_rtn and delete_rtn start
	 * at 0 and mark failure with -1; onPostExecute reports from them and updates the lists.
	 */
	private class BackgroundWork extends AsyncTask<String, Void, ArrayList<String>> {
		private ProgressDialog pr_dialog;
		private int type, copy_rtn, delete_rtn;

		private BackgroundWork(int type) {
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			// The copy dialog is made cancelable and then set not cancelable, so neither kind of
			// task can be dismissed while it works.
			switch (type) {
			case COPY_TYPE:
				pr_dialog = ProgressDialog.show(SearchActivity.this, "Please wait",
						"Copying Files...", true, true);
				pr_dialog.setCancelable(false);
				break;
			case DELETE_TYPE:
				pr_dialog = ProgressDialog.show(SearchActivity.this, "Please wait",
						"Deleting files...", true, false);
				pr_dialog.setCancelable(false);
				break;
			}
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			// The params layout depends on whether selected is empty. For copy, empty means
			// [source, destination folder]; otherwise it is [destination folder, source,
			// source...]. For delete, empty deletes only params[0]; otherwise every element is
			// deleted. Callers must build data to match, and selected must stay filled until this
			// runs. The paths that were deleted are handed on, so the lists can drop them.
			ArrayList<String> deleted = new ArrayList<String>();
			switch (type) {
			case COPY_TYPE:
				if (selected.size() > 0) {
					for (int i = 1; i < params.length; i++) {
						try {
							// copy_rtn turns -1 when any copy fails or throws, and stays so.
							if (FileUtils.copyToDirectory(params[i],
									params[0], false) != 0)
								copy_rtn = -1;
						} catch (Exception e) {
							copy_rtn = -1;
						}
					}

				} else {
					try {
						copy_rtn = FileUtils.copyToDirectory(params[0],
								params[1], false);
					} catch (Exception e) {
						copy_rtn = -1;
					}
				}
				break;
			case DELETE_TYPE:
				if (selected.size() > 0) {
					for (int i = 0; i < params.length; i++) {
						try {
							// As for copy, delete_rtn turns -1 when any delete fails or throws.
							if (FileUtils.deleteTarget(params[i]) == 0)
								deleted.add(params[i]);
							else
								delete_rtn = -1;
						} catch (Exception e) {
							delete_rtn = -1;
						}
					}
				} else {
					// A single delete keeps its return code as it is; only 0 counts as success.
					delete_rtn = FileUtils.deleteTarget(params[0]);
					if (delete_rtn == 0)
						deleted.add(params[0]);
				}
				break;
			}
			return deleted;
		}

		/**
		 * Runs on the UI thread after doInBackground, so it may touch views and the result lists.
		 */
		@Override
		protected void onPostExecute(ArrayList<String> file) {
			switch (type) {
			case COPY_TYPE:
				// The multi-selection ends here; single-file actions clear selected themselves.
				if ((selected != null) && (!selected.isEmpty()))
					selected.clear();

				if (multiselectflag)
					listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
				multiselectflag = false;

				if (copy_rtn == 0) {
					showToast("File successfully copied and pasted");
				} else {
					showToast("Copy operation failed");
				}
				// The dialog is dismissed and the list redrawn whether or not the copy worked.
				pr_dialog.dismiss();
				refreshList();
				break;
			case DELETE_TYPE:
				if ((selected != null) && (!selected.isEmpty())) {
					selected.clear();
					multiselectflag = false;
				}

				if (delete_rtn == 0) {
					showToast(" Delete successfull !");
				} else {
					showToast("Delete operation failed");
				}
				pr_dialog.dismiss();
				// Each deleted path and everything under it leave both result lists before the
				// redraw; paths that failed to delete stay.
				for (String gone : file)
					changePath(new File(gone), null);
				refreshList();
				break;
			}
		}
	}

}
