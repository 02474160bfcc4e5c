/*
 * A dialog for editing the resume text: it opens showing the text given to getInstance, passes the
 * edited text to the iDorfak1 callback and closes on accept, and closes without calling back on
 * close.
 */
package com.syvovan.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvovan.R;
import com.syvovan.ui.EditText;
import com.syvovan.ui.RippleImageView;
import com.syvovan.ui.RippleView;

public class ResumeFragment extends DorfakDialogFragment implements View.OnClickListener {
    private RippleView btnAccept;
    private RippleImageView btnClose;
    private EditText etResume;
    private String resume;
    private static final String EX_RESUME = "EX_RESUME";

    public static ResumeFragment getInstance(String res) {
        ResumeFragment f = new ResumeFragment();
        Bundle b = new Bundle();
        b.putString(EX_RESUME,res);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; a Holo light dialog theme with a minimum width.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_resume, container, false);

        etResume = (EditText) v.findViewById(R.id.etResume);
        btnAccept = (RippleView) v.findViewById(R.id.btnAccept);
        btnClose = (RippleImageView) v.findViewById(R.id.btnClose);

        // Read in onCreateView, so each time the view is rebuilt the field shows the text from the
        // arguments again.
        resume = getArguments().getString(EX_RESUME);
        etResume.setText(resume);
        btnAccept.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        return v;
    }



    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAccept) {
            // The callback receives the text as a String; RegisterDoctorStepFragment's callback
            // puts it in txtResume.
            iDorfak1.call(etResume.getText().toString());
            dismiss();
        }else if (v.getId() == R.id.btnClose) {
            dismiss();
        }
    }


}
