/*
 * Performs the copy, create and delete operations of a file manager, returning 0 on success and -1
 * on failure. copyToDirectory, createDir, createFile and deleteTarget first try plain java.io
 * calls. When the target is not writable they fall back to the RootTools root shell. There they
 * either remount /system or "/" read-write, or set the target directory to mode 777 for the
 * operation and then put its old mode back. Every shell command goes through executeCommand or one
 * of the two output readers, and each of those blocks in commandWait until the command finishes.
 * The Activity given to the constructor is kept in a static field for the no-root Toast and
 * dialog, so an instance must be built before those paths run.
 */
package net.pelritix.xxugu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Command;
import com.stericson.RootTools.execution.CommandCapture;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeoutException;

public class FileUtils {

	static final String         TAG     = "FileUtils";
	public static final boolean isDebug = true;
	
	/**
	 * Static, so the Activity from the most recently constructed instance is the one every static
	 * method uses for its Toast or AlertDialog.
	 */
	private static Activity activity;
	/**
	 * Chunk size for every stream copy loop in this class.
	 */
	private static final int BUFFER = 2048;
	
	/**
	 * Written by the output callback in getDirPermissions; being static, it is shared, so calls
	 * that read command output must not overlap.
	 */
	private static String perm = "";
	/**
	 * Written by the output callback in getCommandResult, under the same no-overlap rule as perm.
	 */
	private static String result = "";
	
	public FileUtils(Activity activity) {
		FileUtils.activity = activity;
	}
	
	// ===========================================================
	// Methods
	// ===========================================================
	
	public static int copyToDirectory(String old, String newDir, boolean move) {
		
		// Copies the file or directory tree old into newDir and returns 0 or -1. A writable newDir
		// is filled with streams and recursion. An unwritable one needs root, then either a
		// remount of /system or "/" or a temporary chmod 777 of newDir. The move flag only changes
		// how the target path is spelled, and no branch here removes the source.
		File old_file = new File(old);
		File temp_dir = new File(newDir);
		BufferedOutputStream o_stream;
		BufferedInputStream  i_stream;
		byte data[] = new byte[BUFFER];
		int c;
		String file_name;
		
		// Keeps the leading slash, so old "/sdcard/a.txt" gives "/a.txt", and with move and newDir
		// "/mnt" the target is "/mnt/a.txt". old must contain a '/', because otherwise lastIndexOf
		// returns -1 and substring throws.
		file_name = old.substring(old.lastIndexOf("/"), old.length());

		File cp_file;
		if(move)
			cp_file = new File(newDir + file_name);
		else
			cp_file = new File(newDir, old_file.getName());
		
		// A copy or move into the source's own parent would target the source itself, so it is
		// refused before any I/O. For example, old "/sdcard/a.txt" with newDir "/sdcard" or
		// "/sdcard/".
		if(temp_dir.equals(old_file.getParentFile())) {
			return -1;
		}

		try {
			// FileOutputStream truncates an existing target, so a file of the same name in newDir
			// is overwritten.
			if (old_file.isFile() && temp_dir.isDirectory() && temp_dir.canWrite()) {
				
				o_stream = new BufferedOutputStream(new FileOutputStream(cp_file));
				i_stream = new BufferedInputStream(new FileInputStream(old_file));
				while ((c = i_stream.read(data, 0, BUFFER)) != -1) {
					o_stream.write(data, 0, c);
				}

				o_stream.flush();
				i_stream.close();
				o_stream.close();
			
			} else if (old_file.isDirectory() && temp_dir.isDirectory() && temp_dir.canWrite()) {
				
				String files[] = old_file.list();
				if(files == null) //The folder could not be listed
					return -1;
				String dir;
				// Same naming rule as cp_file, so with move "/sdcard/pics" copied into "/mnt"
				// becomes "/mnt/pics".
				if(move)
					dir = newDir + old.substring(old.lastIndexOf("/"), old.length());
				else
					dir = newDir + "/" + old_file.getName();
				int len = files.length;

				// mkdir also returns false when dir already exists, so copying onto an existing
				// directory of the same name returns -1 before any child is copied.
				if (!new File(dir).mkdir()) { //If there was problem creating the directory
					return -1; 
				}

				for (int i = 0; i < len; i++) {
					// The first entry that fails to copy ends the copy with -1.
					if (copyToDirectory(old + "/" + files[i], dir, move) != 0)
						return -1;
				}

			} else if(!temp_dir.canWrite()) {
				
				// Reached only when newDir is not writable. Without root access the Toast needs
				// the Activity stored by the constructor.
				if(RootTools.isAccessGiven()) {
					if(old_file.isDirectory()) {
						//Check if we need remount or chmod
						if(temp_dir.getAbsolutePath().startsWith("/system") || temp_dir.getAbsolutePath().equals("/")) {
							
							// These mounts are remounted read-write rather than chmodded, and the
							// tree is then copied by cp -r in the root shell. The command's exit
							// status is not read, so this path returns 0 once the command has run.
							if(RootTools.remount(temp_dir.getAbsolutePath(), "rw")) {						
								CommandCapture command;
								command = new CommandCapture(0, "cp -r " + shellQuote(old_file.getAbsolutePath()) + " " + shellQuote(cp_file.getAbsolutePath()));
								executeCommand(command);
							} else {
								return -1; 
							}
							
						} else {
							//Get target directory permission
							String dirSYS_permissions = getDirPermissions("ls -ld " + shellQuote(temp_dir.getAbsolutePath()));
							// ls -ld output such as "drwxr-x---" becomes "750" here; that is the
							// mode written back after the copy.
							String defaultPermSys = calculatePermNumber(dirSYS_permissions);
							
							CommandCapture commandchmod;
							// Mode 777 lets the app's own process write into newDir, so
							// copyDirectory, which has no root fallback, can use ordinary streams.
							commandchmod = new CommandCapture(0, "chmod 777 " + shellQuote(temp_dir.getAbsolutePath()));
							executeCommand(commandchmod);
							int result = copyDirectory(old, newDir, move);
							
							// Put back whether the copy succeeded or not, before result is
							// checked.
							commandchmod = new CommandCapture(0, "chmod " + defaultPermSys + " " + shellQuote(temp_dir.getAbsolutePath()));
							executeCommand(commandchmod);
							
							if(result == 0)
								return 0;
							else
								return -1;
						}
						
					} else { //isFile()
						//Check if we need remount or chmod
						if(temp_dir.getAbsolutePath().startsWith("/system") || temp_dir.getAbsolutePath().equals("/")) {
							
							if(RootTools.remount(temp_dir.getAbsolutePath(), "rw")) {
								if(!RootTools.copyFile(old_file.getAbsolutePath(), cp_file.getAbsolutePath(), true, true))
									return -1;
							} else {
								return -1;
							}
							
						} else {
							//Get target directory permission
							String dirSYS_permissions = getDirPermissions("ls -ld " + shellQuote(temp_dir.getAbsolutePath()));
							String defaultPermSys = calculatePermNumber(dirSYS_permissions);
							//Get file permission
							String dirFile_permissions = getDirPermissions("ls -l " + shellQuote(old_file.getAbsolutePath()));
							// ls -l on a file prints one line whose first 10 characters are the
							// source's mode, which is later given to the copy.
							String defaultPermFile = calculatePermNumber(dirFile_permissions);
							
							//Set 777 for the target directory
							CommandCapture commandchmod;
							commandchmod = new CommandCapture(0, "chmod 777 " + shellQuote(temp_dir.getAbsolutePath()));
							executeCommand(commandchmod);
							
							try {
								o_stream = new BufferedOutputStream(new FileOutputStream(cp_file));
								i_stream = new BufferedInputStream(new FileInputStream(old_file));
								while ((c = i_stream.read(data, 0, BUFFER)) != -1) {
									o_stream.write(data, 0, c);
								}
								
								o_stream.flush();
								i_stream.close();
								o_stream.close();
							} catch (FileNotFoundException e) {
								Log.e("FileNotFoundException",e.getMessage());
								// Each failure path puts newDir's mode back before returning, as
								// the success path does below.
								executeCommand(new CommandCapture(0, "chmod " + defaultPermSys + " " + shellQuote(temp_dir.getAbsolutePath())));
								return -1;
							} catch (IOException e) {
								Log.e("IOException", e.getMessage());
								executeCommand(new CommandCapture(0, "chmod " + defaultPermSys + " " + shellQuote(temp_dir.getAbsolutePath())));
								return -1; 
							}

							// The directory mode is put back first, also when the copy fails, then
							// the copy receives the source's mode.
							commandchmod = new CommandCapture(0, "chmod " + defaultPermSys + " " + shellQuote(temp_dir.getAbsolutePath()));
							executeCommand(commandchmod);
							commandchmod = new CommandCapture(0, "chmod " + defaultPermFile + " " + shellQuote(cp_file.getAbsolutePath()));
							executeCommand(commandchmod);
						}
					}
				} else { //isAccessGiven
					Toast.makeText(FileUtils.activity, "Permission denied. The phone is not rooted", Toast.LENGTH_SHORT).show();
					return -1; 
				}
			}
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", e.getMessage());
			return -1; 
		} catch (IOException e) {
			Log.e("IOException", e.getMessage());
			return -1; 
		}

		return 0;
	}
	
	/**
	 * Returns 0 once input is drained and -1 on an I/O error. Neither stream is closed here.
	 */
	public static int copy(InputStream input, OutputStream output) throws IOException {
		// Each chunk is written with its real length n, since a read may fill only part of buffer,
		// most often the last one.
		byte[] buffer = new byte[BUFFER];

		try {
			int n;
			while (-1 != (n = input.read(buffer))) {
				output.write(buffer, 0, n);
			}
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException",e.getMessage());
			return -1;
		} catch (IOException e) {
			Log.e("IOException", e.getMessage());
			return -1; 
		}
		
		return 0;
	}
	
	/* Quote an argument for the root shell */
	private static String shellQuote(String arg) {
		// Wraps arg in single quotes and turns each embedded quote into the sequence quote,
		// backslash, quote, quote. So a'b becomes 'a'\''b', which the shell reads back as a'b.
		return "'" + arg.replace("'", "'\\''") + "'";
	}
	
	/* Execute command through root shell */
	public static void executeCommand(CommandCapture command) {
		// Queues the command on the RootTools root shell and blocks until it finishes. Every
		// exception is printed and swallowed, so callers cannot tell whether the command ran.
		try {
			RootTools.getShell(true).add(command);
				try {
					commandWait(command);

				} catch (Exception e) {
					e.printStackTrace();				}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TimeoutException e) {
			e.printStackTrace();
		} catch (RootDeniedException e) {
			e.printStackTrace();
		}
	}
	
	/* Calculate String permission represent to numerical */
	public static String calculatePermNumber(String permissions) {
		// Turns an ls mode string into octal digits by position: index 0 holds the type letter, 1
		// to 3 are user, 4 to 6 group and 7 to 9 other. An r sets the digit to 4, a w adds 2 and
		// an x adds 1, so "drwxr-x---" gives u=7, g=5, o=0, which is "750". Letters such as s or t
		// add nothing, and characters past index 9 are ignored.
		int u = 0, g = 0, o = 0;
		for (int i = 0; i < permissions.length(); i++) {
		    char c = permissions.charAt(i);
		    if (c == 'r' && i < 4)
		        u = 4;
		    else if (c == 'w' && i < 4)
		        u += 2;
		    else if (c == 'x' && i < 4)
		        u++;
		    else if (c == 'r' && i < 7)
		        g = 4;
		    else if (c == 'w' && i < 7)
		        g += 2;
		    else if (c == 'x' && i < 7)
		        g++;
		    else if (c == 'r' && i < 10)
		        o = 4;
		    else if (c == 'w' && i < 10)
		        o += 2;
		    else if (c == 'x' && i < 10)
		        o++;
		}
		return Integer.toString(u) + Integer.toString(g) + Integer.toString(o);
	}
	
	/* Wait for command execute completely*/
	private static void commandWait(Command cmd) throws Exception {
		// Loops until the command reports finished, waiting on its monitor for up to 2000 ms at a
		// time. The check inside synchronized avoids waiting after completion, and the timeout
		// makes it check again even if no notify arrives. An interrupt is printed and the loop
		// keeps waiting.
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

	/* Get Directory Permissions */
	public static String getDirPermissions(String commandLine) {
		// Only the output callback does anything, and it keeps the last line printed; for ls -ld
		// that single line is the directory entry.
		Command command = new Command(0, commandLine){
            @Override
            public void commandCompleted(int id, int exitcode) {
            }
            @Override
            public void commandTerminated(int id, String reason) {
            }
            
            @Override
            public void commandOutput(int id, String line) {
            }
            
            @Override
            public void output(int id, String s) {
            	perm = s;
            }
      };
		
      perm = "";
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

      // The first 10 characters are the mode string. perm is reset before each command, so if the
      // command prints nothing, this throws, before any caller has changed a mode with it.
      return perm.substring(0, 10);
	}
	
	/* Get Command Output */
	public static String getCommandResult(String commandLine) {
		// Runs commandLine in the root shell and returns its last output line, or "" if it printed
		// nothing or could not be started.
		Command command = new Command(0, commandLine){
            @Override
            public void commandCompleted(int id, int exitcode) {
            }
            @Override
            public void commandTerminated(int id, String reason) {
            }
            
            @Override
            public void commandOutput(int id, String line) {
            }
            
            @Override
            public void output(int id, String s) {
            	// The last output line wins. result is shared and reset before each command.
            	result = s;
            }
      };
		
      result = "";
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

      return result;
	}

	public static int createDir(String path, String name) {
		// Returns -1 for an empty path, or when mkdir fails and root is not available. With root,
		// the shell mkdir's outcome is not read, so result stays 0 after it has run.
		int result = 0;
		int len = path.length();
		if(len<1)
			return -1;

		// Ensures one separator, so createDir("/sdcard", "new") and createDir("/sdcard/", "new")
		// both target "/sdcard/new".
		if(path.charAt(len-1) != '/') {
			path += "/";
		}

		File newdir = new File(path + name);

		if(!newdir.mkdir()) {
			if(RootTools.isAccessGiven()) {
				if(new File(path).getAbsolutePath().startsWith("/system") || new File(path).getAbsolutePath().equals("/")) {
					// The remount result is ignored, and the shell mkdir is tried either way.
					RootTools.remount(path, "rw");
				}

				CommandCapture command = new CommandCapture(0, "mkdir " + shellQuote(path + name));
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
			} else {
				result = -1;
				Toast.makeText(FileUtils.activity, "Permission denied. The phone is not rooted", Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	public static int createFile(String path, String name) {
		// A false from createNewFile means the file already exists and gives -1 with no root
		// attempt. Only an IOException, such as a denied write, leads to the root touch, whose
		// outcome is not read.
		int result = 0;
		int len = path.length();

		if(len<1)
			return -1;

		if(path.charAt(len-1) != '/') {
			path += "/";
		}

		try {
			File file = new File(path + name);
			boolean success = file.createNewFile();
			if(!success) {
				result = -1;
			}
		} catch(IOException e) {
			if(RootTools.isAccessGiven()) {
				if(new File(path).getAbsolutePath().startsWith("/system") || new File(path).getAbsolutePath().equals("/")) {
					RootTools.remount(path, "rw");
				}

				CommandCapture command = new CommandCapture(0, "touch " + shellQuote(path + name));
				try {
					RootTools.getShell(true).add(command);
					try {
						commandWait(command);

					} catch (Exception e1) {
						e1.printStackTrace();
					}

				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (TimeoutException e1) {
					e1.printStackTrace();
				} catch (RootDeniedException e1) {
					e1.printStackTrace();
				}
			} else {
				result = -1;
				Toast.makeText(FileUtils.activity, "Permission denied. The phone is not rooted", Toast.LENGTH_SHORT).show();
			}
		}
		return result;
	}

	//Delete target file or folder
	public static int deleteTarget(String filePath) {
		// Deletes a file, an empty directory or a whole tree, returning 0 or -1. A file whose
		// parent is writable, or a readable directory, is handled with java.io, with a temporary
		// chmod 777 of the parent when root is available. Any other path, including a missing one
		// or a file in an unwritable parent, goes to RootTools after the parent is remounted
		// read-write.
		int result = 0;
		File file = new File(filePath);
        // Removing an entry needs write permission on its parent directory, which is why the
        // parent, not the file, is tested here and chmodded below.
        if(file.exists() && file.isFile() && new File(file.getParent()).canWrite()) {
        	result = file.delete() ? 0 : -1;
        } else if(file.exists() && file.isDirectory() && file.canRead()) {
        	String[] fileList = file.list();
            // fileList is null when listing fails; such a directory skips both blocks and goes
            // straight to the final delete below.
            if(fileList != null && fileList.length == 0) {
            	if(file.delete()) {
            		return 0;
            	} else {
            		// Without root, control falls through to the exists check below, which tries
            		// the delete once more and gives -1 if it fails again.
            		if (RootTools.isAccessGiven()) {
            			File parent = new File(file.getParent()); 
            			String commandLine = "ls -ld " + shellQuote(parent.getAbsolutePath()); 
            			String permission = getDirPermissions(commandLine);
                    	// The parent's mode, for example "755", is saved before the temporary 777
                    	// and restored right after the single delete attempt.
                    	String defaultPerm = calculatePermNumber(permission); 
                    	CommandCapture commandchmod = new CommandCapture(0, "chmod 777 " + shellQuote(parent.getAbsolutePath())); 
                    	executeCommand(commandchmod);
                    	boolean deleted = file.delete();
                    	commandchmod = new CommandCapture(0, "chmod " + defaultPerm + " " + shellQuote(parent.getAbsolutePath())); 
                    	executeCommand(commandchmod); return deleted ? 0 : -1; 
                    }
            	}
            }
            
            if(fileList != null && fileList.length > 0){
              // Children are deleted without checking each result; if anything is left, the
              // directory delete below fails.
              for (int i = 0; i < fileList.length; i++) {
                  File temp_f = new File(file.getAbsolutePath()+"/" + fileList[i]);
                  if(temp_f.isDirectory()) {
                      deleteTarget(temp_f.getAbsolutePath());
                  } else if(temp_f.isFile()) {
                      temp_f.delete();
                  }
              }
            }
            
            if(file.exists()) {
        		if(file.delete()) {
        			return 0;
        		} else {
        			if (RootTools.isAccessGiven()) {
            			File parent = new File(file.getParent()); 
            			String commandLine = "ls -ld " + shellQuote(parent.getAbsolutePath()); 
            			String permission = getDirPermissions(commandLine);
                    	String defaultPerm = calculatePermNumber(permission); 
                    	CommandCapture commandchmod = new CommandCapture(0, "chmod 777 " + shellQuote(parent.getAbsolutePath())); 
                    	executeCommand(commandchmod);
                    	boolean deleted = file.delete();
                    	commandchmod = new CommandCapture(0, "chmod " + defaultPerm + " " + shellQuote(parent.getAbsolutePath())); 
                    	executeCommand(commandchmod); return deleted ? 0 : -1; 
                    }
        		}
            }
            // Reached when the directory could not be deleted and root is not available, or when
            // it no longer exists at this point.
            result = -1;
        } else {
        	if(RootTools.isAccessGiven()) {
        		// After a successful remount the result is 0 whatever deleteFileOrDirectory does;
        		// a failed remount gives -1.
        		if(RootTools.remount(file.getParent(), "rw")) {
        			RootTools.deleteFileOrDirectory(file.getAbsolutePath(), true);
        			result = 0;
        		} else {
        			result = -1;
        		}
        	} else {
        		String title = "No Root"; 
        		String msg = "Cannot delete the file. The phone is not rooted !"; 
        		// Built on the Activity stored by the constructor; the OK button and cancelling
        		// both just close it.
        		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        		alertDialog.setTitle(title);
        		alertDialog.setMessage(msg);
        		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                  new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int which) {
              return;
              } });
        		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
               @Override
               public void onCancel(DialogInterface dialog) {
              return;
              }
                      });
        		alertDialog.show();
            
            result = -1;
        	}
        }
		return result;
	}
	
    public static int copyDirectory(String old, String newDir, boolean move) {
		
		// Does the same as the first two branches of copyToDirectory, and copyToDirectory calls it
		// after making newDir writable with chmod 777. It has no self-target check and no root
		// fallback, and it recurses into itself so subdirectories are also copied with plain I/O.
		File old_file = new File(old);
		File temp_dir = new File(newDir);
		BufferedOutputStream o_stream;
		BufferedInputStream i_stream;
		byte data[] = new byte[BUFFER];
		int c;
		String file_name;
		
		file_name = old.substring(old.lastIndexOf("/"), old.length());
		
		File cp_file;
		if(move)
			cp_file = new File(newDir + file_name);
		else
			cp_file = new File(newDir, old_file.getName());
		
		try {
			if (old_file.isFile() && temp_dir.isDirectory() && temp_dir.canWrite()) {
				
				o_stream = new BufferedOutputStream(new FileOutputStream(cp_file));
				
				i_stream = new BufferedInputStream(
						new FileInputStream(old_file));
				while ((c = i_stream.read(data, 0, BUFFER)) != -1) {
					o_stream.write(data, 0, c);
				}
				
				o_stream.flush();
				i_stream.close();
				o_stream.close();
				
			} else if (old_file.isDirectory() && temp_dir.isDirectory() && temp_dir.canWrite()) {

				String files[] = old_file.list();
				if(files == null) //The folder could not be listed
					return -1;
				String dir;
				
				if(move)
					dir = newDir + old.substring(old.lastIndexOf("/"), old.length());
				else
					dir = newDir + "/" + old_file.getName();
				
				int len = files.length;

				// As in copyToDirectory, an existing dir makes mkdir fail, and the copy returns
				// -1.
				if (!new File(dir).mkdir()) { //If there was problem creating the directory
					return -1; 
				}

				for (int i = 0; i < len; i++) {
					if (copyDirectory(old + "/" + files[i], dir, move) != 0)
						return -1;
				}
			}
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException",e.getMessage());
			return -1; 
		} catch (IOException e) {
			Log.e("IOException", e.getMessage());
			return -1; 
		}

		return 0;
	}
}
