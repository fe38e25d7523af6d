/*
 * Shows a static instruction layout; the back icon calls the base click handling and then finishes
 * the screen.
 */
package com.gallanor.app.activity;

import android.os.Bundle;
import android.view.View;

import com.gallanor.app.R;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;

/** 说明操作界面 */
@ContentView(R.layout.act_instruction)
public class InstructionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @OnClick(R.id.instruction_iv_back)
    public void onClick(View v) {
        // Runs BaseActivity's own click handling first, then closes this screen.
        super.onClick(v);
        finish();
    }

}
