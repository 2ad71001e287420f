package app.list.adapter;

public class ShellUtil {

	/**
	 * Runs the command in a shell and returns "true" when it exits with 0, else "false".
	 */
	public static String execute(String command) {
		try {
			Process process = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true).start();
			process.getInputStream().close();
			return String.valueOf(process.waitFor() == 0);
		} catch (Exception e) {
			e.printStackTrace();
			return "false";
		}
	}
}
