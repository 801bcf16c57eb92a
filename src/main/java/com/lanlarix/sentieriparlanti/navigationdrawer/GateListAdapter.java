/*
 * Binds a list of gate keys to rows that show each gate's picture, toponym, altitude and generic
 * info text, looking every gate up in AppController's catalog by key at bind time. Rows use the
 * view-holder pattern: views are found and fonts applied only when a new row is inflated, and
 * recycled rows reuse the holder stored in the view's tag. A recycled row still carries the
 * previous gate's content. For that reason getView resets the zoom button, image and article text
 * on every call before filling them for the current gate.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Gates;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Texts;
import com.lanlarix.sentieriparlanti.common.utils.CloneableTouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class GateListAdapter extends ArrayAdapter<String> implements ListAdapter {
	
    /**
     * The same list handed to ArrayAdapter; position indexes it to get the catalog key for a row.
     */
    private List<String> gatesList;
    
    private final Context context;
    private final LayoutInflater mInflater;
    
    public GateListAdapter(Context context, List<String> values) 
    {
        super(context, R.layout.gate_list_row_item, values);
        
        this.gatesList = values;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }
    
    /**
     * Caches the child views of one row, so findViewById runs once per inflated row rather than on
     * every bind.
     */
    class ViewHolder {
        public CloneableTouchImageView gateImage;
        public ImageView fakeGateImage;
        public ImageView gateImagePlaceholder;
        
        public ImageView zoomButton;
        
        public TextView gatenameTextView;
        
        public TextView quoteDesTextView;
        public TextView quoteValTextView;
        
        public TextView articleTextView;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        ViewHolder holder;
        
    	// New rows are inflated and styled here; the three fonts are loaded from assets once per
    	// inflated row, not once per bind.
    	if(convertView == null) 
        {
        	holder = new ViewHolder();
            
    	    // TypeFaces
            
            Typeface typeFaceBig= Typeface.createFromAsset(getContext().getAssets(), "fonts/MateSC-Regular.ttf");
            Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Light.ttf");
            Typeface typeFaceSemibold= Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Semibold.ttf");
    	    
	        convertView = mInflater.inflate(R.layout.gate_list_row_item, parent, false);
	        
	        holder.gateImage = (CloneableTouchImageView)convertView.findViewById(R.id.itinerary_main_picture);
	        holder.fakeGateImage = (ImageView)convertView.findViewById(R.id.fake_itinerary_main_picture);
            holder.gateImagePlaceholder = (ImageView)convertView.findViewById(R.id.itinerary_main_picture_placeholder);
	        
	        holder.zoomButton = (ImageView)convertView.findViewById(R.id.itinerary_main_picture_zoom);
	        
	        holder.gatenameTextView = (TextView)convertView.findViewById(R.id.gate_name);
	        holder.gatenameTextView.setTypeface(typeFaceBig);
	        
	        holder.quoteDesTextView = (TextView)convertView.findViewById(R.id.parameter_des);
	        holder.quoteDesTextView.setTypeface(typeFace);
	        holder.quoteValTextView = (TextView)convertView.findViewById(R.id.parameter_val);
	        holder.quoteValTextView.setTypeface(typeFaceSemibold);
	        
	        holder.articleTextView = (TextView)convertView.findViewById(R.id.article_piece_text);
	        
	        // The tag links the holder to the row view, so the else branch can retrieve it when
	        // the row is reused.
	        convertView.setTag(holder);
        }
        else
        {
        	holder = (ViewHolder) convertView.getTag();
        }
        
        // Looks the gate up by the key at this position; the calls on gate below assume the
        // catalog holds that key.
        Gates gate = AppController.getInstance().catalog.getGates().get(gatesList.get(position));
        
        // Image Block
        
        holder.zoomButton.setVisibility(View.INVISIBLE);
        
        Map<String, Pictures> pictures = AppController.getInstance().catalog.getPictures(); 
        Pictures gatePicture = pictures.get(gate.getMainPictureKey());
        if(gatePicture != null)
        {
            int imageWidth = AppController.getInstance().displaySize.x;
            // Height is the display width scaled by the picture's height/width ratio and
            // truncated; a picture 1500 high and 500 wide gives 1080 * 3 = 3240 on a 1080 px
            // screen.
            int imageHeight = (int)(AppController.getInstance().displaySize.x * (gatePicture.getHeight()/gatePicture.getWidth()));
            
            ImageView gateImagePlaceholder = holder.gateImagePlaceholder;
            // The placeholder square is a third of the screen width, e.g. 360 px per side on a
            // 1080 px display.
            gateImagePlaceholder.getLayoutParams().width = imageWidth/3;
            gateImagePlaceholder.getLayoutParams().height = imageWidth/3;
            gateImagePlaceholder.requestLayout();
            
            ImageView fakeGateImage = holder.fakeGateImage;
            ViewGroup.LayoutParams fakeLayoutParams = fakeGateImage.getLayoutParams();
            // The fake and real images get the same full-width size for this gate's aspect ratio,
            // overwriting whatever size the recycled row carried.
            fakeLayoutParams.width = imageWidth;
            fakeLayoutParams.height = imageHeight;
            fakeGateImage.setLayoutParams(fakeLayoutParams);
            fakeGateImage.requestLayout();
            
            CloneableTouchImageView gateImage = holder.gateImage;
            ViewGroup.LayoutParams layoutParams = gateImage.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            gateImage.setLayoutParams(layoutParams);
            gateImage.requestLayout();
            
            String gateImageLocationURIStr =  gatePicture.fileVisualizationURIStr(); 
            
            Callback imageLoadedCallback = new Callback()
	        {
	        	@Override
				public void onSuccess() {                }
	        	@Override
				public void onError() {
				}
	        };
	        // Picasso ties each request to its target view, so loading into a recycled view
	        // supersedes the request that view had for its previous gate.
	        Picasso.with(gateImage.getContext()).load(gateImageLocationURIStr).into(gateImage, imageLoadedCallback);
        }
        else
        {
            // Without a picture, the row's pending load is cancelled and the image cleared, so a
            // recycled row shows no leftover picture; the view sizes set for an earlier gate stay
            // as they were.
            Picasso.with(holder.gateImage.getContext()).cancelRequest(holder.gateImage);
            holder.gateImage.setImageDrawable(null);
        }
        
        // Gate Name Block
        
        holder.gatenameTextView.setText(gate.getToponym());
        // The altitude label and value match the detail screen's altitude strip, but here they go
        // into plain text views in the row.
        holder.quoteDesTextView.setText(context.getResources().getString(R.string.quote) + ":");
        holder.quoteValTextView.setText(gate.getAltitudeStr());
        
        // Gate Text Info Block
        
        String genericInfoTextKey = gate.getGenericInfoTextKey();
        // Cleared first, so a recycled row never keeps the previous gate's text when this gate has
        // no translation.
        holder.articleTextView.setText("");
        
        if(genericInfoTextKey != null)
        {
	        Texts text = AppController.getInstance().catalog.getTexts().get(genericInfoTextKey);
	        String activeTranslation = text != null ? text.getActiveTranslation() : null;
	        if(activeTranslation != null)
	        {
		        holder.articleTextView.setText(activeTranslation);
	        }
        }
            
        // Returns the inflated or recycled row, now bound to the gate at this position.
        return convertView;
    }
}
