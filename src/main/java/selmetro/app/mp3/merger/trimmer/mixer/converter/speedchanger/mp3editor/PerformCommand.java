/*
 * Runs one prepared ffmpeg command on a background thread, shows its progress, then hands the
 * finished file to a preview screen. The inputs arrive through static fields that onCreate and
 * runCommand read. The command starts once an interstitial ad is dismissed or fails, or at once
 * when there is no ad. Each progress log line becomes an elapsed time and a percentage, which
 * ProgressRunnable posts to the UI thread. Success, or a failure to start, triggers a media scan
 * whose callback opens the preview and finishes this activity.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.FfmpegRunner;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.loader.SongLoader;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;

import java.io.Serializable;
import java.util.Scanner;
import java.util.regex.Pattern;

public class PerformCommand extends AppCompatActivity {

    TextView progressTextView;
    TextView percentageTextView;
    private TextView totalTextView;
    private LinearLayout topBannerAdLayout;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private boolean adDismissed = false;

    /**
     * These static inputs keep whatever was last assigned, so each needs a fresh value before
     * every launch. durationMillis is the 100% mark, cmdModel is executed, outputFilePath is
     * scanned afterwards and saveAsType is passed on to the preview.
     */
    public static long durationMillis;
    public static CmdModel cmdModel;
    public static int saveAsType;
    public static String outputFilePath;
    public static String progressLabel = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Mp3EditorApplication.setLocale(this);

        // Keeps the display on while progress is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        interstitialAd = AdHelper.createInterstitialAd();
        // Both dismissal and a load error lead to runCommand, so the command starts only once the
        // ad is gone.
        if (interstitialAd != null){

            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    runCommand();
                }

                @Override
                public void onError(Ad ad, AdError adError) {

                    runCommand();
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            interstitialAd.show();

        }else {

            runCommand();
        }

        setContentView(R.layout.activity_perform_command);

        progressTextView = (TextView) this.findViewById(R.id.ProgressTextView);
        percentageTextView = (TextView) this.findViewById(R.id.PercentageTextView);
        totalTextView = (TextView) this.findViewById(R.id.TotalTextView);
        topBannerAdLayout = (LinearLayout) this.findViewById(R.id.TopBannerAdLayout);

        // Offline, both ad loads are skipped, and the banner container stays hidden unless a
        // banner view was created.
        if (MediaUtils.isNetworkConnected(this)){

            adView = AdHelper.createBannerAdView(this);

            if (adView != null){

                findViewById(R.id.AdMediaLinearLayout).setVisibility(View.VISIBLE);

                topBannerAdLayout.addView(adView);
            }

            AdHelper.loadInterstitialAd(this);
        }

        progressTextView.setText("00:00:00.00");
        totalTextView.setText("" + MediaUtils.formatLocalTime(durationMillis));

    }

    private void runCommand() {

        // Execution runs off the UI thread, and screen updates go through runOnUiThread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Mp3EditorApplication.cache.execute(cmdModel, new FfmpegRunner.ExecutionListener() {
                        @Override
                        public void onSuccess(int resultCode) {
                            // Scans the output file. The scan callback then opens the
                            // preview and closes this screen.
                            MediaUtils.scanMediaFile(PerformCommand.this, outputFilePath, mediaScannerClient);
                        }

                        @Override
                        public void onProgress(String log) {
                            Scanner s = new Scanner(log);
                            // Example: with durationMillis 120000 and time=00:00:30.00 in the log,
                            // elapsed is 30000 and percentage is 25. Dividing as doubles keeps
                            // partial values from truncating to 0.
                            double duration = durationMillis;
                            String elapsedTime = null;
                            // -1 marks a log line with no time value, so ProgressRunnable leaves
                            // the percentage label as it is.
                            int percentage = -1;
                            // Extract the "time=" value reported in the progress log
                            elapsedTime = s.findWithinHorizon(Pattern.compile("(?<=time=)[^ ]*"), 0);
                            if (elapsedTime != null) {
                                elapsedTime = elapsedTime.trim().replace(" ", "");
                                double elapsed = MediaUtils.parseTimeToMillis("HH:mm:ss.SS", elapsedTime);
                                percentage = (int) ((elapsed / duration) * 100);
                                // The reported time can exceed the expected duration. With
                                // durationMillis 0 and a positive elapsed time, the division gives
                                // infinity, which the int cast and this clamp turn into 100.
                                if (percentage >= 100) {
                                    percentage = 100;
                                }
                            }
                            runOnUiThread(new ProgressRunnable(PerformCommand.this, percentage, elapsedTime));
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // A run that cannot start ends as a failed one does: the scan opens the
                    // preview and closes this screen.
                    MediaUtils.scanMediaFile(PerformCommand.this, outputFilePath, mediaScannerClient);
                }

                return null;
            }
        }.execute();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Back presses are ignored while the command runs; the screen closes itself after the scan.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        // Either ad may never have been created, hence the null checks.
        super.onDestroy();
        if (adView != null){

            adView.destroy();
        }

        if (interstitialAd != null){

            interstitialAd.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    MediaScannerConnection.MediaScannerConnectionClient mediaScannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // finish removes this screen, so Back from the preview does not return to it.
            SongModel model = SongLoader.loadSong(path, PerformCommand.this);
            Intent intent = new Intent(PerformCommand.this, SongPreviewActivity.class);
            intent.putExtra("songmodel", (Serializable) model);
            intent.putExtra("saveastype", saveAsType);
            startActivity(intent);
            PerformCommand.this.finish();
        }
    };
}
