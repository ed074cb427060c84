/*
 * Lets the user pick one split point in a track, preview the track with a MediaPlayer and cut it
 * into two files with a single FFmpeg command. onCreate reads the SongModel from the Intent, wires
 * the split bar, the step buttons, play/pause and the split action, and then starts playback. The
 * right thumb of the split bar holds the split point: updateSplitPoint copies it into the label,
 * the playback SeekBar and the player position, and the split action reads it for the -t and -ss
 * values. The mediaPlayer, the paused flag and progressUpdater are shared by play/pause, focus
 * loss, split, back and destroy. After FFmpeg succeeds, both outputs are media-scanned, and the
 * callback for the second scan shows the success dialog.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.ads.AdView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.ads.AdHelper;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.FfmpegRunner;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.model.SongModel;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppDirectories;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.AppSettings;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.FileNameUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.util.MediaUtils;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.BMPEProgressBar;
import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view.WaitDialog;

/**
 * Screen for splitting one track into two files at a chosen point. songModel.duration is used
 * throughout as the track length in milliseconds: it is the split bar's upper bound, the playback
 * SeekBar's max and the source of the total-time label.
 */
public class AudioSplitActivity extends AppCompatActivity {
    /**
     * Range bar running from 0 to songModel.duration. Only its right value is read as the split
     * point, in milliseconds.
     */
    BMPEProgressBar splitPointBar;
    SongModel songModel;
    ImageView albumArt;
    SeekBar progressSeekBar;
    /**
     * Null until startPlayback succeeds. It is set back to null when the player is released on
     * split, back, destroy or a failed prepare, so most callers check for null before using it.
     */
    MediaPlayer mediaPlayer;
    ImageView playPauseButton;

    private TextView currentTimeText, totalTimeText;
    private ImageView backButton;
    private TextView songNameText, splitDurationText, splitAudioText, songSubtitleText;
    TextView durationGapText;

    AudioManager audioManager;

    WaitDialog waitDialog;
    /**
     * Set only by pausePlayback and cleared on split and on back. While it is true, play/pause
     * resumes the existing player instead of building a new one.
     */
    boolean paused;
    /**
     * Set when the source path has no dot to take an extension from. The outputs then fall back to
     * .mp3 and are encoded instead of stream-copied. Nothing in this activity resets it.
     */
    boolean skipCodecCopy = false;
    private LinearLayout topBannerLayout;
    private AdView adView;
    private ImageView splitDownButton, splitUpButton;

    /**
     * Only a permanent loss pauses playback. Transient losses and focus gains are ignored, and
     * playback never resumes automatically.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS && mediaPlayer != null) {
                pausePlayback();
            }
        }
    };

    // обработчик сканирования без действий
    MediaScannerConnection.MediaScannerConnectionClient emptyScanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    };

    // событие, вызываемое после успешного сканирования сгенерированного файла
    MediaScannerConnection.MediaScannerConnectionClient successScanClient = new MediaScannerConnection.MediaScannerConnectionClient() {

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Dialog and view work is posted to the UI thread because the scanner callback is not
            // guaranteed to arrive on it.
            AudioSplitActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // показать диалог об окончании и, при нажатии OK, вернуться в главный экран
                    waitDialog.dismiss();
                    // The wait dialog is dismissed in every case, but the success dialog is built
                    // only while the activity is not finishing.
                    if (!isFinishing()) {
                        final AudioSplitActivity activity = AudioSplitActivity.this;
                        Context ctx = AudioSplitActivity.this;
                        String successMsg = AudioSplitActivity.this.getResources().getString(R.string.sucess_message);

                        AlertDialog   alertDialog = new AlertDialog.Builder(ctx,R.style.MyAlertDialogStyle)
                                .setTitle(activity.getResources().getString(R.string.alert_title_success))
                                .setMessage("\n" + successMsg)
                                .setCancelable(false)
                                .setPositiveButton(activity.getResources().getString(R.string.alert_ok_button), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        dialog.dismiss();

                                        // CLEAR_TOP brings back an existing DashboardActivity in
                                        // the task and closes the activities above it, including
                                        // this one.
                                        Intent intent = new Intent(activity, DashboardActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        activity.startActivity(intent);
                                    }
                                }).show();


                        Typeface tf_regular = Typeface.createFromAsset(ctx.getAssets(), "Regular.ttf");
                        Typeface tf_light= Typeface.createFromAsset(ctx.getAssets(), "Light.ttf");


                        // The message, title and button views are looked up only after show(),
                        // because the dialog builds its content when it is shown.
                        TextView messageText=(TextView) alertDialog.findViewById(android.R.id.message);
                        TextView titleText=(TextView) alertDialog.findViewById(R.id.alertTitle);
                        Button positiveButton = (Button) alertDialog.getWindow().findViewById(android.R.id.button1);
                        Button negativeButton = (Button) alertDialog.getWindow().findViewById(android.R.id.button2);

                        messageText.setTypeface(tf_light);
                        titleText.setTypeface(tf_regular);
                        negativeButton.setTypeface(tf_regular);
                        positiveButton.setTypeface(tf_regular);
                    }
                }
            });
        }

        @Override
        public void onMediaScannerConnected() {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // стандартная инициализация
        super.onCreate(savedInstanceState);

        //set custom locale
        Mp3EditorApplication.setLocale(AudioSplitActivity.this);


        setContentView(R.layout.activity_audio_split);
        ((TextView) findViewById(R.id.ActivityTitleTextview)).setText(R.string.split_text);

        // получить выбранный в предыдущем Activity объект
        Intent intent = getIntent();
        // The key must match the extra set by the caller. Without it, only an alert is shown and
        // none of the controls below are wired.
        songModel = intent.getParcelableExtra("songmodel");

        // проверить получение данных о песне
        if (songModel != null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            splitPointBar = (BMPEProgressBar) findViewById(R.id.SplitPointProgressSeekbar);
            albumArt = (ImageView) findViewById(R.id.AudioAlbumArt);
            progressSeekBar = (SeekBar) findViewById(R.id.MusicProgressSeekbar);
            currentTimeText = (TextView) findViewById(R.id.currentplaytime);
            totalTimeText = (TextView) findViewById(R.id.totaltime);
            backButton = (ImageView) findViewById(R.id.ToolbarBackImageView);
            songNameText = (TextView) findViewById(R.id.SongNameTextView);
            songSubtitleText = (TextView) findViewById(R.id.SongSubTitleTextView);
            playPauseButton = (ImageView) findViewById(R.id.playpausefloating);
            splitDurationText = (TextView) findViewById(R.id.SplitPointDurationTextview);
            splitAudioText = (TextView) findViewById(R.id.SplitAudioTextView);
            durationGapText = (TextView) findViewById(R.id.DurationGapTextView);
            topBannerLayout = (LinearLayout) findViewById(R.id.TopBannerAdLayout);
            splitDownButton = (ImageView) findViewById(R.id.SplitPointDownImageView);
            splitUpButton = (ImageView) findViewById(R.id.SplitPointUpImageView);

            // Ads are requested only while a network is connected. If the helper returns null, the
            // ad container is left as the layout declares it.
            if(MediaUtils.isNetworkConnected(AudioSplitActivity.this)){
                //init ads
                adView = AdHelper.createBannerAdView(AudioSplitActivity.this);
                if (adView != null) {
                    findViewById(R.id.AdMediaLinearLayout).setVisibility(View.VISIBLE);
                    topBannerLayout.addView(adView);
                }
            }

            // Example: a 180000 ms track gets the range 0..180000 and an initial split point of
            // 90000. Integer division rounds odd lengths down, so 180001 also gives 90000.
            splitPointBar.setRangeValues(0, songModel.duration);
            splitPointBar.setNotifyWhileDragging(true);
            splitPointBar.setSelectedRightValue(songModel.duration / 2);
            songNameText.setText(songModel.getTitle());
            songSubtitleText.setText(songModel.getArtist());
            durationGapText.setText(MediaUtils.getAdjustmentDurationLabel(AudioSplitActivity.this));
            splitDurationText.setText("" + MediaUtils.formatTimecode(Long.valueOf(songModel.duration / 2L)));
            totalTimeText.setText(MediaUtils.formatTimecode(Long.valueOf(songModel.duration)));

            // получить обложку альбома
            try {
                // The sharp bitmap is shown as soon as Glide delivers it, and AlbumArtTask then
                // fades a blurred copy over it. Any exception here is only logged, and the screen
                // works without art.
                Glide.with(AudioSplitActivity.this)
                        .load(MediaUtils.getAlbumArtUri(Long.valueOf(songModel.songId), Long.valueOf(songModel.albumId)).toString())
                        .asBitmap().into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation animation) {
                        Bitmap bitmap = (Bitmap) resource;
                        AudioSplitActivity.this.albumArt.setImageBitmap(bitmap);
                        new AlbumArtTask().execute(new Bitmap[]{bitmap});
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            // обработчик SeekBar
            progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }

                // Only drags by the user seek the player. The setProgress calls from
                // progressUpdater and updateSplitPoint report fromUser as false, so they never
                // feed back into seekTo.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    // если это действие пользователя
                    // переместить медиаплеер к нужной позиции
                    if (fromUser && mediaPlayer != null)
                        mediaPlayer.seekTo(progress);
                }
            });

            // обработчик изменения точки разделения
            splitPointBar.setOnRangeSeekBarChangeListener(new BMPEProgressBar.RangeChangeListener() {
                @Override
                public void onRangeChanged(Number minValue, Number maxValue) {
                    // The preview player jumps to the new split point. Both thumbs are then
                    // written back with the values the bar reported.
                    updateSplitPoint(maxValue);

                    splitPointBar.setSelectedLeftValue(minValue);
                    splitPointBar.setSelectedRightValue(maxValue);
                }
            });

            // обработчик нажатия на значение шага изменения точки разбивки
            durationGapText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap raises the stored step setting by one. MediaUtils turns the stored
                    // value into both the label and the millisecond step used by the arrow
                    // buttons.
                    int adjustmentDuration = AppSettings.getInstance(AudioSplitActivity.this).getAdjustmentDuration();
                    AppSettings.getInstance(AudioSplitActivity.this).saveAdjustmentDuration(adjustmentDuration+1);
                    durationGapText.setText(MediaUtils.getAdjustmentDurationLabel(AudioSplitActivity.this));
                }
            });

            // обработчик нажатия стрелки на уменьшение точки разбивки
            splitDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Subtracts one step from the split point and ignores the click if the result
                    // would be negative. Example: at 3000 ms with a 5000 ms step, nothing happens
                    // rather than clamping to 0. A value that does not parse as a whole number
                    // throws NumberFormatException, which is caught as IllegalArgumentException,
                    // and the click is ignored.
                    String maxStr = splitPointBar.getSelectedRightValue().toString();
                    try{
                        if (!maxStr.isEmpty() && !maxStr.isEmpty()) {
                            Long maxL = Long.parseLong(maxStr);
                            maxL -= MediaUtils.getAdjustmentDurationMillis(AudioSplitActivity.this);
                            if(maxL>=0) {
                                updateSplitPoint(maxL);
                                splitPointBar.setSelectedRightValue(maxL);
                            }
                        }


                    }catch (IllegalArgumentException e){
                        //do nothing
                    }
                }
            });

            // обработчик нажатия стрелки на увелечение точки разбивки
            splitUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Mirror of the down arrow, bounded by the track length. Example: duration
                    // 180000, split point 178000 and step 5000 give 183000, which is over the
                    // bound, so nothing changes.
                    String maxStr = splitPointBar.getSelectedRightValue().toString();
                    try{
                        if (!maxStr.isEmpty() && !maxStr.isEmpty()) {
                            Long maxL = Long.parseLong(maxStr);
                            maxL += MediaUtils.getAdjustmentDurationMillis(AudioSplitActivity.this);
                            if(maxL<=songModel.duration) {
                                updateSplitPoint(maxL);
                                splitPointBar.setSelectedRightValue(maxL);
                            }
                        }


                    }catch (IllegalArgumentException e){
                        //do nothing
                    }
                }
            });

            // обработчик нажатия на кнопку плей
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                // There are three cases. With no player, startPlayback builds one. A playing
                // player is paused. A paused player resumes in place and restarts the updater.
                @Override
                public void onClick(View v) {
                    // запустить воспроизведение
                    // или приостановить
                    if (!paused) {
                        // нет инициализированого объекта - создать
                        if (mediaPlayer == null) {
                            startPlayback();
                        } else
                        // ...иначе приостановить воспроизведение
                            if (!mediaPlayer.isPlaying()) {
                                startPlayback();
                            } else {
                                pausePlayback();
                                audioManager.requestAudioFocus(audioFocusListener,
                                        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            }
                    } else {
                        // получить фокус и возобновить воспроизведение

                        audioManager.requestAudioFocus(audioFocusListener,
                                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        // The player is non-null here: paused only becomes true through
                        // pausePlayback on an existing player, and split and back clear it when
                        // they drop the player.
                        mediaPlayer.start();
                        paused = false;
                        // The updater removes itself once playback stops, so every resume has to
                        // post it again.
                        progressSeekBar.postDelayed(progressUpdater, 1);
                        playPauseButton.setImageResource(R.drawable.ic_paus_player);
                    }
                }
            });

            // обработчик кнопки разделитьаудио
            splitAudioText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // показать ожидание выполнения
                    waitDialog = WaitDialog.show(AudioSplitActivity.this, "");
                    // остановить проигрывание аудио...
                    progressSeekBar.removeCallbacks(progressUpdater);
                    // ...и плеер
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        paused = false;
                    }

                    // определение расширения файла
                    // пример: C:/music/gladiator.flac -> ".flac"

                    String extension;
                    try {
                        // The extension runs from the last dot of the source path (the same value
                        // used as the player data source and the FFmpeg input) to its end, dot
                        // included. With no dot, lastIndexOf returns -1, substring throws, and the
                        // fallback applies.
                        extension = songModel.getAlbum().substring(songModel.getAlbum().lastIndexOf("."), songModel.getAlbum().length());
                    }catch (IndexOutOfBoundsException e){
                        skipCodecCopy=true;
                        e.printStackTrace();
                        extension=".mp3";
                    }

                    // подготовка файлов для FFmpeg

                    final String destFile1Path = FileNameUtils.buildFilePath(AppDirectories.splitMp3Dir,
                            "BESplit " + songModel.getTitle(), "_1" + extension);
                    // Both outputs go to the split directory with the same "BESplit " plus title
                    // base, and differ only in the _1 or _2 suffix passed in front of the
                    // extension.
                    final String destFile2Path = FileNameUtils.buildFilePath(AppDirectories.splitMp3Dir,
                            "BESplit " + songModel.getTitle(), "_2" + extension);

                    // формирование строки значения для параметра duration
                    // splitPointBar.getSelectedRightValue() - значение right сик-бара с точкой разбивки
                    String firstSplitDuration = MediaUtils.formatTimeDotted(Long.valueOf(String.valueOf(splitPointBar.getSelectedRightValue())));

                    // построение команды
                    CmdModel.Builder builder = new CmdModel.Builder();
                    // входящий поток
                    builder.addOption("-i", songModel.getAlbum());
                    // длительность
                    builder.addOption("-t", String.valueOf(firstSplitDuration));
                    // codec : copy - просто скопировать аудиопоток без изменения
                    if (!skipCodecCopy) {
                        // Stream copy keeps the source codec without re-encoding, which matches
                        // the reused source extension. With the .mp3 fallback, no copy is
                        // requested, so FFmpeg encodes to suit the output name.
                        builder.addOption("-c", "copy");
                    }
                    // теги
                    builder.addOption("-map_metadata", "0");
                    // заголовок аудио
                    builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + "BESplit" + songModel.getTitle() + "_1");
                    // выходящий файл
                    builder.setOutput(destFile1Path);
                    // аналогично
                    builder.addOption("-ss", String.valueOf(firstSplitDuration));
                    // Options for the second output follow. The same split time is the first
                    // file's length (-t) and the second file's start (-ss), so the two halves meet
                    // at the split point.
                    if (!skipCodecCopy) {
                        builder.addOption("-codec", "copy");
                    }
                    // -map_metadata 0 copies the input's tags into this output, and the next
                    // option overwrites only its title. Example: title Song gives
                    // title=BESplitSong_2, with no space, unlike the file name.
                    builder.addOption("-map_metadata", "0");
                    builder.addOption("-" + Mp3EditorApplication.getSecureKey("metadata_tag"), "title=" + "BESplit" + songModel.getTitle() + "_2");
                    builder.setOutput(destFile2Path);
                    // One CmdModel carries both outputs, so a single FFmpeg run writes both files.
                    final CmdModel model = builder.build();

                    // выполнить разделение
                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] params) {
                            // The command is started off the UI thread, and its outcome is
                            // reported only through the listener. The task's own return value is
                            // always null.
                            return runSplit();
                        }

                        private Void runSplit() {
                            try {
                                Mp3EditorApplication.cache.execute(model, new FfmpegRunner.ExecutionListener() {
                                    @Override
                                    public void onProgress(String line) {
                                    }

                                    @Override
                                    public void onSuccess(int exitCode) {
                                        // A failed run closes the wait dialog and says so. After a
                                        // good one both files are scanned; the second scan is the
                                        // one that closes the wait dialog.
                                        if (exitCode != 0) {
                                            // The listener is not assumed to run on the UI thread,
                                            // so the dialogs are posted there.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    waitDialog.dismiss();
                                                    MediaUtils.showAlertDialog(AudioSplitActivity.this, "" + getResources().getString(R.string.wrong_warning));
                                                }
                                            });
                                            return;
                                        }
                                        // The two scans run independently, so the success dialog
                                        // tied to the second file can appear before the first
                                        // file's scan has finished.
                                        MediaUtils.scanMediaFile(AudioSplitActivity.this, destFile1Path, emptyScanClient);
                                        MediaUtils.scanMediaFile(AudioSplitActivity.this, destFile2Path, successScanClient);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                    }.execute();
                }
            });

            // обработчик нажатия кнопки назад
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            // инициализация плеера и воспроизведение аудио
            startPlayback();



            // The interstitial is requested only when connected, after the preview player has
            // already been started.
            if(MediaUtils.isNetworkConnected(AudioSplitActivity.this)) {
                //load ads
                AdHelper.loadInterstitialAd(AudioSplitActivity.this);
            }
        } else {
            // Without a song, no player, updater or audio focus is ever set up. The null checks in
            // onBackPressed and onDestroy rely on this.
            MediaUtils.showAlertDialog(this, "" + AudioSplitActivity.this.getResources().getString(R.string.wrong_warning));
        }
    }

    // обновление точки разделения
    public void updateSplitPoint(Number right) {
        // The Number goes through a String so that it can be read both as a long for the label and
        // as an int for the player. It must therefore be a whole number. Example: 90000 sets the
        // label, the SeekBar and the player position to 90000 ms.
        String maxv = String.valueOf(right);

        // обновить текстовое поле разделения
        splitDurationText.setText("" + MediaUtils.formatTimecode(Long.valueOf(maxv)));

        // обновить медиаплеер
        int newRightVal = Integer.parseInt(maxv);
        // This programmatic setProgress does not seek on its own, because fromUser is false, so
        // the player is moved explicitly below.
        progressSeekBar.setProgress(newRightVal);
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(newRightVal);
            // MediaPlayer.seekTo is asynchronous, so the position read right after it can still
            // lag behind the target.
            currentTimeText.setText(MediaUtils.formatTimecode(Long.valueOf(mediaPlayer.getCurrentPosition())));
            // если проигрыватель поспроизводит
            // прервать его
            if (mediaPlayer.isPlaying()) {
                // Moving the split point pauses the preview, so the next tap on play resumes from
                // the new point.
                pausePlayback();
                playPauseButton.setImageResource(R.drawable.ic_play_player);
            }
        }
    }


    // обновление позиции курсора
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Reposts itself about every millisecond while the player is playing, and removes
            // itself once it is not. Each start or resume path must post it again.
            if (mediaPlayer != null) {
                // обновить, пока проигрыватель играет
                if (mediaPlayer.isPlaying()) {
                    // прямое обновление SeekBar с интервалом в 1мс
                    progressSeekBar.postDelayed(progressUpdater, 1);
                    // The SeekBar max is the duration in milliseconds, so the player position in
                    // milliseconds can be used directly as the progress value.
                    progressSeekBar.setProgress(mediaPlayer.getCurrentPosition());
                    // обновить текущее время
                    currentTimeText.setText(MediaUtils.formatTimecode(Long.valueOf(mediaPlayer.getCurrentPosition())));
                } else {
                    progressSeekBar.removeCallbacks(progressUpdater);
                }
            }
        }
    };

    // загрузка обложки в отдельном потоке
    final class AlbumArtTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Only the first bitmap passed to execute is blurred, on the background thread.
            return createDrawable((Bitmap[]) params);
        }

        @Override
        protected void onPostExecute(Object drawable) {
            // A null result means the blur failed, and the sharp bitmap stays in place.
            if (drawable != null) {
                // плавно показать обновленный рисунок
                if (albumArt.getDrawable() != null) {
                    // Layers the current drawable, normally the sharp bitmap, under the blurred
                    // one. startTransition(0) has zero duration, so the blurred layer shows at
                    // once.
                    TransitionDrawable crossFader = new TransitionDrawable(new Drawable[]{
                            albumArt.getDrawable(),
                            (Drawable) drawable
                    });
                    albumArt.setImageDrawable(crossFader);
                    crossFader.startTransition(0);
                } else {
                    albumArt.setImageDrawable((Drawable) drawable);
                }
            }
        }

        private Drawable createDrawable(Bitmap... args) {
            Drawable result = null;

            try {
                // Any exception from the blur is logged and turns into a null result instead of
                // crashing the task.
                result = MediaUtils.blurBitmap(args[0], AudioSplitActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is destroyed with the activity so that it stops loading and holds no
        // reference to it.
        if (adView != null) {
            adView.destroy();
        }
        // The player, its updater and the audio focus are released however the screen closes.
        if (progressSeekBar != null) {
            progressSeekBar.removeCallbacks(progressUpdater);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Requires a non-null player. The callers check for one first: the focus listener, the play
     * button branch and updateSplitPoint. The updater is not removed here, but it stops on its
     * next tick because isPlaying is then false.
     */
    public void pausePlayback() {
        paused = true;
        playPauseButton.setImageResource(R.drawable.ic_play_player);
        mediaPlayer.pause();
    }

    // запуск воспроизведения
    void startPlayback() {
        // Each call builds a new player and releases the previous one, e.g. after the song ended.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = MediaUtils.createMediaPlayer(AudioSplitActivity.this);
        // Holds a partial wake lock while playing so audio continues with the screen off. This
        // needs the WAKE_LOCK permission.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // The updater is removed before it is posted again once playing, so two update chains
        // never run at once.
        progressSeekBar.removeCallbacks(progressUpdater);
        // The bar is reset to the start because a new player always begins at position 0.
        progressSeekBar.setProgress(0);
        playPauseButton.setImageResource(R.drawable.ic_paus_player);
        // Progress is measured in milliseconds, the same unit as the player position and the split
        // point.
        progressSeekBar.setMax(songModel.duration);

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer player) {
                // Playback begins only once the player reports it is prepared, and the updater
                // starts with it.
                player.start();
                // The updater stops itself while nothing plays, so it starts only now.
                progressSeekBar.postDelayed(progressUpdater, 1);
            }
        });

        try {
            mediaPlayer.setDataSource(songModel.getAlbum());
            // prepare() is synchronous, so the file is ready before focus is requested. A failure
            // is logged, the unprepared player dropped and the user told.
            mediaPlayer.prepare();
            audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception ex) {
            Log.e("MUSIC SERVICE", "Error setting data source", ex);
            // The half-initialised player is released, and the icon goes back to play, so the next
            // tap tries a full rebuild.
            mediaPlayer.release();
            mediaPlayer = null;
            playPauseButton.setImageResource(R.drawable.ic_play_player);
            MediaUtils.showAlertDialog(this, "" + getResources().getString(R.string.wrong_warning));
        }
    }

    @Override
    public void onBackPressed() {
        // The updater and player are stopped and released before finishing so nothing keeps
        // playing or posting to views after the screen closes. Without a song neither exists.
        if (progressSeekBar != null)
            progressSeekBar.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            paused = false;
        }
        // finish() is called directly in place of super.onBackPressed(), after the cleanup above.
        finish();
    }
}
