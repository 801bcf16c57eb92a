/*
 * Shows one catalog picture with pinch zoom: the caller sets the picture, an optional description
 * and a label before the view is made, and onCreateView loads the picture's file with Picasso into
 * an image view wrapped by a PhotoViewAttacher. The Done button pops the back stack. On resume the
 * label becomes the action bar title and the progress bar is hidden, which requires the hosting
 * activity to be a TopContentActivity.
 */
package com.lanlarix.sentieriparlanti.navigationdrawer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlarix.sentieriparlanti.R;
import com.lanlarix.sentieriparlanti.common.core.AppController;
import com.lanlarix.sentieriparlanti.common.datamodel.catalog.Pictures;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureZoomFragment extends Fragment implements
        Animation.AnimationListener, AdapterView.OnItemClickListener {


    /**
     * Shown as the action bar title; empty until setLabel is called.
     */
    private String label = new String();
    PhotoViewAttacher mAttacher;

    /**
     * When null, onCreateView skips the load and the image view keeps its layout content.
     */
    private Pictures pictureToZoom = null;

    private String description = "";


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.picture_zoom_fragment, container, false);

        final Button doneButton = (Button) rootView.findViewById(R.id.done_button);
        doneButton.setText(getString(R.string.done));

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops only the top back stack entry, so it closes this fragment only when its
                // transaction is the latest one on the stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // With a null or empty description the text view keeps the text from the layout.
        if (description != null && !description.equals("")) {
            TextView pictureDescription = (TextView) rootView.findViewById(R.id.picture_description);
            pictureDescription.setText(description);
        }

        if (pictureToZoom != null) {
            int displayWidth = AppController.getInstance().displaySize.x;
            int imageHeight = (int) (pictureToZoom.getHeight() / pictureToZoom.getWidth() * AppController.getInstance().displaySize.x);

            ImageView pictureImage = (ImageView) rootView.findViewById(R.id.main_picture_to_zoom);

            String pictureImageLocationURIStr = pictureToZoom.fileVisualizationURIStr();

            // Created before the load starts so that onSuccess finds it and refreshes it.
            mAttacher = new PhotoViewAttacher(pictureImage);

            Callback imageLoadedCallback = new Callback() {
                @Override
                public void onSuccess() {

                    if (mAttacher != null) {
                        // update recomputes the zoom matrix for the drawable Picasso has just set;
                        // without it the attacher keeps the bounds it measured before the image
                        // arrived.
                        mAttacher.update();
                    } else {
                        new PhotoViewAttacher(pictureImage);
                    }
                }

                @Override
                public void onError() {
                }

            };
            // Picasso loads asynchronously and calls the callback after the image is set in the
            // view.
            Picasso.with(getActivity()).load(pictureImageLocationURIStr).into(pictureImage, imageLoadedCallback);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onResume() {
        super.onResume();
        ((TopContentActivity) getActivity()).setActionBarTitle(label);
        ((TopContentActivity) getActivity()).hideProgressBar();

    }

    public void actualizeToolbarTitle() {
        // Unlike onResume, this skips the title update when the label has been set to null.
        if (label != null) {
            ((TopContentActivity) getActivity()).setActionBarTitle(label);
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public void setPictureToZoom(Pictures pictureToZoom) {
        this.pictureToZoom = pictureToZoom;
    }

    public Pictures getPictureToZoom() {
        return pictureToZoom;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
