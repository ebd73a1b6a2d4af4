/*
 * Shows the terms screen with an accept button. Accepting starts Home as the root of a fresh task,
 * so Back cannot return to this screen.
 */
package com.evrelix.eblockwatch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class TermsAndConditions extends Activity implements View.OnClickListener {
    ImageButton accept;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions);
        accept = (ImageButton) findViewById(R.id.btn_accept);
        accept.setOnClickListener(this);

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_accept:
                Intent intent = new Intent(this, Home.class);
                // Combining NEW_TASK with CLEAR_TASK finishes every activity in the existing task
                // before Home starts, which leaves Home as the only activity in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                break;
        }

    }
}
