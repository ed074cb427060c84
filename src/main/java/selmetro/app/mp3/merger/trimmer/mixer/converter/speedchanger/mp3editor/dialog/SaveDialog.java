/*
 * Shows a dialog that asks for an output file name and a save-as type, then passes both to the
 * caller's listener. The type spinner is filled with four entries, and the name field starts with
 * the suggested name. Save checks the trimmed name before closing. Cancel only closes, and the
 * listener is not called.
 */
package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;

import java.util.ArrayList;

/**
 * The save dialog of the cut and volume screens: the shared merge_filesavedialog asking for a file
 * name and a save-as type. Both screens keep the source's rates, so its rate controls are hidden.
 */
public final class SaveDialog {

    public interface OnSaveListener {
        // saveAsType is 1 music, 2 alarm, 3 notification or 4 ringtone, as every screen passes it on.
        void onSave(String fileName, int saveAsType);
    }

    /** An empty name keeps the dialog open with its error; otherwise it closes and hands the choice on. */
    public static void show(Context context, String suggestedName, final OnSaveListener listener) {
        final Dialog dialog = new Dialog(context, R.style.Mp3EditorDialog);
        dialog.setContentView(R.layout.merge_filesavedialog);
        final EditText fileNameText = dialog.findViewById(R.id.filename);
        Button saveButton = dialog.findViewById(R.id.save);
        Button cancelButton = dialog.findViewById(R.id.cancel);
        final Spinner typeSpinner = dialog.findViewById(R.id.ringtone_type);
        final TextView errorText = dialog.findViewById(R.id.mp3CutnameError);
        LinearLayout bitrateLayout = dialog.findViewById(R.id.BitrateDialogLayout);
        TextView formatRateLabel = dialog.findViewById(R.id.FormateRateLabel);
        Spinner sampleRateSpinner = dialog.findViewById(R.id.SampleRateSpinner);
        Spinner bitrateSpinner = dialog.findViewById(R.id.BitrateSpinner);
        bitrateLayout.setVisibility(View.GONE);
        formatRateLabel.setVisibility(View.GONE);
        sampleRateSpinner.setVisibility(View.GONE);
        bitrateSpinner.setVisibility(View.GONE);

        // The order here fixes the type numbers: position 0 becomes 1, so Music must stay first
        // and Ringtone last.
        ArrayList<String> types = new ArrayList<>();
        types.add(context.getResources().getString(R.string.type_music));
        types.add(context.getResources().getString(R.string.type_alarm));
        types.add(context.getResources().getString(R.string.type_notification));
        types.add(context.getResources().getString(R.string.type_ringtone));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.spinner_view_one, types);
        adapter.setDropDownViewResource(R.layout.spinner_view_second);
        typeSpinner.setAdapter(adapter);
        fileNameText.setText(suggestedName);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name of only spaces counts as empty and "  Song Cut " is passed on
                // as "Song Cut".
                String fileName = fileNameText.getText().toString().trim();
                if (fileName.length() == 0) {
                    errorText.setText(v.getResources().getString(R.string.filename_validation));
                    fileNameText.requestFocus();
                    return;
                }
                // The dialog is dismissed before the listener runs, since both callers go on to
                // start another screen and finish.
                dialog.dismiss();
                // Adding 1 turns the zero-based spinner position into the type; Alarm at position
                // 1 gives 2.
                listener.onSave(fileName, typeSpinner.getSelectedItemPosition() + 1);
            }
        });
        dialog.show();
    }
}
