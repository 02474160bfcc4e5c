/*
 * Lists order notifications in a RecyclerView, one notification_item row per Order. For each row
 * it picks a status dot, a check icon and whether the accept and directions actions show, from the
 * order's status, its log type and whether it is assigned to the signed-in user. Rows are filled
 * through reset and add, which redraw the whole list. Taps go out four ways: the title to the
 * iOrder callback, the accept button to iFastAcceptance, the customer name or avatar to
 * CustomerActivity, and the directions button to a map link from the current location to the
 * order's coordinates.
 */
package com.syvovan.adapter;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvovan.CustomerActivity;
import com.syvovan.DorfakActivity;
import com.syvovan.R;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Customer;
import com.syvovan.domain.IDorfak1;
import com.syvovan.domain.Order;
import com.syvovan.domain.OrderStatus;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.TextView;
import com.syvovan.utils.LocationHelper;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private ArrayList<Order> orders = new ArrayList<>();
	private ImageLoader imageLoader;
	private IDorfak1 iOrder;
	/**
	 * Receives the order when its accept button is tapped; only NEW orders without the suggest log
	 * type show that button.
	 */
	private IDorfak1 iFastAcceptance;

	public IDorfak1 getiOrder() {
		return iOrder;
	}

	public void setiOrder(IDorfak1 iOrder) {
		this.iOrder = iOrder;
	}

	public IDorfak1 getiFastAcceptance() {
		return iFastAcceptance;
	}

	public void setiFastAcceptance(IDorfak1 iFastAcceptance) {
		this.iFastAcceptance = iFastAcceptance;
	}

	public NotificationAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}

	public void reset() {
		orders.clear();
		notifyDataSetChanged();
	}

	/**
	 * Appends to the orders already held; call reset first to replace them, or a reloaded page
	 * shows twice.
	 */
	public void add(ArrayList<Order> orders) {
		this.orders.addAll(orders);
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final Order order = orders.get(position);
		final ViewHolder viewHolder = (ViewHolder) holder;
		// The title joins parent and child specialty with a comma, for example "A, B" for parent A
		// and specialty B.
		viewHolder.tvTitle.setText(order.getParentSpecialityTitle() + ", " + order.getSpecialityTitle());
		viewHolder.tvAddress.setText(order.getAddress());
		viewHolder.tvDate.setText(order.getpCreateDatetime());
		// getOrderStatus must not be null here, since equals is called on its result.
		if (order.getOrderStatus().equals(OrderStatus.NEW)) {
			// A NEW order logged as REQUEST_SUGGEST_DOCTOR gets the green dot and double check and
			// hides both actions; the null check sends orders without a log type to the else path.
			if (order.getLogType() != null
					&& order.getLogType().equals(Order.REQUEST_SUGGEST_DOCTOR)) {
				viewHolder.imgStatus.setImageResource(R.drawable.checkbox_blank_circle_green_50dp);
				viewHolder.imgSuggest.setImageResource(R.drawable.ic_check_all_24dp);
				viewHolder.btnAccept.setVisibility(View.GONE);
				viewHolder.btnDirection.setVisibility(View.GONE);
				viewHolder.spliter.setVisibility(View.GONE);
			} else {
				// Any other NEW order is the only case that shows accept, directions and the
				// spliter view between them.
				viewHolder.imgStatus.setImageResource(R.drawable.checkbox_blank_circle_red_50dp);
				viewHolder.imgSuggest.setImageResource(R.drawable.ic_check_24dp);
				viewHolder.btnAccept.setVisibility(View.VISIBLE);
				viewHolder.btnDirection.setVisibility(View.VISIBLE);
				viewHolder.spliter.setVisibility(View.VISIBLE);
			}
		} else if (order.getOrderStatus() == OrderStatus.IN_PROGRESS) {
			// The order's doctor id is compared with the stored user id: a match gets green and a
			// plain double check, any other doctor gets red and a red double check.
			if (order.getDoctorId() == Persistence.getUserId(context)) {
				viewHolder.imgStatus.setImageResource(R.drawable.checkbox_blank_circle_green_50dp);
				viewHolder.imgSuggest.setImageResource(R.drawable.ic_check_all_24dp);
			} else {
				viewHolder.imgStatus.setImageResource(R.drawable.checkbox_blank_circle_red_50dp);
				viewHolder.imgSuggest.setImageResource(R.drawable.ic_check_all_red_24dp);
			}
			viewHolder.btnAccept.setVisibility(View.GONE);
			viewHolder.btnDirection.setVisibility(View.GONE);
			viewHolder.spliter.setVisibility(View.GONE);
		} else {
			viewHolder.imgStatus.setImageResource(R.drawable.checkbox_blank_circle_red_50dp);
			viewHolder.imgSuggest.setImageResource(R.drawable.ic_check_red_24dp);
			viewHolder.btnAccept.setVisibility(View.GONE);
			viewHolder.btnDirection.setVisibility(View.GONE);
			viewHolder.spliter.setVisibility(View.GONE);
		}

		// CANCELED, DONE and FAILED share the last branch, so a recycled row keeps no actions.
		// setiOrder, and setiFastAcceptance for btnAccept, must be called before the first tap.
		viewHolder.tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				iOrder.call(order);
			}
		});

		viewHolder.tvName.setText(order.getCustomerName());
		// The stored avatar name becomes a full URL through Customer.getAvatarUrl and the library
		// loads it into the circular image view.
		imageLoader.displayImage(Customer.getAvatarUrl(order.getCustomerAvatarName()), viewHolder.imgAvatar);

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
		viewHolder.btnDirection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LocationListener locationListener = new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						String uri;
						uri = "http://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude()
								+ "&daddr="
								+ order.getLat() + "," + order.getLng();
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
					}

					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
					}

					@Override
					public void onProviderEnabled(String provider) {
					}

					@Override
					public void onProviderDisabled(String provider) {
					}
				};
				// The location returned here must not be null, since its coordinates are read at
				// once to build the link.
				Location location = LocationHelper.getAvailableLocation(context, locationListener);
				// With the device at 35.7,51.4 and the order at 35.8,51.5 the link ends
				// saddr=35.7,51.4&daddr=35.8,51.5, start first and destination second.
				String uri = "http://maps.google.com/maps?saddr=" + location.getLatitude() + "," + location.getLongitude()
						+ "&daddr=" + order.getLat() + "," + order.getLng();
				// An ACTION_VIEW intent on the link lets the system choose a maps app or browser
				// to open it.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
				context.startActivity(intent);
			}
		});
		viewHolder.btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				iFastAcceptance.call(order);
			}
		});
	}

	@Override
	public int getItemCount() {
		if (orders == null)
			return 0;
		else
			return orders.size();
	}

	/**
	 * Caches the row's views at inflation; tvTitle, btnAccept and btnDirection are RippleView, so
	 * the click listeners set during binding go on those views.
	 */
	private class ViewHolder extends RecyclerView.ViewHolder {
		RippleView tvTitle;
		TextView tvName;
		TextView tvDate;
		ImageView imgStatus;
		ImageView imgSuggest;
		TextView tvAddress;
		RippleView btnAccept;
		RippleView btnDirection;
		CircularImageView imgAvatar;
		View spliter;

		ViewHolder(View view) {
			super(view);
			tvTitle = view.findViewById(R.id.tvTitle);
			tvAddress = view.findViewById(R.id.tvAddress);
			btnDirection = view.findViewById(R.id.btnDirection);
			btnAccept = view.findViewById(R.id.btnAccept);
			imgAvatar = view.findViewById(R.id.imgAvatar);
			tvName = view.findViewById(R.id.tvName);
			imgStatus = view.findViewById(R.id.imgStatus);
			imgSuggest = view.findViewById(R.id.imgSuggest);
			spliter = view.findViewById(R.id.spliter);
			tvDate = view.findViewById(R.id.tvDate);
		}
	}
}
