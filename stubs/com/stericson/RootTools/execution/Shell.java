/*
 * Stand-in for the RootTools library (no registry serves it): this machine's shell stands in for
 * the device's root shell. add runs a command's text with sh -c and hands it each line of output.
 */
package com.stericson.RootTools.execution;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Shell {

	public Command add(Command command) throws IOException {
		Process process = new ProcessBuilder("sh", "-c", command.command)
				.redirectError(ProcessBuilder.Redirect.appendTo(new File("/dev/null"))).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while ((line = in.readLine()) != null) {
			command.output(command.id, line);
		}
		in.close();
		try {
			command.commandCompleted(command.id, process.waitFor());
		} catch (InterruptedException e) {
			command.commandTerminated(command.id, e.getMessage());
		}
		command.finish();
		return command;
	}
}
