package com.lanlarix.sentieriparlanti.slidingmenu;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * An activity with a side menu behind its content (SlidingMenu).
 * The content is set with setContentView, the menu with setBehindContentView;
 * both are put in the window in onPostCreate, and findViewById reaches them before that too.
 * The toolbar's navigation button goes back when the back stack holds a screen, otherwise it opens / closes the menu.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Per instance, so it holds the subclass's name.
     */
    protected final String TAG = getClass().getSimpleName();

    private SlidingMenu mSlidingMenu;
    private View mContentView;
    private View mBehindView;
    private boolean mSlidingActionBarEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before subclasses call setContentView or setBehindContentView, which inflate
        // with it as the parent.
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The flag is read here, so setSlidingActionBarEnabled must be called in onCreate.
        if (mSlidingActionBarEnabled) {
            // The whole window slides, action bar included
            super.setContentView(mContentView);
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            // The decor's first child holds the action bar and the content. It is moved inside the
            // menu, and the menu is put in its place.
            View decorChild = decorView.getChildAt(0);
            decorView.removeView(decorChild);
            mSlidingMenu.setContent(decorChild);
            decorView.addView(mSlidingMenu);
        } else {
            // Only the content slides
            mSlidingMenu.setContent(mContentView);
            super.setContentView(mSlidingMenu);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // The view is only inflated and stored here; it reaches the window in onPostCreate. Only
        // the layout-ID overload is intercepted.
        mContentView = getLayoutInflater().inflate(layoutResID, mSlidingMenu, false);
    }

    /**
     * Set the view behind the content: the side menu.
     */
    public void setBehindContentView(int layoutResID) {
        // Needs onCreate to have run, since the menu is created there.
        mBehindView = getLayoutInflater().inflate(layoutResID, mSlidingMenu, false);
        mSlidingMenu.setMenu(mBehindView);
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        // The screens write their title in the toolbar's own title view
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    /**
     * Whether the action bar slides with the content (the whole window slides) or stays (only the content slides).
     * To be called in onCreate.
     */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        mSlidingActionBarEnabled = slidingActionBarEnabled;
    }

    @Override
    public View findViewById(int id) {
        // Before onPostCreate the views are not yet in the window, so lookups fall back to the
        // content, then the menu.
        View view = super.findViewById(id);
        if (view == null && mContentView != null) {
            view = mContentView.findViewById(id);
        }
        if (view == null && mBehindView != null) {
            view = mBehindView.findViewById(id);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // With screens on the back stack the button goes back; with none it toggles the menu.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                onBackPressed();
            } else {
                mSlidingMenu.toggle();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
