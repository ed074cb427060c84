/*
 * Applies one parsed progress update to PerformCommand's labels on the UI thread.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;

final class ProgressRunnable implements Runnable {

    final PerformCommand command;
    final int percentage;
    final String timeText;

    ProgressRunnable(PerformCommand command, int percentage, String timeText) {
        this.command = command;
        this.percentage = percentage;
        this.timeText = timeText;
    }

    @Override
    public void run() {
        // -1 means the log line had no time value.
        if (percentage != -1) {
            this.command.percentageTextView.setText(percentage + "%");
        }
        if (timeText != null) {
            // The elapsed label changes only while the time is below the total, so it never passes
            // the shown duration.
            if (MediaUtils.parseTimeToMillis("HH:mm:ss.SS", timeText) < PerformCommand.durationMillis) {
                this.command.progressTextView.setText("" + timeText);
            }
        }
    }
}
