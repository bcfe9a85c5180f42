/*
 * Shows a pop-up where the player picks a star rating for the game and reports it through a
 * RatingDialogFragmentListener. newInstance stores the layout id and message in the arguments, and
 * onCreate reads the message back. onCreateView then resets and tints the bar, shows the message
 * and attaches the submit and cancel handlers. A listener must be set with
 * setRatingDialogFragmentListener before a click for any callback to fire, and onDestroy clears it
 * again.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 *
 * <p>
 * Pop-up untuk memberikan rating terhadap game
 * </p>
 *
 */
public class RatingDialogFragment extends BaseDialogFragment {

    private final String KTag = "RatingDialogFragment";

    /**
     * Static, so the static newInstance can put it into the arguments under the layout_resource
     * key.
     */
    private static final int ratingBarDialogId = ViewUtil.getLayoutId("popup_raltatec_rating_bar");

    private static final String mRatingMessageKey = "id.co.raltatec.android.sdk.ui.dialogfragment.rating_message";

    private RatingDialogFragmentListener mOnClickListener;

    /**
     * The view ids are instance fields, resolved each time a fragment is constructed, and are
     * looked up inside mView in onCreateView.
     */
    private final int buttonSubmitId = ViewUtil.getId("btnSubmit");

    private final int buttonCancelId = ViewUtil.getId("btnCancel");

    private final int ratingBarId = ViewUtil.getId("ratingBar");

    private final int labelStatusId = ViewUtil.getId("txtLabel");


    private String mMessage;

    /**
     * Passes the message through arguments rather than constructor parameters, so it is still
     * available in onCreate when the framework recreates the fragment through the empty
     * constructor.
     */
    public static RatingDialogFragment newInstance(String aMessage) {
        RatingDialogFragment ratingDialog = new RatingDialogFragment();

        Bundle args = new Bundle();
        args.putInt("id.co.raltatec.android.sdk.ui.dialogfragment.layout_resource", ratingBarDialogId);
        args.putString(mRatingMessageKey, aMessage);


        ratingDialog.setArguments(args);
        return ratingDialog;
    }

    public RatingDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NLog.d(KTag, "onCreate");
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this object, including mMessage and the listener, across
        // configuration changes instead of recreating it.
        setRetainInstance(true);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key leaves mMessage null, which the label in onCreateView shows as empty
            // text.
            mMessage = bundle.getString(mRatingMessageKey);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mView is read right after this call, so the base onCreateView must have set it before
        // returning.
        super.onCreateView(inflater, container, savedInstanceState);

        Button btnOk = (Button) mView.findViewById(buttonSubmitId);
        Button btnCancel = (Button) mView.findViewById(buttonCancelId);

        RatingBar ratingBar = (RatingBar) mView.findViewById(ratingBarId);
        // Starting at zero means submit does nothing until the player picks at least part of a
        // star.
        ratingBar.setRating(0);
        // The cast assumes a LayerDrawable with at least three layers; in the standard RatingBar
        // drawable, layer 0 is the empty-star background, 1 the secondary progress and 2 the
        // filled stars, each tinted with SRC_ATOP.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Color.parseColor("#26ce61"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Color.parseColor("#FFFF00"), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(Color.parseColor("#BDC3C7"), PorterDuff.Mode.SRC_ATOP);

        TextView tvStatus = (TextView) mView.findViewById(labelStatusId);
        tvStatus.setText(mMessage);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (mOnClickListener != null) {
                    // A rating of 0 is ignored and the dialog stays open, and without a listener
                    // the button does nothing; otherwise the dialog is dismissed first, then
                    // onSubmit gets the float rating, for example 3.0 for three stars.
                    if(ratingBar.getRating() > 0){
                        RatingDialogFragment.this.dismiss();
                        mOnClickListener.onSubmit(ratingBar.getRating());
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // Dismiss happens even without a listener; dismiss() does not go through onCancel
                // below, so one press gives the listener exactly one onCancel.
                RatingDialogFragment.this.dismiss();
                if (mOnClickListener != null) {
                    mOnClickListener.onCancel();
                }
            }
        });
        return mView;
    }

    @Override
    public void onDestroyView() {
        NLog.d(KTag, "onDestroyView");
        // With the instance retained, clearing the dismiss message stops the dialog's dismissal
        // from being posted when the view is torn down on a configuration change, so the dialog
        // stays shown afterwards.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Drops the listener so the destroyed fragment no longer holds a reference to it.
        mOnClickListener = null;
        super.onDestroy();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnClickListener != null) {
            mOnClickListener.onCancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void showDialog(FragmentManager aFrgMgr) {
        // Uses KTag as the fragment tag, so the manager can find this dialog again by that tag.
        this.show(aFrgMgr, KTag);
    }

    /**
     * Callers must implement both onSubmit and onCancel.
     */
    public static abstract class RatingDialogFragmentListener {
        public abstract void onSubmit(float result);
        public abstract void onCancel();
    }

    public void setRatingDialogFragmentListener(RatingDialogFragmentListener aOnClickListener){
        this.mOnClickListener = aOnClickListener;
    }

    /**
     * Assumes the dialog exists when the configuration changes; a null getDialog() here would
     * throw.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //ukuran dialog menyesuaikan isi saat konfigurasi berubah
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

}
