/*
 * Shows stored specialties as an expandable checklist in which groups are parent specialties and
 * children are their sub-specialties. The constructor parses the list from Persistence and derives
 * each group's checked flag from its children. Tapping a group button checks or unchecks all of
 * its children. Tapping a child toggles it and recomputes its group's flag. Checked children are
 * collected in specialtiesChecked, and getSpecialtiesChecked turns them into a comma-separated id
 * string.
 */
package com.syvovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.syvovan.R;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Specialty;
import com.syvovan.ui.FrameLayoutRippleView;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.TextView;

import java.util.ArrayList;

import org.json.JSONException;

public class SpecialtyAdapter extends BaseExpandableListAdapter {

    /**
     * Used only to get the layout inflater service for new rows.
     */
    private Context context;

    /**
     * Group positions index this list, and child positions index each group's getSpecialties list.
     */
    private ArrayList<Specialty> specialties = new ArrayList<>();
    /**
     * Filled as `updateList` takes children already checked, and as child rows are bound or
     * tapped, or a group button is tapped.
     */
    private ArrayList<Specialty> specialtiesChecked = new ArrayList<>();

    /**
     * Throws JSONException if the stored specialties cannot be parsed.
     */
    public SpecialtyAdapter(final Context context) throws JSONException {

        this.context = context;
        specialties = Specialty.getList(Persistence.getSpecialties(context));

        // A group is checked only when all of its children are checked
        for (int i = 0; i < specialties.size(); i++) {
            // For example, a group with 2 of 3 children checked stays unchecked, while a group
            // with no children has 0 == 0 and counts as checked.
            int internalChecked = 0;

            for (int j = 0; j < specialties.get(i).getSpecialties().size(); j++) {

                if (specialties.get(i).getSpecialties().get(j).isChecked()) {
                    internalChecked++;
                }
            }

            if (internalChecked == specialties.get(i).getSpecialties().size()) {
                specialties.get(i).setChecked(true);
            } else {
                specialties.get(i).setChecked(false);
            }
        }
    }

    /**
     * Keeps the caller's list itself and recomputes each group flag the same way the constructor
     * does. Its checked children join `specialtiesChecked`, bound or not.
     */
    public void updateList(ArrayList<Specialty> specialties) {
        this.specialties = specialties;

        for (int i = 0; i < specialties.size(); i++) {
            int internalChecked = 0;

            for (int j = 0; j < specialties.get(i).getSpecialties().size(); j++) {

                if (specialties.get(i).getSpecialties().get(j).isChecked()) {
                    internalChecked++;
                    // There is no contains check here, so a child already in specialtiesChecked is
                    // added again, and its id then appears twice in getSpecialtiesChecked.
                    specialtiesChecked.add(specialties.get(i).getSpecialties().get(j));
                }
            }

            if (internalChecked == specialties.get(i).getSpecialties().size()) {
                specialties.get(i).setChecked(true);
            } else {
                specialties.get(i).setChecked(false);
            }
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return specialties.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Child count comes straight from the group's own sub-list.
        return specialties.get(i).getSpecialties().size();
    }

    @Override
    public Object getChild(int i, int i1) {
        return null;
    }

    @Override
    public Object getGroup(int i) {
        return null;
    }

    @Override
    public long getGroupId(int i) {
        return 0;
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View v, ViewGroup viewGroup) {
        final View view;

        // Reuses the recycled row when one is given; otherwise it inflates specialty_item without
        // a parent.
        if (v == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.specialty_item, null);
        } else {
            view = v;
        }

        final RippleView tvTitle = (RippleView) view.findViewById(R.id.rvTitle);
        final RippleView btnCheckbox = (RippleView) view.findViewById(R.id.btnCheckbox);

        tvTitle.setText(specialties.get(groupPosition).getTitle());

        // Set on every bind; the listener reads the group by position when tapped, not when bound.
        btnCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The group flag is read inside the loop but flipped only after it, so all
                // children go the same way. A checked group unchecks and drops every child; an
                // unchecked group checks every child and adds each one not yet listed.
                for (int i = 0; i < specialties.get(groupPosition).getSpecialties().size(); i++) {
                    if (specialties.get(groupPosition).isChecked()) {
                        specialties.get(groupPosition).getSpecialties().get(i).setChecked(false);
                        specialtiesChecked.remove(specialties.get(groupPosition).getSpecialties().get(i));
                    } else {
                        specialties.get(groupPosition).getSpecialties().get(i).setChecked(true);
                        if (!specialtiesChecked.contains(specialties.get(groupPosition).getSpecialties().get(i)))
                            specialtiesChecked.add(specialties.get(groupPosition).getSpecialties().get(i));
                    }
                }

                // Flips the group's icon and flag after its children. notifyDataSetChanged then
                // rebinds the child rows so their icons match.
                if (specialties.get(groupPosition).isChecked()) {
                    btnCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.uncheked, 0, 0, 0);
                    specialties.get(groupPosition).setChecked(false);
                } else {
                    btnCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox, 0, 0, 0);
                    specialties.get(groupPosition).setChecked(true);
                }

                notifyDataSetChanged();
            }
        });

        // Sets the icon from the flag on every bind, because the view may be recycled from another
        // group.
        if (specialties.get(groupPosition).isChecked()) {
            btnCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox, 0, 0, 0);
        } else {
            btnCheckbox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.uncheked, 0, 0, 0);
        }


        return view;
    }

    @Override
    public View getChildView(final int groupPosition, int i1, boolean b, View v, ViewGroup viewGroup) {

        final View view;

        if (v == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates specialty_child_item without a parent when no recycled row is given.
            view = infalInflater.inflate(R.layout.specialty_child_item, null);
        } else {
            view = v;
        }

        // Final so the tap listener changes this exact child.
        final Specialty specialty = specialties.get(groupPosition).getSpecialties().get(i1);

        final FrameLayoutRippleView flItem = (FrameLayoutRippleView) view.findViewById(R.id.item);
        final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        final ImageView btnCheckbox = (ImageView) view.findViewById(R.id.btnCheckbox);

        flItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the child's flag, its icon and its membership in specialtiesChecked
                // together.
                if (specialty.isChecked()) {
                    btnCheckbox.setBackgroundResource(R.drawable.uncheked);
                    specialty.setChecked(false);
                    specialtiesChecked.remove(specialty);
                } else {
                    btnCheckbox.setBackgroundResource(R.drawable.checkbox);
                    specialty.setChecked(true);
                    specialtiesChecked.add(specialty);
                }

                // Recounts the whole group. For example, checking the last unchecked child of 3
                // makes 3 == 3, so the group becomes checked.
                int internalChecked = 0;

                for (int j = 0; j < specialties.get(groupPosition).getSpecialties().size(); j++) {

                    if (specialties.get(groupPosition).getSpecialties().get(j).isChecked()) {
                        internalChecked++;
                    }
                }

                if (internalChecked == specialties.get(groupPosition).getSpecialties().size()) {
                    specialties.get(groupPosition).setChecked(true);
                } else {
                    specialties.get(groupPosition).setChecked(false);
                }

                // Redraws so the group's checkbox reflects the recomputed flag.
                notifyDataSetChanged();
            }
        });

        tvTitle.setText(specialty.getTitle());

        // Each bind syncs specialtiesChecked with the child's flag: checked children are added
        // once and unchecked ones removed. Children never bound or tapped are listed only if
        // updateList added them.
        if (specialty.isChecked()) {
            btnCheckbox.setBackgroundResource(R.drawable.checkbox);

            if (!specialtiesChecked.contains(specialty))
                specialtiesChecked.add(specialty);
        } else {
            btnCheckbox.setBackgroundResource(R.drawable.uncheked);
            specialtiesChecked.remove(specialty);
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return true;
    }

    /**
     * Joins the ids of specialtiesChecked in list order, each followed by a comma, then cuts the
     * string at its last comma. Ids 4 and 9 give "4,9", and an empty list gives an empty string.
     */
    public String getSpecialtiesChecked() {
        StringBuilder specialtiesStr = new StringBuilder();

        for (int i = 0; i < specialtiesChecked.size(); i++) {
            specialtiesStr.append(specialtiesChecked.get(i).getId()).append(",");
        }

        if (specialtiesStr.length() > 0) {
            specialtiesStr.setLength(specialtiesStr.lastIndexOf(","));
        }

        return specialtiesStr.toString();
    }
}
