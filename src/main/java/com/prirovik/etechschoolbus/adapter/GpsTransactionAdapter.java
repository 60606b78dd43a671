/*
 * Supplies a RecyclerView with one card per live GPS reading from the list given to the
 * constructor. onCreateViewHolder inflates the card layout and MyViewHolder looks up its views
 * once; onBindViewHolder then fills the texts, hides the idle-AC and violation lines when they
 * carry no value, picks a coloured bus icon from the reading's age and speed, and wires the map
 * and navigation buttons. getItemCount reports the list size, so the list must be non-null before
 * the RecyclerView first asks for it.
 */
package com.prirovik.etechschoolbus.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovik.etechschoolbus.LiveMapsActivity;
import com.prirovik.etechschoolbus.R;
import com.prirovik.etechschoolbus.data.GpsTransactionLive;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GpsTransactionAdapter extends RecyclerView.Adapter<GpsTransactionAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied; changes appear only after the caller notifies the adapter.
     */
    private List<GpsTransactionLive> mDataset;
    /**
     * Used for drawables, the toast and starting activities; inflation uses the parent's context
     * instead.
     */
    private Context context;

    /**
     * Returns null for a null or non-matching string rather than throwing, since
     * SimpleDateFormat.parse with a ParsePosition reports failure by returning null; the formatter
     * is lenient and uses the default time zone.
     */
    private Date stringToDate(String DateString, String dateFormat) {
        if (DateString == null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(dateFormat);
        return simpledateformat.parse(DateString, pos);
    }

    /**
     * Caches every card view once so that binding never repeats the id lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView cardVehNumber, cardTimestamp, cardLocation, cardSpeed, cardAcTime, cardViolations, cardRouteName, cardUpdateStatus, cardRouteType;
        public ImageView cardIcon, cardImgLiveMap, cardImgNavigate;

        public MyViewHolder(View view) {
            super(view);
            cardVehNumber = (TextView) view.findViewById(R.id.cardVehNumber);
            cardTimestamp = (TextView) view.findViewById(R.id.cardTimestamp);
            cardLocation = (TextView) view.findViewById(R.id.cardLocation);
            cardSpeed = (TextView) view.findViewById(R.id.cardSpeed);
            cardAcTime = (TextView) view.findViewById(R.id.cardAcTime);
            cardViolations = (TextView) view.findViewById(R.id.cardViolations);
            cardIcon = (ImageView) view.findViewById(R.id.vehIcon);
            cardRouteName = (TextView) view.findViewById(R.id.cardRouteName);
            cardImgLiveMap = (ImageView) view.findViewById(R.id.cardImgLiveMap);
            cardImgNavigate = (ImageView) view.findViewById(R.id.cardImgNavigate);
            cardUpdateStatus=(TextView)view.findViewById(R.id.cardUpdateStatus);
            cardRouteType=(TextView)view.findViewById(R.id.cardRouteType);
        }
    }

    public GpsTransactionAdapter(List<GpsTransactionLive> myDataset, Context context) {
        mDataset = myDataset;
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public GpsTransactionAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        CardView v = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardgpslayout, parent, false);
        MyViewHolder vh = new MyViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {

            // The whole bind sits in one try, so an exception on any line leaves the rest of the
            // card as the recycled holder last had it.
            final GpsTransactionLive gpsTransactionLive = mDataset.get(position);

            holder.cardVehNumber.setText(gpsTransactionLive.getVehNumber());
            holder.cardRouteName.setText(gpsTransactionLive.getRouteName());
            holder.cardTimestamp.setText("Time: " + gpsTransactionLive.getGptTimestamp());
            holder.cardLocation.setText("Location: " + gpsTransactionLive.getLocation());
            holder.cardSpeed.setText("Speed: " + gpsTransactionLive.getSpeed() + " KMPH");
            holder.cardAcTime.setText("Idle-AC Time: " + gpsTransactionLive.getAcTime() + " mins(s)");
            holder.cardUpdateStatus.setText(gpsTransactionLive.getUpdateStatus());
            holder.cardRouteType.setText(gpsTransactionLive.getRouteType());

            try {
                // Visibility is set in both directions because holders are recycled; a line hidden
                // for one reading would otherwise stay hidden for the next.
                if (gpsTransactionLive.getAcTime() == null || gpsTransactionLive.getAcTime().isEmpty() || gpsTransactionLive.getAcTime().equals("-")) {
                    holder.cardAcTime.setVisibility(View.GONE);
                } else {
                    holder.cardAcTime.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // A failure in this check hides the line rather than aborting the rest of the
                // card.
                e.printStackTrace();
                holder.cardAcTime.setVisibility(View.GONE);
            }

            holder.cardViolations.setText("Violations: " + gpsTransactionLive.getViolations());
            // Empty or "-" violations hide the line; the text is still set first so it is ready
            // whenever the line is shown.
            if (gpsTransactionLive.getViolations().isEmpty() || gpsTransactionLive.getViolations().equals("-")) {
                holder.cardViolations.setVisibility(View.GONE);
            } else {
                holder.cardViolations.setVisibility(View.VISIBLE);
            }
            // A timestamp that is null or does not match dd-MM-yyyy HH:mm:ss yields null here and
            // counts as now, as on the dashboard.
            final Date timestamp = stringToDate(gpsTransactionLive.getGptTimestamp(), "dd-MM-yyyy HH:mm:ss");
            final Date now = new Date();
            // Whole hours since the reading, truncated: 4 h 59 min gives 4, while 5 h 10 min gives
            // 5 and turns the icon red.
            final Long hrs = timestamp == null ? 0L : (now.getTime() - timestamp.getTime()) / (1000 * 60 * 60);

            // Order matters: age beats speed, and "0" is checked before "-1", so each reading gets
            // exactly one of the four icons; unlike the list adapter, the location text is not
            // checked for a missing fix.
            if (hrs > 4) {
                //RED-no signal
                holder.cardIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.schoolbus_r));
            } else if (gpsTransactionLive.getSpeed().equals("0")) {
                //YELLOW-STOPPED
                holder.cardSpeed.setText("Speed: " + gpsTransactionLive.getSpeed() + " for " + gpsTransactionLive.getStoppage() + " min(s)");
                holder.cardIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.schoolbus_y));
            } else if (gpsTransactionLive.getSpeed().equals("-1")) {

                //ORANGE-no GPS signal
                holder.cardSpeed.setText("Speed: -");
                holder.cardIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.schoolbus_o));
            } else {
                //GREEN-RUNNING
                holder.cardIcon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.schoolbus_g));
            }

            // Reassigned on each bind so a recycled card opens the reading it now shows; this
            // bundle also carries the timestamp.
            holder.cardImgLiveMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "Loading Google Map..", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(context, LiveMapsActivity.class);
                    Bundle extras = new Bundle();
                    extras.putString("lat", gpsTransactionLive.getGptLat());
                    extras.putString("lng", gpsTransactionLive.getGptLng());
                    extras.putString("vehNumber", gpsTransactionLive.getVehNumber());
                    extras.putInt("vehId", gpsTransactionLive.getVehId());
                    extras.putString("location", gpsTransactionLive.getLocation());
                    extras.putString("timestamp", gpsTransactionLive.getGptTimestamp());
                    intent.putExtra("data", extras);
                    context.startActivity(intent);
                }
            });
            holder.cardImgNavigate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bus coordinates are sent as the saddr start, and the literal text
                    // My+Location is sent as the daddr destination.
                    String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=My+Location&saddr=%s,%s", gpsTransactionLive.getGptLat(), gpsTransactionLive.getGptLng());
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                    // Pins the intent to the Google Maps app's activity; startActivity throws
                    // ActivityNotFoundException if that component is absent.
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    context.startActivity(intent);
                }
            });
        } catch (Exception e) {
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts the list as it is now; a null list given to the constructor throws here.
        return mDataset.size();
    }
}
