package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the machine's ffmpeg with a command's arguments and reports its output and exit code.
 */
public class FfmpegRunner {

    public interface ExecutionListener {
        void onProgress(String line);

        void onSuccess(int exitCode);
    }

    // Blocks until ffmpeg ends, run in the given folder; -nostdin keeps it from waiting on input.
    public static void run(CmdModel cmd, ExecutionListener listener, File dir) throws IOException, InterruptedException {
        // The program name comes first, then -nostdin, then the command's arguments in order.
        // ProcessBuilder passes them with no shell, so nothing is quoted or split.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-nostdin"));
        command.addAll(Arrays.asList(cmd.args));
        // stderr is merged into stdout, where ffmpeg writes its log. Only one stream is then read,
        // so neither pipe can fill up and stall the process.
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // ffmpeg ends its progress lines with \r, so both \r and \n end a line here.
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                listener.onProgress(line);
            }
        } finally {
            reader.close();
        }
        // Called with any exit code, once the output is drained. A listener must check for
        // non-zero itself.
        listener.onSuccess(process.waitFor());
    }
}
