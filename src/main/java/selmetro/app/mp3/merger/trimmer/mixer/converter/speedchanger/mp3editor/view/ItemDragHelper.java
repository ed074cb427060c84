package selmetro.app.mp3.merger.trimmer.mixer.converter.speedchanger.mp3editor.view;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reorders RecyclerView rows by dragging their handle view (dragHandleId). The row follows the
 * finger; on release the listener hears the row's position and the position of the row under
 * the finger. The list itself is changed by the listener.
 */
public class ItemDragHelper extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    public interface OnItemMoveListener {
        void onItemMoved(int from, int to);
    }

    public int dragHandleId;
    public OnItemMoveListener onItemMoveListener;
    private View draggedView;
    private int fromPosition;
    private float touchStartY;

    /**
     * A touch-down on a handle marks its row; the RecyclerView asks again on the next events, and
     * from then on this helper takes the gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // Only events after a DOWN that marked a row arrive here with draggedView set. Handling
        // this event before returning true keeps the event that takes over the gesture from being
        // lost; later events go straight to onTouchEvent.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            if (draggedView == null) {
                return false;
            }
            onTouchEvent(recyclerView, event);
            return true;
        }
        // Every new gesture starts clear, so a drag whose UP or CANCEL never arrived cannot carry
        // over.
        draggedView = null;
        View row = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (row == null) {
            return false;
        }
        View handle = row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return false;
        }
        // the touch point in the handle's own coordinates
        float x = event.getX() - row.getLeft(), y = event.getY() - row.getTop();
        // Walks from the handle up to the row, taking off each view's offset. This relies on the
        // handle being inside the row, which findViewById on the row ensures.
        for (View view = handle; view != row; view = (View) view.getParent()) {
            x -= view.getLeft();
            y -= view.getTop();
        }
        // Example: a handle spanning x 10..50 in the row ignores a touch at row x 60, so that row
        // scrolls normally instead of dragging.
        if (x >= 0 && y >= 0 && x < handle.getWidth() && y < handle.getHeight()) {
            draggedView = row;
            fromPosition = recyclerView.getChildAdapterPosition(row);
            touchStartY = event.getY();
        }
        // Returning false on DOWN lets the row still see the press; the drag is claimed on the
        // next event.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        if (draggedView == null) {
            return;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE) {
            draggedView.setTranslationY(event.getY() - touchStartY);
            recyclerView.invalidate();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The row is put back, and onDrawOver stops drawing its copy, before the listener runs
            // and possibly changes the adapter.
            draggedView.setTranslationY(0);
            draggedView = null;
            recyclerView.invalidate();
            if (action == MotionEvent.ACTION_UP) {
                int to = targetPosition(recyclerView, event.getY());
                // fromPosition is NO_POSITION when the row had no adapter position at touch-down.
                // A drop on the row's own place reports nothing.
                if (fromPosition != RecyclerView.NO_POSITION && to != RecyclerView.NO_POSITION
                        && to != fromPosition && onItemMoveListener != null) {
                    onItemMoveListener.onItemMoved(fromPosition, to);
                }
            }
        }
    }

    /** The last row whose top is above the finger (the first row when the finger is above all). */
    private int targetPosition(RecyclerView recyclerView, float y) {
        // An empty list has no target, so no move is reported.
        if (recyclerView.getChildCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        View target = recyclerView.getChildAt(0);
        // Expects children in top-to-bottom order. Example: with tops 0, 100 and 200 and the
        // finger at 150, the target is the second child.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (recyclerView.getChildAt(i).getTop() <= y) {
                target = recyclerView.getChildAt(i);
            }
        }
        return recyclerView.getChildAdapterPosition(target);
    }

    /**
     * Left empty, so a child asking to keep the gesture does not end a drag.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /** Draws the dragged row again on top, so it stays above the rows it passes. */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (draggedView != null) {
            canvas.save();
            // View.draw does not apply the view's own position or translation, so both are added
            // to the canvas here.
            canvas.translate(draggedView.getLeft(), draggedView.getTop() + draggedView.getTranslationY());
            draggedView.draw(canvas);
            canvas.restore();
        }
    }
}
