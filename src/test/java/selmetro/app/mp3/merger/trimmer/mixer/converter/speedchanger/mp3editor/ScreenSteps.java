package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.editorlib.CmdModel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps the screen tests of J1-J10 share: waiting for background work, tapping rows, reading dialogs. */
final class ScreenSteps {

    /** Runs posted work until the condition holds (background tasks run on real threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The list once its loader has attached the adapter. */
    static RecyclerView.Adapter loadedList(RecyclerView list) throws InterruptedException {
        waitUntil(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    /** Binds the row as the list would and taps the view with the given id in it. */
    @SuppressWarnings("unchecked")
    static void tapRow(RecyclerView list, int position, int viewId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(viewId).performClick();
    }

    /** Lays the list out on a phone-sized area, so its rows are real children. */
    static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The command's arguments without the hidden option names and values (all "" here). */
    static List<String> shownArgs(CmdModel cmd) {
        List<String> shown = new ArrayList<>();
        for (String arg : cmd.args) {
            if (!arg.equals("-") && !arg.isEmpty()) shown.add(arg);
        }
        return shown;
    }
}
