/*
 * Wraps an AlertDialog around an inflated custom layout. Each setter writes into a view found by
 * id in that layout, makes that view visible, and returns this so calls can be chained before
 * show. The int overloads resolve string resources and pass them to the String ones. Anything
 * never set keeps the visibility the layout gives it.
 */
package com.syvovan.ui.materialdialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syvovan.R;

/**
 * Dialog with an optional title, a message and up to three buttons; a button shows once it is set.
 * The buttons only call their listener: closing the dialog is up to the listener. It is not
 * cancelable, so one of the buttons decides.
 */
public class MaterialDialog {
    private final Context context;
    private final View view;
    private final AlertDialog dialog;

    public MaterialDialog(Context context) {
        this.context = context;
        // Inflated with no parent, because setView attaches it to the dialog's window.
        view = LayoutInflater.from(context).inflate(R.layout.ui_material_dialog, null);
        // The dialog is created once, here, so setters also work after show and change what is
        // already on screen.
        dialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();
    }

    public MaterialDialog setTitle(int title) {
        return setTitle(context.getString(title));
    }

    public MaterialDialog setTitle(String title) {
        return setText(R.id.txtTitle, title);
    }

    public MaterialDialog setMessage(int message) {
        return setMessage(context.getString(message));
    }

    public MaterialDialog setMessage(String message) {
        return setText(R.id.txtMessage, message);
    }

    public MaterialDialog setPositiveButton(int text, View.OnClickListener listener) {
        return setPositiveButton(context.getString(text), listener);
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(R.id.btnPositive, text, listener);
    }

    public MaterialDialog setNegativeButton(int text, View.OnClickListener listener) {
        return setNegativeButton(context.getString(text), listener);
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(R.id.btnNegative, text, listener);
    }

    public MaterialDialog setThirdButton(int text, View.OnClickListener listener) {
        return setThirdButton(context.getString(text), listener);
    }

    public MaterialDialog setThirdButton(String text, View.OnClickListener listener) {
        return setButton(R.id.btnThird, text, listener);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private MaterialDialog setButton(int id, String text, View.OnClickListener listener) {
        // A listener set here replaces any earlier one on the same button.
        view.findViewById(id).setOnClickListener(listener);
        return setText(id, text);
    }

    private MaterialDialog setText(int id, String text) {
        // A layout without this id makes findViewById return null, and the next line then throws.
        TextView textView = view.findViewById(id);
        textView.setText(text);
        textView.setVisibility(View.VISIBLE);
        return this;
    }
}
