/*
 * Shows a popup menu anchored to a view, built on the appcompat menu classes. The constructor
 * creates the menu and its popup helper and registers this object as the callback for both. Item
 * selections then return through onMenuItemSelected to the click listener, and closing returns
 * through onCloseMenu to the dismiss listener. Submenus open as separate popups at the same
 * anchor.
 */
package test2.milk.com.myapplication;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;

public class PopupMenu implements MenuBuilder.Callback, MenuPresenter.Callback  {
    private Context mContext;
    private MenuBuilder mMenu;
    private View mAnchor;
    private MenuPopupHelper mPopup;

    private OnMenuItemClickListener mMenuItemClickListener;
    private OnDismissListener mDismissListener;

    public PopupMenu(Context context, View anchor) {
        mContext = context;
        mMenu = new MenuBuilder(context);
        mMenu.setCallback(this);
        mAnchor = anchor;
        mPopup = new MenuPopupHelper(context, mMenu, anchor);
        mPopup.setPresenterCallback(this);
    }
    public Menu getMenu() { return mMenu; }
    public MenuInflater getMenuInflater() { return new SupportMenuInflater(mContext); }
    public void inflate(int menuRes) { getMenuInflater().inflate(menuRes, mMenu); }
    public void show() { mPopup.show(); }
    public void dismiss() { mPopup.dismiss(); }
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) { mMenuItemClickListener = listener; }
    public void setOnDismissListener(OnDismissListener listener) { mDismissListener = listener; }
    /**
     * The listener's return value is passed back as whether the selection was handled; with no
     * listener it reports false.
     */
    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        if (mMenuItemClickListener != null) {
            return mMenuItemClickListener.onMenuItemClick(item);
        }
        return false;
    }
    @Override
    public void onMenuModeChange(MenuBuilder menu) { }
    /**
     * The allMenusAreClosing flag is ignored, so the dismiss listener runs for each close the
     * presenter reports.
     */
    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        if (mDismissListener != null) {
            mDismissListener.onDismiss(this);
        }
    }
    /**
     * A null submenu returns false. A submenu with no visible items is reported as handled, but
     * nothing is shown. Any other submenu gets a new popup helper at the original anchor. That
     * helper has no presenter callback, so closing it does not reach the dismiss listener.
     */
    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        if (subMenu == null)
            return false;

        if (!subMenu.hasVisibleItems())
            return true;

        MenuPopupHelper subPopup = new MenuPopupHelper(mContext, subMenu, mAnchor);
        subPopup.show();
        return true;
    }

    public void onCloseSubMenu(SubMenuBuilder menu) {}


    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public interface OnDismissListener {
        void onDismiss(PopupMenu menu);
    }

}
