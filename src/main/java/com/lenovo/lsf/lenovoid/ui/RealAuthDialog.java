/*
 * Builds the whole form in code in the constructor, so it needs no layout resource, only string
 * resources looked up by name. Submit is the sole view wired to onClick, which checks both fields,
 * disables submit and calls checkRealAuth on a background task with the ticket and realm id given
 * at construction. On acceptance the dialog closes first, and then the listener receives the
 * entered name.
 */
package com.lenovo.lsf.lenovoid.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.server.LenovoIdServerApi;
import com.lenovo.lsf.lenovoid.utility.ResourceProxy;

/**
 * The real-name form: the user's name and id number, sent with checkRealAuth. An accepted entry
 * closes it; a refused one shows the server's message. A forced form has no "later" button and
 * cannot be cancelled.
 */
public class RealAuthDialog extends Dialog implements View.OnClickListener {
    private final String st;
    private final String rid;
    private final OnAuthenListener listener;
    final EditText name;
    final EditText idNumber;
    final TextView tip;
    final Button submit;

    public RealAuthDialog(Context context, String st, String rid, boolean force, OnAuthenListener listener) {
        super(context);
        this.st = st;
        this.rid = rid;
        this.listener = listener;
        setTitle(text("com_lenovo_lsf_realauth_title"));
        // With force set, back and outside taps do not cancel the dialog, and the later button
        // below is not added, so within this class only an accepted submit closes it.
        setCancelable(!force);
        LinearLayout form = new LinearLayout(context);
        form.setOrientation(LinearLayout.VERTICAL);
        // The padding values are raw pixels, as setPadding takes them, so the spacing changes with
        // screen density.
        form.setPadding(32, 16, 32, 16);
        name = new EditText(context);
        name.setHint(text("com_lenovo_lsf_realauth_name"));
        form.addView(name);
        idNumber = new EditText(context);
        idNumber.setHint(text("com_lenovo_lsf_realauth_idnumber"));
        form.addView(idNumber);
        tip = new TextView(context);
        tip.setTextColor(0xFFC62828);
        form.addView(tip);
        submit = new Button(context);
        submit.setText(text("com_lenovo_lsf_realauth_submit"));
        submit.setOnClickListener(this);
        form.addView(submit);
        if (!force) {
            Button later = new Button(context);
            later.setText(text("com_lenovo_lsf_realauth_later"));
            later.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            form.addView(later);
        }
        setContentView(form);
    }

    private String text(String resName) {
        return getContext().getString(ResourceProxy.getResource(getContext(), "string", resName));
    }

    @Override
    public void onClick(View v) {
        final String realName = name.getText().toString().trim();
        final String id = idNumber.getText().toString().trim();
        // A field that is blank after trimming stops here with a tip, and no request is sent.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(id)) {
            tip.setText(text("com_lenovo_lsf_realauth_empty"));
            return;
        }
        // Kept disabled until the answer arrives, so one entry cannot be sent twice at the same
        // time.
        submit.setEnabled(false);
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                return LenovoIdServerApi.checkRealAuth(getContext(), st, rid, realName, id);
            }

            @Override
            protected void onPostExecute(String[] result) {
                submit.setEnabled(true);
                // Comparing from the literal copes with a null first entry; any other value is
                // treated as a refusal.
                if ("1".equals(result[0])) {
                    dismiss();
                    if (listener != null) {
                        listener.onFinished(true, realName);
                    }
                } else {
                    // Needs a third entry in the answer. A blank message or 0 falls back to the
                    // local refused text; any other message from the server is shown as it is.
                    tip.setText(TextUtils.isEmpty(result[2]) || "0".equals(result[2])
                            ? text("com_lenovo_lsf_realauth_refused") : result[2]);
                }
            }
        }.execute();
    }
}
