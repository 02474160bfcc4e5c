/*
 * Shows doctors in a RecyclerView, each row with avatar, name, a display-only score, and accept
 * and profile buttons. Callers fill the list through setDoctors, add or reset, and must set both
 * callbacks before rows can be tapped. Tapping the avatar, the name or the profile button sends
 * the doctor's id to iProfile with a null second argument. The accept button sends the id to
 * iAccept. add and reset notify the view of a full change, but setDoctors does not.
 */
package com.syvovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syvovan.R;
import com.syvovan.domain.Doctor;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.IDorfak2;
import com.syvovan.network.ImageLoaderHelper;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.ScoreView;
import com.syvovan.ui.TextView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Starts empty rather than null. setDoctors keeps a reference to the caller's list, so later
     * add and reset calls modify that same list.
     */
    private ArrayList<Doctor> doctors = new ArrayList<>();
    private IDorfak1 iAccept;
    private IDorfak2 iProfile;
    private ImageLoaderHelper imageLoaderHelper;

    public SuggestionAdapter(Context context) {
        this.context = context;
        imageLoaderHelper = new ImageLoaderHelper(context, false, true);
    }

    public ArrayList<Doctor> getDoctors() {
        return doctors;
    }

    /**
     * Does not notify the view, so the caller must call notifyDataSetChanged or the RecyclerView
     * keeps the old rows.
     */
    public void setDoctors(ArrayList<Doctor> doctors) {
        this.doctors = doctors;
    }

    public IDorfak1 getiAccept() {
        return iAccept;
    }

    public void setiAccept(IDorfak1 iAccept) {
        this.iAccept = iAccept;
    }

    public IDorfak2 getiProfile() {
        return iProfile;
    }

    public void setiProfile(IDorfak2 iProfile) {
        this.iProfile = iProfile;
    }

    /**
     * Clears in place and redraws every row; requires a non-null list.
     */
    public void reset() {
        doctors.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends after the existing rows in the given order, then refreshes the whole list rather
     * than only the inserted range.
     */
    public void add(ArrayList<Doctor> list) {
        doctors.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.suggestion_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Doctor doctor = doctors.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.tvName.setText(doctor.getName());

        // The score view is set up on every bind, with white color resources for the star
        // background and text and the score cast to float, so recycled rows never keep another
        // doctor's settings.
        viewHolder.vScore.setShowMode(true);
        viewHolder.vScore.setStarsBG(R.color.white);
        viewHolder.vScore.setTextColor(R.color.white);
        viewHolder.vScore.setScore((float) doctor.getScore());

        ImageLoader.getInstance().displayImage(doctor.getAvatarUrl(), viewHolder.imgAvatar);

        // Three views lead to the same profile call, each given a fresh listener that captures
        // this row's doctor; iProfile must be set before any tap.
        viewHolder.btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iProfile.call(doctor.getId(), null);
            }
        });

        viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iProfile.call(doctor.getId(), null);
            }
        });

        viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iProfile.call(doctor.getId(), null);
            }
        });

        // Only the doctor id is passed; iAccept must be set before the button is tapped.
        viewHolder.btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iAccept.call(doctor.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, possible after setDoctors(null), counts as no rows.
        if (doctors == null) {
            return 0;
        } else {
            return doctors.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        CircularImageView imgAvatar;
        TextView tvName;
        ScoreView vScore;
        RippleView btnAccept, btnProfile;

        ViewHolder(View itemView) {
            super(itemView);

            imgAvatar = itemView.findViewById(R.id.imgAvatar);
            tvName = itemView.findViewById(R.id.tvName);
            vScore = itemView.findViewById(R.id.vScore);
            btnAccept = itemView.findViewById(R.id.btnAccept);
            btnProfile = itemView.findViewById(R.id.btnProfile);
        }
    }

}
