package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.R;

/**
 * A spinning progress with an optional message, shown while work runs. It cannot be cancelled;
 * the caller dismisses it.
 */
public class WaitDialog extends Dialog {

    public WaitDialog(Context context) {
        super(context, R.style.Mp3EditorDialog);
    }

    /**
     * The message must not be null. An empty message hides the text, leaving only the spinner.
     */
    public static WaitDialog show(Context context, String message) {
        WaitDialog dialog = new WaitDialog(context);
        dialog.setContentView(R.layout.dialog_wait);
        TextView messageText = dialog.findViewById(R.id.WaitMessageTextView);
        messageText.setText(message);
        messageText.setVisibility(message.isEmpty() ? View.GONE : View.VISIBLE);
        // Back and touches outside do not close it. Every path, failures included, must call
        // dismiss.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
