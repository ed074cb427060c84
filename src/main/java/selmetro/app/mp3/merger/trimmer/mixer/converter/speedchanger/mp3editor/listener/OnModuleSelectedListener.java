/*
 * One callback that reports a chosen sort order as an int.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.listener;

public interface OnModuleSelectedListener {

    void onModuleSelected(int sortOrder);
}
