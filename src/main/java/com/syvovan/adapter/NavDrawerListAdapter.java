/*
 * Supplies the fixed items of a side navigation menu to a ListView-style widget. The constructor
 * builds eight entries, each pairing an Action with a localized title and an icon resource.
 * getView fills a drawer_list_item row from the entry at the given position and forwards taps to a
 * MainMenuListener as that entry's Action. The row layout's switch is hidden on every row, so the
 * result string passed to the listener is always null.
 */
package com.syvovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;

import com.syvovan.R;
import com.syvovan.domain.Action;
import com.syvovan.ui.RippleView;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();
    /**
     * Receives menu taps; setMainMenuListener must be called before the first tap, as the click
     * handler uses it without a null check.
     */
    private MainMenuListener mainMenuListener;

    public NavDrawerListAdapter(Context context) {
        this.context = context;
        initItems();
    }

    /**
     * The order of these calls is the order shown in the drawer, and the position in getView and
     * getItem indexes into it, so Profile is row 0 and Logout is row 7.
     */
    private void initItems() {
        navDrawerItems
                .add(new NavDrawerItem(Action.Profile, context.getString(R.string.profile), R.drawable.ic_account_menu_24dp));
        navDrawerItems
                .add(new NavDrawerItem(Action.Archive_Customer, context.getString(R.string.archive_request), R.drawable.ic_clipboard_text_menu_24dp));
        navDrawerItems
                .add(new NavDrawerItem(Action.Ticket, context.getString(R.string.ticket), R.drawable.ic_ticket_24dp));
        navDrawerItems
                .add(new NavDrawerItem(Action.Consultation, context.getString(R.string.consultation), R.drawable.ic_consultation_24dp));
        navDrawerItems
                .add(new NavDrawerItem(Action.DigiVet, context.getString(R.string.digi_vet), R.drawable.ic_digi_vet_24dp));
        navDrawerItems
                .add(new NavDrawerItem(Action.Support, context.getString(R.string.support), R.drawable.headphones_24dp));
        navDrawerItems
                .add(new NavDrawerItem(Action.About, context.getString(R.string.about), R.drawable.ic_information_24dp));
        navDrawerItems
                .add(new NavDrawerItem(Action.Logout, context.getString(R.string.logout), R.drawable.ic_logout_24dp));
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int i) {
        return navDrawerItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, which stays stable because the list is not changed after
        // construction.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // A recycled row is reused as is; its icon, text, listener and switch visibility are all
        // set again below, so nothing from its old position carries over.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout parameters on the root of
            // drawer_list_item are not applied against the list.
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }

        final RippleView txtTitle = convertView.findViewById(R.id.txtTitle);
        final Switch switchStatus = convertView.findViewById(R.id.switchStatus);

        // The third argument is the right-hand drawable, so the icon sits to the right of the
        // title.
        txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, navDrawerItems.get(i).getIcon(), 0);
        txtTitle.setText(navDrawerItems.get(i).getTitle());

        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuListener.onMainMenuListenerListener(navDrawerItems.get(i).getAction(), null);
            }
        });

        // Hidden on every row because no entry in this menu has a status toggle.
        switchStatus.setVisibility(View.GONE);

        return convertView;
    }

    public void setMainMenuListener(MainMenuListener mainMenuListener) {
        this.mainMenuListener = mainMenuListener;
    }

    /**
     * One menu entry: the Action reported on tap, the display title and a drawable resource id
     * used as the icon.
     */
    public class NavDrawerItem {
        private Action action;
        private String title;
        private int icon;

        public Action getAction() {
            return action;
        }

        public void setAction(Action action) {
            this.action = action;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }


        public NavDrawerItem(Action action, String title, int icon) {
            this.action = action;
            this.title = title;
            this.icon = icon;
        }

    }

    /**
     * Callback for menu taps; result carries extra data from the row, which this adapter always
     * passes as null.
     */
    public interface MainMenuListener {
        void onMainMenuListenerListener(Action action, String result);
    }

}
