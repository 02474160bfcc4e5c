/*
 * Shows a list of orders in a RecyclerView, one last_order_item row per order, with specialty
 * title, creation date, status text, customer name, address and customer avatar. Callers fill it
 * through reset and add, which both redraw the whole list. Binding colours the status label by
 * order status and wires three taps: the row goes to the IDorfak1 callback, and the name or avatar
 * opens CustomerActivity. The context given to the constructor must be a DorfakActivity, since the
 * name and avatar taps cast it to one.
 */
package com.syvovan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvovan.CustomerActivity;
import com.syvovan.DorfakActivity;
import com.syvovan.R;
import com.syvovan.domain.Customer;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.Order;
import com.syvovan.domain.OrderStatus;
import com.syvovan.ui.TextView;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LastOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private ArrayList<Order> orders = new ArrayList<>();
	/**
	 * Receives the tapped order from a row click; it must be set through setiOrder before the
	 * first tap, since the click handler calls it without a null check.
	 */
	private IDorfak1 iOrder;
	private ImageLoader imageLoader;

	public IDorfak1 getiOrder() {
		return iOrder;
	}

	public void setiOrder(IDorfak1 iOrder) {
		this.iOrder = iOrder;
	}

	public LastOrderAdapter(Context context) {
		this.context = context;
		// Uses the library's process-wide ImageLoader instance rather than a loader of its own.
		imageLoader = ImageLoader.getInstance();
	}

	public void reset() {
		orders.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends rather than replaces, so a caller that reloads should call reset first; passing
	 * orders already held adds them again as duplicate rows.
	 */
	public void add(ArrayList<Order> orders) {
		this.orders.addAll(orders);
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.last_order_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final Order order = orders.get(position);
		final ViewHolder viewHolder = (ViewHolder) holder;

		viewHolder.tvTitle.setText(order.getSpecialityTitle());
		viewHolder.tvDate.setText(order.getpCreateDatetime());
		viewHolder.tvStatus.setText(order.getpOrderStatus());
		viewHolder.tvName.setText(order.getCustomerName());
		viewHolder.tvAddress.setText(order.getAddress());
		// Each of the four handled statuses picks its own background with white text; the label
		// text itself comes from getpOrderStatus, set above.
		if (order.getOrderStatus() == OrderStatus.NEW) {
			viewHolder.tvStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_active));
			viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.white));
		} else if (order.getOrderStatus() == OrderStatus.CANCELED) {
			viewHolder.tvStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_de_active));
			viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.white));
		} else if (order.getOrderStatus() == OrderStatus.IN_PROGRESS) {
			viewHolder.tvStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_in_rogress));
			viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.white));
		} else if (order.getOrderStatus() == OrderStatus.DONE) {
			viewHolder.tvStatus.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_done));
			viewHolder.tvStatus.setTextColor(ContextCompat.getColor(context, R.color.white));
		}
		// The stored avatar name is turned into a full URL by Customer.getAvatarUrl and the
		// library loads it into the circular image view.
		imageLoader.displayImage(Customer.getAvatarUrl(order.getCustomerAvatarName()), viewHolder.imgAvatar);

		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				iOrder.call(order);
			}
		});
		// Name and avatar taps do the same thing: open CustomerActivity with this order's id, with
		// the adapter's context cast to DorfakActivity.
		viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new CustomerActivity().openActivity((DorfakActivity) context, order.getId());
			}
		});
		viewHolder.imgAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new CustomerActivity().openActivity((DorfakActivity) context, order.getId());
			}
		});

	}

	@Override
	public int getItemCount() {
		// The list is created with the adapter and only ever cleared, so in practice this returns
		// its size.
		if (orders == null)
			return 0;
		else
			return orders.size();
	}

	/**
	 * Looks up the row's views once when the row is inflated, so each bind reuses them instead of
	 * searching the layout again.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {
		TextView tvTitle;
		TextView tvDate;
		TextView tvStatus;
		TextView tvName;
		TextView tvAddress;
		CircularImageView imgAvatar;

		ViewHolder(View view) {
			super(view);
			tvTitle = view.findViewById(R.id.tvTitle);
			tvDate = view.findViewById(R.id.tvDate);
			tvStatus = view.findViewById(R.id.tvStatus);
			imgAvatar = view.findViewById(R.id.imgAvatar);
			tvName = view.findViewById(R.id.tvName);
			tvAddress = view.findViewById(R.id.tvAddress);

		}
	}
}
