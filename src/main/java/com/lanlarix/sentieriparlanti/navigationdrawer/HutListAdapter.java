/*
 * Binds hut catalog keys to list rows, each showing a hut's name, massif, type, altitude, phone,
 * three badge icons and a main picture. getView inflates a row once, caches its child views in a
 * ViewHolder stored as the view's tag, and on every call looks the key up in the shared
 * AppController catalog to fill those views. Tapping the phone number starts a call intent.
 * Tapping the row adds a HutDetailFragment for that hut to the hosting activity's detail
 * container, with a back stack entry. The catalog's hut and picture maps are read on each bind, so
 * every key in the list must exist in the hut map.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.Constants;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Huts;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.lanlarix.sentieriparlanti.common.utils.AutoResizeTextView;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.List;
import java.util.Map;

/**
 * Items are hut keys rather than hut objects; the hut itself is resolved at bind time, so each row
 * shows the catalog's current data.
 */
public class HutListAdapter extends ArrayAdapter<String> implements
        ListAdapter {

    private final Context context;
    /**
     * The same list instance handed to ArrayAdapter, so getCount and get(position) here always
     * agree, and changes made to it in place show after notifyDataSetChanged.
     */
    private List<String> hutKeysFiltered;
    private LayoutInflater mInflater;

    /**
     * The list fragments call this with either the catalog's filtered key list or a list built for
     * one itinerary.
     */
    public HutListAdapter(Context context, List<String> hutKeysFiltered) {
        super(context, R.layout.hut_list_row_item, hutKeysFiltered);
        this.hutKeysFiltered = hutKeysFiltered;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Binds directly to the catalog's filtered keys; the layout id given to super is only read by
     * ArrayAdapter's own view creation, which getView replaces.
     */
    public HutListAdapter(Context context) {
        super(context, -1, AppController.getInstance().catalog.getHutKeysFiltered());
        this.hutKeysFiltered = AppController.getInstance().catalog.getHutKeysFiltered();
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        Typeface typeFace;
        Typeface typeFaceSemibold;
        Typeface typeFaceTitles;

        // A null convertView means no recycled row is available, so the row is inflated and its
        // views looked up and styled here once; recycled rows reuse the holder and skip this
        // setup, including the asset font loads.
        if (convertView == null) {

            holder = new ViewHolder();

            // Falls back to the parent's inflater if none was set; both constructors set one.
            if (mInflater == null) {
                mInflater = (LayoutInflater) parent.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
            }
            // attachToRoot is false because the ListView attaches the row itself; the parent is
            // passed only so the row XML's layout params are applied.
            convertView = mInflater.inflate(R.layout.hut_list_row_item, parent, false);

            holder.tv = (AutoResizeTextView) convertView.findViewById(R.id.hut_name);

            typeFace = Typeface.createFromAsset(context.getAssets(),
                    "fonts/MateSC-Regular.ttf");

            holder.tv.setTypeface(typeFace);

            holder.massifText = (TextView) convertView.findViewById(R.id.massif_name);
            typeFaceSemibold = Typeface.createFromAsset(context.getAssets(),
                    "fonts/OpenSans-Semibold.ttf");

            holder.massifText.setTypeface(typeFaceSemibold);

            typeFaceTitles = Typeface.createFromAsset(context.getAssets(),
                    "fonts/OpenSans-Light.ttf");

            holder.typeTitleText = (TextView) convertView.findViewById(R.id.type_name);
            holder.altitudeTitleText = (TextView) convertView.findViewById(R.id.altitude_name);
            holder.telTitleText = (TextView) convertView.findViewById(R.id.tel_name);

            holder.typeTitleText.setTypeface(typeFaceTitles);
            holder.altitudeTitleText.setTypeface(typeFaceTitles);
            holder.telTitleText.setTypeface(typeFaceTitles);

            holder.typeValueText = (TextView) convertView.findViewById(R.id.type_value);
            holder.altitudeValueText = (TextView) convertView
                    .findViewById(R.id.altitude_value);
            holder.telValueText = (TextView) convertView
                    .findViewById(R.id.tel_value);
            holder.telValueText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

            holder.typeValueText.setTypeface(typeFaceSemibold);
            holder.altitudeValueText.setTypeface(typeFaceSemibold);
            holder.telValueText.setTypeface(typeFaceSemibold);

            holder.byCai = (ImageView) convertView.findViewById(R.id.cai_icon);
            holder.inUnesco = (ImageView) convertView.findViewById(R.id.unesco_icon);
            holder.inDolomites = (ImageView) convertView.findViewById(R.id.dolomites_icon);

            holder.hutImage = (ImageView) convertView.findViewById(R.id.hut_main_picture);
            // Picture and placeholder are square, with a side scaled to the display width at
            // 135/320: for a 1080 px wide display, 1080 × 135 / 320 = 455.625, which intValue
            // truncates to 455 px.
            int displayWidth = AppController.getInstance().displaySize.x;
            int imageSize = new Double(displayWidth * 135d / 320d).intValue();
            holder.hutImage.getLayoutParams().width = imageSize;
            holder.hutImage.getLayoutParams().height = imageSize;
            holder.fakeHutImage = (ImageView) convertView.findViewById(R.id.fake_hut__main_picture);
            holder.fakeHutImage.getLayoutParams().width = imageSize;
            holder.fakeHutImage.getLayoutParams().height = imageSize;

            // The holder travels with the recycled view as its tag, and the row click listener
            // reads the bound hut back from it.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Runs for new and recycled rows alike, so every view below is set on both branches of
        // each check; otherwise a recycled row would keep the previous hut's state.
        String anHutKey = hutKeysFiltered.get(position);
        // The key list must match the catalog: a key missing from the hut map gives null here, and
        // the calls below would then throw.
        Huts anHut = AppController.getInstance().catalog.getHuts().get(anHutKey);

        String fixString = "";
        // On API 12-15 the centered names are padded with an ideographic space on both sides
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            fixString = "\u3000";
        }
        // fixString stays empty outside API 12 to 15, leaving the text unchanged.
        holder.tv.setText(fixString + anHut.getName() + fixString);
        holder.massifText.setText(fixString + anHut.getMassif() + fixString);

        String telephone = anHut.getMainPhoneNumber();
        // An empty number hides label and value with INVISIBLE, which keeps their space in the
        // layout; any other number shows both again, undoing a hide left over on a recycled row.
        if (telephone.equals("")) {
            holder.telTitleText.setVisibility(View.INVISIBLE);
            holder.telValueText.setVisibility(View.INVISIBLE);
        } else {
            holder.telTitleText.setVisibility(View.VISIBLE);
            holder.telValueText.setVisibility(View.VISIBLE);
            holder.telValueText.setText(telephone);
            // The listener reads the number from the tapped view at click time. ACTION_CALL places
            // the call directly rather than opening the dialer, which on Android needs the
            // CALL_PHONE permission.
            holder.telValueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + ((TextView) v).getText()));
                    context.startActivity(intent);
                }
            });
        }

        // Each badge is hidden with INVISIBLE rather than GONE, so the icons keep fixed positions
        // whichever ones are shown.
        if (anHut.getByCai()) {
            holder.byCai.setVisibility(View.VISIBLE);
        } else {
            holder.byCai.setVisibility(View.INVISIBLE);
        }

        if (anHut.getInDolomites()) {
            holder.inDolomites.setVisibility(View.VISIBLE);
        } else {
            holder.inDolomites.setVisibility(View.INVISIBLE);
        }

        if (anHut.getInUnesco()) {
            holder.inUnesco.setVisibility(View.VISIBLE);
        } else {
            holder.inUnesco.setVisibility(View.INVISIBLE);
        }

        // Any type value other than the two constants shows the unknown-type string.
        if (anHut.getType() == Constants.HUT_TYPE_EXCURSION) {
            holder.typeValueText.setText(R.string.hut_type_excursion);
        } else if (anHut.getType() == Constants.HUT_TYPE_ALPINE) {
            holder.typeValueText.setText(R.string.hut_type_alpine);
        } else {
            holder.typeValueText.setText(R.string.hut_type_unknown);
        }

        double altitude = anHut.getAltitude();
        // The integer formatter rounds to a whole number and uses the default locale's grouping:
        // 2752.4 becomes 2,752 m in an English locale.
        String altitudeStr = NumberFormat.getIntegerInstance().format(altitude) + " m";
        holder.altitudeValueText.setText(altitudeStr);

        Map<String, Pictures> pictures = AppController.getInstance().catalog.getPictures();
        Pictures hutPicture = pictures.get(
                anHut.getMainPictureKey());
        if (hutPicture != null) {
            String hutImageLocationURIStr = hutPicture.fileVisualizationURIStr();
            // Picasso cancels any earlier request on the same ImageView when a new load starts
            // into it.
            Picasso.with(holder.hutImage.getContext())
                    .load(hutImageLocationURIStr)
                    .into(holder.hutImage, null);
        } else {
            // With no picture entry, the pending request is cancelled so a load started for the
            // hut previously shown in this recycled row cannot land here, and the old image is
            // cleared.
            Picasso.with(holder.hutImage.getContext()).cancelRequest(holder.hutImage);
            holder.hutImage.setImageDrawable(null);
        }

        // The click listener reads the hut from the holder at click time rather than capturing the
        // local variable, so it always opens the hut currently bound to this recycled row.
        holder.anHut = anHut;

        // A fresh listener is set on every bind. It casts the context to FragmentActivity, so the
        // adapter must be created with one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Huts anHut = ((ViewHolder) view.getTag()).anHut;
                if (anHut != null) {
                    FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                    HutDetailFragment newFragment = new HutDetailFragment();
                    newFragment.setHut(anHut);
                    // add keeps any fragment already in the container underneath it. The back
                    // stack entry, tagged with the class name, lets Back undo the add.
                    transaction.add(R.id.detail_container, newFragment);
                    String tag = newFragment.getClass().getCanonicalName();
                    transaction.addToBackStack(tag);
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.commit();
                }
            }
        });

        return convertView;

    }

    /**
     * Caches the row's child views so findViewById runs only when a row is inflated; it also holds
     * the hut last bound to the row, for the click listener.
     */
    class ViewHolder {
        public AutoResizeTextView tv;
        public TextView massifText;
        public ImageView byCai;
        public ImageView inDolomites;
        public ImageView inUnesco;
        public ImageView hutImage;
        public ImageView fakeHutImage;
        public TextView typeTitleText;
        public TextView altitudeTitleText;
        public TextView telTitleText;
        public TextView typeValueText;
        public TextView altitudeValueText;
        public TextView telValueText;
        public Huts anHut;
    }
}
