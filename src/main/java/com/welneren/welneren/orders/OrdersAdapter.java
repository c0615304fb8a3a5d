/*
 * Binds a list of Order objects to order cards showing id, price, status and the order timestamp,
 * split into a date and a time. It colours the status text by its value. The list is held by
 * reference, so the owning activity adds items and notifies; this adapter only reads it. A card
 * tap reports the bound position and the order's user and order ids to the OnOrderClickListener
 * given at construction.
 */
package com.welneren.welneren.orders;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.welneren.welneren.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import models.Order;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.OrderViewHolder> {

    private final Context context;
    private final List<Order> orders;
    private final OnOrderClickListener listener;

    /**
     * Implemented by the screen hosting the list; it receives the ids needed to open one order.
     */
    public interface OnOrderClickListener {
        void onOrderSelected(int position, String userId, String orderId);
    }


    public OrdersAdapter(Context context, List<Order> orderList, OnOrderClickListener listener) {
        this.context = context;
        this.orders = orderList;
        this.listener = listener;
    }

    /**
     * Forwards the bound order's user and order ids together with the position captured when the
     * card was bound.
     */
    private void onItemClick(int position, Order item, View view) {
        listener.onOrderSelected(position, item.getUserId(), item.getOrderId());

    }

    /**
     * Parses the stored yyyy-MM-dd HH:mm:ss string and keeps only the day, abbreviated month and
     * year, in the device locale. A ParseException is logged and null is returned, which the bind
     * step passes straight to setText.
     */
    private String formatOrderDate(String date) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat destFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        Date d = null;
        try {
            d = sourceFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateDetailOrders = null;
        if (d != null) {
            dateDetailOrders = destFormat.format(d);
        }
        return dateDetailOrders;
    }

    /**
     * Same parse as formatOrderDate, but keeps a 12-hour clock with seconds and an am/pm marker:
     * 14:05:09 becomes 02:05:09 PM in an English locale.
     */
    private String formatOrderTime(String time) {
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat destFormat = new SimpleDateFormat("hh:mm:ss a", Locale.getDefault());
        Date d = null;
        try {
            d = sourceFormat.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String timeDetailOrders = null;
        if (d != null) {
            timeDetailOrders = destFormat.format(d);
        }
        return timeDetailOrders;
    }

    @Override
    public void onBindViewHolder(@NonNull OrdersAdapter.OrderViewHolder holder, int position) {
        final Order order = orders.get(position);
        // show_price_str is used as a format pattern with the price string as its single argument.
        holder.priceText.setText(String.format(context.getString(R.string.show_price_str), order.getTotalPrice()));
        holder.orderIdText.setText(order.getOrderId());
        holder.statusText.setText(order.getStatus());
        // Both helpers parse the same orderDate field, so one timestamp fills both the date and
        // the time views.
        String orderDetailDate = formatOrderDate(order.getOrderDate());
        String orderDetailTime = formatOrderTime(order.getOrderDate());
        holder.dateText.setText(orderDetailDate);
        holder.timeText.setText(orderDetailTime);
        // Each status picks its colour by an exact, case-sensitive match on the text just set. The
        // checks run in sequence, which matters only for Cancelled By User below.
        if (holder.statusText.getText().equals("Placed")) {
            holder.statusText.setTextColor(Color.BLUE);
        }
        if (holder.statusText.getText().equals("Processing")) {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.orange));
        }
        if (holder.statusText.getText().equals("Preparing")) {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.Goldenrod));
        }
        if (holder.statusText.getText().equals("Dispatched")) {
            holder.statusText.setTextColor(Color.parseColor("#800080"));
        }
        if (holder.statusText.getText().equals("Delivered")) {
            holder.statusText.setTextColor(Color.parseColor("#8bc34a"));
        }
        if (holder.statusText.getText().equals("Cancelled")) {
            holder.statusText.setTextColor(Color.RED);
        }
        // The only status whose text is replaced: it is shown in red with the cancelled string
        // resource, and the later checks compare against that new text.
        if (holder.statusText.getText().equals("Cancelled By User")) {
            holder.statusText.setTextColor(Color.RED);
            holder.statusText.setText(R.string.cancelled);
        }
        if (holder.statusText.getText().equals("Failed")) {
            holder.statusText.setTextColor(Color.RED);
        }
        if (holder.statusText.getText().equals("Refunded")) {
            holder.statusText.setTextColor(Color.RED);
        }

        // position is captured at bind time and passed unchanged to the listener on tap.
        holder.cardView.setOnClickListener(view -> onItemClick(position, order, view));
    }


    @NonNull
    @Override
    public OrdersAdapter.OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_orders_list, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * Looks up the card's views once per inflated item, so each bind only sets text, colours and
     * the click listener.
     */
    static class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView orderIdText, statusText, dateText, priceText, timeText;
        CardView cardView;

        OrderViewHolder(View itemView) {
            super(itemView);
            orderIdText = itemView.findViewById(R.id.tv_order_id);
            statusText = itemView.findViewById(R.id.tv_order_status);
            dateText = itemView.findViewById(R.id.tv_order_date);
            priceText = itemView.findViewById(R.id.tv_order_price);
            timeText = itemView.findViewById(R.id.tv_order_time);
            cardView = itemView.findViewById(R.id.card_view_cart);
        }
    }
}
