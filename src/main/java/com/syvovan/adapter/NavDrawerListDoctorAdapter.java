/*
 * Supplies a fixed eight-entry side menu, built in the constructor, to a ListView-style widget,
 * using the same row layout and tap forwarding as the plain drawer adapter but a different set of
 * Actions. The first entry, StatusDoctor, also shows a switch whose state is loaded from
 * Persistence.getIsOnline. Tapping that switch sends StatusDoctor to the MainMenuListener with "1"
 * when checked and "0" when not, while tapping any title sends its Action with a null result.
 */
package com.syvovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Switch;

import com.syvovan.R;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Action;
import com.syvovan.ui.RippleView;

import java.util.ArrayList;

public class NavDrawerListDoctorAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<>();
    /**
     * Must be set through setMainMenuListener before any tap, since both the title and the switch
     * handlers call it without a null check.
     */
    private MainMenuListener mainMenuListener;

    public NavDrawerListDoctorAdapter(Context context) {
        this.context = context;
        initItems();
    }

    private void initItems() {
        // StatusDoctor is row 0 and the only entry for which getView shows the switch.
        navDrawerItems
                .add(new NavDrawerItem(Action.StatusDoctor, context.getString(R.string.status), R.drawable.account_settings_24dp));
        navDrawerItems
                .add(new NavDrawerItem(Action.ProfileDoctor, context.getString(R.string.profile), R.drawable.ic_account_menu_24dp));
        navDrawerItems
                .add(new NavDrawerItem(Action.Ticket, context.getString(R.string.ticket), R.drawable.ic_ticket_24dp));
        navDrawerItems
                .add(new NavDrawerItem(Action.Wallet, context.getString(R.string.increase_inventory), R.drawable.ic_wallet_24dp));
        navDrawerItems
                .add(new NavDrawerItem(Action.ContractDoctor, context.getString(R.string.contract), R.drawable.ic_contract_24dp));
        navDrawerItems
                .add(new NavDrawerItem(Action.SupportDoctor, context.getString(R.string.support), R.drawable.headphones_24dp));
        navDrawerItems
                .add(new NavDrawerItem(Action.About, context.getString(R.string.about), R.drawable.ic_information_24dp));
        navDrawerItems
                .add(new NavDrawerItem(Action.LogoutDoctor, context.getString(R.string.logout), R.drawable.ic_logout_24dp));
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
        // The position doubles as the id, which stays stable because the entries are fixed at
        // construction.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        // Rows are recycled, so the text, icon, listeners and switch visibility and state are all
        // set again below on every call.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }

        final RippleView txtTitle = convertView.findViewById(R.id.txtTitle);
        final Switch switchStatus = convertView.findViewById(R.id.switchStatus);

        // The third argument is the right-hand drawable, placing the icon to the right of the
        // title.
        txtTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, navDrawerItems.get(i).getIcon(), 0);
        txtTitle.setText(navDrawerItems.get(i).getTitle());

        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuListener.onMainMenuListenerListener(navDrawerItems.get(i).getAction(), null);
            }
        });

        // Only the status row shows the switch; the else branch must hide it again, or a view
        // recycled from the status row would keep a visible switch on another entry.
        if (navDrawerItems.get(i).getAction() == Action.StatusDoctor) {
            switchStatus.setVisibility(View.VISIBLE);
            switchStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch flips before its click listener runs, so isChecked here reports
                    // the new state: turning the switch on sends "1", turning it off sends "0".
                    mainMenuListener.onMainMenuListenerListener(navDrawerItems.get(i).getAction(), switchStatus.isChecked() ? "1" : "0");
                }
            });
            // Setting the state after attaching the listener does not fire it, because an
            // OnClickListener responds only to clicks; each bind shows the stored online flag, not
            // the last tap.
            switchStatus.setChecked(Persistence.getIsOnline(context));
        } else {
            switchStatus.setVisibility(View.GONE);
        }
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
     * result is "1" or "0" from the status switch and null for every plain title tap.
     */
    public interface MainMenuListener {
        void onMainMenuListenerListener(Action action, String result);
    }

}
