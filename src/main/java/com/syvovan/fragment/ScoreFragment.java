/*
 * Shows a dialog in which the user rates a doctor for one order and sends the rating to the
 * server. onCreateView reads the factory's arguments, binds the views and starts the star widget
 * at 1, and dragging the stars updates the score label through an IDorfak1 callback. Saving posts
 * the token, order id, whole-number score and typed text. A success reply, like the close button,
 * calls the IDorfak0 callback before dismissing, so setiDorfak0 must be called before either is
 * used.
 */
package com.syvovan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.syvovan.R;
import com.syvovan.data.Persistence;
import com.syvovan.domain.Doctor;
import com.syvovan.domain.IDorfak0;
import com.syvovan.domain.IDorfak1;
import com.syvovan.infrastructure.DorfakResponse;
import com.syvovan.network.ImageLoaderHelper;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.ui.EditText;
import com.syvovan.ui.RippleImageView;
import com.syvovan.ui.RippleView;
import com.syvovan.ui.ScoreView;
import com.syvovan.ui.TextView;
import com.syvovan.utils.LogHelper;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

public class ScoreFragment extends DorfakDialogFragment {

    private static final String EX_ORDER_ID = "EX_ORDER_ID";
    private static final String EX_DOCTOR_ID = "EX_DOCTOR_ID";
    private static final String EX_DOCTOR_NAME = "EX_DOCTOR_NAME";
    private static final String EX_DOCTOR_AVATAR = "EX_DOCTOR_AVATAR";

    private TextView tvName, tvScore;
    private CircularImageView imgAvatar;
    private EditText etScore;
    private ImageLoaderHelper imageLoaderHelper;
    private ScoreView vScore;
    private RippleView btnSave;
    private RippleImageView btnClose;
    private int orderId = 0, doctorId = 0;
    private String doctorName = "", doctorAvatar = "";

    public void setiDorfak0(IDorfak0 iDorfak0) {
        this.iDorfak0 = iDorfak0;
    }

    private IDorfak0 iDorfak0;

    /**
     * The values go into the arguments Bundle rather than fields, so onCreateView can read them
     * again after the system recreates the fragment.
     */
    public static ScoreFragment getInstance(int doctorId, String doctorName, String doctorAvatar, int orderId) {
        ScoreFragment fragment = new ScoreFragment();
        Bundle args = new Bundle();
        args.putInt(EX_ORDER_ID, orderId);
        args.putInt(EX_DOCTOR_ID, doctorId);
        args.putString(EX_DOCTOR_NAME, doctorName);
        args.putString(EX_DOCTOR_AVATAR, doctorAvatar);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before the dialog is built, because it has no effect later; it
        // gives a light, minimum-width dialog with no title.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_score, container, false);

        orderId = getArguments().getInt(EX_ORDER_ID);
        doctorId = getArguments().getInt(EX_DOCTOR_ID);
        doctorName = getArguments().getString(EX_DOCTOR_NAME);
        doctorAvatar = getArguments().getString(EX_DOCTOR_AVATAR);
        imageLoaderHelper = new ImageLoaderHelper(dorfakActivity, false, true);

        tvScore = (TextView) v.findViewById(R.id.tvScore);
        etScore = (EditText) v.findViewById(R.id.etScore);
        vScore = (ScoreView) v.findViewById(R.id.vScore);
        btnSave = (RippleView) v.findViewById(R.id.btnSave);
        btnClose = (RippleImageView) v.findViewById(R.id.btnClose);
        tvName = (TextView) v.findViewById(R.id.tvName);
        imgAvatar = (CircularImageView) v.findViewById(R.id.imgAvatar);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iDorfak0.call();
                dismiss();
            }
        });

        tvName.setText(doctorName);
        vScore.setShowMode(false);
        vScore.setBG(R.drawable.ic_stars_gray);
        vScore.setStarsBG(R.color.white);
        vScore.setTextColor(R.color.white);
        // The widget and the label both start at 1 so they agree before the first drag; after that
        // the label is kept in step only by the callback below.
        vScore.setScore(1);
        tvScore.setText(getString(R.string.score_text_x, 1));
        vScore.setiDorfak1(new IDorfak1() {
            @Override
            public void call(Object x) {
                // The widget hands over its score as an object whose text is a number, which is
                // parsed as a float and truncated, so 3.5 shows as 3.
                tvScore.setText(getString(R.string.score_text_x, (int) Float.parseFloat(x.toString())));
            }
        });
        ImageLoader.getInstance().displayImage(Doctor.getImgUrl(doctorAvatar), imgAvatar);

        return v;
    }

    private void save() {
        // The progress indicator is hidden again on each reply path, including a reply that fails
        // to parse.
        showProgress();
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    final DorfakResponse dorfakResponse = new DorfakResponse(response);
                    if (dorfakResponse.isSuccess()) {
                        iDorfak0.call();
                        showMessage(R.string.ok_save);
                        dismiss();
                    } else {
                        // A reply that parses but is not successful shows the server's error text
                        // from the r key and leaves the dialog open for another try.
                        showErrorMessage(dorfakResponse.getError());
                    }
                } catch (Exception ex) {
                    // Malformed JSON lands here: the exception is logged with the endpoint path,
                    // and a generic error string is shown.
                    LogHelper.d("/order/score/" + ex.toString());
                    showErrorMessage(R.string.error_happend);
                }
                hideProgress();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage(error);
                hideProgress();
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("token", Persistence.getToken(dorfakActivity));
        map.put("orderId", "" + orderId);
        // The score is sent as a truncated integer, so a widget value of 3.5 would be sent as 3;
        // the comment text is sent as typed, even when empty.
        map.put("score", "" + (int) vScore.getScore());
        map.put("scoreText", etScore.getText().toString());
        RequestHelper requestHelper = new RequestHelper("https://clinic.example");
        requestHelper.post(dorfakActivity, "/order/score", responseListener, map);
    }
}
