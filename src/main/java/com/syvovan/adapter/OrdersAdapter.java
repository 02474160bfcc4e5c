/*
 * Feeds a RecyclerView from an appendable list of orders. Callers clear the list with reset and
 * append pages with add, and each bind reads one Order by position into the holder type created
 * for the current status. Tapping a doctor's name or avatar opens that doctor's profile, casting
 * the adapter's context to DorfakActivity. Tapping an order title or suggestion count passes the
 * order's string form to the IDorfak1 callback. So setiOrder must be called before such taps in
 * the NEW or other-status layouts, and the context must be a DorfakActivity wherever doctor rows
 * appear.
 */
package com.syvovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvovan.DoctorProfileActivity;
import com.syvovan.DorfakActivity;
import com.syvovan.R;
import com.syvovan.domain.Doctor;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.Order;
import com.syvovan.domain.OrderStatus;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.ScoreView;
import com.syvovan.ui.TextView;
import com.syvovan.utils.StringHelper;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Shows orders in one of three row layouts picked by `status`. Null shows every order with a
 * colored status badge, NEW shows suggestion counts, and any other value shows the assigned
 * doctor. `getItemViewType` follows `status`, so all rows of one adapter share a single layout, and
 * after `setStatus` rows are made anew for the new layout.
 */
public class OrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to load badge drawables and colors. It is also cast to DorfakActivity when a doctor row
     * is tapped, so for those taps it must be that activity type.
     */
    private Context context;

    /**
     * Positions from the RecyclerView index straight into this list. It is only cleared or
     * appended to in place, never replaced.
     */
    private ArrayList<Order> orders = new ArrayList<>();

    /**
     * One value for the whole adapter, not per row. In the null layout, each row's own status
     * comes from its Order instead.
     */
    private OrderStatus status = null;

    /**
     * Receives order.toString() when a title or the suggestion count is tapped. It is called
     * without a check, so it must be set before those taps.
     */
    private IDorfak1 iOrder;

    /**
     * The shared Universal Image Loader instance; it loads doctor avatars asynchronously into row
     * image views.
     */
    private ImageLoader imageLoader;

    /**
     * Leaves status null, so every row uses the all-orders layout with a status badge.
     */
    public OrdersAdapter(Context context) {

        this.context = context;

        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Passing NEW gives the suggestion-count layout; any other non-null value gives the
     * assigned-doctor layout.
     */
    public OrdersAdapter(Context context, OrderStatus status) {

        this.context = context;

        this.status = status;

        imageLoader = ImageLoader.getInstance();
    }

    public OrderStatus getStatus() {
        return status;
    }

    /**
     * Binding casts holders by status, so the new value must be in place before the rebind that
     * notifyDataSetChanged triggers. The changed view type makes the RecyclerView ask for holders
     * of the new class.
     */
    public void setStatus(OrderStatus status) {
        this.status = status;

        notifyDataSetChanged();
    }

    public IDorfak1 getiOrder() {
        return iOrder;
    }

    public void setiOrder(IDorfak1 iOrder) {
        this.iOrder = iOrder;
    }

    public void reset() {

        // Empties the same list object in place, so later add calls append to a fresh start.
        if (orders != null) orders.clear();

        notifyDataSetChanged();
    }

    /**
     * Appends to the end and redraws.
     */
    public void add(ArrayList<Order> orders) {

        // Nothing checks whether an order is already present, so adding the same page twice shows
        // its orders twice.
        this.orders.addAll(orders);

        notifyDataSetChanged();
    }

    /**
     * One view type for each layout that `status` picks.
     */
    @Override
    public int getItemViewType(int position) {
        // Ignores position. For example, status null gives 0, NEW gives 1 and IN_PROGRESS gives 2
        // for every row.
        return status == null ? 0 : status == OrderStatus.NEW ? 1 : 2;
    }

    /**
     * `viewType` matches `status`, which picks the layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Branches on status rather than on viewType; the two agree because getItemViewType
        // derives from status as well.
        if (status == null) {

            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item, parent, false);

            return new ViewHolderOrder(itemLayoutView);
        } else if (status == OrderStatus.NEW) {

            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_new_item, parent, false);

            return new ViewHolderOrderNew(itemLayoutView);
        } else {

            View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_in_progress_item, parent, false);

            return new ViewHolderOrderINProgress(itemLayoutView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Final so the click listeners below capture the order bound at this moment.
        final Order order = orders.get(position);

        if (status == null) {

            // This cast holds because onCreateViewHolder builds ViewHolderOrder whenever status is
            // null.
            final ViewHolderOrder viewHolderOrder = (ViewHolderOrder) holder;

            // Joins the parent and child specialty titles with a bare comma; "A" and "B" become
            // "A,B".
            viewHolderOrder.tvTitle.setText(order.getParentSpecialityTitle() + "," + order.getSpecialityTitle());
            viewHolderOrder.tvDate.setText(order.getpCreateDatetime());
            // The badge text comes from getpOrderStatus, while the badge color below is chosen
            // from the enum getOrderStatus.
            viewHolderOrder.tvStatus.setText(order.getpOrderStatus());
            // Each of the four statuses gets its own background drawable, all with white text.
            if (order.getOrderStatus() == OrderStatus.NEW) {
                viewHolderOrder.tvStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_active));
                viewHolderOrder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else if (order.getOrderStatus() == OrderStatus.CANCELED) {
                viewHolderOrder.tvStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_de_active));
                viewHolderOrder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else if (order.getOrderStatus() == OrderStatus.IN_PROGRESS) {
                viewHolderOrder.tvStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_in_rogress));
                viewHolderOrder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else if (order.getOrderStatus() == OrderStatus.DONE) {
                viewHolderOrder.tvStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_done));
                viewHolderOrder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.white));
            }

            // A doctor id of zero hides the whole doctor block; any other id fills it and shows
            // it.
            if (order.getDoctorId() != 0) {

                viewHolderOrder.flDoctor.setVisibility(View.VISIBLE);

                viewHolderOrder.tvName.setText(order.getDoctorName());
                viewHolderOrder.vScore.setShowMode(true);
                viewHolderOrder.vScore.setStarsBG(R.color.white);
                viewHolderOrder.vScore.setTextColor(R.color.white);
                // The star view gets the score as a float, and tvScore shows the same value as
                // text through string concatenation.
                viewHolderOrder.vScore.setScore((float) order.getDoctorScore());
                viewHolderOrder.tvScore.setText(order.getDoctorScore() + "");
                viewHolderOrder.vScore.setiDorfak1(null);
                // Doctor.getImgUrl turns the stored avatar name into the address the loader
                // fetches.
                imageLoader.displayImage(Doctor.getImgUrl(order.getDoctorAvatarName()), viewHolderOrder.imgAvatar);

                // Listeners are set again on every bind, replacing those from the recycled view,
                // so a tap opens the doctor of the order currently shown.
                viewHolderOrder.tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        new DoctorProfileActivity().openActivity((DorfakActivity) context, order.getDoctorId());
                    }
                });

                viewHolderOrder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        new DoctorProfileActivity().openActivity((DorfakActivity) context, order.getDoctorId());
                    }
                });
            } else {

                // GONE rather than INVISIBLE, so the row collapses to the order details when no
                // doctor is assigned.
                viewHolderOrder.flDoctor.setVisibility(View.GONE);
            }
        } else if (status == OrderStatus.NEW) {

            // This cast is valid because status NEW always produces ViewHolderOrderNew.
            ViewHolderOrderNew viewHolderOrderNew = (ViewHolderOrderNew) holder;

            viewHolderOrderNew.tvTitle.setText(order.getParentSpecialityTitle() + "," + order.getSpecialityTitle());
            viewHolderOrderNew.tvDate.setText(order.getpCreateDatetime());
            // StringHelper.formatNumber turns the suggestion count into the button label.
            viewHolderOrderNew.btnCount.setText(StringHelper.formatNumber(order.getSuggestCount()));

            // The count button and the title both forward the same order string to iOrder.
            viewHolderOrderNew.btnCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    iOrder.call(order.toString());
                }
            });

            viewHolderOrderNew.tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    iOrder.call(order.toString());
                }
            });
        } else {

            // Reached for any non-null status other than NEW.
            ViewHolderOrderINProgress viewHolderOrderINProgress = (ViewHolderOrderINProgress) holder;

            viewHolderOrderINProgress.tvTitle.setText(order.getParentSpecialityTitle() + "," + order.getSpecialityTitle());
            // Unlike the all-orders layout, the doctor fields here are filled without checking the
            // doctor id.
            viewHolderOrderINProgress.tvName.setText(order.getDoctorName());
            viewHolderOrderINProgress.vScore.setShowMode(true);
            viewHolderOrderINProgress.vScore.setStarsBG(R.color.white);
            viewHolderOrderINProgress.vScore.setTextColor(R.color.white);
            viewHolderOrderINProgress.vScore.setScore((float) order.getDoctorScore());
            viewHolderOrderINProgress.tvScore.setText(order.getDoctorScore() + "");
            viewHolderOrderINProgress.vScore.setiDorfak1(null);

            viewHolderOrderINProgress.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new DoctorProfileActivity().openActivity((DorfakActivity) context, order.getDoctorId());
                }
            });

            viewHolderOrderINProgress.imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new DoctorProfileActivity().openActivity((DorfakActivity) context, order.getDoctorId());
                }
            });

            imageLoader.displayImage(Doctor.getImgUrl(order.getDoctorAvatarName()), viewHolderOrderINProgress.imgAvatar);

            // Title taps forward to iOrder just as in the NEW layout, while name and avatar taps
            // open the doctor profile.
            viewHolderOrderINProgress.tvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    iOrder.call(order.toString());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 on an empty list, which shows no rows.
        return orders == null ? 0 : orders.size();
    }

    /**
     * Holder for the null-status layout. Views are looked up once per inflation, not on every
     * bind; flDoctor wraps the doctor parts that the doctor id shows or hides.
     */
    private class ViewHolderOrder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvDate;
        private TextView tvStatus;
        private CircularImageView imgAvatar;
        private TextView tvName;
        private ScoreView vScore;
        private TextView tvScore;
        private FrameLayout flDoctor;

        ViewHolderOrder(View v) {

            super(v);

            tvTitle = (TextView) v.findViewById(R.id.tvTitle);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            tvStatus = (TextView) v.findViewById(R.id.tvStatus);
            imgAvatar = (CircularImageView) v.findViewById(R.id.imgAvatar);
            tvName = (TextView) v.findViewById(R.id.tvName);
            vScore = (ScoreView) v.findViewById(R.id.vScore);
            tvScore = (TextView) v.findViewById(R.id.tvScore);
            flDoctor = (FrameLayout) v.findViewById(R.id.flDoctor);
        }
    }

    /**
     * Holder for the NEW layout. Title and count are RippleViews because both take taps.
     */
    private class ViewHolderOrderNew extends RecyclerView.ViewHolder {

        private RippleView tvTitle;
        private TextView tvDate;
        private RippleView btnCount;

        ViewHolderOrderNew(View v) {

            super(v);

            tvTitle = (RippleView) v.findViewById(R.id.tvTitle);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
            btnCount = (RippleView) v.findViewById(R.id.btnCount);
        }
    }

    /**
     * Holder for the other-status layout; it has no date field and always shows the doctor.
     */
    private class ViewHolderOrderINProgress extends RecyclerView.ViewHolder {

        private RippleView tvTitle;
        private CircularImageView imgAvatar;
        private RippleView tvName;
        private ScoreView vScore;
        private TextView tvScore;

        ViewHolderOrderINProgress(View v) {

            super(v);

            tvTitle = (RippleView) v.findViewById(R.id.tvTitle);
            imgAvatar = (CircularImageView) v.findViewById(R.id.imgAvatar);
            tvName = (RippleView) v.findViewById(R.id.tvName);
            vScore = (ScoreView) v.findViewById(R.id.vScore);
            tvScore = (TextView) v.findViewById(R.id.tvScore);
        }
    }
}
