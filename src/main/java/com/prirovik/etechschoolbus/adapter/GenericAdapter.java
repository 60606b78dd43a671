/*
 * Binds rows of a single ListView adapter for four kinds of item, choosing the branch by the
 * runtime type of the item at each position: live GPS readings, routes, geofences and
 * notifications. Each branch inflates the one layout passed to the constructor when no recycled
 * view is offered, caches its child views in a static holder stored as the view's tag, then fills
 * the texts and attaches click handlers that open map screens or a dialog. The GPS branch also
 * ages the reading through stringToDate to pick a status icon. Exceptions raised while building a
 * row are caught and the row view is returned as it stands.
 */
package com.prirovik.etechschoolbus.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirovik.etechschoolbus.LiveMapsActivity;
import com.prirovik.etechschoolbus.MapsPickupDropActivity;
import com.prirovik.etechschoolbus.MapsRouteActivity;
import com.prirovik.etechschoolbus.PickupDropPoints;
import com.prirovik.etechschoolbus.R;
import com.prirovik.etechschoolbus.data.GeofenceData;
import com.prirovik.etechschoolbus.data.GpsTransactionLive;
import com.prirovik.etechschoolbus.data.NotificationData;
import com.prirovik.etechschoolbus.data.Routes;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Generic over the item type only to satisfy ArrayAdapter; getView itself dispatches with
 * instanceof, so items of any other type get the recycled view back unchanged, or null when none
 * was offered.
 */
public class GenericAdapter<T> extends ArrayAdapter<T>
{
    /**
     * One layout is inflated for every row whatever the item type, so the caller must pass a
     * layout holding the view ids that the item's branch looks up.
     */
    int layoutResourceId;
    /**
     * Must be an Activity: inflation casts it to get the layout inflater, and it also supplies the
     * drawables and starts the map screens.
     */
    public Context context;
    /**
     * getView indexes this by position; it is the same list object the constructor receives and
     * hands to the superclass.
     */
    ArrayList<T> list=new ArrayList<T>();

    //constructor
    public GenericAdapter(Context context, int layoutResourceId, ArrayList<T> list) {
        super(context, layoutResourceId, list);

        this.layoutResourceId=layoutResourceId;
        this.context=context;
        this.list=list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Outer guard: any exception not caught inside a branch, such as a failed cast of a
        // recycled view's tag, ends here and returns whatever view is in hand.
        try {
            // Dispatch is per position, but a recycled view keeps the holder of the branch that
            // created it; the tag casts below assume recycled rows come from the same branch, so
            // each list is expected to hold one item type.
            if (list.get(position) instanceof GpsTransactionLive)
            {
                GpsLiveHolder holder_gps = null;

                // A null convertView means no row is available for reuse, so the layout is
                // inflated and its holder built once; later binds reuse that holder through the
                // tag.
                if (convertView == null)
                {
                    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                    convertView = inflater.inflate(layoutResourceId, parent, false);

                    try {
                        holder_gps = new GpsLiveHolder();
                        holder_gps.timestamp = (TextView) convertView
                                .findViewById(R.id.timestamp);
                        holder_gps.vehNumber = (TextView) convertView
                                .findViewById(R.id.vehNumber);
                        holder_gps.vehName = (TextView) convertView
                                .findViewById(R.id.vehName);
                        holder_gps.location = (TextView) convertView
                                .findViewById(R.id.location);
                        holder_gps.violation = (TextView) convertView
                                .findViewById(R.id.violation);
                        holder_gps.speed=(TextView) convertView
                                .findViewById(R.id.speed);
                        holder_gps.icon=(ImageView) convertView
                                .findViewById(R.id.vehIcon);
                        holder_gps.liveMap=(ImageView)convertView
                                .findViewById(R.id.imgLiveMap);
                        holder_gps.navigation=(ImageView)convertView
                                .findViewById(R.id.imgNavigate);
                        // Storing the holder as the tag lets later calls skip every findViewById
                        // lookup.
                        convertView.setTag(holder_gps);

                    } catch (Exception e) {
                        // If building the holder fails, the freshly inflated view is returned with
                        // no data bound.
                        return convertView;
                    }
                }
                else
                {
                    holder_gps = (GpsLiveHolder)convertView.getTag();
                }

                try
                {
                    final GpsTransactionLive gpsTransactionLive = (GpsTransactionLive)list.get(position);

                    holder_gps.vehNumber.setText(gpsTransactionLive.getVehNumber());
                    // A route name, when present, replaces the vehicle name on the second line.
                    if(gpsTransactionLive.getRouteName()!=null){
                        holder_gps.vehName.setText("Route: "+gpsTransactionLive.getRouteName());
                    }else{
                        holder_gps.vehName.setText(gpsTransactionLive.getVehName());
                    }
                    holder_gps.timestamp.setText("Time: "+gpsTransactionLive.getGptTimestamp());
                    holder_gps.location.setText("Location: "+gpsTransactionLive.getLocation());
                    holder_gps.speed.setText("Speed: "+gpsTransactionLive.getSpeed() + " Kmph");
                    holder_gps.violation.setText(gpsTransactionLive.getViolations());
                    // A timestamp that does not match dd-MM-yyyy HH:mm:ss makes stringToDate
                    // yield null, and counts as now.
                    final Date timestamp=stringToDate(gpsTransactionLive.getGptTimestamp(),"dd-MM-yyyy HH:mm:ss");
                    final Date now=new Date();
                    // Whole hours since the reading: dividing by 3,600,000 ms truncates, so a
                    // reading 4 h 59 min old gives 4 and keeps a live icon, while 5 h 10 min gives
                    // 5 and crosses the threshold. A reading stamped in the future gives a
                    // negative count and is treated as fresh.
                    final Long hrs=timestamp==null ? 0L : (now.getTime()-timestamp.getTime())/(1000 * 60 * 60);

                    // Staleness is tested first, so an old reading shows the no-signal icon
                    // whatever its speed or location says, and the speed and location texts set
                    // above stay as given.
                    if(hrs>4)
                    {
                        //no signal
                        holder_gps.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.schoolbus_4));
                    }
                    else
                    {
                        // Speed text "-1", or a location equal to this exact text after trimming,
                        // selects the no-fix case, which blanks both the speed and location lines
                        // to a dash.
                        if(gpsTransactionLive.getSpeed().equals("-1") || gpsTransactionLive.getLocation().trim().equals("(9999.9999,9999.9999)"))
                        {
                            //no GPS signal
                            holder_gps.speed.setText("Speed: -");
                            holder_gps.location.setText("Location: -");
                            holder_gps.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.schoolbus_3));
                        }
                        else
                        {
                            // Speed is compared as text, so only exactly "0" counts as stopped;
                            // "0.0" would fall through to the running icon.
                            if(gpsTransactionLive.getSpeed().equals("0"))
                            {
                                //STOPPED
                                holder_gps.speed.setText("Speed: "+gpsTransactionLive.getSpeed() + " Kmph for "+gpsTransactionLive.getStoppage()+" min(s)");
                                holder_gps.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.schoolbus_2));
                            }
                            else
                            {
                                //RUNNING
                                holder_gps.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.schoolbus_1));
                            }
                        }
                    }

                    // Listeners are set on every bind, not once with the holder, so a recycled row
                    // opens the item it now shows, captured through the final local.
                    holder_gps.liveMap.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Toast.makeText(context, "Loading Google Map..", Toast.LENGTH_LONG).show();
                            Intent intent=new Intent(context, LiveMapsActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("lat",  gpsTransactionLive.getGptLat());
                            extras.putString("lng", gpsTransactionLive.getGptLng());
                            extras.putString("vehNumber", gpsTransactionLive.getVehNumber());
                            extras.putInt("vehId", gpsTransactionLive.getVehId());
                            extras.putString("location", gpsTransactionLive.getLocation());
                            // The values travel as one Bundle under the "data" extra, so the
                            // receiving screen must read that bundle rather than top-level extras.
                            intent.putExtra("data", extras);
                            context.startActivity(intent);
                        }
                    });

                    holder_gps.navigation.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The bus coordinates are inserted as given as the saddr start point
                            // of the Maps URL; no destination is supplied.
                            String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%s,%s", gpsTransactionLive.getGptLat(), gpsTransactionLive.getGptLng());
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                            // Naming the component sends the intent only to the Google Maps app's
                            // activity instead of letting the system choose a handler;
                            // startActivity throws ActivityNotFoundException if that component is
                            // absent.
                            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                            context.startActivity(intent);
                        }
                    });

                } catch (Exception e)
                {
                }
            }
            else if(list.get(position) instanceof Routes)
            {
                RouteHolder holder_route = null;

                // Same inflate-once, reuse-by-tag pattern as the GPS branch, with the route
                // holder.
                if (convertView == null)
                {
                    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                    convertView = inflater.inflate(layoutResourceId, parent, false);

                    try
                    {
                        holder_route = new RouteHolder();
                        holder_route.routeName = (TextView) convertView
                                .findViewById(R.id.routeName);
                        holder_route.imgDetails = (ImageView) convertView
                                .findViewById(R.id.imgDetails);
                        convertView.setTag(holder_route);
                    }
                    catch (Exception e)
                    {
                        return convertView;
                    }
                }
                else
                {
                    holder_route = (RouteHolder) convertView.getTag();
                }

                try
                {
                    final Routes route=(Routes)list.get(position);
                    // Shows the route name with the vehicle name in parentheses, e.g. "North (Bus
                    // 3)" for route North on Bus 3.
                    holder_route.routeName.setText(route.getRouteName()+" ("+route.getVehName()+")");

                    holder_route.imgDetails.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choices are matched back by their label text, so renaming an entry
                            // here also requires changing the comparisons in the click handler.
                            final CharSequence[] items = {"Show on Map","Show Pickup-Drop Points", "Cancel"};
                            // getContext returns the context given to the superclass, the same
                            // object stored in the context field.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setTitle("Route Options");
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(items[which].equals("Show on Map")) {
                                        Intent intent=new Intent(context, MapsRouteActivity.class);
                                        Bundle extras = new Bundle();
                                        // Both map options pass the route's id under the key
                                        // "gegId" inside the "data" bundle; only the target
                                        // activity differs.
                                        extras.putInt("gegId", route.getrId());
                                        intent.putExtra("data", extras);
                                        context.startActivity(intent);
                                    } else if(items[which].equals("Show Pickup-Drop Points")){
                                        Intent intent=new Intent(context, PickupDropPoints.class);
                                        Bundle extras = new Bundle();
                                        extras.putInt("gegId", route.getrId());
                                        intent.putExtra("data", extras);
                                        context.startActivity(intent);
                                    } else if(items[which].equals("Cancel")){
                                        // Picking a list item in an AlertDialog already closes it
                                        // by default; this dismiss does the same explicitly for
                                        // Cancel.
                                        dialog.dismiss();
                                    }
                                }
                            });
                            builder.show();
                        }
                    });




                }
                catch (Exception e)
                {

                }
            }
            else if(list.get(position) instanceof GeofenceData)
            {
                GeofenceHolder holder_geofence = null;

                // Same inflate-once, reuse-by-tag pattern, with the geofence holder.
                if (convertView == null)
                {
                    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                    convertView = inflater.inflate(layoutResourceId, parent, false);

                    try
                    {
                        holder_geofence = new GeofenceHolder();
                        holder_geofence.geoName = (TextView) convertView
                                .findViewById(R.id.geoName);
                        holder_geofence.btnGeoDetails=(Button)convertView
                                .findViewById(R.id.btnGeoDetails);
                        convertView.setTag(holder_geofence);
                    }
                    catch (Exception e)
                    {
                        return convertView;
                    }
                }
                else
                {
                    holder_geofence = (GeofenceHolder) convertView.getTag();
                }

                try
                {
                    final GeofenceData geofence=(GeofenceData)list.get(position);
                    holder_geofence.geoName.setText(geofence.getGeoName());

                    holder_geofence.btnGeoDetails.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Passes the geofence name and its points string unchanged to
                            // MapsPickupDropActivity in the "data" bundle.
                            Intent intent=new Intent(context, MapsPickupDropActivity.class);
                            Bundle extras = new Bundle();
                            extras.putString("geofence", geofence.getGeoName());
                            extras.putString("geopoints", geofence.getGeoPoints());
                            intent.putExtra("data", extras);
                            context.startActivity(intent);
                        }
                    });


                }
                catch (Exception e)
                {
                }
            }
            else if (list.get(position) instanceof NotificationData)
            {
                NotificationHolder holder_notification = null;

                // Same inflate-once, reuse-by-tag pattern, with the notification holder.
                if (convertView == null)
                {
                    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                    convertView = inflater.inflate(layoutResourceId, parent, false);

                    try
                    {
                        holder_notification = new NotificationHolder();
                        holder_notification.message = (TextView) convertView
                                .findViewById(R.id.notificationMessage);
                        holder_notification.type=(TextView) convertView
                                .findViewById(R.id.notificationType);
                        convertView.setTag(holder_notification);
                    }
                    catch (Exception e)
                    {
                        return convertView;
                    }
                }
                else
                {
                    holder_notification = (NotificationHolder)convertView.getTag();
                }

                try
                {
                    // Notification rows bind text only and get no click handlers.
                    final NotificationData notificationData=(NotificationData)list.get(position);
                    holder_notification.message.setText(notificationData.getMessage());
                    holder_notification.type.setText("Mode: "+notificationData.getType());

                }
                catch (Exception e)
                {
                }
            }

            // Reached by every branch, including item types that match none of the four, which get
            // the offered view back unchanged, possibly null.
            return convertView;
        }catch(Exception e){ return convertView; }
    }

    /**
     * Views found once per inflated GPS row, so rebinding avoids repeated lookups.
     */
    static class GpsLiveHolder
    {
        TextView timestamp;
        TextView vehNumber;
        TextView vehName;
        TextView location;
        TextView violation;
        TextView speed;
        ImageView icon,liveMap,navigation;
    }

    /**
     * Of these fields, getView assigns only routeName and imgDetails.
     */
    static class RouteHolder
    {
        TextView routeName;
        TextView routePoints;
        Button btnOnMap,btnDetails;
        ImageView imgDetails;
    }

    /**
     * Views found once per inflated geofence row.
     */
    static class GeofenceHolder
    {
        TextView geoName;
        Button btnGeoDetails;
    }

    /**
     * Views found once per inflated notification row.
     */
    static class NotificationHolder
    {
        TextView message;
        TextView type;
    }

    /**
     * Parsing through a ParsePosition makes a mismatch return null instead of throwing; parsing
     * starts at index 0 and stops after the pattern, so trailing text after the seconds is
     * ignored. A new formatter is built on each call, using the default locale and time zone, and
     * it is lenient, so an hour of 25 rolls into 01 of the next day.
     */
    private Date stringToDate(String DateString, String dateFormat)
    {
        if (DateString == null) return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat simpledateformat = new SimpleDateFormat(dateFormat);
        return simpledateformat.parse(DateString, pos);
    }
}
