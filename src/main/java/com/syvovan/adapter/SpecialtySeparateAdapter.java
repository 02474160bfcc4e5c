/*
 * Lists specialties in a RecyclerView from the cached specialties string in Persistence. The list
 * holds either the top-level set or the result of Specialty.getListChild for one specialty id, and
 * can be narrowed by a title substring. The constructor does all loading and filtering once, and
 * nothing else in the class changes the list. isParent picks one row layout for every row, and
 * onBindViewHolder casts to the matching holder. Tapping a row's title passes the specialty's
 * string form to the callback set through setiSelSpecialty.
 */
package com.syvovan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvovan.DorfakActivity;
import com.syvovan.R;
import com.syvovan.data.Persistence;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.Specialty;
import com.syvovan.fragment.DorfakFragment;
import com.syvovan.ui.FrameLayoutRippleView;
import com.syvovan.ui.RippleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONException;

public class SpecialtySeparateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows in display order, fixed at construction, so later changes to the cached string show
     * only in a newly built adapter.
     */
    private ArrayList<Specialty> specialties;
    private DorfakActivity activity;
    private int specialtyId = 0;
    /**
     * Read separately by onCreateViewHolder for the layout and by onBindViewHolder for the cast,
     * so holders created under one value cannot be bound under the other.
     */
    public boolean isParent = false;
    private String parentTitle = "";
    private IDorfak1 iSelSpecialty;
    private ImageLoader imageLoader;

    /**
     * The declared JSONException can only come from the Specialty parsing calls below; filter must
     * be non-null because isEmpty is called on it.
     */
    public SpecialtySeparateAdapter(DorfakFragment fragment, int specialtyId, String parentTitle, boolean isParent, String filter) throws JSONException {
        specialties = new ArrayList<>();
        this.activity = fragment.dorfakActivity;
        this.specialtyId = specialtyId;
        this.isParent = isParent;
        this.parentTitle = parentTitle;
        imageLoader = ImageLoader.getInstance();

        // Both branches parse the same cached string; only the child branch also receives
        // specialtyId.
        if (isParent) {
            specialties = Specialty.getList(Persistence.getSpecialties(activity));
        } else {
            specialties = Specialty.getListChild(Persistence.getSpecialties(activity), specialtyId);
        }

        // An empty filter keeps every row. Otherwise a row stays only if its title contains filter
        // as a case-sensitive substring, in original order; for example, filter "Cat" keeps "Cat
        // care" but drops "cattle".
        if (!filter.isEmpty()) {
            ArrayList<Specialty> _specialties = new ArrayList<>();
            for (int i = 0; i < specialties.size(); i++) {
                if (specialties.get(i).getTitle().contains(filter)) {
                    _specialties.add(specialties.get(i));
                }
            }
            specialties = _specialties;
        }
    }

    public IDorfak1 getiSelSpecialty() {
        return iSelSpecialty;
    }

    public void setiSelSpecialty(IDorfak1 iSelSpecialty) {
        this.iSelSpecialty = iSelSpecialty;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getItemViewType is not overridden, so viewType is ignored and every row gets the layout
        // chosen by isParent.
        if (isParent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.specialty_parent_item, parent, false);
            return new ViewHolderParent(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.specialty_child_item2, parent, false);
            return new ViewHolderChild(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Specialty specialty = specialties.get(position);

        if (isParent) {
            ViewHolderParent viewHolder = (ViewHolderParent) holder;
            viewHolder.title.setText(specialty.getTitle());
            // A fresh listener is attached on every bind so a recycled row reports the specialty
            // it now shows. iSelSpecialty is invoked without a check, so it must be set before the
            // user can tap.
            viewHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iSelSpecialty.call(specialty.toString());
                }
            });
            imageLoader.displayImage(specialty.getImgSrc(), viewHolder.img);

        } else {
            ViewHolderChild viewHolder = (ViewHolderChild) holder;
            viewHolder.title.setText(specialty.getTitle());
            viewHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iSelSpecialty.call(specialty.toString());
                }
            });
            imageLoader.displayImage(specialty.getImgSrc(), viewHolder.img);
        }
    }

    @Override
    public int getItemCount() {
        // Treats a null list as having no rows.
        if (specialties == null) {
            return 0;
        } else {
            return specialties.size();
        }
    }

    private class ViewHolderParent extends RecyclerView.ViewHolder {
        RippleView title;
        FrameLayout item;
        ImageView img;

        ViewHolderParent(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            item = itemView.findViewById(R.id.item);
            img = itemView.findViewById(R.id.img);
        }
    }

    /**
     * Same id lookups as ViewHolderParent, but item is typed as FrameLayoutRippleView to match the
     * child layout.
     */
    private class ViewHolderChild extends RecyclerView.ViewHolder {
        RippleView title;
        FrameLayoutRippleView item;
        ImageView img;

        ViewHolderChild(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            item = itemView.findViewById(R.id.item);
            img = itemView.findViewById(R.id.img);
        }
    }
}
