/*
 * Stand-in for the RootTools library (no registry serves it): one shell command, handed its
 * output line by line by Shell.add and marked finished when the command ends.
 */
package com.stericson.RootTools.execution;

public abstract class Command {

	final int id;
	final String command;
	private boolean finished = false;

	public Command(int id, String... command) {
		this.id = id;
		this.command = String.join("\n", command);
	}

	public void output(int id, String line) {
		commandOutput(id, line);
	}

	public abstract void commandOutput(int id, String line);

	public abstract void commandTerminated(int id, String reason);

	public abstract void commandCompleted(int id, int exitcode);

	public boolean isFinished() {
		return finished;
	}

	synchronized void finish() {
		finished = true;
		notifyAll();
	}
}
