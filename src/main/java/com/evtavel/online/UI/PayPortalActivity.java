/*
 * Shows the membership top-up entry screen: a toolbar whose back arrow closes it and two image
 * buttons, one opening PayWxActivity and one opening PayAliActivity. The view fields are filled in
 * initUI and read by initEvent and initValue, so both rely on initUI having run first.
 */
package com.evtavel.online.UI;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evtavel.online.R;

public class PayPortalActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView titleTv;
    private ImageView pay_ali_iv,pay_wx_iv;

    @Override
    void setContentView() {
        setContentView(R.layout.activity_pay_portal);
    }

    @Override
    void initUI() {
        toolbar = findViewById(R.id.common_toolbar);
        titleTv = findViewById(R.id.common_title_tv);
        pay_ali_iv = findViewById(R.id.pay_ali_iv);
        pay_wx_iv = findViewById(R.id.pay_wx_iv);
    }

    @Override
    void initEvent() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pay_wx_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each choice starts its own activity and leaves this screen on the back stack, so
                // leaving a payment screen comes back here.
                Intent intent = new Intent(getApplicationContext(), PayWxActivity.class);
                startActivity(intent);
            }
        });

        pay_ali_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PayAliActivity.class);
                startActivity(intent);
            }
        });


    }

    @Override
    void initValue() {
        titleTv.setText("会员充值");
    }
}
