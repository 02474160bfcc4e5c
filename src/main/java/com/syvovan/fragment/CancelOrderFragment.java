/*
 * Shows a dialog where a customer or a doctor picks one of six cancellation reasons for an order,
 * optionally types a description, and posts the cancellation to the server. getInstance packs the
 * order id and role into the arguments, and onCreateView reads them back, shows only the panel for
 * that role and routes every button click to onClick. onClick passes reason buttons to sel, which
 * keeps the single selection in reasonId and reason. It passes the save button to cancellation,
 * which sends those fields and, on success, runs the IDorfak0 callback before dismissing.
 */
package com.syvovan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.syvovan.R;
import com.syvovan.data.Persistence;
import com.syvovan.domain.IDorfak0;
import com.syvovan.infrastructure.DorfakResponse;
import com.syvovan.network.volley.RequestHelper;
import com.syvovan.network.volley.ResponseListener;
import com.syvovan.ui.EditText;
import com.syvovan.ui.RippleImageView;
import com.syvovan.ui.RippleView;
import com.syvovan.utils.LogHelper;

import java.util.HashMap;
import java.util.Map;

public class CancelOrderFragment extends DorfakDialogFragment implements View.OnClickListener {
    /**
     * Argument keys under which getInstance stores the order id and role, and from which
     * onCreateView reads them back.
     */
    private static final String EX_ORDER_ID = "EX_ORDER_ID";
    private static final String EX_IS_DOCTOR = "EX_IS_DOCTOR";
    private RippleImageView btnClose;
    private RippleView btnSave,
            btnCancelRequestType1,
            btnCancelRequestType2,
            btnCancelRequestType3,
            btnCancelRequestType4,
            btnCancelRequestType5,
            btnCancelRequestType6,
            btnCancelRequestTyped1,
            btnCancelRequestTyped2,
            btnCancelRequestTyped3,
            btnCancelRequestTyped4,
            btnCancelRequestTyped5,
            btnCancelRequestTyped6;
    private EditText etReason;
    /**
     * Callback run after the server confirms the cancellation and set through setiDorfak0. It is
     * null until then, so a success response without it throws inside the try and shows the
     * generic error.
     */
    private IDorfak0 iDorfak0;
    private LinearLayout llCustomer;
    private LinearLayout llDoctor;
    /**
     * Order id taken from the arguments and sent as the orderId parameter.
     */
    private int ordertId = 0;
    /**
     * Chosen reason number from 1 to 6, or 0 when nothing is selected; cancellation refuses to
     * send while it is 0.
     */
    private int reasonId = 0;
    /**
     * Label text of the last chosen reason button, sent as the reason parameter. It is not cleared
     * when a selection is toggled off, but reasonId is then 0, so cancellation stops before
     * sending it.
     */
    private String reason = "";
    /**
     * Chooses which reason panel is shown and which endpoint the cancellation is posted to.
     */
    private boolean isDoctor = false;

    public void setiDorfak0(IDorfak0 iDorfak0) {
        this.iDorfak0 = iDorfak0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the dialog title and applies a minimum-width Holo light dialog theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CancelOrderFragment.
     */
    public static CancelOrderFragment getInstance(int orderId, boolean isDoctor) {
        // Order id and role go into the arguments bundle rather than into fields, so they survive
        // the system recreating the fragment.
        CancelOrderFragment fragment = new CancelOrderFragment();
        Bundle args = new Bundle();
        args.putInt(EX_ORDER_ID, orderId);
        args.putBoolean(EX_IS_DOCTOR, isDoctor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cancel_order, container, false);
        // Assumes the fragment was built by getInstance; without arguments getArguments returns
        // null and this line throws.
        ordertId = getArguments().getInt(EX_ORDER_ID);
        isDoctor = getArguments().getBoolean(EX_IS_DOCTOR);
        llCustomer = (LinearLayout) view.findViewById(R.id.llCustomer);
        llDoctor = (LinearLayout) view.findViewById(R.id.llDoctor);
        // Only one of the two reason panels is visible, but both sets of buttons are looked up and
        // wired below, so the layout must contain all twelve ids.
        if(isDoctor){
            llCustomer.setVisibility(View.GONE);
            llDoctor.setVisibility(View.VISIBLE);
        }else{
            llCustomer.setVisibility(View.VISIBLE);
            llDoctor.setVisibility(View.GONE);
        }
        btnCancelRequestType1 = (RippleView) view.findViewById(R.id.btnCancelRequestType1);
        btnCancelRequestType2 = (RippleView) view.findViewById(R.id.btnCancelRequestType2);
        btnCancelRequestType3 = (RippleView) view.findViewById(R.id.btnCancelRequestType3);
        btnCancelRequestType4 = (RippleView) view.findViewById(R.id.btnCancelRequestType4);
        btnCancelRequestType5 = (RippleView) view.findViewById(R.id.btnCancelRequestType5);
        btnCancelRequestType6 = (RippleView) view.findViewById(R.id.btnCancelRequestType6);
        btnCancelRequestTyped1 = (RippleView) view.findViewById(R.id.btnCancelRequestTyped1);
        btnCancelRequestTyped2 = (RippleView) view.findViewById(R.id.btnCancelRequestTyped2);
        btnCancelRequestTyped3 = (RippleView) view.findViewById(R.id.btnCancelRequestTyped3);
        btnCancelRequestTyped4 = (RippleView) view.findViewById(R.id.btnCancelRequestTyped4);
        btnCancelRequestTyped5 = (RippleView) view.findViewById(R.id.btnCancelRequestTyped5);
        btnCancelRequestTyped6 = (RippleView) view.findViewById(R.id.btnCancelRequestTyped6);
        btnSave = (RippleView) view.findViewById(R.id.btnSave);
        btnClose = (RippleImageView) view.findViewById(R.id.btnClose);
        btnCancelRequestType1.setOnClickListener(this);
        btnCancelRequestType2.setOnClickListener(this);
        btnCancelRequestType3.setOnClickListener(this);
        btnCancelRequestType4.setOnClickListener(this);
        btnCancelRequestType5.setOnClickListener(this);
        btnCancelRequestType6.setOnClickListener(this);
        btnCancelRequestTyped1.setOnClickListener(this);
        btnCancelRequestTyped2.setOnClickListener(this);
        btnCancelRequestTyped3.setOnClickListener(this);
        btnCancelRequestTyped4.setOnClickListener(this);
        btnCancelRequestTyped5.setOnClickListener(this);
        btnCancelRequestTyped6.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        etReason = (EditText) view.findViewById(R.id.etReason);
        return view;
    }

    private void cancellation() {
        // Saving without a selected reason only shows a message, and no request is made.
        if (reasonId == 0) {
            showErrorMessage(getString(R.string.enter_reason));
            return;
        }
        showProgress();
        // Blocks back-press and outside-tap dismissal while the request is running.
        setCancelable(false);
        // Doctors and customers cancel through different endpoints of the same server.
        String COMMAND = (isDoctor) ? "/order/doctorCancel" : "/order/cancel";
        ResponseListener responseListener = new ResponseListener() {

            @Override
            public void onResponse(String response) {
                try {
                    DorfakResponse dorfakResponse = new DorfakResponse(response);

                    // Notifies the caller first, then shows the confirmation and closes the
                    // dialog.
                    if (dorfakResponse.isSuccess()) {
                        iDorfak0.call();
                        showMessage(R.string.ok_save);
                        dismiss();
                    } else {
                        showErrorMessage(dorfakResponse.getError());
                    }
                } catch (Exception e) {
                    LogHelper.d("/order/cancel:" + e.toString());
                    showErrorMessage(R.string.error_happend);
                }
                // Reached after either branch of the try, so progress is hidden once any
                // successful HTTP response arrives.
                hideProgress();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showErrorMessage(error);
                hideProgress();
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("token", Persistence.getToken(dorfakActivity));
        // The empty-string concatenation turns the int id into text, so 42 becomes "42".
        params.put("orderId", "" + ordertId);
        // Sends the visible label of the chosen button, not the number in reasonId; the number
        // itself is never sent.
        params.put("reason", "" + reason);
        // Free-text description, sent as typed and possibly empty.
        params.put("cancelDescription", etReason.getText().toString());
        (new RequestHelper("https://vetclinic.example")).post(dorfakActivity, COMMAND, responseListener, params);
    }

    @Override
    public void onClick(View view) {
        // Customer buttons Type1 to Type6 and doctor buttons Typed1 to Typed6 map to the same
        // numbers 1 to 6 in sel.
        if (view.getId() == R.id.btnCancelRequestType1) {
            sel(view, 1);
        } else if (view.getId() == R.id.btnCancelRequestType2) {
            sel(view, 2);
        } else if (view.getId() == R.id.btnCancelRequestType3) {
            sel(view, 3);
        } else if (view.getId() == R.id.btnCancelRequestType4) {
            sel(view, 4);
        } else if (view.getId() == R.id.btnCancelRequestType5) {
            sel(view, 5);
        } else if (view.getId() == R.id.btnCancelRequestType6) {
            sel(view, 6);
        } else if (view.getId() == R.id.btnCancelRequestTyped1) {
            sel(view, 1);
        } else if (view.getId() == R.id.btnCancelRequestTyped2) {
            sel(view, 2);
        } else if (view.getId() == R.id.btnCancelRequestTyped3) {
            sel(view, 3);
        } else if (view.getId() == R.id.btnCancelRequestTyped4) {
            sel(view, 4);
        } else if (view.getId() == R.id.btnCancelRequestTyped5) {
            sel(view, 5);
        } else if (view.getId() == R.id.btnCancelRequestTyped6) {
            sel(view, 6);
        } else if (view.getId() == R.id.btnClose) {
            dismiss();
        } else if (view.getId() == R.id.btnSave) {
            cancellation();
        }
    }

    /**
     * Clears the check mark from all twelve reason buttons, then either toggles the selection off
     * or checks the tapped button. Tapping the chosen number again, or passing a null view, resets
     * reasonId to 0, so tapping Type3 twice gives 3 and then 0. Because both panels share numbers,
     * Type2 and Typed2 count as the same choice.
     */
    private void sel(View view, int reasonId) {
        btnCancelRequestType1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.uncheked, 0);
        btnCancelRequestType2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.uncheked, 0);
        btnCancelRequestType3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.uncheked, 0);
        btnCancelRequestType4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.uncheked, 0);
        btnCancelRequestType5.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.uncheked, 0);
        btnCancelRequestType6.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.uncheked, 0);
        btnCancelRequestTyped1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.uncheked, 0);
        btnCancelRequestTyped2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.uncheked, 0);
        btnCancelRequestTyped3.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.uncheked, 0);
        btnCancelRequestTyped4.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.uncheked, 0);
        btnCancelRequestTyped5.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.uncheked, 0);
        btnCancelRequestTyped6.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.uncheked, 0);
        if (this.reasonId == reasonId || view == null) {
            this.reasonId = 0;
        } else {
            // The cast relies on onClick sending only the RippleView reason buttons here.
            RippleView tv = (RippleView) view;
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checkbox, 0);
            this.reasonId = reasonId;
            this.reason = tv.getText().toString();
        }
    }
}
