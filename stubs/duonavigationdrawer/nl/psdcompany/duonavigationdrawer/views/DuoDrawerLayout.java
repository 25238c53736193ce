/*
 * Stand-in for DuoNavigationDrawer's DuoDrawerLayout. A FrameLayout whose FIRST child is the menu
 * and SECOND child the content. Closed: menu invisible, content untouched. Open: menu visible,
 * content scaled to contentScaleOpen (pivot at its left edge, vertically centred) and moved right
 * by 60% of the width; a touch on the content then closes the drawer. Changes are immediate (no
 * animation) and reported to the DrawerListener. There is no swipe gesture, so the lock mode is
 * only kept.
 */
package nl.psdcompany.duonavigationdrawer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DuoDrawerLayout extends FrameLayout {

    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private static final float CONTENT_SHIFT = 0.6f;

    private boolean open;
    private float contentScaleOpen = 0.7f;
    private int lockMode;
    private DrawerListener listener;

    public DuoDrawerLayout(Context context) {
        super(context);
    }

    public DuoDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
    }

    public boolean isDrawerOpen() {
        return open;
    }

    public void openDrawer() {
        setOpen(true);
    }

    public void closeDrawer() {
        setOpen(false);
    }

    public void setContentScaleOpen(float scale) {
        contentScaleOpen = scale;
        apply();
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    private View menu() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View content() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private void setOpen(boolean open) {
        if (this.open == open) return;
        this.open = open;
        apply();
        if (listener != null) {
            if (open) listener.onDrawerOpened(menu());
            else listener.onDrawerClosed(menu());
        }
    }

    private void apply() {
        View menu = menu(), content = content();
        if (menu != null) menu.setVisibility(open ? VISIBLE : INVISIBLE);
        if (content != null) {
            float scale = open ? contentScaleOpen : 1f;
            content.setPivotX(0);
            content.setPivotY(content.getHeight() / 2f);
            content.setScaleX(scale);
            content.setScaleY(scale);
            content.setTranslationX(open ? getWidth() * CONTENT_SHIFT : 0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        apply();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        apply();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (open && content != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            android.graphics.Rect hit = new android.graphics.Rect();
            content.getHitRect(hit);
            if (hit.contains((int) ev.getX(), (int) ev.getY())) {
                closeDrawer();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
